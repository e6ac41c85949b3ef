/*
 * Song row as read by DownloadDatabase, bundled with that song's file rows in m_array_file_info;
 * the database does not set m_percent.
 */
package lorreren.kalaok.lutongnet.download;

import java.util.ArrayList;

public class LocalSongInfo {

    public String m_media_code;
    public String m_song_name;
    public String m_singer_name;
    public String m_stereo_filename;
    public String m_single_filename;
    public String m_ksc_filename;
    public int m_status;

    public int m_percent;
    public ArrayList<DownloadFileInfo> m_array_file_info;

}
