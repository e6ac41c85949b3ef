package lorreren.kalaok.lutongnet.comm;

/**
 * Links a local work to its accompaniment song and video file for upload.
 */
public class UploadWorksRequestPackage
{
	public String m_user_id;            //用户ID
	public String m_local_works_id;            //本地作品ID
	public String m_works_name;         //作品名称
	public String m_mv_id;              //伴奏歌曲ID
	public int    m_is_open;            //0：仅自己可见 1：任何人可见
	public String m_file_name;          //视频文件名（含扩展名）
}
