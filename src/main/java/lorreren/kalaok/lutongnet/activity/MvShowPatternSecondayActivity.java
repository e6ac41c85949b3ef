/*
 * Shows the MV list for a topic class, a singer or a single MV id, chosen by the search type in
 * the launching Intent's extras. onCreate sends one of three requests. Replies arrive in
 * onHttpRespondContent keyed by command, where they are parsed, stored and handed to a refresh
 * method that either builds the adapter or appends a later page. For singer and topic lists, a
 * scroll listener requests the next page of 12 when the list's end is visible; the static
 * page_code counter guards this, and each reply or failure sets it back to the last page received.
 * Back returns to the activity named in class_name, with that activity's saved parameters.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import lorreren.kalaok.lutongnet.AsyncLoadThumb;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QuerySingerSongListRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySingerSongListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QuerySongInfoRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListResponsePackage;
import lorreren.kalaok.lutongnet.model.MediaFormat;
import lorreren.kalaok.lutongnet.model.PageRequest;

public class MvShowPatternSecondayActivity extends Activity implements OnHttpPostListener {

	/**
	 * These are the extra keys and search type values read in onCreate. KEY_VALUE_ID selects the
	 * single-song lookup, which has no paging.
	 */
	public static final String KEY_NAME_TYPE = "search_type";
	public static final String KEY_VALUE_SINGER = "singer_mv";
	public static final String KEY_VALUE_TOPIC_CLASS = "topic_mv";
	public static final String KEY_VALUE_ID = "mv_id";
	public static final String KEY_NAME_ID = "search_id";
	public static final String KEY_NAME_TITLE = "log_title";
	
	QuerySingerSongListResponsePackage singerSongRsp;
	QuerySongListResponsePackage topicClassRsp;
	QuerySongInfoResponsePackage fromIdRsp;
	
	MvShowPatternSecondayAdapter adapter;
	
	/**
	 * These fields are static, so every instance shares them and they outlive the activity. The
	 * scroll listener reads them through the class name.
	 */
	public static String searchType;
	public static String searchId;
	
	public static String class_name;
	
	/**
	 * Paging guard for OnListScrollListener. It runs one ahead of the shown page while a request
	 * is in flight, and each reply resets it. onCreate does not reset it.
	 */
	public static int page_code = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mv_show_pattern_seconday_list);
		
		Bundle b = getIntent().getExtras();
		
		searchType = b.getString(KEY_NAME_TYPE);
		String detailtitle = b.getString(KEY_NAME_TITLE);
		searchId = b.getString(KEY_NAME_ID);
		
		class_name = b.getString("class_name");
		
		// Any other search type, or a missing one, sends no request and leaves the list empty.
		if (KEY_VALUE_TOPIC_CLASS.equals(searchType)) {
			loadTopicClassData(searchId, 1);
		} else if (KEY_VALUE_SINGER.equals(searchType)) {
			loadSingerSongData(searchId, 1);
		} else if (KEY_VALUE_ID.equals(searchType)) {
			loadMvFromId(searchId);
		}
		
		CommonUI.setTextViewString(this, R.id.tvFlag, detailtitle);
		
		loadAllButtonClick();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * The page size of 12 matches the topic request. The progress view stays up until
	 * onHttpRespondContent or onException hides it.
	 */
	protected void loadSingerSongData(String singerText, int page_code) {
		QuerySingerSongListRequestPackage req = new QuerySingerSongListRequestPackage();
		req.m_format = "mv";
		req.m_singer_id = singerText;
		req.m_user_id = Home.getInstance().getHomeModel().getUserId();
		
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = page_code;
		req.m_page_request.m_page_row = 12;
		
		CommonUI.showProgressView(this);
		Home.getInstance().getHomeInterface().querySingerSongList(req, this);
	}
	
	/**
	 * Looks up one song by code in the mv format. Its reply builds a single-song adapter with no
	 * scroll listener.
	 */
	protected void loadMvFromId(String mv_id) {
		QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
		req.m_media_code = mv_id;
		
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_code_speed = "hight";
		req.m_media_format.m_format = "mv";
		
		req.m_user_id = Home.getInstance().getHomeModel().getUserId();
		
		CommonUI.showProgressView(this);
		Home.getInstance().getHomeInterface().querySongInfo(req, this);
	}

	/**
	 * Builds the list only when the stored reply has a non-null m_song_info; otherwise the list is
	 * left as it was.
	 */
	protected void refreshFromIdSong() {
		if (fromIdRsp != null) {
			if (fromIdRsp.m_song_info != null) {
				adapter = new MvShowPatternSecondayAdapter(this, R.layout.mv_show_pattern_seconday_list_detail, fromIdRsp.m_song_info, songCallBack);
				CommonUI.setAdapterViewAdapter(this, R.id.lvMvShowPatternSeconday, adapter);
			}
		}
	}
	
	protected void refreshSingerSong() {
		if (singerSongRsp != null) {
			if (adapter != null && singerSongRsp.m_song_list != null && singerSongRsp.m_page_response.m_page_code > 1) {
				// A later page is added under the rows shown.
				adapter.singerSongRsp.m_song_list.addAll(singerSongRsp.m_song_list);
				adapter.notifyDataSetChanged();
			} else if (singerSongRsp.m_song_list != null) {
				// The first page builds the adapter from its response. The singer and topic lists
				// install the paging scroll listener.
				adapter = new MvShowPatternSecondayAdapter(this, R.layout.mv_show_pattern_seconday_list_detail, singerSongRsp, songCallBack);
				CommonUI.setAdapterViewAdapter(this, R.id.lvMvShowPatternSeconday, adapter);
				CommonUI.setAbsListViewOnScrollListener(this, R.id.lvMvShowPatternSeconday, new OnListScrollListener());
			}
		}
	}
	
	/**
	 * Only the first request uses the page_code argument. Example: once a reply for page 2 is
	 * stored, the request asks for page 3 whatever argument is passed.
	 */
	protected void loadTopicClassData(String topicClass, int page_code) {
		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_format = "mv";
		req.m_page_request = new PageRequest();
		// continue after the last loaded page if there is one
		if (topicClassRsp == null || topicClassRsp.m_page_response == null) {
			req.m_page_request.m_page_code = page_code;
		} else {
			req.m_page_request.m_page_code = topicClassRsp.m_page_response.m_page_code + 1;
		}
		req.m_page_request.m_page_row = 12;
		
		req.m_topic_code = topicClass;
		
		req.m_spell_key = "";
		
		CommonUI.showProgressView(this);
		Home.getInstance().getHomeInterface().querySongList(req, this);
	}
	
	@Override
	public void onBackPressed() {
		// MvShowActivity is shown when there is no return class or when class_name names no
		// loadable class. Otherwise the named class opens with the parameters readGrobalParam
		// returns for that name.
		if (class_name == null) {
			Home.getInstance().getHomeView().showWindow(this, MvShowActivity.class);
		} else {
			try {
				Home.getInstance().getHomeView().showWindow(this, Class.forName(class_name), 
						Home.getInstance().getHomeModel().readGrobalParam(this, class_name));
			} catch (ClassNotFoundException e) {
				Home.getInstance().getHomeView().showWindow(this, MvShowActivity.class);
			}
		}
	}
	
	protected void refreshTopicClass() {
		if (topicClassRsp != null) {
			// The append path needs an existing adapter and a reply page above 1. Page 1, or a
			// reply arriving before any adapter exists, builds a new adapter and registers a new
			// scroll listener.
			if (adapter != null && topicClassRsp.m_song_list != null && topicClassRsp.m_page_response.m_page_code > 1) {
				adapter.m_mvInfos.m_song_list.addAll(topicClassRsp.m_song_list);
				adapter.notifyDataSetChanged();
			} else if (topicClassRsp.m_song_list != null) {
				adapter = new MvShowPatternSecondayAdapter(this, R.layout.mv_show_pattern_seconday_list_detail, topicClassRsp, songCallBack);
				CommonUI.setAdapterViewAdapter(this, R.id.lvMvShowPatternSeconday, adapter);
				CommonUI.setAbsListViewOnScrollListener(this, R.id.lvMvShowPatternSeconday, new OnListScrollListener());
			}
		}
	}
	
	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
	}
	
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			}
		}
	};
	
	protected class OnListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(totalItemCount>0){
				// The sum equals the total only when the last item is visible. getCurrentPageInfo
				// gives the shown page at index 0 and the page count at index 1.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					System.out.println("list view is last item.");
					int[] nowPageInfo = getCurrentPageInfo();
					if (nowPageInfo[0] < nowPageInfo[1]) {
						if (MvShowPatternSecondayActivity.searchType.equals(MvShowPatternSecondayActivity.KEY_VALUE_SINGER)) {
							// Example: page 1 of 3 is shown and page_code is 1. Since 1 <= 1,
							// page_code becomes 2 and page 2 is requested. Further onScroll calls
							// fail 2 <= 1 and send nothing until the reply sets page_code to 2. At
							// the end again, 2 <= 2 lets page 3 be requested. On page 3 of 3 the
							// page check stops any further request.
							if (MvShowPatternSecondayActivity.page_code <= nowPageInfo[0]) {
								loadSingerSongData(MvShowPatternSecondayActivity.searchId, ++MvShowPatternSecondayActivity.page_code);
							}
						} else if (MvShowPatternSecondayActivity.searchType.equals(MvShowPatternSecondayActivity.KEY_VALUE_TOPIC_CLASS)) {
							if (MvShowPatternSecondayActivity.page_code <= nowPageInfo[0]) {
								loadTopicClassData(MvShowPatternSecondayActivity.searchId, ++MvShowPatternSecondayActivity.page_code);
							}
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		
	}
	
	/**
	 * Returns [shown page, page count] from the stored singer or topic reply. For any other type,
	 * or a null type, both values stay 0, so the page check in onScroll never passes.
	 */
	protected int[] getCurrentPageInfo() {
		int[] nowPageInfo = new int[2];
		if (searchType != null) {
			if (searchType.equals(KEY_VALUE_SINGER)) {
				nowPageInfo[0] = singerSongRsp.m_page_response.m_page_code;
				nowPageInfo[1] = singerSongRsp.m_page_response.m_page_count;
			} else if (searchType.equals(KEY_VALUE_TOPIC_CLASS)) {
				nowPageInfo[0] = topicClassRsp.m_page_response.m_page_code;
				nowPageInfo[1] = topicClassRsp.m_page_response.m_page_count;
			}
		}
		
		return nowPageInfo;
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Each branch hides the progress view first. A parse error or a non-zero result shows a
		// short hint and keeps the previous reply and page_code.
		if (what == KalaOKProtocol.CMD_QUERY_SONG_FROM_SINGER) {
			CommonUI.hideProgressView();
			int ret = 0;
			
			QuerySingerSongListResponsePackage singerRsp = new QuerySingerSongListResponsePackage();
			ret = JSONParser.parse(content, singerRsp);
			if (ret != 0) {
				CommonUI.showHintShort(this, "网络加载失败!");
			} else {
				if (singerRsp.result != 0) {
					CommonUI.showHintShort(this, "网络加载失败!");
				} else {
					singerSongRsp = singerRsp;
					// page_code follows the page actually received, which releases the scroll
					// guard for the next page.
					page_code = singerSongRsp.m_page_response.m_page_code;
					refreshSingerSong();
				}
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_SONG_LIST) {
			CommonUI.hideProgressView();
			int ret = 0;
			
			QuerySongListResponsePackage topicRsp = new QuerySongListResponsePackage();
			ret = JSONParser.parse(content, topicRsp);
			if (ret != 0) {
				CommonUI.showHintShort(this, "网络加载失败!");
			} else if (topicRsp.result != 0) {
				CommonUI.showHintShort(this, "网络加载失败!");
			} else {
				topicClassRsp = topicRsp;
				page_code = topicClassRsp.m_page_response.m_page_code;
				refreshTopicClass();
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_SONG_INFO) {
			CommonUI.hideProgressView();
			int ret = 0;
			
			// Unlike the paged branches, this one replaces the stored reply before parsing, and
			// refreshFromIdSong runs after any hint.
			fromIdRsp = new QuerySongInfoResponsePackage();
			ret = JSONParser.parse(content, fromIdRsp);
			if (ret != 0) {
				CommonUI.showHintShort(this, "网络加载失败!");
			}
			if (fromIdRsp.result != 0) {
				CommonUI.showHintShort(this, "网络加载失败!");
			}
			refreshFromIdSong();
		}
	}

	@Override
	public void onException(int what, Exception e) {
		// Hiding the progress view here keeps it from staying up after a failed request. The
		// single-song command leaves page_code unchanged.
		CommonUI.hideProgressView();
		// The page counter is rolled back to the page last shown.
		if (what == KalaOKProtocol.CMD_QUERY_SONG_FROM_SINGER && singerSongRsp != null && singerSongRsp.m_page_response != null) {
			page_code = singerSongRsp.m_page_response.m_page_code;
		} else if (what == KalaOKProtocol.CMD_QUERY_SONG_LIST && topicClassRsp != null && topicClassRsp.m_page_response != null) {
			page_code = topicClassRsp.m_page_response.m_page_code;
		}
		CommonUI.showHintShort(this, "网络异常!");
	}
	
	/**
	 * Finds the view in the list whose tag equals the loaded tag. If that row has since been
	 * rebound to another item, no view matches and the bitmap is not shown.
	 */
	AsyncLoadThumb.CallBack songCallBack = new AsyncLoadThumb.CallBack() {
		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			ListView lv = (ListView) findViewById(R.id.lvMvShowPatternSeconday);
			View imageview = lv.findViewWithTag(tag);
			if (imageview instanceof ImageView) {			
				((ImageView) imageview).setBackgroundDrawable(new BitmapDrawable(bitmap));		
			}			
		}
	};
}
