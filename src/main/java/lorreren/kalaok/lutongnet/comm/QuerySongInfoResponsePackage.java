/*
 * Returns a result code plus the details of the single song asked for.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class QuerySongInfoResponsePackage
{
	public int          result;
	public SongMediaInfo m_song_info;
}
