package lorreren.kalaok.lutongnet.model;

/**
 * ÌôÕ½ÐÅÁµ°´Æ·ÐÅÏ¢
 */
public class ChallegeWorksInfo
{
	public String m_authorName;//ÖÆ×÷ÈË
	
	public String m_worksName;//×÷Æ·Ãû³Æ
	
	public String m_challegeName;//ÌôÕ½Ãû³Æ
	
	/**
	 * Flat record that names its challenge rather than nesting player works.
	 */
	public int m_voteCount;//×÷Æ·Í¶Æ±Êý
}
