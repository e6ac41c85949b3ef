/*
 * Holds the reply to a singer song query: a result code, paging data and the songs on that page.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class QuerySingerSongListResponsePackage
{
	public int                          result;
	public PageResponse                 m_page_response;
	public ArrayList<SongMediaInfo>     m_song_list;
}
