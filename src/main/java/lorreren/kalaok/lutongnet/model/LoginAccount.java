package lorreren.kalaok.lutongnet.model;

public class LoginAccount {
    public String m_pwd; //密码

    public String m_uuid; //唯一ID号

    /**
     * A string code, so it is compared as text, not as an int.
     */
    public String m_login_type; //登陆方式: (0:uid; 1:baiduactoken; 2:qqactoken; 3:sinaactoken; 10:username)
    
    /**
     * Starts false; nothing in this class sets it true.
     */
    public boolean m_is_login = false;
}
