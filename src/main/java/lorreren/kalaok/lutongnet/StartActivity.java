/*
 * Runs a chain of server requests at startup, then passes what it gathered to Home.showWindow.
 * onCreate posts one message to HandlerStart, which picks the first step: login when saved
 * credentials and a network exist, otherwise the hot works list when a user id is already known,
 * otherwise the version check. Each response in onHttpRespondContent sends the next request in the
 * order login, player info, hot works, version. A failed login or player info query falls through
 * to hot works. The callbacks share the login fields, oldFileString, version_data, count,
 * start_time and response_time.
 */
package lorreren.kalaok.lutongnet;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import lorreren.kalaok.lutongnet.comm.HttpComm;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.LoginRequestPackage;
import lorreren.kalaok.lutongnet.comm.LoginResponsePackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryPlayerInfoResponsePackage;
import lorreren.kalaok.lutongnet.model.LoginAccount;
import lorreren.kalaok.lutongnet.model.UserInfo;

public class StartActivity extends Activity implements SurfaceHolder.Callback,OnHttpPostListener {
	
	private static final int IMAGE_INTERVAL = 200;
	private static final int DAEMON_SECONDS = 3000;
	String m_login_name;
	String m_login_pwd;
	SurfaceHolder m_surface_holder;
	Bitmap m_bitmp;
	HandlerStart m_handle_start;
	/**
	 * Holds the hot works cache file's contents from before the latest response overwrote it. It
	 * stays null when no such file existed or the status code was not 200.
	 */
	String oldFileString;
	String version_data;
	/**
	 * Together these give an average round trip over the timed requests. Login is not timed, so a
	 * full chain through player info, hot works and version ends with count at 3.
	 */
	int count=0;
	long start_time=0;
	long response_time=-1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		Home.startSys();
		m_handle_start=new HandlerStart();
		m_handle_start.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Countdown timer whose only effect is to call end() when it runs out; ticks do nothing.
	 */
	protected class DrawThread extends CountDownTimer{
		public DrawThread(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			end();
		}

		@Override
		public void onTick(long millisUntilFinished) { 
		}
		
	}

