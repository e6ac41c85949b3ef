/*
 * Shows the signed-in user's profile screen: nickname, sex, birthday, city, signature, player
 * counters, a horizontal gallery of head pictures and links to related screens. onCreate finds the
 * views, fills them from the shared Home model, wires the listeners, then posts a handler message
 * that requests the picture list. Server replies come back through onHttpRespondContent, which
 * tells the profile-save reply from the picture-list reply by the command code. The download count
 * is asked for by broadcast in onResume and arrives at a receiver that is registered in onResume
 * and unregistered in onPause.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.GeneralResponse;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.ModifyUserRequestPackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryPictureListResponsePackage;
import lorreren.kalaok.lutongnet.download.MusicDownloadService;
import lorreren.kalaok.lutongnet.model.PictureInfo;
import lorreren.kalaok.lutongnet.model.PlayerInfo;
import lorreren.kalaok.lutongnet.model.UserInfo;

public class PersonDomainActivity  extends Activity implements OnHttpPostListener{
	/**
	 * Screen size in pixels, set by initView. refreshPicture sizes the gallery tiles from width,
	 * so initView has to run before any picture list is shown.
	 */
	int width = 0;
	int height = 0;
	protected boolean				m_bEditable = false;
	/**
	 * Values sent in the most recent modify request. They are copied into the shared UserInfo only
	 * after the server reports success.
	 */
	protected String				m_nick_name;
	protected String				m_address;
	protected String				m_birthday;
	protected String				m_sign_text;
	/**
	 * Id of the picture tile last tapped, or empty for the add tile. The edit button passes it to
	 * PersonEditPicActivity.
	 */
	String current_pic_id;
	/**
	 * Raw JSON body of the last successful picture-list reply. It is handed on unparsed to the
	 * edit screen.
	 */
	String jsonOfPicList;
	/**
	 * Class name of the screen to go back to, taken from the launch intent's extras. It may stay
	 * null.
	 */
	String class_name;
	ProgressBar common_progress_bar;
	ArrayList<String> myPicImages;
	HandlerQueryPicture			m_handler_query;

	RelativeLayout m_popupPicture;
	LinearLayout personDomainGallery;
	protected AsyncLoadImage		m_loader;
	RelativeLayout personDomainAddPicChoiceLayout;
	ImageView personDomainBackImage;
	Button personDomainCameraBtn;
	Button personDomainPhotoBtn;
	Button personDomainCancelBtn;
	Button personDomainEditBtn;
	
	/**
	 * Opens the add/edit picture choice panel for any gallery tile. It first records which picture
	 * was tapped so the edit button can pass it on.
	 */
	protected View.OnClickListener	m_lOnPictureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PictureInfo picInfo = (PictureInfo) v.getTag();
			// Picture tiles carry their PictureInfo as a tag. The trailing add tile has no tag, so
			// tapping it leaves current_pic_id empty.
			if(picInfo != null){
				current_pic_id = picInfo.m_picture_id;
			}else{
				current_pic_id = "";
			}
			personDomainAddPicChoiceLayout = (RelativeLayout)findViewById(R.id.layoutPersonDomainAddPicChoice);
			if(personDomainAddPicChoiceLayout != null){
				personDomainAddPicChoiceLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Runs when AsyncLoadImage finishes a download. It finds the tile by the PictureInfo tag that
	 * load() was given. If the gallery has since been rebuilt and the tile is gone,
	 * findViewWithTag returns null and the bitmap is dropped.
	 */
	protected AsyncLoadImage.CallBack	m_loadImageCallback = new AsyncLoadImage.CallBack() {
		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			LinearLayout parent = (LinearLayout)findViewById(R.id.layoutPersonDomainGallery);

			View child = parent.findViewWithTag(tag);
			if (child instanceof ImageView)
				((ImageView)child).setImageBitmap(bitmap);
		}
	};
	
	/**
	 * One dispatcher, keyed by view id, for every view registered in loadAllButtonClick. Most
	 * entries open another screen through the Home view.
	 */
	protected View.OnClickListener	m_lOnButtonCliclListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch	(v.getId())
			{
				case	R.id.btnBack:
					onBackPressed();
					break;
	
				case	R.id.ivPersonDomainModifyInfo:
					modifyUserInfo();
					break;
				
				case	R.id.tvPersonDomainBirthday:
					// The dialog opens on today's date. The chosen date only updates the birthday
					// label through dateListener and is saved only when the modify button sends
					// it.
					Calendar calendar = Calendar.getInstance();
					final DatePickerDialog datePickerDialog = new DatePickerDialog(PersonDomainActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
					datePickerDialog.show();
					break;
					
				case	R.id.layoutPersonDomainEXPInfo:
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, MyspaceExperienceActivity.class);
					break;
					
				case	R.id.layoutPersonDomainKBInfo:
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, MyspaceKMoneyActivity.class);
					break;
					
				case	R.id.layoutPersonDomainAttentionInfo:
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, MyspaceAttentionActivity.class);
					break;
					
				case	R.id.layoutPersonDomainFansInfo:
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, MyspaceFansActivity.class);
					break;
					
				case	R.id.layoutPersonDomainAchievement:
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, MyspaceAchievementActivty.class);
					break;
					
				case R.id.layoutPersonDomainWorks:
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, MyspaceWorksListActivty.class);
					break;
					
				case R.id.layoutMyDownloadList:
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, MyspaceDownloadListActivity.class);
					break;
					
				case	R.id.btnPersonDomainFind:
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, FindFriendActivity.class);
					break;
					
				case	R.id.btnPersonDomainShare:
					// Both keys name this activity, so the share-settings screen comes back here
					// whichever way it exits.
					Bundle bundle = new Bundle();
					bundle.putString("class_go", PersonDomainActivity.class.getName());
					bundle.putString("class_back", PersonDomainActivity.class.getName());
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, MyspaceShareSettingActivity.class, bundle);
					break;
					
				case 	R.id.btnPersonDomainLogout:
					// Clears the saved password from the config.dat preferences before logging
					// out, so the next start does not sign in again with it.
					CommonTools.removePreference("login_password", PersonDomainActivity.this, "config.dat");
					Home.getInstance().getHomeModel().logout();
					Home.getInstance().getHomeView().showMain(PersonDomainActivity.this, null, 0L);
					break;
					
				case	R.id.btnClearness:{
					// The popup is shown again on every onResume, and either of these two buttons
					// hides it.
					m_popupPicture.setVisibility(View.GONE);
					}
					break;
					
				case	R.id.btnNoAlter:{
					m_popupPicture.setVisibility(View.GONE);
					}
					break;
			}
				
		}
	};
	
	/**
	 * Resizes the main blocks in proportion to the screen. It also finds the views that
	 * initListener and the response handlers use later.
	 */
	private void initView(){
		int[] display = CommonTools.getScreenDisplay(this);
		width = display[1];
		height = display[0];
		// Scaling runs only when the width is not 480 and the height is not 800. Otherwise the
		// layout's own sizes are kept.
		if(width != 480 && height != 800) {
    		RelativeLayout userInfoLayout = (RelativeLayout) findViewById(R.id.layoutPersonDomainTotalInfo);
    		RelativeLayout achevementLayout = (RelativeLayout) findViewById(R.id.layoutPersonDomainAchievement);
    		RelativeLayout worksLayout = (RelativeLayout) findViewById(R.id.layoutPersonDomainWorks);
    		RelativeLayout downloadLayout = (RelativeLayout) findViewById(R.id.layoutMyDownloadList);
    		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layoutTop);
    		
    		RelativeLayout expLayout = (RelativeLayout) findViewById(R.id.layoutPersonDomainEXPInfo);
    		RelativeLayout kbLayout = (RelativeLayout) findViewById(R.id.layoutPersonDomainKBInfo);
    		RelativeLayout attentionLayout = (RelativeLayout) findViewById(R.id.layoutPersonDomainAttentionInfo);
    		RelativeLayout fansLayout = (RelativeLayout) findViewById(R.id.layoutPersonDomainFansInfo);
    		
    		HorizontalScrollView scrollLayout = (HorizontalScrollView) findViewById(R.id.layoutPersonDomainScrollView);
    		
    		Button friendLayout = (Button) findViewById(R.id.btnPersonDomainFind);
    		Button logoutLayout = (Button) findViewById(R.id.btnPersonDomainLogout);
    		
    		RelativeLayout.LayoutParams userInfoLayoutParams = (RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams();
    		RelativeLayout.LayoutParams achevementLayoutParams = (RelativeLayout.LayoutParams) achevementLayout.getLayoutParams();
    		RelativeLayout.LayoutParams worksLayoutParams = (RelativeLayout.LayoutParams) worksLayout.getLayoutParams();
    		RelativeLayout.LayoutParams downloadLayoutParams = (RelativeLayout.LayoutParams) downloadLayout.getLayoutParams();
    		
    		RelativeLayout.LayoutParams expLayoutParams = (RelativeLayout.LayoutParams) expLayout.getLayoutParams();
    		RelativeLayout.LayoutParams kbLayoutParams = (RelativeLayout.LayoutParams) kbLayout.getLayoutParams();
    		RelativeLayout.LayoutParams attentionLayoutParams = (RelativeLayout.LayoutParams) attentionLayout.getLayoutParams();
    		RelativeLayout.LayoutParams fansLayoutParams = (RelativeLayout.LayoutParams) fansLayout.getLayoutParams();
    		
    		RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
    		RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollLayout.getLayoutParams();
    		RelativeLayout.LayoutParams friendLayoutParams = (RelativeLayout.LayoutParams) friendLayout.getLayoutParams();
    		RelativeLayout.LayoutParams logoutLayoutParams = (RelativeLayout.LayoutParams) logoutLayout.getLayoutParams();
    		
    		// Four square counter tiles share the width minus a 50-pixel margin. For example, a
    		// width of 720 gives (720-50)/4 = 167.
    		int widths = (width-50) / 4;
    		
    		expLayoutParams.width = widths;
    		expLayoutParams.height = widths;
    		expLayout.setLayoutParams(expLayoutParams);

    		kbLayoutParams.width = widths;
    		kbLayoutParams.height = widths;
    		kbLayout.setLayoutParams(kbLayoutParams);

    		attentionLayoutParams.width = widths;
    		attentionLayoutParams.height = widths;
    		attentionLayout.setLayoutParams(attentionLayoutParams);
    		
    		fansLayoutParams.width = widths;
    		fansLayoutParams.height = widths;
    		fansLayout.setLayoutParams(fansLayoutParams);
    		
    		// Heights scale from an 800-pixel design height. For example, a height of 1280 gives
    		// 1280*151/800 = 241.6, truncated to 241, and the 60-unit rows become 96.
    		userInfoLayoutParams.height = (int)(height*151/800.0);
    		userInfoLayout.setLayoutParams(userInfoLayoutParams);
    		
    		achevementLayoutParams.height = (int)(height*60/800.0);
    		achevementLayout.setLayoutParams(achevementLayoutParams);
    		
    		worksLayoutParams.height = (int)(height*60/800.0);
    		worksLayout.setLayoutParams(worksLayoutParams);
    		
    		downloadLayoutParams.height = (int)(height*60/800.0);
    		downloadLayout.setLayoutParams(downloadLayoutParams);
    		
    		scrollLayoutParams.height = (int)(height*174/800.0);
    		scrollLayout.setLayoutParams(scrollLayoutParams);
    		
    		topLayoutParams.height = (int)(height*70/800.0);
    		topLayout.setLayoutParams(topLayoutParams);
    		
    		friendLayoutParams.height = (int)(height*57/800.0);
    		friendLayout.setLayoutParams(friendLayoutParams);

    		logoutLayoutParams.height = (int)(height*57/800.0);
    		logoutLayout.setLayoutParams(logoutLayoutParams);
    	}
		
		// These lookups run whether or not scaling happened. initListener calls setOnClickListener
		// on the four buttons found here.
		personDomainGallery = (LinearLayout)findViewById(R.id.layoutPersonDomainGallery);
		common_progress_bar = (ProgressBar) findViewById(R.id.common_progress_bar);
		personDomainAddPicChoiceLayout = (RelativeLayout)findViewById(R.id.layoutPersonDomainAddPicChoice);
		personDomainPhotoBtn = (Button)findViewById(R.id.btnPersonDomainAddPicPhoto);
		personDomainCameraBtn = (Button)findViewById(R.id.btnPersonDomainAddPicCamera);
		personDomainEditBtn = (Button)findViewById(R.id.btnPersonDomainAddPicEdit);
		personDomainCancelBtn = (Button)findViewById(R.id.btnPersonDomainAddPicCancel);
	}
	
	
	/**
	 * Fills the profile fields from the cached UserInfo and the counters from PlayerInfo. If
	 * either is null, that part keeps the layout's defaults.
	 */
	private void initData(){
		UserInfo usrInfo = Home.getInstance().getHomeModel().getUserInfo();
		refreshUserInfo(usrInfo);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			class_name = bundle.getString("class_name");
		}
		
		PlayerInfo playerInfo = Home.getInstance().getHomeModel().getPlayerInfo();
		if(playerInfo != null){
			CommonUI.setTextViewString(PersonDomainActivity.this, R.id.ivPersonDomainAuthorGrade, playerInfo.m_grade_name);
			CommonUI.setTextViewString(PersonDomainActivity.this, R.id.tvPersonDomainExp, playerInfo.m_exp_val+"");
			CommonUI.setTextViewString(PersonDomainActivity.this, R.id.tvPersonDomainKB, playerInfo.m_k_money+"");
			CommonUI.setTextViewString(PersonDomainActivity.this, R.id.tvPersonDomainAttention, playerInfo.m_follow_count+"");
			CommonUI.setTextViewString(PersonDomainActivity.this, R.id.tvPersonDomainFans, playerInfo.m_fans_count+"");
			CommonUI.setTextViewString(PersonDomainActivity.this, R.id.tvPersonDomainAchievementNumber, playerInfo.m_my_achieve_count+"");
			CommonUI.setTextViewString(PersonDomainActivity.this, R.id.tvPersonDomainWorksNumber, playerInfo.m_my_works_count+"");
			// The download count starts at 0 until DownloadReceiver gets the service's reply.
			CommonUI.setTextViewString(PersonDomainActivity.this, R.id.tvPersonDomainDownloadNumber, 0+"");
			
		}
	}
	
	/**
	 * The photo and camera buttons open the same screen and differ only in open_type (1 or 2).
	 * Both first require mounted external storage.
	 */
	private void initListener(){
		personDomainPhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sdcardState = Environment.getExternalStorageState();
				// Any storage state other than mounted, such as removed or read-only, only shows a
				// message.
				if(!sdcardState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					CommonUI.showMessage(PersonDomainActivity.this, "您的存储卡目前还没有准备好！");
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("open_type", 1);
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, PersonAddPicPhotoActivity.class, bundle);
				}
			}
		});
		personDomainCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sdcardState = Environment.getExternalStorageState();
				if(!sdcardState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					CommonUI.showMessage(PersonDomainActivity.this, "您的存储卡目前还没有准备好！");
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("open_type", 2);
					Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, PersonAddPicPhotoActivity.class, bundle);
				}
			}
		});
		personDomainEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The picture list and the selected id are passed only after a picture-list reply
				// has arrived. Otherwise the edit screen gets an empty bundle.
				if(jsonOfPicList!=null&&jsonOfPicList.length()>0){
					bundle.putString("pic_list", jsonOfPicList);
					bundle.putString("current_pic_id", current_pic_id);
				}
				Home.getInstance().getHomeView().showWindow(PersonDomainActivity.this, PersonEditPicActivity.class, bundle);
			}
		});
		personDomainCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				personDomainAddPicChoiceLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Returns to the screen named in class_name and restores its saved parameters through
		// readGrobalParam. An empty or missing name, or one that does not resolve to a class,
		// falls back to HomeActivity.
		if(class_name != null&& !"".equals(class_name)) {
			try {
				Home.getInstance().getHomeView().showWindow(this, Class.forName(class_name), Home.getInstance().getHomeModel().readGrobalParam(this,class_name));
			} catch (ClassNotFoundException e) {
				Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);
			}
		} else {
			Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);
		}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_domain);
			
		initView();
		initData();
		initListener();
		loadAllButtonClick();
		// The no-argument Handler is bound to the main thread's looper, so handleMessage runs on
		// the UI thread.
		m_handler_query = new HandlerQueryPicture();
		m_handler_query.sendEmptyMessage(0);
		
	}
	
	/**
	 * Sends the picture-list query for the current user's own "head" pictures, using the user id
	 * as both owner and requester. No query is sent while no user id is known.
	 */
	protected class HandlerQueryPicture extends Handler {
		@Override
		public void handleMessage(Message msg) {
		String user_id = Home.getInstance().getHomeModel().getUserId();
		if (user_id != null){
			Home.getInstance().getHomeInterface().queryPictureList(user_id, "head", user_id, PersonDomainActivity.this);
		}
	   }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		m_popupPicture = (RelativeLayout) findViewById(R.id.layoutPopup);
		m_popupPicture.setVisibility(View.VISIBLE);
		registeReceiver();
		getDownloadCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisteReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Routes each listed view id to the shared switch listener. A view missing from this list
	 * never reaches its case.
	 */
	protected void loadAllButtonClick(){
		CommonUI.setViewOnClick				(this,R.id.btnBack, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick				(this, R.id.btnPersonDomainLogout, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick				(this, R.id.btnPersonDomainFind, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick				(this, R.id.btnPersonDomainShare, m_lOnButtonCliclListener);
		
		CommonUI.setViewOnClick				(this, R.id.layoutPersonDomainAchievement, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick				(this, R.id.layoutPersonDomainWorks, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick				(this, R.id.layoutMyDownloadList, m_lOnButtonCliclListener);
		
		CommonUI.setViewOnClick				(this, R.id.layoutPersonDomainFansInfo, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick				(this, R.id.layoutPersonDomainAttentionInfo, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick				(this, R.id.layoutPersonDomainKBInfo, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick				(this, R.id.layoutPersonDomainEXPInfo, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.ivPersonDomainModifyInfo, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.tvPersonDomainBirthday, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnClearness, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnNoAlter, m_lOnButtonCliclListener);
	}
	
	/**
	 * Switches the modify icon between its two drawables and toggles editing of the nickname,
	 * address and signature fields. It focuses the nickname when enabling, then records the new
	 * state.
	 */
	protected void setEditableInfo(boolean bEditable) {
		CommonUI.setImageViewSource(this, R.id.ivPersonDomainModifyInfo, (bEditable ? R.drawable.kongjiantijiao : R.drawable.kjbjan));
		CommonUI.setEditable(this, R.id.edtPersonDomainNickname, bEditable);
		CommonUI.setEditable(this, R.id.edtPersonDomainAddress, bEditable);
		CommonUI.setEditable(this, R.id.edtPersonDomainLabel, bEditable);

		if (bEditable) {
			CommonUI.setViewFocus(this, R.id.edtPersonDomainNickname);
		}
		
		m_bEditable = bEditable;
	}
	
	/**
	 * Reads the edited fields and sends a modify request. If no UserInfo is cached, the fields are
	 * still read but nothing is sent.
	 */
	protected void modifyUserInfo() {
		m_nick_name = CommonUI.getEditTextString(this, R.id.edtPersonDomainNickname);
		m_address = CommonUI.getEditTextString(this, R.id.edtPersonDomainAddress);
		TextView tv = (TextView) findViewById(R.id.tvPersonDomainBirthday);
		m_sign_text = CommonUI.getEditTextString(this, R.id.edtPersonDomainLabel);
		// The birthday is read as displayed. An unset value still showing its placeholder keeps
		// the stored value below.
		m_birthday = tv.getText().toString();
		
		UserInfo usrInfo = Home.getInstance().getHomeModel().getUserInfo();
		if (usrInfo != null) {
			m_birthday = CommonTools.unlessPlaceholder(m_birthday, "未知", usrInfo.m_birth_date);
			m_address = CommonTools.unlessPlaceholder(m_address, "未知", usrInfo.m_local_city);
			m_sign_text = CommonTools.unlessPlaceholder(m_sign_text, "未签名", usrInfo.m_sign_text);
			ModifyUserRequestPackage req = new ModifyUserRequestPackage();
			req.m_user_id = usrInfo.m_user_id;
			// User name, sex and logo are sent back unchanged from the cached UserInfo, so the
			// request carries the full profile.
			req.m_new_user_name = usrInfo.m_user_name;
			req.m_new_sex = usrInfo.m_sex;
			req.m_new_nick_name = m_nick_name;
			req.m_new_birth_date = m_birthday;
			req.m_new_local_city = m_address;
			req.m_new_logo = usrInfo.m_logo;
			req.m_sign_text = m_sign_text;
			// The progress bar stays visible until onHttpRespondContent or onException hides it.
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance().getHomeInterface().modifyUserInfo(req, this);
		}
		
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		common_progress_bar.setVisibility(View.GONE);
		if (KalaOKProtocol.CMD_MODIFY_USER_INFO == what)
		{
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if (error != 0)
				CommonUI.showMessage(this, "返回失败:" + content);
			else if (rsp.result == 0) {
				// Only now are the sent values written into the shared UserInfo and shown again,
				// so a failed save leaves the cached profile as it was.
				UserInfo usrInfo = Home.getInstance().getHomeModel().getUserInfo();
				if (usrInfo != null) {
					usrInfo.m_nick_name = m_nick_name;
					usrInfo.m_local_city = m_address;
					usrInfo.m_birth_date = m_birthday;
					usrInfo.m_sign_text = m_sign_text;
					refreshUserInfo(usrInfo);
				}
			}
		}else if (KalaOKProtocol.CMD_QUERY_PICTURE_LIST == what)
		{
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) 
				CommonUI.showMessage(this, "返回失败:" + content);
			else if ( rsp.result != 0) {
				// Maps the nonzero result code to a message from the get_picture_list_result
				// string array.
				String msg = KalaOKProtocol.getStatusString(getResources(), R.array.get_picture_list_result, rsp.result);
				CommonUI.showMessage(this, msg);
			} else {
				// Stored before refreshPicture so the edit button can forward exactly this reply.
				jsonOfPicList = content;
				refreshPicture(rsp.m_picture_list);
			}
		}
	}

	/**
	 * Writes UserInfo into the header and editable fields. A null value or the literal text "null"
	 * shows placeholder text instead. The sex badge uses the first drawable when m_sex is "m" in
	 * any case, and the second otherwise.
	 */
	protected void refreshUserInfo(UserInfo usrInfo) {
		if (usrInfo != null) {
			CommonUI.setTextViewString(this, R.id.tvPersonDomainAuthorName, usrInfo.m_nick_name);
			CommonUI.setEditTextString(this, R.id.edtPersonDomainNickname, usrInfo.m_nick_name);
			CommonUI.setViewBackground(this, R.id.ivPersonDomainAuthorSex,
									   R.drawable.nanshengbiaoj, R.drawable.nvshengbiaoji,
									   "m".equalsIgnoreCase(usrInfo.m_sex));
			if ((null == usrInfo.m_birth_date) || ("null".equalsIgnoreCase(usrInfo.m_birth_date))) {
				CommonUI.setTextViewString(this, R.id.tvPersonDomainBirthday, "未知");
			} else {
				CommonUI.setTextViewString(this, R.id.tvPersonDomainBirthday, usrInfo.m_birth_date);
			}
			if ((null == usrInfo.m_local_city) || ("null".equalsIgnoreCase(usrInfo.m_local_city))) {
				CommonUI.setEditTextString(this, R.id.edtPersonDomainAddress, "未知");
			} else {
				CommonUI.setEditTextString(this, R.id.edtPersonDomainAddress, usrInfo.m_local_city);
			}
			if ((null == usrInfo.m_sign_text) || ("null".equalsIgnoreCase(usrInfo.m_sign_text))) {
				CommonUI.setEditTextString(this, R.id.edtPersonDomainLabel, "未签名");
			} else {
				CommonUI.setEditTextString(this, R.id.edtPersonDomainLabel, usrInfo.m_sign_text);
			}
		}
	}
	
	/**
	 * Rebuilds the gallery from scratch. Tiles are square and sized from the screen width, for
	 * example 720*127/480 = 190.5, truncated to 190 pixels.
	 */
	protected void refreshPicture(ArrayList<PictureInfo> lst) {
		int viewWidth = (int)(width*127/480.0);
		int viewHeight = (int)(width*127/480.0);
		// With no pictures, only the add tile is shown, without a fixed size or the first-item
		// marker.
		if(lst==null||lst.size()==0){
			LinearLayout parent = (LinearLayout)findViewById(R.id.layoutPersonDomainGallery);
			parent.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			
			View child = inflater.inflate(R.layout.person_domain_item, null);
			child.setOnClickListener(m_lOnPictureClickListener);
			ImageView ivSetting = (ImageView)child.findViewById(R.id.ivPersonDomainItemImage);
			parent.addView(child);
			ivSetting.setBackgroundResource(R.drawable.kjtjzpan);
		}else{
		// Created once and reused, so later refreshes keep the tile size from the first list.
		if (m_loader == null)
			m_loader = new AsyncLoadImage(this,viewWidth,viewHeight);
		
		LinearLayout parent = (LinearLayout)findViewById(R.id.layoutPersonDomainGallery);
		parent.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
	
		// Move the user's current logo picture to the front of the list
		int i=0;
		String imageUrl=Home.getInstance().getHomeModel().getUserInfo().m_logo;
		// The loop swaps in place and scans the whole list, so if several entries match, the last
		// match ends up first.
		for(i=0;i<lst.size();i++){
		  if(lst.get(i).m_picture_url.equals(imageUrl)){
			  PictureInfo tempPictureInfo=lst.get(0);
			  // The matched picture itself is placed in front, keeping all of its fields.
			  PictureInfo nowPictureInfo=lst.get(i);
			  nowPictureInfo.m_picture_url=imageUrl;
			  lst.set(0,nowPictureInfo);
			  lst.set(i,tempPictureInfo);
			  
		  }
		}
		i=0;
		for (PictureInfo pic : lst) {
			View child = inflater.inflate(R.layout.person_domain_item, null);
			
			// i counts tiles before the increment, so only the first tile, the current logo after
			// the swap, gets the marker image.
			if ((i++) == 0)
				CommonUI.setViewVisable(child, R.id.ivPersonDomainItemFirstIamge, true);
			
			CommonUI.setViewTag(child, R.id.ivPersonDomainItemImage, pic);
			ImageView ivSetting = (ImageView)child.findViewById(R.id.ivPersonDomainItemImage);
			ivSetting.setOnClickListener(m_lOnPictureClickListener);
				// A bitmap returned at once is set now. Otherwise m_loadImageCallback sets it
				// later on the tile tagged with pic.
				Bitmap bitmap = m_loader.load(pic.m_picture_url, pic, m_loadImageCallback);
				if (bitmap != null) {
					RelativeLayout.LayoutParams nowLayoutParams =(RelativeLayout.LayoutParams) ivSetting.getLayoutParams();
					nowLayoutParams.height = viewHeight;
					nowLayoutParams.width = viewWidth;
					ivSetting.setLayoutParams(nowLayoutParams);
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					ivSetting.setBackgroundDrawable(drawable);
				}
			parent.addView(child, viewWidth, viewHeight);
			// After the increment, i is 1 for the first tile, so tiles from the second onward get
			// a 10-pixel left gap.
			if (i > 1) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
				lp.leftMargin = 10;
				child.setLayoutParams(lp);
			}
		}
		
		// The add tile always goes last, with no tag, so tapping it clears current_pic_id.
		View lastChild = inflater.inflate(R.layout.person_domain_item, null);
		ImageView ivLast = (ImageView)lastChild.findViewById(R.id.ivPersonDomainItemImage);
		ivLast.setBackgroundResource(R.drawable.kjtjzpan);
		lastChild.setOnClickListener(m_lOnPictureClickListener);
		parent.addView(lastChild, viewWidth, viewHeight);
	 }
	}
	
	@Override
	public void onException(int what, Exception e) {
		common_progress_bar.setVisibility(View.GONE);
	}
	
	protected DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based, so index 0 is written as 01. Year and day are
			// zero-padded to four and two digits.
			String strDate = String.format("%04d-%02d-%02d", year, (1+monthOfYear), dayOfMonth);
			CommonUI.setTextViewString(PersonDomainActivity.this, R.id.tvPersonDomainBirthday, strDate);
		}
	};
	
	/**
	 * Asks MusicDownloadService by broadcast for its list size. The answer comes back to
	 * DownloadReceiver under the sender action.
	 */
	protected void getDownloadCount(){
		Intent intent = new Intent();
		intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
		intent.putExtra("command", "get_list_count");
		sendBroadcast(intent);
	}
	/**
	 * Handles only the "count" command and shows its number, with 0 if the extra is absent.
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("command");
			if("count".equalsIgnoreCase(command)){
				int number = intent.getIntExtra("number", 0);
				CommonUI.setTextViewString(PersonDomainActivity.this, R.id.tvPersonDomainDownloadNumber, ""+number);
			}
		}
	}
	/**
	 * Set by registeReceiver and cleared after unregistering, so unregisteReceiver is a no-op when
	 * nothing is registered.
	 */
	DownloadReceiver m_receiver;
	protected void registeReceiver() {
		m_receiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MusicDownloadService.getBroadcastSenderAction());
		registerReceiver(m_receiver, filter);
	}

	protected void unregisteReceiver() {
		if (m_receiver != null) {
			unregisterReceiver(m_receiver);
			m_receiver = null;
		}
	}
}
