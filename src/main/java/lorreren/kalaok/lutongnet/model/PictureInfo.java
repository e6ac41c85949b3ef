/*
 * Pairs a picture id with its picture URL, both strings.
 */
package lorreren.kalaok.lutongnet.model;

public class PictureInfo
{
	public String m_picture_id; //×÷Æ·Í¼±ê±àºÅ

	public String m_picture_url; //×÷Æ·Í¼Æ¬µØÖ·
}
