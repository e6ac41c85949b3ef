/*
 * Returns a result code, an int update flag and the version details.
 */
package lorreren.kalaok.lutongnet.comm;

import lorreren.kalaok.lutongnet.model.VersionInfo;

public class QueryUpdateVersionResponsePackage
{
	public int result;
	public int update_flag;
	public VersionInfo  m_versionInfo;
}
