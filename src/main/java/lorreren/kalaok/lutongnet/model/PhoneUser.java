/*
 * Holds imsi, time and online strings plus a pns list.
 */
package lorreren.kalaok.lutongnet.model;

import java.util.ArrayList;

/**
 * 在线手机信息
 *
 */
public class PhoneUser {
	public String imsi;
	public String time;
	public String online;
	public ArrayList<String> pns;
}
