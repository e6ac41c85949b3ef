package lorreren.kalaok.lutongnet.model;

/**
 * 作品评论信息
 */
public class WorksCommentInfo {
    public String m_commentHeaderPath;//作品头像

    public String m_commentAuthorName;//评论者名称

    public String m_commentListContent;//评论内容

    /**
     * Times are kept as strings; the reply count defaults to 0.
     */
    public String m_commentCreateTime;//评论时间

    /**评论回复数*/
    public int m_commentRevertCount;
}
