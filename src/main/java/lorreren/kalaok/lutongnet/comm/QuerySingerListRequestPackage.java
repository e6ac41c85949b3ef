/*
 * Request holder with a user ID, a PageRequest, and type, spell key and format strings.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.PageRequest;

public class QuerySingerListRequestPackage
{
	public String m_user_id;
	public PageRequest m_page_request;
	public String m_type;
	public String m_spell_key;
	public String m_format;
}
