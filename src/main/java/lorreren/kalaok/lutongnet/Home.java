/*
 * Holds one process-wide set of HomeInterface, HomeView, HomeModel and HomeController. getInstance
 * creates it lazily, and startSys always replaces it with a fresh one, so references fetched
 * earlier keep pointing at the old parts. showWindow starts MusicDownloadService and passes
 * control to HomeView.showMain. terminateSysEx asks for confirmation, and its positive button
 * stops the download service and then ends the process.
 */
package lorreren.kalaok.lutongnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import lorreren.kalaok.lutongnet.controller.HomeInterface;
import lorreren.kalaok.lutongnet.download.MusicDownloadService;

public class Home {
	
	private static Home m_instance = null; //引用本类静态变量
	
	private HomeInterface m_homeInterface = null;    //接口
	private HomeView m_homeView = null;   //界面
	private HomeModel m_homeModel = null;   //model
	private HomeController m_homeController = null; //状态控制

	public Home() {
		m_homeInterface = new HomeInterface();
		m_homeView = new HomeView();
		m_homeModel = new HomeModel();
		m_homeController = new HomeController();
	}
	
	public static void startSys() {  //重新创建单例
		m_instance = new Home();
	}
	
	public static Home getInstance() {
		if (m_instance == null) {
			m_instance = new Home();
		}
		return m_instance;
	}
	
	/**
	 * Does nothing when the activity is null; the service is started even when m_homeView is null.
	 */
	public void showWindow(Activity aActivity,String version_data,long response_time) {  //从开始Activity跳转至主界面
		
		if (aActivity != null) { //启动下载服务
			aActivity.startService(new Intent(aActivity, MusicDownloadService.class));
			
			if (m_homeView != null) { //启动主activity界面
				m_homeView.showMain(aActivity, version_data,response_time);
			}
		}
	}
	
	/**
	 * Same as the overload above, except that oldFileString is also passed on to
	 * HomeView.showMain.
	 */
	public void showWindow(Activity aActivity,String oldFileString, String version_data,long response_time) {  //从开始Activity跳转至主界面
		
		if (aActivity != null) { //启动下载服务
			aActivity.startService(new Intent(aActivity, MusicDownloadService.class));
			
			if (m_homeView != null) { //启动主activity界面
				m_homeView.showMain(aActivity,oldFileString, version_data,response_time);
			}
		}
	}
	
	public HomeInterface getHomeInterface() {
		return m_homeInterface;
	}
	
	public HomeController getHomeController() {
		return m_homeController;
	}
	
	public HomeView getHomeView() {
		return m_homeView;
	}
	
	public HomeModel getHomeModel() {
		return m_homeModel;
	}
	
	/**
	 * Kills the current process by its own pid.
	 */
	public void terminateSys() { //结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	/**
	 * The activity is kept in m_activityExit so the shared listener knows which context stops the
	 * service; setCancelable(false) makes the back key unable to dismiss the dialog, and the
	 * negative button only closes it.
	 */
	public void terminateSysEx(Activity activity) {  //提示框是否退出
		m_activityExit = activity;
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final String msg = String.format("您将要退出%s?", activity.getString(R.string.app_name));
		builder.setMessage(msg)
			   .setTitle("确认退出")
			   .setCancelable(false)
			   .setPositiveButton("确定", m_lOnExitClickListener)
			   .setNegativeButton("取消", null);
			final AlertDialog alert = builder.create();
			alert.show();
	}

	private Activity m_activityExit;  //窗口准备退出
	protected DialogInterface.OnClickListener m_lOnExitClickListener = new DialogInterface.OnClickListener() { //设置提示框为退出提示

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The service is stopped only when the activity is not already finishing, but the
			// process is ended in both cases.
			if (m_activityExit != null && !m_activityExit.isFinishing()) { //退出主界面后结束下载服务
				m_activityExit.stopService(new Intent(m_activityExit, MusicDownloadService.class)); //结束下载
				
			}
			terminateSys(); //结束程序

		}
	};
	
}
