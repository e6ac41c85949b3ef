package lorreren.kalaok.lutongnet.model;

/**
 * 个人空间：我得作品对象信息
 */
public class MyWorksInfo {
    public String m_songName;//歌曲名称

    public int m_commentCount;//评论数量

    public String m_commentListText;//评论文本内容

    public int m_listenCount;//点播数量

    /**
     * Rewards are stored as three counters here, not as an EncourageInfo list.
     */
    public int m_encourageType1;//鲜花
    public int m_encourageType2;//掌声
    public int m_encourageType3;//金麦

    public String m_createTime;//创建时间

}
