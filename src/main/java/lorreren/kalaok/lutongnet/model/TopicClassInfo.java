/*
 * Pairs a topic class title with its topic class string.
 */
package lorreren.kalaok.lutongnet.model;

public class TopicClassInfo {
    public String m_topic_class_title;

    public String m_topic_class;
}
