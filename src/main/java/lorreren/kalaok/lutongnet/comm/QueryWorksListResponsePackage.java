/*
 * Holds one page of WorksInfo entries with a result code and paging data, the same shape as the
 * detail list reply.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.WorksInfo;

public class QueryWorksListResponsePackage
{
   public int                     result;	
   public PageResponse            m_page_response;
   public ArrayList<WorksInfo>    m_works_info_list;
}
