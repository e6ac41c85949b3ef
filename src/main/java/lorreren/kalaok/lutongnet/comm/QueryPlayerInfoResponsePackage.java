/*
 * Response holder: integer result code and one PlayerInfo object.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.PlayerInfo;

public class QueryPlayerInfoResponsePackage
{
	public int result;
	public PlayerInfo m_player_info;
}
