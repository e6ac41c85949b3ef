/*
 * Holds one comment: commenter logo and nick name, text, time stamp, id and reply count.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * 作品评论信息
 */
public class CommentInfo {
    public String m_comment_user_logo;

    public String m_comment_user_nick_name;

    public String m_comment_text;

    public String m_time_stamp;

    public String m_comment_id;

	public int m_reply_count;
}
