/*
 * Asks for one page of a given singer's songs for a user, with the wanted format given as a
 * string.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.PageRequest;

public class QuerySingerSongListRequestPackage
{
	public String                       m_user_id;
	public String                       m_singer_id;
	public PageRequest                  m_page_request;
	
	public String                       m_format;
}
