/*
 * Response holder: integer result code and a list of ResponseMessageInfo entries in
 * mResponseMessageInfo.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.ResponseMessageInfo;

public class QueryResponseMessagePackage
{
	public int result;
	public ArrayList<ResponseMessageInfo> mResponseMessageInfo;
}
