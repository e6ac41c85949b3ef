/*
 * Holds one reply: replier logo, nick name, text, time stamp and id.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * 作品评论回复信息
 */

public class ReplyCommentInfo {

    public String m_reply_user_logo;

    public String m_reply_user_nick_name;

    public String m_reply_text;

    public String m_time_stamp;
    
    public String m_reply_id;

}
