/*
 * Comment reply query response: integer result code, a CommentInfo, a PageResponse and a list of
 * ReplyCommentInfo entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.CommentInfo;
import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.ReplyCommentInfo;

public class QueryCommentReplyResponsePackage
{
	public int result;
	public CommentInfo m_comment_info;
	public PageResponse m_page_response;
	public ArrayList<ReplyCommentInfo> m_reply_list;
}
