package lorreren.kalaok.lutongnet.model;

/**
 * 歌星风采：粉丝关注
 */
public class FansOrAttentionInfo
{
	/**
	 * All fields are strings, including sex and grade.
	 */
	public String m_headerPath;//头像路径
	
	public String m_name;//名称
	
	public String m_sex;//性别
	
	public String m_grade;//等级
}
