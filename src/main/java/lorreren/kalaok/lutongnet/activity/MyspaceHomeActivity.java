/*
 * Runs the personal-centre home screen. It shows the user's nickname and avatar, routes taps to
 * other screens through Home's view, and opens or closes an avatar-edit popup. onCreate only sets
 * the layout and raises isFirstCreate. The first onResume after that starts the avatar load, fills
 * in the name and wires the listeners, so later resumes repeat none of this. The activity is its
 * own AsyncLoadImage callback: onLoaded shows the avatar only if its tag still equals the user's
 * logo URL, and then writes the bitmap as a JPEG to the file named by
 * HomeConstant.getHeadImagefilename().
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;

/**
 * 个人中心主界面
 *
 */
public class MyspaceHomeActivity extends Activity implements AsyncLoadImage.CallBack {

	/**
	 * Created only when the user has a usable logo URL; otherwise it stays null.
	 */
	AsyncLoadImage m_loadImage;
	/**
	 * Set by onCreate and cleared by the next onResume, so the one-time setup runs once per
	 * creation.
	 */
	boolean isFirstCreate=false;
	/**
	 * One listener shared by every view registered in loadButtonOnClick, dispatched by view id.
	 */
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.btnSing://点歌
				Bundle bundle = new Bundle();
				// The "class_name" extra names this screen as the caller;
				// MyspaceHomeInfoActivity.onBackPressed, for one, reads it to decide where back
				// leads.
				bundle.putString("class_name",MyspaceHomeActivity.class.getName());
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, FindSingerActivity.class,bundle);
				break;
			case R.id.ivHeader:
				// 设置头像的时候显示
				RelativeLayout m_popup=(RelativeLayout)findViewById(R.id.layoutPopup);
				// The show animation runs only when the popup is not already visible, so repeated
				// avatar taps do not restart it.
				if(m_popup.getVisibility()!=RelativeLayout.VISIBLE)
				{
					Animation m_showAnimation=AnimationUtils.loadAnimation(MyspaceHomeActivity.this, R.anim.header_edit_show);
					m_popup.setVisibility(RelativeLayout.VISIBLE);
					m_popup.startAnimation(m_showAnimation);
				}
				break;
			case R.id.ivSpaceHome://个人信息
				bundle = new Bundle();
				bundle.putString("class_name",MyspaceHomeActivity.class.getName());
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, MyspaceHomeInfoActivity.class,bundle);
				break;
			case R.id.ivSpaceAchievement://我的成就
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, MyspaceAchievementActivty.class);
				break;
			case R.id.ivSpaceKMoney://我的K币
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, MyspaceKMoneyActivity.class);
				break;
			case R.id.ivSpaceAttention://我的关注
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, MyspaceAttentionActivity.class);
				break;
			case R.id.ivSpaceFans://我的粉丝
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, MyspaceFansActivity.class);
				break;
			case R.id.ivSpaceFind://查找好友
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, FindFriendActivity.class);
				break;
			case R.id.btnMyDownload://跳转到我的下载界面
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, MyspaceDownloadListActivity.class);
				break;
			case R.id.btnLogout://退出登录
				// The stored password is removed from config.dat before the model logs out and the
				// main screen is shown.
				CommonTools.removePreference("login_password", MyspaceHomeActivity.this, "config.dat");
				Home.getInstance().getHomeModel().logout();
				Home.getInstance().getHomeView().showMain(MyspaceHomeActivity.this,null,0L);
				break;
			case R.id.btnPersonDomainAddPicPhoto://从手机图库添加图片
				// 存储卡是否准备好
				if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
				{
					CommonUI.showMessage(MyspaceHomeActivity.this, "您的存储卡目前还没有准备好！");
					break;
				}
				bundle = new Bundle();
				//具体传递参数
				bundle.putInt("open_type", 1);
				bundle.putString("class_name",MyspaceHomeActivity.class.getName());
				bundle.putString("pickture_type", "head");
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, PersonAddPicPhotoActivity.class,bundle);
				break;
			case R.id.btnPersonDomainAddPicCamera://拍照添加图片
				// 存储卡是否准备好
				if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
				{
					CommonUI.showMessage(MyspaceHomeActivity.this, "您的存储卡目前还没有准备好！");
					break;
				}
				bundle = new Bundle();
				// 具体传递参数
				bundle.putInt("open_type", 2);
				bundle.putString("class_name",MyspaceHomeActivity.class.getName());
				bundle.putString("pickture_type", "head");
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, PersonAddPicPhotoActivity.class,bundle);
				break;
			case R.id.btnPersonDomainAddPicEdit://编辑图片
				bundle = new Bundle();
				bundle.putString("class_name",MyspaceHomeActivity.class.getName());
				bundle.putString("pickture_type", "head");
				Home.getInstance().getHomeView().showWindow(MyspaceHomeActivity.this, PersonEditPicActivity.class,bundle);
				break;
			case R.id.btnPersonDomainAddPicCancel://取消
				RelativeLayout m_popup_hide=(RelativeLayout)findViewById(R.id.layoutPopup);
				Animation m_hideAnimation=AnimationUtils.loadAnimation(MyspaceHomeActivity.this, R.anim.header_edit_hide);
				m_popup_hide.setVisibility(RelativeLayout.GONE);
				m_popup_hide.startAnimation(m_hideAnimation);
				
				break;		
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(lorreren.kalaok.lutongnet.R.layout.myspace_home);
		isFirstCreate=true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume after onCreate does the setup; later resumes leave the screen as
		// it is.
		if(isFirstCreate)
		{
			isFirstCreate=false;
			String url=Home.getInstance().getHomeModel().getUserInfo().m_logo;
			// The literal string "null" is rejected along with null and empty, so no load is
			// started for it.
			if(url!=null&&!"null".equals(url)&&!"".equals(url))
			{
				// Images are requested at 158 by 158.
				m_loadImage=new AsyncLoadImage(this,158,158);
				// The URL is both the address and the tag, which lets onLoaded check that the
				// result belongs to the current logo.
				m_loadImage.load(url, url, this);
			}
			CommonUI.setTextViewString(this, R.id.tvName, Home.getInstance().getHomeModel().getUserInfo().m_nick_name);
			loadButtonOnClick();
		}
	}
	/**
	 * 返回：头像编辑弹出层显示时先隐藏，否则回到首页
	 */
	@Override
	public void onBackPressed(){
		// 判断头像编辑弹出层是否显示
		RelativeLayout layoutPopup = (RelativeLayout)findViewById(R.id.layoutPopup);
		// While the avatar popup is visible, back only hides it; otherwise it leaves for
		// HomeActivity.
		if(layoutPopup.getVisibility()==RelativeLayout.VISIBLE)
		{
			layoutPopup.setVisibility(RelativeLayout.GONE);
		}else{
			Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);
		}
	}
	/**
	 * 设置按钮事件
	 */
	protected void loadButtonOnClick(){
		CommonUI.setViewOnClick(this, R.id.ivHeader, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivSpaceHome, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivSpaceAchievement, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivSpaceKMoney, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivSpaceAttention, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivSpaceFans, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivSpaceFind, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnMyDownload, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnSing, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnLogout, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnPersonDomainAddPicPhoto, m_lOnButtonClickListener);//从手机图库添加
		CommonUI.setViewOnClick(this, R.id.btnPersonDomainAddPicCamera, m_lOnButtonClickListener);//拍照添加图片
		CommonUI.setViewOnClick(this, R.id.btnPersonDomainAddPicEdit, m_lOnButtonClickListener);//编辑图片
		CommonUI.setViewOnClick(this, R.id.btnPersonDomainAddPicCancel, m_lOnButtonClickListener);//取消
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		ImageView m_headImage=(ImageView)findViewById(R.id.ivHeader);
		RelativeLayout.LayoutParams m_headLayoutParams=(RelativeLayout.LayoutParams)m_headImage.getLayoutParams();
		// The view's current measured size is written into its layout params, so setting a
		// background of a different size does not resize the avatar.
		m_headLayoutParams.height=m_headImage.getHeight();
		m_headLayoutParams.width=m_headImage.getWidth();
		m_headImage.setLayoutParams(m_headLayoutParams);
		// A result whose tag no longer equals the user's logo URL, or a null bitmap, is ignored.
		if(tag.equals(Home.getInstance().getHomeModel().getUserInfo().m_logo)&&bitmap!=null)
		{
		m_headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
		// 将头像保存到本地文件
		String filename=HomeConstant.getHeadImagefilename();
		File imageFile=new File(filename);
		// Any previous avatar file is deleted before the new one is written.
		if(imageFile.exists())
		{
			imageFile.delete();
		}
		try
		{
			BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(imageFile));
			try
			{
				// Saved as JPEG at quality 100; any exception while writing is caught and ignored,
				// and the on-screen avatar stays set.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			}finally
			{
				bos.close();
			}
		}catch(Exception e)
		{
			
		}
		}
	}
}
