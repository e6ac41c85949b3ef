/*
 * Lists the user's fans page by page, 20 per page. Requests go through the home interface with
 * this activity as the listener. onHttpRespondContent parses each reply into fansRsp, and
 * refreshMyFans either builds the adapter for the first page or appends later pages to it.
 * Scrolling to the last row requests the next page while the server reports more pages. The static
 * isFirstCreate and m_currentPage are reset in onCreate, and the first load happens on the first
 * resume after that.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryFansResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;

/**我的空间-我的粉丝界面
 * */

public class MyspaceFansActivity extends Activity implements OnHttpPostListener
{
	/**
	 * Static, so shared by all instances; it is reset in onCreate so that later resumes without a
	 * new onCreate do not reload page 1.
	 */
	public static boolean isFirstCreate = true;
	/**
	 * Page last requested; set to 1 in onCreate and incremented before each further page is
	 * requested.
	 */
	public static int m_currentPage = 0;
	ProgressBar common_progress_bar;
	MyspaceFansAdapter fansAdapter;
	/**
	 * Latest parsed reply, replaced by every response; its page info drives the scroll check.
	 */
	QueryFansResponsePackage fansRsp;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_my_fans);
		
		common_progress_bar = (ProgressBar)findViewById(R.id.common_progress_bar);
		isFirstCreate = true;
		m_currentPage = 1;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(isFirstCreate)
		{
			loadMyFansList(1);
			loadAllButtonClick();
			isFirstCreate = false;
		}
	}
	
	protected void loadMyFansList(int page_code)
	{
		PageRequest page_request = new PageRequest();
		page_request.m_page_code = page_code;
		page_request.m_page_row = 20;
		
		// The progress bar stays visible until a reply or an exception hides it.
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().queryFansList(
				Home.getInstance().getHomeModel().getUserId(), page_request, this);
	}
	
	/**刷新粉丝列表
	 * */
	protected void refreshMyFans()
	{
		// A null list changes nothing, and an empty list shows the hint message whatever page was
		// asked for.
		if(fansRsp.m_person_list == null)
			return;
		
		if(fansRsp.m_person_list.size() == 0)
		{
			CommonUI.showMessage(this, "赶快上传您的靓作,让更多的人成为您的粉丝!");
		}
		else if(m_currentPage > 1)
		{
			// A page past the first is added under the fans shown.
			fansAdapter.m_person_list.addAll(fansRsp.m_person_list);
			fansAdapter.notifyDataSetChanged();
		}
		else
		{			
			// Only the first page builds the adapter from the reply's list and attaches the scroll
			// and item click listeners; later pages reuse them.
			fansAdapter = new MyspaceFansAdapter(this, R.layout.myspace_my_fans_item, 
					m_loadImageCallback, fansRsp.m_person_list);
			CommonUI.setAdapterViewAdapter(this, R.id.lvMySpaceFans, fansAdapter);
			CommonUI.setAbsListViewOnScrollListener(this, R.id.lvMySpaceFans, new OnListScrollListener());
			CommonUI.setAdapterViewItemClickListener(this, R.id.lvMySpaceFans, m_lOnItemClickListener);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
	}
	
	/**绑定所有控件
	 * */
	protected void loadAllButtonClick()
	{
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
	}
	
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			switch(view.getId())
			{
				case R.id.btnBack:
				{
					onBackPressed();
					break;
				}
			}
		}
	};
	
	/**列表点击响应
	 * */
	protected AdapterView.OnItemClickListener m_lOnItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
		{
			// Copies every user and player field of the clicked fan into the bundle, with this
			// class name under "class_name", and opens MyspacePersonInfoActivity.
			PersonAllInfo nowPersonAllInfo = (PersonAllInfo) fansAdapter.getItem(position);

			Bundle bundle = new Bundle();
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
			bundle.putString("class_name", MyspaceFansActivity.class.getName());

			Home.getInstance().getHomeView().showWindow(MyspaceFansActivity.this, MyspacePersonInfoActivity.class, bundle);
		}
	};//end of m_lOnItemClickListener class
	
	protected AsyncLoadImage.CallBack m_loadImageCallback = new AsyncLoadImage.CallBack()
	{
		@Override
		public void onLoaded(Bitmap bitmap, Object object) 
		{
			ListView lvMySpaceFans = (ListView) MyspaceFansActivity.this.findViewById(R.id.lvMySpaceFans);
			// Images are matched to their view by tag object; if the row has scrolled away, no
			// view is found and the bitmap is not shown.
			View view = lvMySpaceFans.findViewWithTag(object);
			if(view instanceof ImageView)
			{
				ImageView ivlogo = (ImageView) view;
				ivlogo.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	};//end of m_loadImageCallBack class
	
	protected class OnListScrollListener implements AbsListView.OnScrollListener
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			//当滑动到尾部时
			if(totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount)
			{
				System.out.println("list view is last item.");
				if(fansRsp.m_page_response.m_page_code < fansRsp.m_page_response.m_page_count)
				{
					if(m_currentPage <= fansRsp.m_page_response.m_page_code)
					{
						//刷新页面+1
						loadMyFansList(++m_currentPage);
					}
				}
			}			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
	}


	@Override
	public void onHttpRespondContent(int requestId, int statusCode, String content) 
	{
		// Every reply hides the progress bar. Only the fans-list request is handled, and a parse
		// error or a nonzero result shows the network hint instead.
		common_progress_bar.setVisibility(View.GONE);
		if(requestId == KalaOKProtocol.CMD_QUERY_FANS_LIST)
		{
			fansRsp = new QueryFansResponsePackage();
			int error = JSONParser.parse(content, fansRsp);
			if (error == 0 && fansRsp.result == 0)
			{
				refreshMyFans();
			}
			else
				CommonUI.showHintShort(this, "网络异常");
		}
	}
	
	@Override
	public void onException(int requestId, Exception e)
	{
		common_progress_bar.setVisibility(View.GONE);
		CommonUI.showHintShort(this, "网络异常");
	}
}
