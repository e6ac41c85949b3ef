/*
 * Paging state as two integers, both zero until assigned.
 */
package lorreren.kalaok.lutongnet.model;

public class PageResponse {
    public int m_page_code; //实际页
    public int m_page_count; //页长度
}
