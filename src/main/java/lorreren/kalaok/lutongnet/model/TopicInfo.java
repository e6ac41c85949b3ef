/*
 * Holds one topic's code, name, picture, description and detail as strings.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * 类型标题内容
 */
public class TopicInfo {
    /**
     * Each null assignment matches the default that Java already gives these fields, so a new
     * topic starts blank either way.
     */
    public TopicInfo() {
        m_topic_code = null;

        m_topic_name = null;

        m_topic_picture = null;

        m_topic_desc = null;

        m_topic_detail = null;
    }

    /**
     * 类型编号
     */
    public String m_topic_code;

    /**
     * 专题名称
     */
    public String m_topic_name;

    /**
     * 专题图片
     */
    public String m_topic_picture;

    /**
     * 专题简介
     */
    public String m_topic_desc;

    /**
     * 专题详情
     */
    public String m_topic_detail;
}
