/*
 * Response holder: integer result code and a list of HotAuthorInfo entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.HotAuthorInfo;

public class QueryHotAuthorListResponsePackage
{
	public int result;
	public ArrayList<HotAuthorInfo> m_hot_author_list;
}
