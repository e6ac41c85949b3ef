package lorreren.kalaok.lutongnet.model;

/**
 * ÌôÕ½ÐÅÏ¢
 */
public class ChallegeInfo
{
	/**
	 * Two entries in one challenge; the works fields start null until filled.
	 */
	public String m_gameName;//±ÈÈüÃû³Æ
	
	public String m_endTime;//±ÈÈüÇ½Ö¹Ê±¼ä
	
	public ChallegePlayerWorks m_playerWorks1;//Ñ¡ÊÖ1
	
	public ChallegePlayerWorks m_playerWorks2;//Ñ¡ÊÖ2
}
