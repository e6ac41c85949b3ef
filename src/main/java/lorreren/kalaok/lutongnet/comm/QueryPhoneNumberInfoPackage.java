/*
 * Response holder with an integer result code and three lists, of OnlineUser, PhoneImsiData and
 * PhoneUser entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.OnlineUser;
import lorreren.kalaok.lutongnet.model.PhoneImsiData;
import lorreren.kalaok.lutongnet.model.PhoneUser;

public class QueryPhoneNumberInfoPackage
{
	public int result;
	public ArrayList<OnlineUser> m_onlineusers;
	public ArrayList<PhoneImsiData> m_phoneimsi;
	public ArrayList<PhoneUser> m_phoneusers;
}
