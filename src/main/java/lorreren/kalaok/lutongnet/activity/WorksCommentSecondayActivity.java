/*
 * Shows one comment with its replies in a list that loads 20 replies per page. onCreate reads the
 * comment id and the return class from the global parameters stored under this class's name, and
 * the first onResume then binds the views, asks Home's interface for page 1 and wires the back and
 * reply buttons. Each response comes back through onHttpRespondContent: page 1 builds a
 * WorksCommentSecondayAdapter over it, later pages are appended, and reaching the end of the list
 * requests the next page while the server reports more. current_page and commentRsp together
 * decide when to page, and failures roll current_page back to the last good page.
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

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryCommentReplyResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;

/**
 * 作品的评论动态
 *
 */
public class WorksCommentSecondayActivity extends Activity implements OnHttpPostListener
{
	ListView m_worksCommentListView;
	/**
	 * Latest successful reply-query response; the scroll listener reads its page code and page
	 * count, and a failed request leaves it in place so restoreCurrentPage can fall back to it.
	 */
	QueryCommentReplyResponsePackage commentRsp;
	WorksCommentSecondayAdapter worksCommentAdapter;
	
	public static final String COMMENT_ID = "comment_id";
	/**
	 * onCreate sets this flag and the first onResume clears it, so the view setup and the first
	 * page request run once per creation and not on later resumes.
	 */
	public static boolean isFirstCreate = true;
	/**
	 * Page number last requested or received; it stays 0 until the first response arrives.
	 */
	int current_page = 0;
	String comment_id = null;
	/**
	 * Name of the activity to return to; null sends the user back to WorksCommentActivity.
	 */
	String class_name = null;

	private void initView(){
		m_worksCommentListView = (ListView)findViewById(R.id.lvWorksCommentSecondayListing);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.works_comment_seconday_listing);
		// Read as the opener stored them, which also reaches this page back from a login.
		Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(this, getClass().getName());
		comment_id = bundle.getString(COMMENT_ID);
		class_name = bundle.getString("class_name");
		
