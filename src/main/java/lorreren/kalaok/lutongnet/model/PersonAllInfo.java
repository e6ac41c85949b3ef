/*
 * Bundles one UserInfo and one PlayerInfo; both start null.
 */
package lorreren.kalaok.lutongnet.model;

public class PersonAllInfo
{
	public UserInfo m_user_info;
	public PlayerInfo m_player_info;
}
