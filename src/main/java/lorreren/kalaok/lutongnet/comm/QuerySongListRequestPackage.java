/*
 * Asks for one page of songs, narrowed by a search key or by a topic code. Unlike the type query,
 * the format here is a MediaFormat object rather than a code string.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.MediaFormat;
import lorreren.kalaok.lutongnet.model.PageRequest;

public class QuerySongListRequestPackage
{
	public String                       m_user_id;    //用户ID
	public String                       m_spell_key; //检索关键字 点歌时不填此值
	public String                       m_topic_code;//主题编码 按拼音排序时不填此值
	public MediaFormat                  m_media_format;
	public PageRequest                  m_page_request; //分页请求数据包	
}
