package lorreren.kalaok.lutongnet.model;

/**
 * 热门作品
 */
public class HotWorksInfo {
    /**
     * 作品编号
     */
    public String m_works_id;

    public int m_comment_count; //评论数

    public int m_listen_count; //点播数

    public String m_song_name; //歌曲名称

    public String m_author_logo; //作者头像

    public String m_author_sex; //作者性别

    public String m_author_nick_name; //作者昵称

    /**
     * Author fields are held inline here, not through a UserInfo.
     */
    public String m_author_id;
}
