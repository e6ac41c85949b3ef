/*
 * Login request holder with name, password and login type as plain strings.
 */
package lorreren.kalaok.lutongnet.comm;

public class LoginRequestPackage
{
	public String m_login_name;
	public String m_login_pwd;
	public String m_login_type;
}
