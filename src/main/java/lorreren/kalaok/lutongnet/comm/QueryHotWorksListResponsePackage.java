/*
 * Response holder: integer result code and a list of HotWorksInfo entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.HotWorksInfo;

public class QueryHotWorksListResponsePackage
{
	public int result;
	public ArrayList<HotWorksInfo> m_hot_works_list;
}
