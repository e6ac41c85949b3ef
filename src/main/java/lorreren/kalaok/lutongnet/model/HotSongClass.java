package lorreren.kalaok.lutongnet.model;

import java.util.ArrayList;

/**
 * 热门歌曲总类，记录 m_className:排行 ,m_lstSongs:歌曲
 */
public class HotSongClass
{
	public String m_className;//排行榜类别
    
	/**
	 * Starts null until the category's songs are filled.
	 */
	public ArrayList<SongMediaInfo> m_lstSongs;//歌曲
}
