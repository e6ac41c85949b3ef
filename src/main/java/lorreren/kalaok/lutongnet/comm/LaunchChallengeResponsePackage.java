/*
 * Challenge launch response holder: integer result code and a challenge ID string.
 */
package lorreren.kalaok.lutongnet.comm;

public class LaunchChallengeResponsePackage
{
	public int result;
	public String m_challenge_id;
}
