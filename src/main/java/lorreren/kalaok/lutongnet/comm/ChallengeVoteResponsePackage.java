/*
 * Holds a vote reply's result code and both sides' vote counts.
 */
package lorreren.kalaok.lutongnet.comm;

//挑战投票应答
public class ChallengeVoteResponsePackage {
	public int result;							//结果代码
	public int m_launcher_vote_count;			//launcher的投票数
	public int m_opponent_vote_count;			//opponent的投票数
}
