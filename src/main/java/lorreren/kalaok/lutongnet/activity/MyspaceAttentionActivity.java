/*
 * Shows the followed people of the home model's current user as a paged list, twenty rows per
 * request. onResume sends the first request once per creation, and each reply comes back to
 * onHttpRespondContent. There it is parsed into attentionRsp and passed to refreshAttentionData,
 * which builds the adapter for page one and appends later pages to it. Scrolling to the bottom
 * asks for the next page while the last reply reports more pages. m_currentPage keeps a second
 * request from going out before the first returns. Tapping a row opens that person's details, and
 * a long press reveals the row's cancel icon, which the adapter handles.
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
import lorreren.kalaok.lutongnet.comm.QueryFollowResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;

public class MyspaceAttentionActivity extends Activity implements OnHttpPostListener
{
	/**
	 * Holds only the latest parsed reply; each reply replaces it, and the scroll listener reads
	 * its page numbers.
	 */
	QueryFollowResponsePackage attentionRsp;
	MyspaceAttentionAdapter attentionAdapter;
	ProgressBar common_progress_bar;
	/**
	 * Static, so every instance shares it; onCreate resets it, and onResume uses it to load and
	 * bind only once per creation rather than on every resume.
	 */
	public static boolean isFirstCreate = true;
	/**
	 * Page most recently requested; onCreate sets it to 1 and only the scroll listener raises it.
	 */
	public static int m_currentPage = 0;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_my_attention);

		common_progress_bar = (ProgressBar) this.findViewById(R.id.common_progress_bar);
		isFirstCreate = true;
		m_currentPage = 1;
	}

	protected void onResume()
	{
		super.onResume();

		// Coming back from another window runs onResume again; the flag keeps page one from being
		// requested a second time.
		if(isFirstCreate)
		{
			loadMyAttentionData(1);
			loadAllButtonClick();
			isFirstCreate = false;
		}
	}

	/**
	 * 获取我的关注数据
	 * */
	protected void loadMyAttentionData(int page_code)
	{
		// Asks for twenty rows of the given page; the reply goes to this activity's
		// onHttpRespondContent or onException, and both hide the progress bar shown here.
		PageRequest page_request = new PageRequest();
		page_request.m_page_code = page_code;
		page_request.m_page_row = 20;

		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().queryFollowList(Home.getInstance().getHomeModel().getUserId(), page_request, this);
	}

	/**
	 * 刷新ListView
	 * */
	protected void refreshAttentionData()
	{
		common_progress_bar.setVisibility(View.GONE);

		// A reply without a list leaves the screen as it is. An empty list shows the hint whatever
		// page was asked for.
		if(attentionRsp.m_person_list == null)
			return;

		if(attentionRsp.m_person_list.size()==0)
		{
			CommonUI.showMessage(this, "您还没有关注的朋友，赶快收听朋友的歌曲+关注吧!");
		}
		else if(m_currentPage > 1)
		{
			// A page past the first is added under the rows shown.
			attentionAdapter.m_person_list.addAll(attentionRsp.m_person_list);
			attentionAdapter.notifyDataSetChanged();
		}
		else
		{
			// The first page builds a new adapter from its reply's list.
			attentionAdapter = new MyspaceAttentionAdapter(this, R.layout.myspace_my_attention_item, m_loadImageCallback, attentionRsp.m_person_list);

			ListView attentionListView = (ListView) findViewById(R.id.lvMySpaceAttention);
			attentionListView.setAdapter(attentionAdapter);
			attentionListView.setOnScrollListener(new OnListScrollListener());
			// Swaps the row's more icon for its cancel icon; returning true consumes the press so
			// the row's click does not also open the details screen.
			attentionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
					CommonUI.setViewVisable(view, R.id.ivMyAttentionMore, false);
					CommonUI.setViewVisable(view, R.id.ivCancelAttention, true);
					return true;
				}
			});

			CommonUI.setAdapterViewItemClickListener(this, R.id.lvMySpaceAttention, m_lOnItemClickListener);
		}
	}

	/**
	 * 默认调用页面
	 * */
	public void onBackPressed()
	{
		Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
	}

	/**
	 * 绑定按钮点击事件
	 * */
	protected void loadAllButtonClick()
	{
		// Only btnBack does anything in m_lOnButtonClickListener; the other two ids reach its
		// default branch.
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivMyAttentionMore, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivCancelAttention, m_lOnButtonClickListener);
	}

	/**
	 * 事件委托
	 * */
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.btnBack:
				{
					onBackPressed(); // 返回
					break;
				}
				default: break;
			}
		}
	};

	/**
	 * ListView列表项点击事件
	 * */
	protected AdapterView.OnItemClickListener m_lOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The position indexes the adapter's list, which holds every page appended so far.
			PersonAllInfo nowPersonAllInfo = (PersonAllInfo)attentionAdapter.getItem(position);

			Bundle bundle = new Bundle();
			bundle.putString("m_user_id", nowPersonAllInfo.m_user_info.m_user_id);
			bundle.putString("m_user_name", nowPersonAllInfo.m_user_info.m_user_name);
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
			// Besides the row's user and player fields, the bundle carries this activity's class
			// name for the opened screen.
			bundle.putString("class_name", MyspaceAttentionActivity.class.getName());

			Home.getInstance().getHomeView().showWindow(MyspaceAttentionActivity.this, MyspacePersonInfoActivity.class, bundle);
		}
	};

	@Override
	public void onHttpRespondContent(int what, int code, String content)
	{
		common_progress_bar.setVisibility(View.GONE);

		if(what == KalaOKProtocol.CMD_QUERY_FOLLOW_LIST)
		{
			attentionRsp = new QueryFollowResponsePackage();
			int error = JSONParser.parse(content, attentionRsp);

			// Both the parse status and the server's result field must be zero; otherwise only a
			// short hint is shown and the rows stay as they were.
			if(error == 0 && attentionRsp.result == 0)
			{
				refreshAttentionData();
			}
			else
			{
				CommonUI.showHintShort(this, "请求数据异常");
			}
		}
	}

	@Override
	public void onException(int what, Exception e)
	{
		common_progress_bar.setVisibility(View.GONE);
		CommonUI.showHintShort(this, "网络异常");
	}

	protected class OnListScrollListener implements AbsListView.OnScrollListener
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// This runs on every scroll event, so the tests below decide whether a request goes
			// out. Example: the first reply says page 1 of 3; at the bottom 1 < 3 and 1 <= 1, so
			// m_currentPage becomes 2 and page 2 is requested. Scroll events before that reply
			// fail 2 <= 1 and send nothing. Once the page-2 reply replaces attentionRsp, page 3
			// can follow, and at 3 of 3 the first test stops paging.
			if (totalItemCount > 0)
			{
				if (firstVisibleItem + visibleItemCount == totalItemCount)
				{
					System.out.println("list view is last item.");
					if (attentionRsp.m_page_response.m_page_code < attentionRsp.m_page_response.m_page_count)
					{
						if (m_currentPage <= attentionRsp.m_page_response.m_page_code)
						{
							m_currentPage++;
							loadMyAttentionData(m_currentPage);
						}
					}
				}
			}
		}
	}

	protected AsyncLoadImage.CallBack m_loadImageCallback = new AsyncLoadImage.CallBack()
	{
		public void onLoaded(Bitmap bitmap, Object tag)
		{
			// Only a row still showing the item is found; a recycled row now holding someone else
			// has a different tag and gets no picture meant for another row.
			ListView listView = (ListView) findViewById(R.id.lvMySpaceAttention);
			View view = listView.findViewWithTag(tag);
			if(view instanceof ImageView)
			{
				((ImageView)view).setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	};
}
