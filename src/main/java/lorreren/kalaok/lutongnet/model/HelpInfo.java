package lorreren.kalaok.lutongnet.model;

/**
 * 我的pk模块 帮助信息响应协议中 类别的 Options信息
 */


public class HelpInfo
{
	/**
	 * One entry inside a HelpClass list of help options.
	 */
	public String m_title;//选项标题
	
	public String m_answer;//选项内容
}
