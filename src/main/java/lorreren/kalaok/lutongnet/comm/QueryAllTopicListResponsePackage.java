/*
 * Topic listing response holder: integer result code and a list of TopicClassNode entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.TopicClassNode;

public class QueryAllTopicListResponsePackage
{
	public int result;
	public ArrayList<TopicClassNode> m_topic_class_node_list;
}
