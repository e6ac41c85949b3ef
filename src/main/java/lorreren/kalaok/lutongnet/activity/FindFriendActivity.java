/*
 * Searches for users by nickname and shows the results in a list. Each search sends a first-page
 * request for 20 rows through Home's interface and shows a progress bar. The reply is parsed into
 * friendRsp, and a new FindFriendAdapter is built from its person list. Avatars load
 * asynchronously: the adapter tags each image view with its PersonAllInfo, and
 * m_loadFriendCallback finds the view by that tag. Clicking a row copies that person's user and
 * player fields into a Bundle and opens MyspacePersonInfoActivity.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Random;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.FindPersonResponsePackage;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;

/**
 * 查找好友
 */
public class FindFriendActivity extends Activity implements OnHttpPostListener
{
	/** 进度圈*/
	ProgressBar common_progress_bar;
	/** 用户列表*/ 
	ListView personList;
	/** 显示搜索结果*/
	FindPersonResponsePackage friendRsp;
	/**
	 * Replaced by a new adapter on each non-empty result; the item click listener reads rows from
	 * it.
	 */
	FindFriendAdapter friendAdapter;
	/****************************************************************************
	 * 生命周期&数据提交
	 ****************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_friend);
		common_progress_bar = (ProgressBar)findViewById(R.id.common_progress_bar);
		personList = (ListView)findViewById(R.id.lvPersonList);
		loadAllButtonClick();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//默认用随机小写字母生成搜索结果
		if (friendRsp == null) {
			Random keyR = new Random();
			// nextInt(26) gives 0–25, and adding 97 maps it onto 'a'–'z'; for example, 2 becomes
			// 99, which is 'c'.
			int key = keyR.nextInt(26) + 97;
			String srtKey = String.valueOf((char)key);
			loadSearchResult(1,srtKey);
		}
	}
	protected void loadSearchResult(int page_code, String nick_name) {
		PageRequest m_page_request = new PageRequest();
		m_page_request.m_page_code = page_code;
		// Every caller passes page 1, so only the first 20 matches are ever requested.
		m_page_request.m_page_row = 20;
		//开始转
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().findPerson(Home.getInstance().getHomeModel().getUserId(), 
		nick_name, m_page_request, this);
	} 
	protected void refreshSearchResult() {
		// A null list changes nothing; an empty list shows a hint but keeps the previous adapter,
		// so earlier results stay on screen.
		if (friendRsp.m_person_list != null) {
			if (friendRsp.m_person_list.size() == 0) {
				CommonUI.showHintShort(this, "很抱歉,没有找到相关记录!");
			} else {
				friendAdapter = new FindFriendAdapter(this, R.layout.find_friend_item,
				 m_loadFriendCallback,friendRsp.m_person_list); 
				personList.setAdapter(friendAdapter);
				personList.setOnItemClickListener(m_friendOnItemClickListener);
			}
		}
	}
	/****************************************************************************
	 * 列表点击事件
	 ****************************************************************************/
	AdapterView.OnItemClickListener m_friendOnItemClickListener = 
		new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,  View view,
				int position, long id) {
			//获取点击的item数据
			PersonAllInfo nowPersonAllInfo = (PersonAllInfo)friendAdapter.getItem(position);
			if(nowPersonAllInfo != null) {
				//传参给个人中心页面
				Bundle bundle = new Bundle();
				// The key names must match what MyspacePersonInfoActivity reads, including
				// "m_loacl_city" as spelled.
				bundle.putString("m_user_id", nowPersonAllInfo.m_user_info.m_user_id);
				bundle.putString("m_user_name", nowPersonAllInfo.m_user_info.m_user_name);
				bundle.putString("m_user_pwd", nowPersonAllInfo.m_user_info.m_user_pwd);
				bundle.putString("m_sex", nowPersonAllInfo.m_user_info.m_sex);
				bundle.putString("m_nick_name", nowPersonAllInfo.m_user_info.m_nick_name);
				bundle.putString("m_birth_date", nowPersonAllInfo.m_user_info.m_birth_date);
				bundle.putString("m_loacl_city", nowPersonAllInfo.m_user_info.m_local_city);
				bundle.putString("m_sign_text", nowPersonAllInfo.m_user_info.m_sign_text);
				bundle.putString("m_logo", nowPersonAllInfo.m_user_info.m_logo);
				bundle.putString("m_private_dir", nowPersonAllInfo.m_user_info.m_private_dir);
				bundle.putInt("m_exp_val", nowPersonAllInfo.m_player_info.m_exp_val);
				bundle.putInt("m_k_money", nowPersonAllInfo.m_player_info.m_k_money);
				bundle.putString("m_grade_name", nowPersonAllInfo.m_player_info.m_grade_name);
				bundle.putInt("m_follow_count", nowPersonAllInfo.m_player_info.m_follow_count);
				bundle.putInt("m_fans_count", nowPersonAllInfo.m_player_info.m_fans_count);
				bundle.putInt("m_my_achieve_count", nowPersonAllInfo.m_player_info.m_my_achieve_count);
				bundle.putInt("m_my_works_count", nowPersonAllInfo.m_player_info.m_my_works_count);
				bundle.putInt("m_listen_count", nowPersonAllInfo.m_player_info.m_listen_count);
				//从哪个页面跳到个人资料页的,返回时返回到原来的界面
				bundle.putString("class_name", FindFriendActivity.class.getName());
				Home.getInstance().getHomeView().showWindow(FindFriendActivity.this,
						MyspacePersonInfoActivity.class,bundle);
			}
		}
	};
	/****************************************************************************
	 * 异步图片加载
	 ****************************************************************************/
	/** 加载头像*/
	AsyncLoadImage.CallBack m_loadFriendCallback = new AsyncLoadImage.CallBack() {
		public void onLoaded(Bitmap bitmap, Object tag) {
			// The tag is the PersonAllInfo the adapter set on the row's ImageView; if that row is
			// no longer in the list, no view matches and the bitmap is dropped.
			View child = personList.findViewWithTag(tag);
			if (child instanceof ImageView) {
				child.setBackgroundDrawable(new BitmapDrawable(bitmap));
				System.gc();
			}
		}
	};
	/****************************************************************************
	 * 按钮点击事件
	 ****************************************************************************/
	public void onBackPressed() {
		// Back leaves for MyspaceHomeActivity through the login-aware window call.
		Home.getInstance().getHomeView().showWindowOnLogin(FindFriendActivity.this, MyspaceHomeActivity.class);
	}
	// 加载所有按钮
	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnSearch, m_lOnButtonClickListener);
	}
	// 按钮事件
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				FindFriendActivity.this.onBackPressed();
				break;
			case R.id.btnSearch:
				//获取输入框的字符
				String search_nick_name = CommonUI.getEditTextString(FindFriendActivity.this, R.id.edtSearch);
				//如果输入框没字符返回,msg提示
				//输入框有字符,调动查询方法
				if(search_nick_name == null || "".equals(search_nick_name)) {
					Toast.makeText(FindFriendActivity.this, "请输入对方的昵称!", 
					Toast.LENGTH_SHORT).show();
				} else {
					loadSearchResult(1, search_nick_name);
				}
				break;
			}
		}
	};
	/****************************************************************************
	 * 联网返回响应监听
	 ****************************************************************************/
 	public void onHttpRespondContent(int what, int code, String content) {
		//联网结束,转圈消失
		common_progress_bar.setVisibility(View.GONE);
		if (what == KalaOKProtocol.CMD_FIND_PERSON) {
			// The response field is replaced before parsing, so onResume sees it as set even when
			// parsing fails.
			friendRsp = new FindPersonResponsePackage();
			int error = JSONParser.parse(content, friendRsp);
			if (error != 0) {
				CommonUI.showHintShort(this, "失败:" + content);
			} else {
				if (friendRsp.result != 0) {
					CommonUI.showHintShort(this, "网络加载失败!");
				} else {
					refreshSearchResult();
				}
			}
		}
	}

	public void onException(int what, Exception e) {
		common_progress_bar.setVisibility(View.GONE);
		// Shows the exception's message as a short hint after stopping the progress bar.
		CommonUI.showHintShort(this, e.getMessage());
	}
}
