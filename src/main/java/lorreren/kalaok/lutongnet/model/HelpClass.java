package lorreren.kalaok.lutongnet.model;

import java.util.ArrayList;

/**
 * 我的pk模块 帮助信息响应协议中 Class信息
 */
public class HelpClass
{
	public String m_patternTitle;//模式名称
	
	/**
	 * Starts null until filled with this pattern's entries.
	 */
	public ArrayList<HelpInfo> m_helpInfos;//帮助信息内容集合
}
