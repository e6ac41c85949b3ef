/*
 * Asks for one page of songs matched by a search key within a query type. Both the type and the
 * format list travel as strings, not numbers.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.PageRequest;

public class QuerySongListFromTypeRequestPackage
{
	public String                       m_user_id;      //用户ID
	public String                       m_format;       //所请求格式，1：mp3，2：ogg，3：aac，多个格式用逗号隔开，如“1,2,3”
	public String                       m_type;         //所查询类 1:歌名 2:歌手
	public String                       m_spell_key;    //检索关键字
	public PageRequest                  m_page_request; //分页请求数据包
}
