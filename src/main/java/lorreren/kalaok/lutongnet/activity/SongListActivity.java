/*
 * Shows a paged list of songs fetched by topic, singer or song type, and lets the user download
 * each song or start recording with it. onResume reads the search extras once, installs the list
 * adapter and asks for page 1. Each query comes back through onHttpRespondContent, which adds the
 * rows and seeds their download state from the static download map. Scrolling to the last row asks
 * for the next page. A DownloadReceiver, registered on every resume and unregistered in onPause,
 * keeps that map and the visible rows in step with broadcasts from MusicDownloadService; row
 * clicks send launch or cancel broadcasts back to it.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QuerySingerSongListRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySingerSongListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QuerySongInfoRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListFromTypeRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListRequestPackage;
import lorreren.kalaok.lutongnet.download.DownloadInfoItem;
import lorreren.kalaok.lutongnet.download.MusicDownloadService;
import lorreren.kalaok.lutongnet.model.MediaFormat;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class SongListActivity extends Activity implements OnHttpPostListener {
	/**
	 * The KEY_NAME values match the extra keys onResume reads by literal string. The KEY_VALUE
	 * values are compared with m_type, ignoring case, to choose which query loadSongList sends.
	 */
	public final static String KEY_NAME_TYPE = "search_type";
	public final static String KEY_NAME_ID = "search_id";
	public final static String KEY_NAME_SEARCH_KEY = "search_key";
	public final static String KEY_NAME_TITLE = "title";
	public final static String KEY_VALUE_TOPIC = "topic_song";
	public final static String KEY_VALUE_SINGER = "singer_song";
	public final static String KEY_VALUE_SONG_TYPE = "song_type";
	/**
	 * Rows asked for per page by all three list queries.
	 */
	private static final int PAGE_ROW_COUNT = 20;
	/**
	 * Page last requested by loadSongList. The scroll listener compares it with the page the
	 * server last returned, so the same page is not requested twice.
	 */
	protected int m_page_code = 0;
	protected String m_type;
	protected String m_id;
	protected String m_key;
	protected String m_title;
	/**
	 * Activity class name to return to, taken from the "class_name" extra. Null makes
	 * onBackPressed go to FindSingerActivity.
	 */
	protected String class_name;
	/**
	 * Paging info from the last successful response that held at least one song. It stays null
	 * until then, which disables paging.
	 */
	protected PageResponse m_page_response;
	/**
	 * Download state keyed by media code. Being static, it is shared by all instances of this
	 * activity. startFreshThread replaces it with an empty map on each resume, and
	 * DownloadReceiver fills it.
	 */
	protected static HashMap<String, DownloadInfoItem> m_mapDownloadList = null;
	/**
	 * Every song added to the list, keyed by media code. Broadcast updates use it to find the row
	 * model that matches a download.
	 */
	protected static HashMap<String, SongMediaInfo> m_mapSongList = null;
	/**
	 * One listener serves the toolbar buttons and the popup menu buttons, dispatching on the
	 * clicked view id.
	 */
	protected View.OnClickListener 	m_lOnButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.btnPopMenu:
				showPopWindow();
				break;
			case R.id.btnClose:
				releasePopWindow();
				break;
			case R.id.btnHome:
				Home.getInstance().getHomeView().showWindow(SongListActivity.this, HomeActivity.class);
				break;
				
			case R.id.btnFindSinger:
				Home.getInstance().getHomeView().showWindowOnLogin(SongListActivity.this, MyspaceWorksListActivty.class);
				break;
			case R.id.btnMVSee:
				Home.getInstance().getHomeView().showWindow(SongListActivity.this, MvShowActivity.class);
				break;
			case R.id.btnMyDownload:
				Bundle bundle=new Bundle();
				// The download list gets this class name so it can navigate back here.
				bundle.putString("class_name", SongListActivity.class.getName());
				Home.getInstance().getHomeView().showWindowOnLogin(SongListActivity.this, MyspaceDownloadListActivity.class, bundle);
				break;
			case R.id.btHotBoard:
				Home.getInstance().getHomeView().showWindowOnLogin(SongListActivity.this, HotBoardActivity.class);
				break;
			default:
				break;
			}
		}
	};

	
	
	PopupWindow		m_popWindow = null;
	/**
	 * The background bitmap is decoded only to size the popup. If decoding returns null, no popup
	 * is shown.
	 */
	protected void showPopWindow(){
		// 加载PopupWindow的背景
		        Bitmap bit = BitmapFactory.decodeResource(getResources(),
		                R.drawable.kjqdyp); 
		        if(bit!=null){
		            //加载PopupWindow对应的布局
		        	View parent=findViewById(R.id.btnPopMenu);
		            View contentView = 
		                ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.song_list_pop, null);
		            
		            CommonUI.setViewOnClick(contentView, R.id.btnClose, m_lOnButtonClickListener);
		            CommonUI.setViewOnClick(contentView, R.id.btnMyDownload, m_lOnButtonClickListener);
		            CommonUI.setViewOnClick(contentView, R.id.btnHome, m_lOnButtonClickListener);
		            CommonUI.setViewOnClick(contentView, R.id.btHotBoard, m_lOnButtonClickListener);
		            CommonUI.setViewOnClick(contentView, R.id.btnFindSinger, m_lOnButtonClickListener);
		            CommonUI.setViewOnClick(contentView, R.id.btnMVSee, m_lOnButtonClickListener);

		            //设置PopupWindow的宽和高
		            m_popWindow = new PopupWindow(contentView,
		            				bit.getWidth(), bit.getHeight(), true);
		            
		            m_popWindow.setFocusable(true);
		            m_popWindow.setTouchable(true);
		            // An empty drawable is set as the background because older PopupWindow
		            // versions ignore outside touches and the back key when there is no
		            // background.
		            m_popWindow.setBackgroundDrawable(new BitmapDrawable());
		            //点击空的地方消失
		            m_popWindow.setOutsideTouchable(true);     

		            // Placed at the bottom of the screen and lifted by the height of the menu
		            // button.
		            m_popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, parent.getHeight());
		        }
	}
	
	protected void releasePopWindow() {
		if (this.m_popWindow != null) {
			this.m_popWindow.dismiss();
			this.m_popWindow = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		releasePopWindow();
		stopFreshThread();	
	}
	protected void loadAllButtonClick(){
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnPopMenu, m_lOnButtonClickListener);
	}
	
	
	/**
	 * The format is fixed to high-rate mp3. The progress view shown here stays up until
	 * onHttpRespondContent or onException hides it.
	 */
	protected void loadTopicSongList(String id, String spell_key, int pageCode) {
		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		
		req.m_user_id = Home.getInstance().getHomeModel().getUserId();
		req.m_topic_code = id;
		req.m_spell_key = "";
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_code_speed = "hight";
		req.m_media_format.m_format = "mp3";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = PAGE_ROW_COUNT;
		CommonUI.showProgressView(SongListActivity.this);
		Home.getInstance().getHomeInterface().querySongList(req, SongListActivity.this);
	}

	/**
	 * Singer query for mp3 songs. Its answer is handled by the same response path as the other
	 * list queries.
	 */
	protected void loadSingerSongList(String id, int pageCode) {
		QuerySingerSongListRequestPackage req = new QuerySingerSongListRequestPackage();
		req.m_format = "mp3";
		req.m_singer_id = id;
		req.m_user_id = Home.getInstance().getHomeModel().getUserId();
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = PAGE_ROW_COUNT;
		CommonUI.showProgressView(SongListActivity.this);
		Home.getInstance().getHomeInterface().querySingerSongList(req, SongListActivity.this);
	}
	
	/**
	 * When called from loadSongList, m_id becomes the request type and m_key the spell key.
	 */
	protected void loadSongListFromType(String type, String key, int pageCode) {
		QuerySongListFromTypeRequestPackage req = new QuerySongListFromTypeRequestPackage();
		req.m_user_id = Home.getInstance().getHomeModel().getUserId();
		req.m_spell_key = key;
		req.m_type = type;
		req.m_format = "mp3";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = PAGE_ROW_COUNT;
		CommonUI.showProgressView(SongListActivity.this);
		Home.getInstance().getHomeInterface().querySongListFromType(req, SongListActivity.this);
	
	}
	
	protected void loadSongFromId(String id) {
		QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
		
		Home.getInstance().getHomeInterface().querySongInfo(req, SongListActivity.this);
	}
	
	/**
	 * m_page_code is set even when m_type matches none of the three values. In that case no
	 * request goes out, and paging never advances because no response arrives.
	 */
	protected void loadSongList(int pageCode){
		if (KEY_VALUE_TOPIC.equalsIgnoreCase(m_type)){
			loadTopicSongList(m_id, m_key, pageCode);
		}else if (KEY_VALUE_SINGER.equalsIgnoreCase(m_type)){
			loadSingerSongList(m_id, pageCode);
		}else if (KEY_VALUE_SONG_TYPE.equalsIgnoreCase(m_type)){
			loadSongListFromType(m_id, m_key, pageCode);
		}
		m_page_code = pageCode;
	}
	
	
	
	/**
	 * True only between onCreate and the first onResume, so the one-time setup there runs once per
	 * instance rather than on every resume.
	 */
	boolean 			is_firstCreate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_list);
		
		loadAllButtonClick();
		
		is_firstCreate = true;
	}
	
	protected void onResume() {
		super.onResume();
		if (is_firstCreate){
			is_firstCreate = false;
			
			if (!Home.getInstance().getHomeModel().isLogin()) {
				CommonUI.showMessage(this, "您还没有登录,将导致您的作品无法上传.");
			}
			// Without extras no query is sent, no title is set and the list stays empty.
			Bundle bundle=getIntent().getExtras(); 
			if (bundle!=null){
				this.class_name = bundle.getString("class_name");
				m_type = bundle.getString("search_type");
				m_id = bundle.getString("search_id");
				m_key = bundle.getString("search_key");
				m_title = bundle.getString("title");
				loadSongList(1);
				CommonUI.setTextViewString(this, R.id.tvFlag, m_title);
			}
			// The adapter is installed in the same pass as the first request. refreshSongList
			// reads it back from lvShow and adds nothing if it is missing.
			SongListAdapter 	adapter = new SongListAdapter(this, new OnDownloadClickListener());
			
			CommonUI.setAdapterViewAdapter(this, R.id.lvShow, adapter);
			CommonUI.setAbsListViewOnScrollListener(this, R.id.lvShow, new OnListScrollListener());
			// This replaces the back listener set by loadAllButtonClick; both end in
			// onBackPressed.
			CommonUI.setViewOnClick(this, R.id.btnBack, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		// onPause unregisters the download receiver, so every resume registers it again.
		startFreshThread();
	}

	@Override
	public void onBackPressed() {
		if (class_name == null){
			Home.getInstance().getHomeView().showWindow(SongListActivity.this, FindSingerActivity.class);
		}else{
			if (KEY_VALUE_TOPIC.equalsIgnoreCase(m_type)){
				Home.getInstance().getHomeView().showWindow(SongListActivity.this, FindSingerActivity.class);
			}else{
				try{
					// The caller is resolved by reflection and reopened with the global parameters
					// stored under its name. An unknown name falls back to HomeActivity.
					Home.getInstance().getHomeView().showWindow(SongListActivity.this, Class.forName(class_name),
							Home.getInstance().getHomeModel().readGrobalParam(this, class_name));
					
				}catch(ClassNotFoundException ex){
					Home.getInstance().getHomeView().showWindow(SongListActivity.this, HomeActivity.class);
				}
			}
		}
	}
	
	
	protected void refreshSongList(ArrayList<SongMediaInfo> lst){
		// A null list is ignored. An empty list only shows a "no songs" hint. Otherwise each song
		// is appended, registered in m_mapSongList and given a status from the download map.
		if (lst != null){
			if (lst.size() == 0){
				CommonUI.showHintShort(this, "暂无相关歌曲!");
			}else{
				ListView			lv_show = (ListView)findViewById(R.id.lvShow);
				if (lv_show != null){
					SongListAdapter		adapter = (SongListAdapter)lv_show.getAdapter();
					if (adapter != null){
						if (m_mapSongList  == null){
							m_mapSongList = new HashMap<String, SongMediaInfo>();
						}
						
						
						for (SongMediaInfo val : lst){
							DownloadInfoItem		downItem = m_mapDownloadList.get(val.m_media_code);
							if (downItem != null){
								// Status seeding: a download at 100% gives 7 (done). A flag above
								// 7 is copied as is, for example 9 stays 9. Any lower flag gives
								// 0, which the click listener treats as an active download. Songs
								// with no download entry keep their own status.
								if (downItem.m_percent >= 100){
									val.m_status = 7;
								}else if (downItem.m_is_down_flag > 7){
									val.m_status = downItem.m_is_down_flag;
								}else{
									val.m_status = 0;
								}
							}
							adapter.add(val);
							// Registering the same object that the adapter holds lets later
							// broadcast updates change what the row shows.
							m_mapSongList.put(val.m_media_code, val);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// The progress view is hidden for every command. All three list commands are parsed into
		// the singer-song response type; any other command is not processed.
		CommonUI.hideProgressView();
		if (what == KalaOKProtocol.CMD_QUERY_SONG_FROM_SINGER
				|| what == KalaOKProtocol.CMD_QUERY_SONG_LIST
				|| what == KalaOKProtocol.CMD_SEARCH_SONG){
			QuerySingerSongListResponsePackage singerSongRsp = new QuerySingerSongListResponsePackage();
			int error = JSONParser.parse(content, singerSongRsp);
			if (error != 0) {
				// A parse error shows the raw response content in the hint.
				CommonUI.showHintShort(this, "失败:"+content);
			} else {
				if (singerSongRsp.result != 0) {
					//failed
					CommonUI.showHintShort(this, "网络加载失败!");
				} else {
					// An empty page leaves m_page_response unchanged, so the paging state from
					// earlier pages is kept.
					if (singerSongRsp.m_song_list == null || singerSongRsp.m_song_list.size() == 0 ){
						refreshSongList(singerSongRsp.m_song_list);
					}else{
						m_page_response = singerSongRsp.m_page_response;
						refreshSongList(singerSongRsp.m_song_list);
					}
				} 
			}
		}
	
	}
	/**
	 * Requests the next page once the last row becomes visible.
	 */
	protected class OnListScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0) {
				if (m_page_response != null) {
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						// Example: the server returned page 1 of 3 and m_page_code is 1, so page 2
						// is requested and m_page_code becomes 2. Further scroll events fail 2 <=
						// 1 until the page 2 response arrives. After that, 2 <= 2 and 2 < 3 allow
						// page 3.
						if (m_page_response.m_page_code < m_page_response.m_page_count
								&& m_page_code <= m_page_response.m_page_code) {
							loadSongList(m_page_response.m_page_code + 1);
						}
					}
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

	}
	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, e.getMessage());
	}
	/**
	 * Rebuilds a download record from each broadcast's extras and applies it to the map and to the
	 * visible row.
	 */
	public class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadInfoItem	object = new DownloadInfoItem();
			String command = intent.getStringExtra("command");
			
			object.m_media_code=intent.getStringExtra("media_code");
			object.m_song_name=intent.getStringExtra("song_name");
			object.m_singer_name=intent.getStringExtra("singer_name");
    		object.m_stereo_filename=intent.getStringExtra("stereo_filename");
    		object.m_single_filename=intent.getStringExtra("single_filename");
    		object.m_ksc_filename=intent.getStringExtra("ksc_filename");
    		// Missing status or percent extras count as 0.
    		object.m_is_down_flag=intent.getIntExtra("status", 0);
    		object.m_percent=intent.getIntExtra("percent", 0);
    		if (m_mapDownloadList == null){
    			m_mapDownloadList = new HashMap<String, DownloadInfoItem>();
    		}
    		// "append" and "fresh" are handled the same way. "cancel" removes the entry and resets
    		// the row. Any other command is ignored.
    		if ("append".equalsIgnoreCase(command)){
    			m_mapDownloadList.put(object.m_media_code, object);
    			freshDownloadList(object);
    		}else if ("fresh".equalsIgnoreCase(command)){
    			m_mapDownloadList.put(object.m_media_code, object);
    			freshDownloadList(object);
    		}else if ("cancel".equalsIgnoreCase(command)){
    			m_mapDownloadList.remove(object.m_media_code);
    			cancelDownloadList(object);
    		}
			
		}
		
	}

	protected void startToRecord(DownloadInfoItem item){
		// Hands the downloaded file names to WorksRecordActivity, with this class as the back
		// target. A null item does nothing.
		if (item != null){
			Bundle 			bundle = new Bundle();

			bundle.putString("back_classname", SongListActivity.class.getName());
			bundle.putString("media_code", item.m_media_code);
			bundle.putString("song_name", item.m_song_name);
			bundle.putString("singer_name", item.m_singer_name);
			bundle.putString("stereo_filename", item.m_stereo_filename);
			bundle.putString("single_filename", item.m_single_filename);
			bundle.putString("ksc_filename", item.m_ksc_filename);
			Home.getInstance().getHomeView().showWindow(SongListActivity.this, WorksRecordActivity.class, bundle);
		}
	}
    /**
     * Status rules for a row click: 7, or a percent of 100 or more, means downloaded. Any other
     * status of 0 or more means a download is under way and is cancelled. A negative status starts
     * a download.
     */
    protected class OnDownloadClickListener implements View.OnClickListener{
    	
		@Override
		public void onClick(View v) {
			// All downloads need external storage, so the click does nothing more without it.
			if (!HomeConstant.externalMemoryAvailable()){
				CommonUI.showHintLong(SongListActivity.this, "您的SD没有安装好,某些功能将不能使用!");
				return;
			}
			if (v != null && v.getTag() != null && v.getTag() instanceof SongMediaInfo ){
				SongMediaInfo 	val = (SongMediaInfo) v.getTag();
				if (val.m_status == 7 || val.m_percent >= 100){
					DownloadInfoItem	item = m_mapDownloadList.get(val.m_media_code);
					// Only the single file is checked. If it is missing, the row falls back to
					// progress display and the download restarts.
					File file = new File(item.m_single_filename);
					if (!file.exists()){ //原文件已经损坏,重复下载
						val.m_status = 0;
						ListView			lv_show = (ListView) findViewById(R.id.lvShow);
						if (lv_show != null){
							
							View 				convertView = lv_show.findViewWithTag(val);
							if (convertView != null){
								CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
								CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
								CommonUI.setTextViewString(convertView, R.id.tvDownload, getString(R.string.song_list_item_cache) + val.m_percent + "%");
								CommonUI.showMessage(SongListActivity.this, "原文件已经损坏,正在为您重新下载...");
								// The cancel broadcast is sent before the launch broadcast, so the
								// service receives the removal of the old entry first.
								cancelDownlist(val);
								appendToDownloadList(val);
							}
						}
					}else{
						// The file exists, so recording starts with the downloaded files.
						startToRecord(item); //下载完毕
					}
				}else{
					if (val.m_status >= 0){
						cancelDownlist(val);
					}else{
						appendToDownloadList(val);
					}
				}
			}
		}
    }
    protected void appendToDownloadList(SongMediaInfo val){
    	Intent intent = new Intent();
    	// Asks the service to download this song. The media URLs are passed under the file-name
    	// extras that the service's broadcasts carry back.
    	intent.putExtra("command", "launch");
    	intent.putExtra("media_code", val.m_media_code);
    	intent.putExtra("song_name", val.m_media_name);
    	intent.putExtra("singer_name", val.m_singer_name);
    	intent.putExtra("stereo_filename", val.m_stero_media_url);
    	intent.putExtra("single_filename", val.m_single_media_url);
    	// A lyric URL that is null or the literal text "null" is sent as an empty string.
    	if (val.m_song_word_url != null && !"null".equals(val.m_song_word_url)){
    		intent.putExtra("ksc_filename", val.m_song_word_url);
    	}else{
    		intent.putExtra("ksc_filename", "");
    	}
		intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
		// Setting the package limits the broadcast to receivers in this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
    }
    protected void cancelDownlist(SongMediaInfo val){
    	Intent intent = new Intent();
    	intent.putExtra("command", "cancel");
    	intent.putExtra("media_code", val.m_media_code);
    	intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
    	intent.setPackage(getPackageName());
		sendBroadcast(intent);
    }
    DownloadReceiver		m_receiver;
    /**
     * Called on every resume. Any earlier receiver is unregistered first, so at most one receiver
     * is registered at a time.
     */
    protected void startFreshThread(){
    	stopFreshThread();
    	
    	m_receiver = new DownloadReceiver();
    	IntentFilter  filter = new IntentFilter();
    	filter.addAction(MusicDownloadService.getBroadcastSenderAction());
		registerReceiver(m_receiver, filter);
		
		// The map is rebuilt empty before the full list is requested, so entries from before the
		// pause do not linger.
		m_mapDownloadList = new HashMap<String, DownloadInfoItem>();
		
    	Intent intent = new Intent();
    	intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
    	intent.setPackage(getPackageName());
    	// "get_all_list" asks the service for its current downloads. The answers reach
    	// DownloadReceiver.
    	intent.putExtra("command", "get_all_list");
		sendBroadcast(intent);
    }
    protected void stopFreshThread(){
    	if (m_receiver != null){
    		unregisterReceiver(m_receiver);
    		m_receiver = null;
    	}
    }
    protected void freshDownloadList(DownloadInfoItem item){
    	
    	ListView			lv_show = (ListView) findViewById(R.id.lvShow);
		if (lv_show != null && m_mapSongList != null){
			SongMediaInfo		val = m_mapSongList.get(item.m_media_code);
			if (val != null){
				val.m_percent = item.m_percent;
				val.m_status = item.m_is_down_flag;
				View 				convertView = lv_show.findViewWithTag(val);
				if (convertView != null){
					// Example: status 3 at 40% shows the cache text followed by "40%".
					if (val.m_status < 7){
						CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
						CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
						CommonUI.setTextViewString(convertView, R.id.tvDownload, getString(R.string.song_list_item_cache) + val.m_percent + "%");
					}else{
						// Example: status 8 at 50% shows "download failed". Status 7, or any
						// percent of 100 or more, shows the done text.
						if (val.m_percent < 100 && val.m_status != 7){
							CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
							CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
							CommonUI.setTextViewString(convertView, R.id.tvDownload, "下载失败");
						}else{
							CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg2);
							CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.mkftb);
							CommonUI.setTextViewString(convertView, R.id.tvDownload, getString(R.string.song_list_item_done));
						}
					}
				}
			}
		}
    }
    protected void cancelDownloadList(DownloadInfoItem item){
    	// Status -1 makes the next click on this row start a new download. The row shows the plain
    	// download label again.
    	ListView			lv_show = (ListView) findViewById(R.id.lvShow);
		if (lv_show != null && m_mapSongList != null){
			SongMediaInfo		val = m_mapSongList.get(item.m_media_code);
			if (val != null){
				val.m_percent = item.m_percent;
				val.m_status = -1;
				View 				convertView = lv_show.findViewWithTag(val);
				if (convertView != null){
					CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
					CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
					CommonUI.setTextViewString(convertView, R.id.tvDownload, getString(R.string.song_list_item_download));
				}
			}
		}
    }
}
