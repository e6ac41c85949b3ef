package lorreren.kalaok.lutongnet.model;

/**
 * MV热门推荐每条的信息
 */
public class MvShowHotInfo 
{
	/**
	 * One recommended MV row; same shape as HotSongInfo.
	 */
	public String m_imagePath;//头像路径
	
	public int m_percent;//序号
	
	public String m_singerName;//歌星姓名
	
	public String m_songName;//歌曲名
}
