/*
 * Achievement query response: result code, a list of achievement strings and a list of
 * EncourageInfo entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.EncourageInfo;

public class QueryAchieveResponsePackage
{
	public int result;
	public ArrayList<String> m_achieve_list;
	public ArrayList<EncourageInfo> m_list_encourage;
}
