package lorreren.kalaok.lutongnet.comm;

//点评上传
public class CommentResponsePackage {
	/**
	 * Until assigned, result is 0 and m_comment_id is null.
	 */
	public int result;							//结果代码
	public String m_comment_id;					//评论ID
}
