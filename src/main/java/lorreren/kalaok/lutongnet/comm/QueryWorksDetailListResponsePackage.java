/*
 * Holds one page of WorksDetail entries with a result code and paging data; the works list reply
 * carries WorksInfo entries instead.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.WorksDetail;

public class QueryWorksDetailListResponsePackage
{
	public int                    result;	
	public PageResponse           m_page_response;
	public ArrayList<WorksDetail> m_lst_works_detail;
}
