/*
 * Holds one listed author: logo, sex, id, nick name, grade name and an integer money amount.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * 热门作者
 */
public class HotAuthorInfo {
    public String m_author_logo; //作者头像

    public String m_author_sex; //作者性别

    public String m_author_id;

    public String m_author_nick_name; //作者昵称

    public int m_k_money;

    public String m_grade_name; //等级名称
}
