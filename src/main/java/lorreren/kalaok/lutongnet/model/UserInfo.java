/*
 * Holds a user's profile as strings: id, user name, nick name, password, sex, logo, birth date,
 * city, sign text and private dir. It can be built empty, from ten separate values, or as a copy
 * of another UserInfo.
 */
package lorreren.kalaok.lutongnet.model;

/**
 * 用户信息
 */
public class UserInfo {

    public String m_user_id;

    public String m_user_name;

    public String m_nick_name;

    public String m_user_pwd;

    public String m_sex;

    public String m_logo;

    public String m_birth_date;

    public String m_local_city;

    public String m_sign_text;
    public String m_private_dir;

    public UserInfo() {}

    /**
     * Argument order differs from field order: the password comes third and the nick name fifth.
     * _photo fills m_logo, _address fills m_local_city, and _opusHouse fills m_private_dir.
     */
    public UserInfo(String _userId, String _userName, String _passWord, String _sex, String _nickName, String _birthday, String _address,
                    String _selfIntroTxt, String _photo, String _opusHouse) {
        m_user_id = _userId;
        m_user_name = _userName;
        m_user_pwd = _passWord;
        m_nick_name = _nickName;
        m_sex = _sex;
        m_logo = _photo;
        m_birth_date = _birthday;
        m_local_city = _address;
        m_sign_text = _selfIntroTxt;
        m_private_dir = _opusHouse;
    }

    /**
     * Copies all ten field references. A null argument throws NullPointerException on the first
     * read.
     */
    public UserInfo(UserInfo userInfo) {
        this.m_user_id = userInfo.m_user_id;
        this.m_user_name = userInfo.m_user_name;
        this.m_user_pwd = userInfo.m_user_pwd;
        this.m_sex = userInfo.m_sex;
        this.m_nick_name = userInfo.m_nick_name;
        this.m_birth_date = userInfo.m_birth_date;
        this.m_local_city = userInfo.m_local_city;
        this.m_sign_text = userInfo.m_sign_text;
        this.m_logo = userInfo.m_logo;
        this.m_private_dir = userInfo.m_private_dir;
    }

}
