/*
 * Returns a result code and the uploaded work's id as a string.
 */
package lorreren.kalaok.lutongnet.comm;

public class UploadWorksResponsePackage
{
	public int result;
	public String m_works_id;
}
