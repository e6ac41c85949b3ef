/*
 * Holds one head-to-head challenge as plain fields: an id, a name, three time strings, then works
 * id, logo, nick name, song name and vote count for each of the two sides. Only the launcher side
 * also carries a user id.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * Á¬»·µ÷ÐÅÏ¢
 */
public class ChallengeInfo {
    public String m_challenge_id;//¸Ã±ÈÈü¼Ç¼

    public String m_challenge_name;//Á¬»·µ÷Ãû³Æ

    public String m_server_time;//·þÎñÆ÷Ê±¼ä

    public String m_start_time;//¿ªÊ¼Ê±¼ä

    public String m_end_time;//½áÊøÊ±¼ä

    public String m_launcher_works_id;//·¢ÆðÕß×÷Æ·±àºÅ

    public String m_launcher_logo;//·¢ÆðÕßÍ·Ïñ

    public String m_launcher_nick_name;//·¢ÆðÕßÃû³Æ

    public String m_launcher_song_name;//·¢ÆðÕßÉù³ªµÄ¸èÇúÃû

    public int m_launcher_vote_count;//·¢ÆðÕßµÄÅ±Æ¦Êý

    public String m_opponent_works_id;//Ó¦Õ½Õß×÷Æ·±àºÅ

    public String m_opponent_logo;//Ó¦Õ½ÕßÍ·Ïñ

    public String m_opponent_nick_name;//Ó¦Õ½ÕßÃû³Æ

    public String m_opponent_song_name;//Ó¦Õ½ÕßÉù³ªµÄ¸èÇúÃû

    public int m_opponent_vote_count;//Ó¦Õ½ÕßµÄÅ±Æ¦Êý


    public String m_launcher_user_id;
}
