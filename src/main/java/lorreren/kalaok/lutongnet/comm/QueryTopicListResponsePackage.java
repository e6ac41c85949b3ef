/*
 * Holds one page of topics with a result code and paging data, unlike the unpaged topic class
 * reply.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.TopicInfo;

public class QueryTopicListResponsePackage
{
	public int                      result;
	public PageResponse             m_page_response;
	public ArrayList<TopicInfo>     m_topic_list;
}
