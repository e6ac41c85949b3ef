/*
 * Groups a list of MvShowHotInfo entries under one class name.
 */
package lorreren.kalaok.lutongnet.model;

import java.util.ArrayList;

/**
 * MV热门推荐：分类信息
 */
public class MvShowHotClass 
{
	public String m_className;
	
	public ArrayList<MvShowHotInfo> m_lstMvs;
}