	protected void queryVersion() {
		// Any exception here, including one thrown by getVersionName, is caught and ignored.
		// start_time and count are updated before the call that might throw.
		try {
			start_time = System.currentTimeMillis();
			count++;
			Home.getInstance().getHomeInterface().queryVersion(getVersionName(), this);
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Reads versionName of this app's own package. getPackageInfo throws NameNotFoundException
	 * when the package is not found.
	 */
	protected String getVersionName() throws Exception{
		
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Not timed: start_time and count are left alone, so login latency stays out of the average.
	 */
	protected void userLogin(String login_name, String login_pwd){
		LoginRequestPackage m_req = new LoginRequestPackage();
		m_req.m_login_name = login_name;
		m_req.m_login_pwd = login_pwd;
		m_req.m_login_type = "user_name";
		Home.getInstance().getHomeInterface().login(m_req,this);
	}
	
	protected void queryPlayerInfo(){
		start_time = System.currentTimeMillis();
		count++;
		Home.getInstance().getHomeInterface().queryPlayerInfo(Home.getInstance().getHomeModel().getUserInfo().m_user_id, this);
	}

	protected void loadHomeData(){
		start_time = System.currentTimeMillis();
		count++;
		Home.getInstance().getHomeInterface().queryHotWorksList(Home.getInstance().getHomeModel().getUserId(), "hot_on_week", this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	
	}
	
	
	
	protected void end() {
		// Passes "" instead of null when no earlier cache file was read, along with the version
		// response body and the averaged response time.
		if(oldFileString == null){
			Home.getInstance().showWindow(this,"",version_data,response_time);
		}else if(oldFileString != null){
			Home.getInstance().showWindow(this,oldFileString,version_data,response_time);
		}
	}

	protected class HandlerStart extends Handler {
	
		public void handleMessage(Message msg) {
			m_login_name = CommonTools.readPreference("login_name", "", StartActivity.this,"config.dat");
			m_login_pwd = CommonTools.readPreference("login_password", "", StartActivity.this,"config.dat");
			// Login is tried only when both saved values are non-empty and the network is
			// available. Otherwise an existing user id skips straight to the hot works list, and
			// with neither the chain starts at the version check.
			if(m_login_name != null && m_login_pwd != null && !"".equals(m_login_name) && !"".equals(m_login_pwd) && HttpComm.isNetworkAvailable(StartActivity.this)){
				userLogin(m_login_name, m_login_pwd);
			}else if(Home.getInstance().getHomeModel().getUserId()!=null){
				loadHomeData();
			}else{
				queryVersion();				
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		if(what == KalaOKProtocol.CMD_USER_LOGIN){
			LoginResponsePackage rsp = new LoginResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A parse error or non-zero result still continues to the hot works list, so startup
			// goes on without a logged-in account.
			if(error != 0){
				System.out.println(this.getClass().getName() +" 返回失败!");
				loadHomeData();
				return;
			}
			if(rsp.result != 0){
				System.out.println(this.getClass().getName() +" 登陆失败!");
				loadHomeData();
				return;
			}
			// On success the saved credentials become the logged-in account and user info is built
			// from the response. This must happen before queryPlayerInfo, which reads m_user_id
			// from that user info.
			LoginAccount login_account = new LoginAccount();
			login_account.m_uuid = this.m_login_name;
			login_account.m_pwd = this.m_login_pwd;
			login_account.m_login_type = "user_name";
			login_account.m_is_login = true;//记录用户登录状态
			Home.getInstance().getHomeModel().m_login_account = login_account;
			Home.getInstance().getHomeModel().m_user_info = new UserInfo(rsp.m_user_info);
			queryPlayerInfo();
		} else if(KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what){
			// Time is added before parsing, so failed responses are still counted.
			response_time += (System.currentTimeMillis() - start_time);
			QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error != 0){
				loadHomeData();
				return ;
			}
			if(rsp.result != 0){
				loadHomeData();
				return;
			}
			Home.getInstance().getHomeModel().m_player_info = rsp.m_player_info;
			loadHomeData();
		}
		 else if(what == KalaOKProtocol.CMD_QUERY_HOT_WORKS){
			response_time += (System.currentTimeMillis() - start_time);
			// Only on HTTP 200. The previous cache is read into oldFileString with its line breaks
			// dropped, since readLine strips them, then the old file is deleted and the new body
			// is written in its place.
			if(code == 200){
				String filename=String.format("%s/%s", HomeConstant.getCacheDir(),"hot_works.txt");
			    File file=new File(filename);    	
			    if(file.exists())
			    {
			        try {
			            BufferedReader reader=new BufferedReader(new FileReader(file));
			            StringBuffer sb=new StringBuffer();
			            String tmp;
			            try {
			                while((tmp=reader.readLine())!=null)
			                {
			                    sb.append(tmp);
			                }
			            } finally {
			                reader.close();
			            }
			            oldFileString=sb.toString();
			       
			        } catch (FileNotFoundException e) {

			            e.printStackTrace();
			        } catch (IOException e) {

			            e.printStackTrace();
			        }
			        file.delete();
			    }
		    try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(file));
				try {
					writer.write(content);
					writer.flush();
				} finally {
					writer.close();
				}
				}
			catch (IOException   e) {
				e.printStackTrace();
			}  	
			}
			// The version check follows whatever the status code was.
			queryVersion();
			
		}else if(what == KalaOKProtocol.CMD_UPDATE_VERSION){
			response_time += (System.currentTimeMillis() - start_time);
			// Integer average. E.g. request times of 100, 200 and 300 ms with count 3 give (-1 +
			// 600) / 3 = 199.
			response_time = response_time / count;//求平均响应时间
			version_data= content;
			end();
			
		}
	}

	@Override
	public void onException(int what, Exception e) {
		// Any failed request ends startup at once with whatever data has been collected so far.
		end();		
	}
	
	

}
