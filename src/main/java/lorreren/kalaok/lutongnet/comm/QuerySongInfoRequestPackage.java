/*
 * Asks for one song's details by media code and media format.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.MediaFormat;

public class QuerySongInfoRequestPackage
{
	public String m_user_id;
	public String m_media_code;
	public MediaFormat m_media_format;
}
