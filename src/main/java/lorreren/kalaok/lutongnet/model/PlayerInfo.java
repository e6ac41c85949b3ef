/*
 * Serializable holder for a user's counters: experience value, money, grade name, and follow, fan,
 * achievement, works and listen counts. The empty constructor leaves every field at its default.
 * The nine-argument constructor copies each argument into a field in the order given.
 */
package lorreren.kalaok.lutongnet.model;

import java.io.Serializable;

/**
 * 钱包信息
 */
public class PlayerInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String m_user_id;
	
	public int m_exp_val;// k点
	public int m_k_money;// k币
	public String m_grade_name; // 等级
	public int m_follow_count; // 关注
	public int m_fans_count; // 粉丝
	public int m_my_achieve_count; // 成就
	public int m_my_works_count; // 作品
	public int m_listen_count; // 点播
    public PlayerInfo()
    {}
	
	public PlayerInfo(String _userId,int _kPoint,int _kMoney,String _kLevel,int _mySdreamCnt,int _myMinusGirlCnt,int _myHitCnt,int _myGlbSong,int _myIndeBook)
	{
		m_user_id=_userId;
		m_exp_val=_kPoint;
		m_k_money=_kMoney;
		m_grade_name=_kLevel;
		m_follow_count=_mySdreamCnt;
		m_fans_count=_myMinusGirlCnt;
		m_my_achieve_count=_myHitCnt;
		m_my_works_count=_myGlbSong;
		m_listen_count=_myIndeBook;
	}
    

}
