/*
 * Shows the current user's detail screen as a list whose first item is built from user info,
 * achievements and works. onCreate reads the optional extras and copies the model's user and
 * player info into nowAllInfo. The first onResume then queries achievements. When that succeeds,
 * refreshFirstItem builds the adapter with an empty works list and requests page 1 of the works,
 * six rows per page. The works response and the avatar callback both refresh the adapter through
 * refreshWorksList. Back returns to the screen named by the "class_name" extra.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryAchieveResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryPictureListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryWorksDetailListResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;

/**
 * 基本界面 显示我的基本信息（用户个人信息详细界面）
 */
public class MyspaceHomeInfoActivity extends Activity implements OnHttpPostListener{
	/**
	 * Extra key whose value is copied into the static m_works_id.
	 */
	public static final String M_WORKS_ID = "works_id";
	String class_name;
	PersonAllInfo nowAllInfo;//当前用户的信息
	Bitmap headBitmap=null;
	// 头像缓存器
	protected AsyncLoadImage m_loader;
	// UI对象
	RelativeLayout personInfoGallery;
	ProgressBar common_progress_bar;
	public static String m_works_id;
	/**
	 * Static, so the value is shared by every instance; onCreate resets it to true and the first
	 * onResume clears it.
	 */
	public static boolean isFirstCreate=true;
	QueryWorksDetailListResponsePackage worksRsp;
	QueryAchieveResponsePackage achieveRsp;
	MyspaceHomeInfoAdapter adapter;//创建适配器
	// 事件监听
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnEdit://点击编辑 进入信息编辑界面
				Bundle bundle=new Bundle();
				bundle.putString("class_name", MyspaceHomeInfoActivity.class.getName());
				bundle.putString("pickture_type", "background");
				Home.getInstance().getHomeView().showWindow(MyspaceHomeInfoActivity.this
						, MyspaceInformationEdit.class,bundle);	
				break;
			}

		}

	};
	// 图片加载器回调函数
	protected AsyncLoadImage.CallBack m_loadImageCallback = new AsyncLoadImage.CallBack() {

		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			// The child is found by tag only inside personInfoGallery, and only a RelativeLayout
			// child with a non-null bitmap gets the image.
			View child=personInfoGallery.findViewWithTag(tag);
			if(child instanceof RelativeLayout&&bitmap!=null)
			{
			((RelativeLayout)child).setBackgroundDrawable(new BitmapDrawable(bitmap));
			headBitmap = bitmap;
			//头像加载完成之后
			refreshWorksList(0);;
			}
		}
	};
	@Override
	public void onBackPressed() {
		// With no caller name, back goes to MyspaceHomeActivity; WorksPlayActivity is reopened
		// without params; any other name is loaded by reflection with the params the model saved
		// under it, and an unknown class falls back to MyspaceHomeActivity.
		if(class_name == null || "".equals(class_name))
		{
			Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
		}else
		{
			if(class_name.equals(WorksPlayActivity.class.getName()))
			{
				Home.getInstance().getHomeView().showWindow(this, WorksPlayActivity.class);
			}else
			{
				// 返回到具体某个模块
				try {
					Home.getInstance().getHomeView().showWindow(this, Class.forName(class_name),Home.getInstance().getHomeModel().readGrobalParam(this,class_name));
				} catch (ClassNotFoundException e) {
					Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
				}
			}	
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_home_info);
		CommonUI.showProgressView(this);
		common_progress_bar = (ProgressBar)findViewById(R.id.common_progress_bar);
		isFirstCreate=true;
		// 初始化事件监听器
		loadButtonOnClick();
		// 获取传递过来的参数和当前用户信息
		getParams_2();	
		System.gc();
	}
	/**
	 * 初始化按钮的监听
	 */
	protected void loadButtonOnClick()
	{
		// 设置编辑点击事件
		CommonUI.setViewOnClick(this, R.id.btnEdit, m_lOnButtonClickListener);
	}
	/**
	 * 获取传递过来的参数
	 */
	protected void getParams_2()
	{
		// Extras are optional; without them class_name stays null and back goes to
		// MyspaceHomeActivity.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			//获取参数
			class_name=bundle.getString("class_name");
			//获取参数作品标识
			m_works_id=bundle.getString(M_WORKS_ID);
		}
		nowAllInfo=new PersonAllInfo();
		// nowAllInfo holds the model's own user and player objects rather than copies made here.
		nowAllInfo.m_user_info=Home.getInstance().getHomeModel().m_user_info;
		//取得当前用户的各种信息
		nowAllInfo.m_player_info=Home.getInstance().getHomeModel().m_player_info;
	}
	/**
	 * 获取头像
	 */
	protected void loadUserHeader(){
		try
		{
				// Opens the logo URL and decodes the stream synchronously; try-with-resources
				// closes the stream, and any failure, such as a malformed URL, is shown as a short
				// hint with the exception message.
				URL logeUrl=new URL(nowAllInfo.m_user_info.m_logo);
				try(InputStream is=logeUrl.openConnection().getInputStream()){
				headBitmap=BitmapFactory.decodeStream(is);
				}
		}catch(Exception e)
		{
			CommonUI.showHintShort(this, e.getMessage());
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isFirstCreate){
			// 没有用户信息时，返回个人中心主界面
			if(nowAllInfo==null)
			{
				Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
			}
			else{
				personInfoGallery=(RelativeLayout)findViewById(R.id.layoutSpaceHome);//默认主界面
				//加载我的成就信息
				loadMyAchievement(nowAllInfo.m_user_info.m_user_id);
				isFirstCreate=false;
			}
		}	
	}
	protected void loadMyAchievement(String user_id)
	{
		// Shown here; onHttpRespondContent and onException hide it first thing for every response.
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().queryAchievement(user_id, this);
	}
	/**
	 * 刷新我的信息区
	 */
	protected void refreshFirstItem(){
		// 作品列表尚未加载时，先使用空列表
		if(worksRsp == null){
			// An empty placeholder list lets the adapter be built before any works arrive.
			worksRsp = new QueryWorksDetailListResponsePackage();
			worksRsp.m_lst_works_detail = new ArrayList<>();
		}
		// 初始化adapter内容
		adapter = new MyspaceHomeInfoAdapter(this, R.layout.myspace_home_info_item, nowAllInfo, nowAllInfo.m_user_info.m_logo, worksRsp.m_lst_works_detail,achieveRsp,m_loadImageCallback);		
		CommonUI.setAdapterViewAdapter(this, R.id.lvShow, adapter);	
		CommonUI.hideProgressView();
		loadMyWorksList(1);
	}
	/**
	 * 获取我的作品列表
	 * @param page_code
	 */
	protected void loadMyWorksList(int page_code)
	{
		// The user id comes from the model's getUserId rather than nowAllInfo; if it is null, no
		// request is sent and the list keeps the placeholder.
		String user_id=Home.getInstance().getHomeModel().getUserId();
		if(user_id!=null)
		{
			PageRequest nowPageRequest=new PageRequest();
			nowPageRequest.m_page_code=page_code;
			nowPageRequest.m_page_row=6;
			Home.getInstance().getHomeInterface().queryWorksDetail(user_id, user_id, "", nowPageRequest, MyspaceHomeInfoActivity.this);
		}
	}
	/**
	 * 刷新作品信息区
	 */
	protected void refreshWorksList(int page_code){
		// Example: page 1 with 0 works shows the prompt; page 1 with 3 works, or any page-0 call,
		// leaves it as it is.
		if(worksRsp.m_lst_works_detail.size()==0&&page_code==1)
		{
			CommonUI.setViewVisable(this, R.id.tvNoneWorksPrompt, true);
		}
		// The adapter gets the current works list together with the avatar bitmap, which stays
		// null until the loader callback sets it.
		adapter.setM_lst_works_detail(worksRsp.m_lst_works_detail,headBitmap);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 接口返回的处理方法
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		//隐藏刷新小图标
		common_progress_bar.setVisibility(View.GONE);

		// Responses are dispatched by request code; a picture-list response only reports errors
		// and changes no state.
		if(KalaOKProtocol.CMD_QUERY_PICTURE_LIST == what){
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			// A nonzero return from JSONParser.parse means the content could not be parsed; a
			// nonzero rsp.result is a server status that is turned into text from
			// R.array.get_picture_list_result.
			int error = JSONParser.parse(content, rsp);
			if(error!=0)
			{
				// 返回数据解析错误
				CommonUI.showMessage(this, "返回数据异常!");				
			}
			else
			{
				if(rsp.result != 0)
				{
					// 返回错误提示,并有具体错误信息
					String msg = KalaOKProtocol.getStatusString(getResources(), R.array.get_picture_list_result, rsp.result);	
					CommonUI.showMessage(this, msg);					
				}
			}
		}	
		else if(what == KalaOKProtocol.CMD_QUERY_ACHIEVEMENT)
		{
			achieveRsp = new QueryAchieveResponsePackage();
			int error = JSONParser.parse(content, achieveRsp);
			if(error != 0)
			{
				CommonUI.showHintShort(this, "数据加载异常!");
			}
			else
			{
				if(achieveRsp.result != 0)
				{
					CommonUI.showHintShort(this, "网络加载异常!");		
				}
				else
				{		
					// Success builds the adapter, and refreshFirstItem then chains the works
					// request.
					refreshFirstItem();			
				}
			}							
		}
		else if(what == KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST)
		{
			worksRsp = new QueryWorksDetailListResponsePackage();
			// worksRsp is replaced even when parsing or the status fails, but the adapter is
			// refreshed only on success, so it keeps its previous list.
			int error = JSONParser.parse(content, worksRsp);
			if(error != 0){
				CommonUI.showHintShort(this, "数据加载异常!");					
			}
			else
			{
				if(worksRsp.result != 0)
				{
					CommonUI.showHintShort(this, "网络加载异常!");		
				}
				else
				{				
					refreshWorksList(1);
				}
			}
		}
	}
	@Override
	public void onException(int what, Exception e) {
		//隐藏刷新小图标
		common_progress_bar.setVisibility(View.GONE);
		CommonUI.showHintShort(this, "请求数据发生异常!");	
		// After the hint, any request exception leaves the screen through onBackPressed.
		onBackPressed();
	}
}
