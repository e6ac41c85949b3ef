/*
 * Login response holder: integer result code plus a UserInfo object.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.UserInfo;

public class LoginResponsePackage
{
	public int result;
	public UserInfo m_user_info;
}
