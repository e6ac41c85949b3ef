/*
 * Shows another person's profile, achievements and works in one list. With the extra
 * "m_is_need_download" set to "true" it queries user info by id, then player info, then calls
 * getWorksInfo. Otherwise it builds UserInfo and PlayerInfo from the intent extras, and the first
 * onResume calls getWorksInfo. getWorksInfo loads the avatar and requests achievements. The
 * achievement reply builds the adapter and requests the first page of works, and the works reply
 * fills the list. Static fields m_is_down and isFirstCreate are shared by all instances.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import lorreren.kalaok.lutongnet.comm.QueryPlayerInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryUserInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryWorksDetailListResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;
import lorreren.kalaok.lutongnet.model.PlayerInfo;
import lorreren.kalaok.lutongnet.model.UserInfo;

public class MyspacePersonInfoActivity extends Activity implements OnHttpPostListener {

	RelativeLayout personInfoGallery;
	QueryWorksDetailListResponsePackage worksRsp;
	QueryAchieveResponsePackage achieveRsp;
	MyspacePersonInfoAdapter adapter;
	
	ProgressBar common_progress_bar;
	
	PersonAllInfo nowAllInfo;
	
	String class_name;

	Bitmap headBitmap = null;
	
	// 当前是否要对外界部分信息部分下载更新
	public static String m_is_down;
	public static final String M_IS_NEED_DOWNLOAD = "m_is_need_download";

	/**
	 * Extra keys read by getParams_2; a caller must put values under these exact keys for them to
	 * arrive.
	 */
	public static final String M_USER_ID = "m_user_id";
	public static final String M_USER_NAME = "m_user_name";
	public static final String M_USER_PWD = "m_user_pwd";
	public static final String M_USER_SEX = "m_sex";
	public static final String M_NICK_NAME = "m_nick_name";
	public static final String M_BIRTH_DATE = "m_birth_date";
	public static final String M_LOACL_CITY = "m_loacl_city";
	public static final String M_SIGN_TEXT = "m_sign_text";
	public static final String M_LOGO = "m_logo";
	public static final String M_PRIVATE_DIR = "m_private_dir";
	public static final String M_EXP_VAL = "m_exp_val";
	public static final String M_K_MONEY = "m_k_money";
	public static final String M_GRADE_NAME = "m_grade_name";
	public static final String M_FOLLOW_COUNT = "m_follow_count";
	public static final String M_FANS_COUNT = "m_fans_count";
	public static final String M_MY_ACHIEVE_COUNT = "m_my_achieve_count";
	public static final String M_MY_WORKS_COUNT = "m_my_works_count";
	public static final String M_LISTNE_COUNT = "m_listen_count";
	public static final String PERSON_ALL_INFO = "person_all_info";
	
	// 到另外一个页面的作品Id号
	public static String m_works_id;
	public static final String M_WORKS_ID = "works_id";
	
	// 标记是activity是不是第一次创建
	public static boolean isFirstCreate = true;
	
	// 图片加载完成的回调
	protected AsyncLoadImage.CallBack m_loadImageCallback = new AsyncLoadImage.CallBack() {

		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			// The view is found by the tag the loader was given; only an ImageView gets the
			// bitmap. That bitmap becomes headBitmap and is pushed to the adapter.
			// refreshWorksList needs adapter and worksRsp, which refreshFirstItem sets up when it
			// hands this callback to the adapter.
			View view = personInfoGallery.findViewWithTag(tag);
			if (view instanceof ImageView) {
				((ImageView)view).setImageBitmap(bitmap);
				headBitmap = bitmap;
				refreshWorksList(0);
			}
		}

	};
	
	protected AsyncLoadImage m_loader;
	
	@Override
	public void onBackPressed() {
		 // class_name picks the Back target. If it is null or empty, Back goes to
		 // PersonDomainActivity. WorksPlayActivity opens with no parameters. Any other name is
		 // loaded by reflection with its saved global parameters, and an unknown class falls back
		 // to PersonDomainActivity.
		 if(class_name == null || "".equals(class_name))
	    		Home.getInstance().getHomeView().showWindow(this, PersonDomainActivity.class);
	    	else {
	    		if(class_name.equals(WorksPlayActivity.class.getName())) {
	    			Home.getInstance().getHomeView().showWindow(this, WorksPlayActivity.class);
	    		}
	    		else {
			    	try {
						Home.getInstance().getHomeView().showWindow(this, Class.forName(class_name), 
								Home.getInstance().getHomeModel().readGrobalParam(this, class_name));
					} catch (ClassNotFoundException e) {
						Home.getInstance().getHomeView().showWindow(this, PersonDomainActivity.class);
					}
	    		}
	    	}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.myspace_person_info);
		CommonUI.showProgressView(this);
		common_progress_bar = (ProgressBar) findViewById(R.id.common_progress_bar);
		isFirstCreate = true;
		
		getParams_2();
		
		// Only asks the VM for a collection; it may be ignored.
		System.gc();
	}
	
 
	protected void getParams_2() {
		// 根据不同页面到达本页面的传参的不同来确定存储model
        final Bundle bundle = getIntent().getExtras();
        
        // All parameters come from the starting intent's extras.
        class_name = bundle.getString("class_name");
        m_is_down = bundle.getString(M_IS_NEED_DOWNLOAD);
        nowAllInfo = new PersonAllInfo();
        
        // 根据当前状态向服务器获取相关数据
        String user_id = bundle.getString(M_USER_ID);
		// Only the exact string "true" picks the download path; if the user id extra is absent
		// there, no request is sent.
		if( "true".equals(m_is_down) ) {
			if(user_id != null)
				queryUserInfo(user_id);
		} else {
			// 存储相关信息
			nowAllInfo.m_user_info = new UserInfo(
					bundle.getString(M_USER_ID), 
					bundle.getString(M_USER_NAME), 
					bundle.getString(M_USER_PWD), 
					bundle.getString(M_USER_SEX), 
					bundle.getString(M_NICK_NAME),
					bundle.getString(M_BIRTH_DATE),
					bundle.getString(M_LOACL_CITY),
					bundle.getString(M_SIGN_TEXT), 
					bundle.getString(M_LOGO),
					bundle.getString(M_PRIVATE_DIR));
			
			// The player info reuses the user id just read; Bundle.getInt gives 0 for any missing
			// count.
			nowAllInfo.m_player_info = new PlayerInfo(nowAllInfo.m_user_info.m_user_id,
					bundle.getInt(M_EXP_VAL),
					bundle.getInt(M_K_MONEY), 					
					bundle.getString(M_GRADE_NAME), 
					bundle.getInt(M_FOLLOW_COUNT), 
					bundle.getInt(M_FANS_COUNT),
					bundle.getInt(M_MY_ACHIEVE_COUNT),
					bundle.getInt(M_MY_WORKS_COUNT),
					bundle.getInt(M_LISTNE_COUNT));
			
			m_works_id = bundle.getString(M_WORKS_ID);
		}
	}
	
	// 获取用户基本信息
	protected void queryUserInfo(String query_user_id) {
		Home.getInstance().getHomeInterface().queryUserInfo(query_user_id, this);
	}
	
	// 获取别人的等级信息
	protected void queryPlayerinfo(String query_user_id) {
		Home.getInstance().getHomeInterface().queryPlayerInfo(query_user_id, this);
	}
	
	// 加载用户头像
	protected void loadUserHeader() {
		try {
			// The avatar URL is opened and decoded on the calling thread, which blocks until the
			// image is read. Any failure, including a null or malformed URL, is swallowed and
			// leaves headBitmap unchanged. The stream is closed in finally even when decoding
			// throws.
			URL logeUrl = new URL(nowAllInfo.m_user_info.m_logo);
			InputStream is;
			is = logeUrl.openConnection().getInputStream();
			try {
				headBitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstCreate) {
			isFirstCreate = false;
			
			personInfoGallery = (RelativeLayout) findViewById(R.id.layoutPersonHome);
			
			if( !"true".equals(m_is_down) )
			{
				if (null == nowAllInfo) {
					Home.getInstance().getHomeView().showWindow(this, PersonDomainActivity.class);
				} else {
					getWorksInfo();
				}
			}
		}
		
	}
	
	// 加载用户头像并获取成就信息
	protected void getWorksInfo() {
		// The avatar is loaded before the achievement request, so headBitmap is ready when the
		// adapter is built.
		loadUserHeader();
		loadMyAchievement(nowAllInfo.m_user_info.m_user_id);
	}
	
	// 获取用户最新成就信息
	protected void loadMyAchievement(String user_id) {
		Home.getInstance().getHomeInterface().queryAchievement(user_id, this);
	}
	
	// 创建第一项的显示
	protected void refreshFirstItem() {

		// Before the first works reply worksRsp is null, so an empty list is put in for the
		// adapter and refreshWorksList.
		if (null == worksRsp) {
			worksRsp = new QueryWorksDetailListResponsePackage();
			worksRsp.m_lst_works_detail = new ArrayList<>();
		}
		
		// A new adapter is built on every successful achievement reply, from the current person,
		// works and achievements.
		adapter = new MyspacePersonInfoAdapter(this, 
				R.layout.myspace_person_info_item, nowAllInfo, nowAllInfo.m_user_info.m_logo, 
				worksRsp.m_lst_works_detail, achieveRsp, m_loadImageCallback);
		
		// The full-screen progress view shown in onCreate is hidden here, once the list first has
		// an adapter.
		CommonUI.setAdapterViewAdapter(this, R.id.lvShow, adapter);
		CommonUI.hideProgressView();
		
		// 向服务器查询作品列表
		loadMyWorksList(1);
	}
	
	// 获取用户作品
	protected void loadMyWorksList(int page_code) {
		PageRequest m_page_request = new PageRequest();
		m_page_request.m_page_code = page_code;
		// Pages hold 8 rows; the query passes the signed-in user's id and the shown person's id.
		m_page_request.m_page_row = 8;
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().queryWorksDetail(
				Home.getInstance().getHomeModel().getUserId(), nowAllInfo.m_user_info.m_user_id, "",
				m_page_request, this);
	}
	
	// 填充作品信息,refreshType = 0 表示不是第一次，1 表示第一次
	protected void refreshWorksList(int refreshType) {
		// Both refresh types show the no-works prompt when the list is empty.
		if (worksRsp.m_lst_works_detail.size() == 0 ) {
			if (refreshType == 1) {
				CommonUI.setViewVisable(this,R.id.tvNoneWorksPrompt, true);
			}
			if (refreshType == 0) {
				CommonUI.setViewVisable(this,R.id.tvNoneWorksPrompt, true);
			}
		}
		
		// headBitmap may still be null here until loadUserHeader or the image callback sets it.
		adapter.setM_lst_works_detail(worksRsp.m_lst_works_detail, headBitmap);
		adapter.notifyDataSetChanged();
	}
	
	// 网络请求
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		if (KalaOKProtocol.CMD_QUERY_PICTURE_LIST == what) { // 图片加载
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				CommonUI.showMessage(this, "图片加载异常!");
			}

		} else if (what == KalaOKProtocol.CMD_QUERY_ACHIEVEMENT) { // 最新成就包
			// Each reply hides the inline progress bar shown by loadMyWorksList; a picture-list
			// reply only reports parse errors.
			common_progress_bar.setVisibility(View.GONE);
			achieveRsp = new QueryAchieveResponsePackage();
			int error = JSONParser.parse(content, achieveRsp);
			if (error == 0) {
				if (0 == achieveRsp.result) { 
					refreshFirstItem();
				}
			}

		}
		else if (what == KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST) { // 请求我的作品
			
			common_progress_bar.setVisibility(View.GONE);
			// Each works reply replaces worksRsp, so the list shows the latest page rather than
			// adding to earlier ones.
			worksRsp = new QueryWorksDetailListResponsePackage();
			int error = JSONParser.parse(content, worksRsp);
			if (error == 0) {
				if (0 == worksRsp.result) {
					refreshWorksList(1);
				}
			}
		}
		else if(KalaOKProtocol.CMD_QUERY_USER_INFO == what) // 请求用户基本信息
		{
			common_progress_bar.setVisibility(View.GONE);
			
			QueryUserInfoResponsePackage userRsp = new QueryUserInfoResponsePackage();
			int error = JSONParser.parse(content, userRsp);
			
			if (error == 0) {
				// On a failed result a hint is shown, but m_user_info is still replaced by the
				// reply's value, possibly null. Player info is then queried only when that value
				// is non-null.
				if (0 != userRsp.result || null == userRsp.m_user_info) {
					CommonUI.showHintShort(this, "没有用户信息");
				}
				nowAllInfo.m_user_info = userRsp.m_user_info;
				if (nowAllInfo.m_user_info != null)
					queryPlayerinfo(nowAllInfo.m_user_info.m_user_id);
			}
		}
		else if (KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what) // 请求用户等级信息
		{
			QueryPlayerInfoResponsePackage playRsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, playRsp);
			if (error == 0) {
				if (0 == playRsp.result && null != playRsp.m_player_info) {
					
					// A valid player reply completes nowAllInfo, and getWorksInfo continues the
					// same chain as the non-download path.
					nowAllInfo.m_player_info = playRsp.m_player_info;
					
					getWorksInfo();
				}
			}
		}
	
	}
	
	@Override
	public void onException(int what, Exception e) {
		// Failures only hide the inline bar; CommonUI.hideProgressView is not called here.
		common_progress_bar.setVisibility(View.GONE);
	}
}
