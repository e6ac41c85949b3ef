/*
 * Single-challenge response: integer result code and one ChallengeInfo.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.ChallengeInfo;

public class QueryChallengeInfoResponsePackage
{
	public int result;
	public ChallengeInfo m_challenge_info;
}
