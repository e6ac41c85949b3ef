/*
 * Challenge list response: integer result code, a PageResponse and a list of ChallengeInfo
 * entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.ChallengeInfo;
import lorreren.kalaok.lutongnet.model.PageResponse;

public class QueryChallengeCurrentResponsePackage
{
	public int result;
	public PageResponse m_pageResponse;
	public ArrayList<ChallengeInfo> m_challenge_list;
}
