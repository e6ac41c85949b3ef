/*
 * Response holder: integer result code and a list of MessageInfo entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.MessageInfo;

public class QueryNewestResponsePackage
{
	public int result;
	public ArrayList<MessageInfo> m_list_message;
}
