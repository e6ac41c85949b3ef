/*
 * Holds one page of singer results: a result code, paging data and the singers on that page.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.SingerInfo;

public class QuerySingerListResponsePackage
{
	public int result;	
	public PageResponse m_page_response;
	public ArrayList<SingerInfo> m_singer_info_list;
}
