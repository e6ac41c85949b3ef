/*
 * Returns a result code and the reply's id as a string.
 */
package lorreren.kalaok.lutongnet.comm;

public class ReplyCommentResponsePackage
{
	public int    result;
	public String m_reply_id;
}
