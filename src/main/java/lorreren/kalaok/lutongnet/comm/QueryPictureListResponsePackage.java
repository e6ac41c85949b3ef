/*
 * Response holder: integer result code and a list of PictureInfo entries.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.PictureInfo;

public class QueryPictureListResponsePackage
{
	public int result;
	public ArrayList<PictureInfo> m_picture_list;
}
