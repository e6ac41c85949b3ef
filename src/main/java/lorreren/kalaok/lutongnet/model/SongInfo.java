package lorreren.kalaok.lutongnet.model;

/**
 * 歌名列表存储   
 */
public class SongInfo 
{
	public String m_songName;//歌名
	
	public String m_SingerName;//歌星名字
	
	/**
	 * Holds the row number shown in the list.
	 */
	public int m_percent;//序号，从1开始
}
