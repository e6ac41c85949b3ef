/*
 * Response holder: integer result code and a single ring ID string.
 */
package lorreren.kalaok.lutongnet.comm;

public class QueryRingIDResponsePackage
{
	public int result;
	public String m_ringID;
}
