/*
 * Returns a result code and the WorksInfo of a single work, without paging.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.WorksInfo;

public class QueryWorksInfoResponsePackage
{
	public int       result;	
	public WorksInfo m_works_info;
}
