/*
 * Holds one online user's record as strings, plus a pns string list.
 */
package lorreren.kalaok.lutongnet.model;

import java.util.ArrayList;

/**
 * 在线用户信息
 *
 */
public class OnlineUser {
	public String imsi;
	public String time;
	public String subnet;
	public String ip;
	public String bsid;
	public String username;
	public ArrayList<String> pns;
}
