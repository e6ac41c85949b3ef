/*
 * Holds one page of songs in reply to a song list query; its fields match the singer song list
 * reply.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class QuerySongListResponsePackage
{
	public int                          result;
	public PageResponse                 m_page_response;
	public ArrayList<SongMediaInfo>     m_song_list;
}
