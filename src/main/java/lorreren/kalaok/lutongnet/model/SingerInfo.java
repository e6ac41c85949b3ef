/*
 * Holds a singer's id, name, picture and description as strings.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * 歌手信息
 */
public class SingerInfo {
    public String m_singer_id;

    public String m_singer_name;

    public String m_singer_picture;

    public String m_singer_desc;
}
