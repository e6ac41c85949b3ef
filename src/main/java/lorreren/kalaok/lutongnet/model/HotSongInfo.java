package lorreren.kalaok.lutongnet.model;

/**
 * 热门歌曲模块  列表每条信息
 */
public class HotSongInfo 
{
	/**
	 * One row of the hot-song list; same shape as MvShowHotInfo.
	 */
	public String m_imagePath;//作品头像
	
	public int m_percent;//排名序号
	
	public String m_singerName;//歌星名称
	
	public String m_songName;//歌名
}
