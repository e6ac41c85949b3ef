/*
 * Follow list response: integer result code, a PageResponse and a list of PersonAllInfo entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;

public class QueryFollowResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<PersonAllInfo> m_person_list;

}
