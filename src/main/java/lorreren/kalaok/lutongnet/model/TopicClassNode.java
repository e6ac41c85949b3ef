/*
 * Holds the same title and class as TopicClassInfo, plus a list of TopicInfo entries.
 */
package lorreren.kalaok.lutongnet.model;

import java.util.ArrayList;

public class TopicClassNode {
    public String m_topic_class_title;

    public String m_topic_class;

    public ArrayList<TopicInfo> m_topic_info_list;
}
