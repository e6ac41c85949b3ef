package lorreren.kalaok.lutongnet.model;

/**
 * 媒体格式
 */
public class MediaFormat 
{
	/**
	 * Both values are strings, including the coding rate.
	 */
	public String m_code_speed;//编码速率
	
	public String m_format;//格式介绍
}
