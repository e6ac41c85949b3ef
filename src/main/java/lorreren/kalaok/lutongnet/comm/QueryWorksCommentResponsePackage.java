/*
 * Holds one page of comments on a work, with a result code and the paging data for that page.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.CommentInfo;
import lorreren.kalaok.lutongnet.model.PageResponse;

public class QueryWorksCommentResponsePackage
{	
	public int                    result;
	public PageResponse           m_page_response;
	public ArrayList<CommentInfo> m_comment_list;
}
