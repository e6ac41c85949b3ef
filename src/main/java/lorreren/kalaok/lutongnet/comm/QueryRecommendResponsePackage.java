/*
 * Response holder: integer result code and a list of MobileRecommendInfo entries in
 * recommend_infos.
 */
package lorreren.kalaok.lutongnet.comm;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.model.MobileRecommendInfo;

public class QueryRecommendResponsePackage
{
	public int result;
	public ArrayList<MobileRecommendInfo> recommend_infos;
}
