package lorreren.kalaok.lutongnet.model;

/**
 * Ñ¡ÊÖ×÷Æ·ÐÅÏ¢
 */
public class ChallegePlayerWorks
{
	public String m_authorName;//ÖÆ×÷ÈË
	
	public String m_worksName;//×÷Æ·Ãû
	
	public String m_mediaURL;//×÷Æ·Â·¾¶
	
	/**
	 * Vote count as an int; defaults to 0 when never set.
	 */
	public int m_voteCount;//Í¶Æ±Êý
}
