/*
 * One file of a song as stored in the file table: its media code, its URL, and its downloaded and
 * total bytes.
 */
package lorreren.kalaok.lutongnet.download;

public class DownloadFileInfo {

    public String m_media_code;
    public String m_file_url;
    public int m_down_size;
    public int m_total_size;

}
