/*
 * Moves between screens by starting the target activity and finishing the current one, and wraps
 * starting, stopping, binding and unbinding services. When showWindow is given extras, it also
 * saves them in the parameter database under the target's class name, so the target can read them
 * back later. showWindowOnLogin redirects to LoginActivity when nobody is logged in, passing the
 * target and return class names as class_go and class_back. Each screen change through showWindow
 * stops the interface connection and hides the progress view before finishing.
 */
package lorreren.kalaok.lutongnet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import lorreren.kalaok.lutongnet.activity.HomeActivity;
import lorreren.kalaok.lutongnet.activity.LoginActivity;

public class HomeView {

	/**
	 * A null version_data goes through showWindow without extras; otherwise HomeActivity is
	 * started directly with the extras, skipping the connection stop and progress hiding.
	 */
	public void showMain(Activity aActivity,String version_data,long response_time) {  //开始界面跳转至主界面
		if (version_data == null)
		{
			showWindow(aActivity, HomeActivity.class); //跳转至主界面
		}
		else
		{
			Intent intent = new Intent(aActivity, HomeActivity.class);
			intent.putExtra("version_data", version_data);				//传递值,做判断需要
			intent.putExtra("response_time", response_time);
			aActivity.startActivity(intent);
			aActivity.finish();
			System.gc();
		}
	}
	
	public void showMain(Activity aActivity,String oldFileString, String version_data,long response_time) {  //开始界面跳转至主界面
		if (version_data == null)
		{
			showWindow(aActivity, HomeActivity.class); //跳转至主界面
		}
		else
		{
			Intent intent = new Intent(aActivity, HomeActivity.class);
			intent.putExtra("version_data", version_data);				//传递值,做判断需要
			intent.putExtra("response_time", response_time);
			intent.putExtra("old_file_string",oldFileString);
			aActivity.startActivity(intent);
			aActivity.finish();
			System.gc();
		}
	}
	
	public void showWindow (Activity activity, Class<?> classOfWindow) { //跳转
		showWindow(activity, classOfWindow, null);
	}
	
	public void showWindow(Activity activity, Class<?> classOfwindow, Bundle va_dynamic) {
		// Returns when the target is the current activity's own class (case-insensitive name
		// match), so a screen never relaunches itself here.
		if (activity == null || 
			classOfwindow == null ||
			activity.getClass().getName().equalsIgnoreCase(classOfwindow.getName())) return;
		
		Intent intent = new Intent(activity, classOfwindow);
		if (va_dynamic != null) {
			intent.putExtras(va_dynamic);
			// Also replaces the stored rows for the target's class name, so the target can read
			// these extras back with readGrobalParam.
			Home.getInstance().getHomeModel().writeGrobalParam(activity, classOfwindow.getName(), va_dynamic);	//数据库
		}
		activity.startActivity(intent);
		
		// The connection is stopped after the new activity is started but before the current one
		// finishes.
		Home.getInstance().getHomeInterface().stopConnect(); 
		CommonUI.hideProgressView();
		
		activity.finish();
		System.gc();
	}

	public void showWindowOnLogin(Activity activity, Class<?> classOfWindow) {
		if (activity == null || 
			classOfWindow == null ||
			activity.getClass().getName().equalsIgnoreCase(classOfWindow.getName())) return;
		
		// When not logged in, only class_go and class_back reach LoginActivity; the target itself
		// gets no extras on this path.
		if (!Home.getInstance().getHomeModel().isLogin()) {
			Bundle bundle = new Bundle();
			bundle.putString("class_go", classOfWindow.getName());
			bundle.putString("class_back", activity.getClass().getName());
			showWindow(activity, LoginActivity.class, bundle);
		} else {
			showWindow(activity, classOfWindow);
		}
	}
	
	public void showWindowOnLogin(Activity activity, Class<?> classOfWindow, Bundle bundle) {
		if (activity == null || 
			classOfWindow == null ||
			activity.getClass().getName().equalsIgnoreCase(classOfWindow.getName())) return;
		
		if (!Home.getInstance().getHomeModel().isLogin()) {
			// Before going to login, the target's bundle is saved under the target's class name,
			// while the login bundle is saved under LoginActivity's name by showWindow; a null
			// bundle is ignored by write.
			Home.getInstance().getHomeModel().writeGrobalParam(activity, classOfWindow.getName(), bundle);
			
			Bundle bundle_login = new Bundle();
			bundle_login.putString("class_go", classOfWindow.getName());
			bundle_login.putString("class_back", activity.getClass().getName());
			showWindow(activity, LoginActivity.class, bundle_login);
		} else {
			showWindow(activity, classOfWindow, bundle);
		}
	}
	
	public void startService (Context context, Class<?> classOfService) {
		if (context != null && classOfService != null) 
		{
			Intent intent = new Intent(context, classOfService);
			context.startService(intent);
		}
	}
	
	public void startService (Context context, Class<?> classOfService, Bundle va_dynamic) {
		if (context != null && classOfService != null) 
		{
			Intent intent = new Intent(context, classOfService);
			if (va_dynamic != null) {
				intent.putExtras(va_dynamic);
			}
			context.startService(intent);
		}
	}
	
	public void stopService (Context context, Class<?> classOfService) {
		if (context != null && classOfService != null) 
		{
			Intent intent = new Intent(context, classOfService);
			context.stopService(intent);
		}
	}
	
	public void bindService (Context context, Class<?> classOfService, ServiceConnection serviceConnection) {
		if (context != null && classOfService != null) 
		{
			Intent intent = new Intent(context, classOfService);
			// BIND_AUTO_CREATE creates the service if it is not already running.
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void unbindService (Context context, ServiceConnection serviceConnection) {
		if (context != null && serviceConnection != null) 
		{
			context.unbindService(serviceConnection);
		}
	}
}
