/*
 * Returns a result code and all topic classes as one list, with no paging data.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.TopicClassInfo;

public class QueryTopicClassResponsePackage
{
	public int result;    
	public ArrayList<TopicClassInfo> m_topic_class_list;
}
