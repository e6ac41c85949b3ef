/*
 * Shows the comments on one work, 12 per page, and loads more as the user scrolls. onCreate reads
 * the work id and the caller class from stored params. The first onResume after that builds the
 * views, requests page 1 and wires up the buttons and row clicks. Each reply arrives in
 * onHttpRespondContent, which saves it in commentRsp, sets current_page from the server's page
 * code and calls refreshCommentList. That method builds a new adapter for page 1 or appends to the
 * current one. Row clicks open the reply page for that comment, and the reply button opens the
 * comment form.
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

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryWorksCommentResponsePackage;
import lorreren.kalaok.lutongnet.model.CommentInfo;
import lorreren.kalaok.lutongnet.model.PageRequest;

/**
 * 作品评论列表 ClassName:WorksCommentActivity
 */
public class WorksCommentActivity extends Activity implements
		OnHttpPostListener {
	/** 作品ID */
	public static final String WORK_ID = "work_id";
	/** 是否初次创建 */
	public static boolean isFirstCreate = true;
	/** 当前页 */
	int current_page = 0;
	/** 作品评论列表 */
	ListView m_worksCommentListView;
	WorksCommentAdapter worksCommentAdapter;
	/**
	 * Last successful page reply, null until one arrives. The scroll listener and
	 * restoreCurrentPage read its page code and page count.
	 */
	QueryWorksCommentResponsePackage commentRsp;
	/**
	 * 当评论为空的时候显示的图片
	 */
	ImageView m_noCommentImage;
	/** 当前选中条目的ID */
	String work_id = null;
	/**
	 * Class to go back to. When it is null, back goes to MyspaceWorksListActivty.
	 */
	String class_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 该页面加载布局 */
		setContentView(R.layout.works_comment_listing);
		// Read as the opener stored them, which also reaches this page after a login.
		Bundle bundle = Home.getInstance().getHomeModel()
				.readGrobalParam(this, this.getClass().getName());
		if (bundle != null) {
			work_id = bundle.getString(WORK_ID);
			class_name = bundle.getString("class_name");
		}
		if (work_id == null) {
			onBackPressed();
		}
		// Makes the next onResume run the one-time setup. onResume clears the flag, so later
		// resumes keep the list that is already loaded.
		isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstCreate) {
			/** 加载子控件 */
			initView();
			/** 加载第一页评论 */
			loadCommentList(work_id, 1);
			/** 加载按钮点击事件 */
			loadAllButtonClick();
			/** 加载列表点击事件 */
			initListItemListener();
			isFirstCreate = false;
		}
	}

	private void initView() {
		m_worksCommentListView = (ListView) this
				.findViewById(R.id.lvWorksCommentListing);
		/** 当没有评论的时候显示的图片 */
		m_noCommentImage = (ImageView) this.findViewById(R.id.ivNoCommentShow);
	}

	/**
	 * 作品评论列表
	 */
	protected void loadCommentList(String work_id, int page_code) {
		// Requests are asynchronous. The result comes to onHttpRespondContent, not as a return
		// value.
		PageRequest m_page_code = new PageRequest();
		m_page_code.m_page_code = page_code;
		m_page_code.m_page_row = 12;

		Home.getInstance()
				.getHomeInterface()
				.queryWorksCommentList(
						Home.getInstance().getHomeModel().getUserId(), work_id,
						m_page_code, this);
	}

	/** 刷新页面的评论列表 */
	protected void refreshCommentList(
			ArrayList<CommentInfo> m_comment_list) {
		if (m_comment_list != null) {
			// An empty first page keeps the no-comment image and the list background as they were,
			// but it still gets a fresh, empty adapter below.
			if (m_comment_list.size() > 0) {
				m_worksCommentListView.setBackgroundColor(getResources()
						.getColor(R.color.COLOR_TRANSLUCENT));
				/** 当有评论的时候把显示的图片给隐藏 */
				m_noCommentImage.setVisibility(View.GONE);
			}
			// A page past the first is added under the comments shown.
			if (current_page > 1) {
				// The adapter holds the page-1 list by reference, so later pages are appended to
				// that same list object.
				worksCommentAdapter.m_comment_list.addAll(m_comment_list);
				worksCommentAdapter.notifyDataSetChanged();
				return;
			}
			// When the page number is 1 or lower, the old adapter and scroll listener are
			// replaced. Paging can only start after a first page has arrived.
			worksCommentAdapter = new WorksCommentAdapter(this,
					R.layout.works_comment_listing_item, m_loadHeaderCallback,
					m_comment_list);

			m_worksCommentListView.setOnScrollListener(new OnListScrollListener());
			/** 刷新列表 */
			m_worksCommentListView.setAdapter(worksCommentAdapter);
		}
	}

	/**
	 * 设置列表条目点击事件，打开评论的回复页面
	 */
	protected void initListItemListener() {
		m_worksCommentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						CommentInfo nowCommentInfo = (CommentInfo) worksCommentAdapter
								.getItem(position);
						// The reply page gets the comment id and this class name, which its back
						// action uses to return here.
						Bundle bundle = new Bundle();
						bundle.putString("comment_id", nowCommentInfo.m_comment_id);
						bundle.putString("class_name",
								WorksCommentActivity.class.getName());
						Home.getInstance()
								.getHomeView()
								.showWindow(
										WorksCommentActivity.this,
										WorksCommentSecondayActivity.class,
										bundle);

					}
				});
	}

	/**
	 * 作品评论列表页面中所有的按钮
	 */
	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.ivWorksCommentBack,
				m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnWorksCommentRevert,
				m_lOnButtonCliclListener);
	}

	/** 按钮的监听事件 */
	protected View.OnClickListener m_lOnButtonCliclListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ivWorksCommentBack:
				onBackPressed();
				break;
			case R.id.btnWorksCommentRevert:
				Bundle bundle = new Bundle();
				// The work id goes under the key WorksCommentCreateActivity reads, and this class
				// name goes with it for that page's back action.
				bundle.putString(WorksCommentCreateActivity.COMMENT_WORK_ID,
						work_id);
				bundle.putString("class_name",
						WorksCommentActivity.class.getName());
				Home.getInstance()
						.getHomeView()
						.showWindowOnLogin(WorksCommentActivity.this,
								WorksCommentCreateActivity.class, bundle);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// With a caller recorded, the caller is reopened with the params stored under its class
		// name. If that class can't be loaded, PersonDomainActivity opens through
		// showWindowOnLogin.
		if (class_name == null) {
			Home.getInstance().getHomeView()
					.showWindow(this, MyspaceWorksListActivty.class);
		} else {
			try {
				Home.getInstance()
						.getHomeView()
						.showWindow(
								this,
								Class.forName(class_name),
								Home.getInstance().getHomeModel()
										.readGrobalParam(this, class_name));
			} catch (ClassNotFoundException e) {
				Home.getInstance().getHomeView()
						.showWindowOnLogin(this, PersonDomainActivity.class);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		if (what == KalaOKProtocol.CMD_QUERY_WORKS_COMMENT) {
			// A good response is kept as a field because the scroll listener reads the page code
			// and page count from it. A failed one puts current_page back to the page shown.
			QueryWorksCommentResponsePackage rsp = new QueryWorksCommentResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				restoreCurrentPage();
				CommonUI.showHintShort(WorksCommentActivity.this, "网络异常");
				CommonUI.hideProgressView();
			} else {
				if (rsp.result != 0) {
					restoreCurrentPage();
					CommonUI.showHintShort(WorksCommentActivity.this, "网络异常");
				} else if (rsp.m_comment_list != null) {
					commentRsp = rsp;
					// If the scroll listener set current_page to 3 and the reply's page code is 3,
					// current_page stays 3 and the page is appended.
					current_page = commentRsp.m_page_response.m_page_code;
					refreshCommentList(commentRsp.m_comment_list);
				}
			}
		}

	}

	@Override
	public void onException(int what, Exception e) {
		restoreCurrentPage();
		CommonUI.showHintShort(this, "网络异常");
	}

	private void restoreCurrentPage() {
		// Undoes the scroll listener's increment. For example, with page 2 shown the listener sets
		// 3, and a failure resets it to 2. Before any good reply there is nothing to restore from,
		// and current_page is left as it is.
		if (commentRsp != null && commentRsp.m_page_response != null) {
			current_page = commentRsp.m_page_response.m_page_code;
		}
	}

	/** 装载异步加载图片 */
	AsyncLoadImage.CallBack m_loadHeaderCallback = new AsyncLoadImage.CallBack() {
		@SuppressWarnings("deprecation")
		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			// The adapter tags each avatar view with its CommentInfo and passes that same object
			// as the load tag. If no view now carries a matching tag, because the row scrolled
			// away or was rebound, the bitmap is not applied.
			View view = m_worksCommentListView.findViewWithTag(tag);
			if (view instanceof ImageView) {
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	};

	/**
	 * ScrollListener 内部类
	 */
	protected class OnListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This fires when the last row is visible. A new request goes out only if the server
			// reported more pages and current_page hasn't gone past the last reply. With page code
			// 2, page count 5 and current_page 2, page 3 is requested and current_page becomes 3.
			// Later scroll events see 3 > 2 and send nothing until that reply sets the page code
			// to 3.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
				System.out.println("list view is last item.");
				if (commentRsp.m_page_response.m_page_code < commentRsp.m_page_response.m_page_count
						&& current_page <= commentRsp.m_page_response.m_page_code) {

					loadCommentList(work_id, ++current_page);
				}
			}
		}

	}

}
