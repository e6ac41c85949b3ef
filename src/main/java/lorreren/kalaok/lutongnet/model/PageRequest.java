/*
 * Two integer paging values for a request, each zero until set.
 */
package lorreren.kalaok.lutongnet.model;

public class PageRequest {
    public int m_page_code; //请求页
    public int m_page_row; //每页数据
}