		// Without a comment id there is nothing to query, so the page navigates away through
		// onBackPressed.
		if(comment_id == null){
			onBackPressed();
		}
		isFirstCreate = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(isFirstCreate == true){
			initView();
			loadCommentList(comment_id, 1);
			loadAllButtonClick();
			//监听器初始化
			initListItemListener();
			isFirstCreate = false;
		}
	}
	
	/**
	 * 加载所有评论动态
	 */
	protected void loadCommentList(String comment_id,int page_code){
		PageRequest m_page_Request = new PageRequest();
		m_page_Request.m_page_code = page_code;
		// The response arrives asynchronously in onHttpRespondContent, because this activity is
		// passed as the listener.
		m_page_Request.m_page_row = 20;
		Home.getInstance().getHomeInterface().queryCommentReplyList(Home.getInstance().getHomeModel().getUserId(), comment_id, m_page_Request, this);
	}
	
	protected void refreshCommentList(){
		// Past page 1, the new replies are appended to the list the adapter already holds; for
		// example, page 1 with 20 replies gives 21 rows, and page 2 with 20 more gives 41.
		if (current_page > 1) {
			worksCommentAdapter.commentRsp.m_reply_list.addAll(commentRsp.m_reply_list);
			worksCommentAdapter.notifyDataSetChanged();
			return;
		}
		// On page 1 a fresh adapter is built over the response and the scroll listener is
		// attached, so paging can only start once data is shown.
		worksCommentAdapter = new WorksCommentSecondayAdapter(this, 
				R.layout.works_comment_seconday_item,
				m_loadHeaderCallback,commentRsp);
		m_worksCommentListView.setOnScrollListener(new OnListScrollListener());
		//设置Adapter
		m_worksCommentListView.setAdapter(worksCommentAdapter);
	}
	
	/**
	 * 初始化监听事件
	 */
	protected void initListItemListener() {

		m_worksCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
	
	/**
	 * 加载所有按钮监听事件
	 */
	protected void loadAllButtonClick()
	{
		CommonUI.setViewOnClick(this, R.id.ivWorksCommentSecondayBack, m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnWorksCommentSecondayRevert, m_lOnButtonCliclListener);
		
	}
	
	@Override
	public void onBackPressed() 
	{
		if(class_name == null){
			Home.getInstance().getHomeView().showWindow(this, WorksCommentActivity.class);
		}else{
			try {
				// Reopen the caller with the parameters stored under its class name; a class name
				// that cannot be resolved falls back to the personal domain page.
				Home.getInstance().getHomeView().showWindow(this, Class.forName(class_name),Home.getInstance().getHomeModel().readGrobalParam(this, class_name));
			} catch (ClassNotFoundException e) {
				Home.getInstance().getHomeView().showWindowOnLogin(this, PersonDomainActivity.class);
			}
		}
	}
	
	/**
	 * 按钮监听事件
	 */
	protected  View.OnClickListener m_lOnButtonCliclListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.ivWorksCommentSecondayBack:
				onBackPressed();
				break;
			case R.id.btnWorksCommentSecondayRevert:
				// The reply page receives the comment id and this class name so that it can return
				// here.
				Bundle bundle = new Bundle();
				bundle.putString("comment_revert_id", comment_id);
				bundle.putString("class_name",WorksCommentSecondayActivity.class.getName());
				Home.getInstance().getHomeView().showWindowOnLogin(WorksCommentSecondayActivity.this, WorksCommentCreateRevertActivity.class, bundle);
				break;

			}
		}
	};

	/**
	 * 头像图片加载完成回调
	 */
	AsyncLoadImage.CallBack m_loadHeaderCallback = new AsyncLoadImage.CallBack()
	{
		@Override
		public void onLoaded(Bitmap img, Object obj)
		{			
			// The adapter tags each header ImageView with the same item it passes to the loader,
			// so the bitmap lands only on a row still showing that item; a row recycled for
			// another item carries a different tag and gets nothing.
			View headImage = m_worksCommentListView.findViewWithTag(obj);
			if(headImage instanceof ImageView){
				headImage.setBackgroundDrawable(new BitmapDrawable(img));
			}
		}
	};

	@Override
	public void onHttpRespondContent(int what, int code,
			String content) {
		if(what == KalaOKProtocol.CMD_QUERY_COMMENT_REPLY)
		{
			QueryCommentReplyResponsePackage rsp = new QueryCommentReplyResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A parse failure or a non-zero result leaves the shown list unchanged and rolls
			// current_page back to the last good page, so a later scroll can try again.
			if(error != 0)
			{
				restoreCurrentPage();
				CommonUI.showHintShort(this,"网络异常");
			}
			else {
				if(rsp.result != 0){
					restoreCurrentPage();
					CommonUI.showHintShort(this,"网络异常");
				}
				else{
					commentRsp = rsp;
					if(commentRsp.m_reply_list != null){
						// current_page takes the page number the server reports.
						current_page = commentRsp.m_page_response.m_page_code;
						// The first page builds a new adapter over this response; a later page is
						// added under the replies shown.
						refreshCommentList();
					}
				}
			}
		}
	}
	
	@Override
	public void onException(int what, Exception e) {
		restoreCurrentPage();
		CommonUI.showHintShort(this,"网络异常");
	}
	
	private void restoreCurrentPage(){
		// Before any successful response there is nothing to restore, so current_page keeps its
		// value.
		if(commentRsp != null && commentRsp.m_page_response != null){
			current_page = commentRsp.m_page_response.m_page_code;
		}
	}
	
	//list view 监听事件
	protected class OnListScrollListener implements AbsListView.OnScrollListener
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
			if(totalItemCount>0)
			{
				//滚动到最后一行时加载下一页
				if(firstVisibleItem + visibleItemCount == totalItemCount){
					System.out.println("list view is last item.");
					// Example: after page 1 of 3, current_page is 1, so reaching the bottom
					// requests page 2 and sets current_page to 2. Until that response arrives,
					// current_page is greater than the reported page code, so further scroll
					// events at the bottom send no duplicate request.
					if(commentRsp.m_page_response.m_page_code < commentRsp.m_page_response.m_page_count
							&& current_page <= commentRsp.m_page_response.m_page_code){
						loadCommentList(comment_id, ++current_page);
					}
				}
			
			}
		}				
	}
}
