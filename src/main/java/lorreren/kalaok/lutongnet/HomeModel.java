/*
 * Holds session state for the logged-in user (account, user info, player info) plus a free-form
 * parameter map, and gives access to the parameter database. Each database method creates one
 * GrobalParamDatabase on first use and keeps it for later calls. backupDb copies three database
 * files from the app's database folder into the storage home folder.
 */
package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;

import lorreren.kalaok.lutongnet.model.LoginAccount;
import lorreren.kalaok.lutongnet.model.PlayerInfo;
import lorreren.kalaok.lutongnet.model.UserInfo;

public class HomeModel {
	public UserInfo m_user_info;		   //记载用户信息
	public PlayerInfo m_player_info;	   //播放器信息
	public LoginAccount m_login_account;  //记载登陆账号的信息
	
	GrobalParamDatabase m_database_parameter; //参数数据库助手
	
	public HashMap<String, Object> m_hashParam = new HashMap<String, Object>();  //哈希列表
	
	public HomeModel() {}
	
	public boolean isLogin() { //返回是否已登录
		// Login state is the account's m_is_login flag; with no account it is false.
		return (m_login_account == null ? false : m_login_account.m_is_login);
	}
	
	public UserInfo getUserInfo() {
		return m_user_info;
	}
	
	public String getUserId() {
		// Returns an empty string rather than null when there is no user info.
		return (m_user_info == null ? "" : m_user_info.m_user_id);
	}
	
	public PlayerInfo getPlayerInfo() {
		return m_player_info;
	}
	
	public void logout() { //注销登陆账户
		if (m_login_account != null) {
			// The flag is cleared on the object itself, so any other holder of this account also
			// sees it logged out.
			m_login_account.m_is_login = false; //将此bool值赋以false
		}
		m_login_account = null;   // 记载账号的信息清空
		
		m_user_info = null;
		m_player_info = null;
	}
	
	public void writeGrobalParam(Context context, String class_name, Bundle bundle) { //写入参数
		if (m_database_parameter == null) {
			m_database_parameter = new GrobalParamDatabase(context);
			
		}
		m_database_parameter.write(class_name, bundle);  //按类名写入bundle中的参数
	}
	
	public Bundle readGrobalParam(Context context, String class_name) { //读取
		if (m_database_parameter == null) {
			m_database_parameter = new GrobalParamDatabase(context);
		}
		Bundle bundle = m_database_parameter.read(class_name);
		return bundle;
	}
	
	public void backupDb(Context context) { //把数据库文件复制到存储主目录
		if (m_database_parameter == null) {
			m_database_parameter = new GrobalParamDatabase(context);
		}
		
		// The database folder is derived from parameter.db's path, and download.db and kalaok.db
		// are taken from that same folder.
		String db_path = CommonTools.GetURLPath(m_database_parameter.getDatabasePath(context));
		CommonTools.copyFile(db_path + "/" + GrobalParamDatabase.DB_FILE,
					HomeConstant.getStorageHomeDir() + "/" + GrobalParamDatabase.DB_FILE);
		
		CommonTools.copyFile(db_path + "/download.db",
				HomeConstant.getStorageHomeDir() + "/download.db");
		
		CommonTools.copyFile(db_path + "/kalaok.db",
				HomeConstant.getStorageHomeDir() + "/kalaok.db");
	}
	
	public String getDeviceId(Context context) {
		String DeviceId = "";
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The value from TelephonyManager is logged and returned as is.
		DeviceId = telMgr.getDeviceId();
		
		Log.i("HomeModel", "DeviceId:" + DeviceId);
		
		return DeviceId;
	}
}
