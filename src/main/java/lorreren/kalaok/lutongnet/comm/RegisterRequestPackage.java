package lorreren.kalaok.lutongnet.comm;

/**
 * All fields travel as strings, including numeric codes such as m_reg_type and m_term_type.
 */
public class RegisterRequestPackage
{
	public String m_user_id;    //用户ID
	public String m_user_sex;   //用户性别
	public String m_user_name;  //用户名称
	public String m_user_pwd;   //用户密码
	public String m_nick_name;  //用户昵称
	public String m_reg_type;   //注册类型，1:手机号 2:邮箱 3:微信 4:新浪微博 5:QQ 6:TBC 
	public String m_term_type;  //0位空代表android，1代表ios(比如 iphone、ipad)
}
