/*
 * Plain holder of a song's code, its names, its stereo, single and lyric file names, a download
 * flag and a percentage.
 */
package lorreren.kalaok.lutongnet.download;

public class DownloadInfoItem {

	public String m_media_code;
	public String m_song_name;
	public String m_singer_name;
	public String m_stereo_filename;
	public String m_single_filename;
	public String m_ksc_filename;
	public int m_is_down_flag;

	public int m_percent;

}
