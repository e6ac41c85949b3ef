/*
 * Returns a result code and the picture's id as a string.
 */
package lorreren.kalaok.lutongnet.comm;

public class UploadPictureResponsePackage
{
	public int result;
	public String m_picture_id;
}
