/*
 * Holds one song's code, names, media and lyric URLs, thumbnail, fee and status.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * 歌曲媒体信息
 */
public class SongMediaInfo {
    public String m_media_code; //歌名编码

    public String m_media_name; //歌名名称

    public String m_singer_name; //歌星姓名

    public int m_percent; //序号

    public String m_single_media_url; //单轨MTV地址

    public String m_stero_media_url; //立体声MTV地址

    public String m_song_word_url; //歌词下载RUL

    public String m_song_thumb_url;

    public int m_fee_value;
    /**
     * Starts at -1, while the other integers here start at 0.
     */
    public int m_status = -1;
}
