/*
 * Shows two ten-song lists, new songs then hot songs, fetched one after another from the server,
 * and lets the user download each song or open recording for a finished one. On the first resume,
 * onResume requests the new-song list. onHttpRespondContent adds each answer to m_allHotSongClass
 * and calls refreshTopicClass. That method requests the hot list while fewer than two lists exist,
 * and once both have arrived it builds the two galleries and merges in known download progress.
 * Download state arrives through DownloadHotReceiver, which startFreshThread registers, into the
 * static maps m_mapDownloadList and m_mapSongList; rows are redrawn by finding views through their
 * tags. Download clicks send append or cancel broadcasts to the download service, or open
 * recording.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QuerySongListRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListResponsePackage;
import lorreren.kalaok.lutongnet.download.DownloadInfoItem;
import lorreren.kalaok.lutongnet.download.MusicDownloadService;
import lorreren.kalaok.lutongnet.model.HotSongClass;
import lorreren.kalaok.lutongnet.model.HotSongInfo;
import lorreren.kalaok.lutongnet.model.MediaFormat;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class HotBoardActivity extends Activity implements OnHttpPostListener
{
	LayoutInflater m_inInflater;
	/**
	 * Lists in arrival order; because the requests are chained, index 0 is the new-song list and
	 * index 1 the hot-song list.
	 */
	ArrayList<HotSongClass> m_allHotSongClass = new ArrayList<HotSongClass>();
	/**
	 * The list whose request is in flight; the response callback fills whatever this field holds
	 * when the answer arrives, which is why the two topics are requested one after another.
	 */
	HotSongClass m_hotSongClass;
	ProgressBar common_progress_bar;
	/**
	 * Both sizes come from the kgmrt drawable in onResume and stay 0 if it cannot be decoded.
	 */
	int m_oneFrameWidth; // 缩略图的宽度
	int m_oneFrameHeight; // 缩略图的高度

	public final static String MP3_NEW_SONG = "mp3_new_song";
	public final static String MP3_HOT_SONG = "mp3_hot_song";

	/**
	 * onCreate sets it to true and onResume clears it, so the one-time setup in onResume runs once
	 * per created instance.
	 */
	public static boolean isFirstCreate = true;

	/**
	 * Maps media code to the SongMediaInfo shown in a gallery, so broadcasts can update that exact
	 * object; static, so every instance shares it.
	 */
	protected static HashMap<String, SongMediaInfo> m_mapSongList;
	/**
	 * Filled by DownloadHotReceiver from service broadcasts, keyed by media code.
	 */
	protected static HashMap<String, DownloadInfoItem> m_mapDownloadList; // 缓存所有结果
	/**
	 * Non-null only between startFreshThread and stopFreshThread, so it also marks whether a
	 * receiver is registered.
	 */
	DownloadHotReceiver m_receiver;
	AsyncLoadImage m_loadImage;
	/**
	 * Looked up lazily by the first method that needs it.
	 */
	RelativeLayout hotBoardLayout;

	@Override
	public void onBackPressed()
	{
		// Back hands control to the home view to show SingHomeActivity; the error paths below also
		// leave through here.
		Home.getInstance().getHomeView().showWindow(HotBoardActivity.this, SingHomeActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_board);
		m_inInflater = LayoutInflater.from(this);
		common_progress_bar = (ProgressBar) findViewById(R.id.common_progress_bar);
		// A new map on each creation, so songs from an earlier instance are no longer found by
		// broadcasts.
		m_mapSongList = new HashMap<String, SongMediaInfo>();
		isFirstCreate = true;
	}

	protected void onPause()
	{
		super.onPause();
		// The popup is dismissed and the receiver unregistered on every pause; onResume registers
		// it again.
		releasePopWindow();
		stopFreshThread();
	}

	protected void onResume()
	{
		super.onResume();
		if (isFirstCreate)
		{
			isFirstCreate = false;
			// 如果没有可用的外部存储,提示不能使用的功能
			if (!HomeConstant.externalMemoryAvailable())
			{
				CommonUI.showHintLong(this, "您的SD没有安装好,某些功能将不能使用!");
				// Returning here also skips startFreshThread, so no receiver is registered for
				// this resume.
				return;
			}

			// 如果没有登陆给出提示
			if (!Home.getInstance().getHomeModel().isLogin())
			{
				CommonUI.showMessage(this, "您还没有登录,将导致您的作品无法上传.");
			}

			// 加载图片
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kgmrt);
			if (bitmap != null)
			{
				m_oneFrameWidth = bitmap.getWidth();
				m_oneFrameHeight = bitmap.getHeight();
			}
			m_loadImage = new AsyncLoadImage(this, m_oneFrameWidth, m_oneFrameHeight);
			System.gc();
			loadAllButtonClick(); // 加载响应按钮
			// Only the new-song list is requested here; refreshTopicClass asks for the hot list
			// after this answer arrives.
			loadTopicClassData(MP3_NEW_SONG); // 下载主题专辑分类
		}
		startFreshThread(); // onPause中已注销广播,这里重新注册
	}

	/**
	 * 加载所有的响应按钮
	 */
	protected void loadAllButtonClick()
	{
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnPopMenu, m_lOnButtonClickListener);
	}

	/**
	 * 加载相关的主题信息
	 */
	protected void loadTopicClassData(String topic_code)
	{
		// 调用获得主题的信息
		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		// A fresh list object per request, so the first list kept in m_allHotSongClass is not
		// changed by the second request.
		m_hotSongClass = new HotSongClass();
		m_hotSongClass.m_lstSongs = new ArrayList<SongMediaInfo>();
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_format = "mp3";
		req.m_page_request = new PageRequest();
		// First page of 10 rows, matching the TOP10 titles below.
		req.m_page_request.m_page_code = 1;
		req.m_page_request.m_page_row = 10;
		req.m_topic_code = topic_code;
		req.m_spell_key = "";
		// The progress bar is shown only for the first request and hidden in refreshTopicClass
		// after both lists arrive, or in onException; a topic code other than these two sends no
		// request.
		if (MP3_NEW_SONG.equals(topic_code))
		{
			m_hotSongClass.m_className = "新歌TOP10";
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance().getHomeInterface().querySongList(req, this);
		}
		else if (MP3_HOT_SONG.equals(topic_code))
		{
			m_hotSongClass.m_className = "热歌TOP10";
			Home.getInstance().getHomeInterface().querySongList(req, this);
		}
	}

	protected void refreshTopicClass()
	{
		// Two or more lists means both answers are in. Example: after the first answer the size is
		// 1, so control falls to the hot-list request at the end; after the second answer the size
		// is 2 and the galleries are built.
		if (m_allHotSongClass.size() >= 2)
		{
			HotSongClass newClass = m_allHotSongClass.get(0);
			HotSongClass hotClass = m_allHotSongClass.get(1);
			RelativeLayout board_newLayout = (RelativeLayout) findViewById(R.id.layoutLabel1);
			RelativeLayout board_hotLayout = (RelativeLayout) findViewById(R.id.layoutLabel2);
			// 设置热门头
			CommonUI.setTextViewString(board_newLayout, R.id.tvLabelName1, newClass.m_className);
			CommonUI.setTextViewString(board_hotLayout, R.id.tvLabelName2, hotClass.m_className);

			// 初始化每个专辑的Gallery数据
			initHotBoardGallery(newClass, R.id.layoutGallery1);
			initHotBoardGallery(hotClass, R.id.layoutGallery2);

			// 设置每一个item
			for (int i = 0; i < m_allHotSongClass.size(); i++)
			{
				if (m_mapSongList == null)
				{
					m_mapSongList = new HashMap<String, SongMediaInfo>();
				}

				// 设置每一个item的下载状态
				for (SongMediaInfo song : m_allHotSongClass.get(i).m_lstSongs)
				{
					// 从下载缓存信息中得到所有的下载记录
					DownloadInfoItem downItem = m_mapDownloadList.get(song.m_media_code);
					if (downItem != null)
					{
						// 已经下载完成
						if (downItem.m_percent >= 100)
						{
							song.m_status = 7;
						} // 没有下载完成
						else if (downItem.m_is_down_flag > 7)
						{
							// 获得真实的下载值
							song.m_status = downItem.m_is_down_flag;
						} // 否则需要从新下载
						else
						{
							song.m_status = 0;
						}
					}

					// If both lists hold the same media code, the later list's object replaces the
					// earlier one in the map.
					m_mapSongList.put(song.m_media_code, song);
				}
			}
			common_progress_bar.setVisibility(View.GONE);
			// Only re-register while resumed; onPause clears m_receiver and onResume registers again.
			if (m_receiver != null)
			{
				// Restarting sends get_all_list again, so progress is reported for songs now in
				// m_mapSongList.
				startFreshThread();
			}
			return;
		}
		loadTopicClassData(MP3_HOT_SONG);
	}

	protected void initHotBoardGallery(HotSongClass xClass, int res)
	{
		// A missing or empty list leaves the gallery's current views in place.
		if (xClass.m_lstSongs == null) return;
		if (xClass.m_lstSongs.size() <= 0) return;
		LinearLayout layout = (LinearLayout) findViewById(res);
		if (layout != null)
		{
			// The gallery is rebuilt from scratch on each call.
			layout.removeAllViews();
			for (int i = 0; i < xClass.m_lstSongs.size(); i++)
			{
				SongMediaInfo song = xClass.m_lstSongs.get(i);
				if (song != null)
				{
					View child = LayoutInflater.from(this).inflate(R.layout.hot_board_item_detail, null);
					layout.addView(child);
					CommonUI.setTextViewString(child, R.id.tvSongName, song.m_media_name);
					// The media code is the tag handed back to m_loadImageComplexStarCallback; a
					// null result leaves the image empty until that callback runs.
					Bitmap bitmap = m_loadImage.load(song.m_song_thumb_url, song.m_media_code,
							m_loadImageComplexStarCallback);
					ImageView ivImage = (ImageView) child.findViewById(R.id.ivImage);
					RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
					layoutparams.width = m_oneFrameWidth;
					layoutparams.height = m_oneFrameHeight;
					ivImage.setLayoutParams(layoutparams);
					// The same media code as the load tag, so onLoaded can find this ImageView
					// with findViewWithTag.
					ivImage.setTag(song.m_media_code);
					if (bitmap != null)
					{
						ivImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}

					// 设置下载回调
					CommonUI.setViewOnClick(child, R.id.layoutDownload, m_lOnDownloadClickListener);
					// The song object tagged on the button lets the click listener read it and
					// lets freshDownloadList and cancelDownloadList find this button with
					// findViewWithTag.
					CommonUI.setViewTag(child, R.id.layoutDownload, song);

					// Percent bands: 0 or below shows download, 1 to 99 shows the cache text plus
					// the percent, 100 or more shows done. Example: 35 shows the cache string
					// followed by "35%".
					if (song.m_percent <= 0)
					{
						CommonUI.setViewBackground(child, R.id.layoutDownload, R.drawable.song_list_do_bg);
						CommonUI.setViewBackground(child, R.id.ivDownload, R.drawable.xztb);
						CommonUI.setTextViewString(child, R.id.tvDownload,
								getResources().getString(R.string.song_list_item_download));
					}
					else if (song.m_percent < 100)
					{
						CommonUI.setViewBackground(child, R.id.layoutDownload, R.drawable.song_list_do_bg);
						CommonUI.setViewBackground(child, R.id.ivDownload, R.drawable.xztb);
						CommonUI.setTextViewString(child, R.id.tvDownload,
								getResources().getString(R.string.song_list_item_cache) + song.m_percent + "%");
					}
					else
					{
						CommonUI.setViewBackground(child, R.id.layoutDownload, R.drawable.song_list_do_bg2);
						CommonUI.setViewBackground(child, R.id.ivDownload, R.drawable.mkftb);
						CommonUI.setTextViewString(child, R.id.tvDownload,
								getResources().getString(R.string.song_list_item_done));
					}
					CommonUI.setViewTag(child, R.id.ivFrame, xClass);
					child.setTag(xClass);
					// The cast works because addView gave the child, inflated with a null parent,
					// the LinearLayout's default layout params; getLayoutParams must follow
					// addView.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
					lp.topMargin = 15;
					// The first item has no left margin, so items are spaced 10 apart with none
					// before the first.
					if (i > 0)
					{
						lp.leftMargin = 10;
					}
					child.setLayoutParams(lp);
				}
			}
		}
	}

	/**
	 * 弹出窗口
	 */
	protected void showPopWindow()
	{
		// The kjqdyp image is decoded only to size the popup; if it cannot be decoded, no popup is
		// shown.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.kjqdyp);
		if (bitmap != null)
		{
			View parent = findViewById(R.id.btnPopMenu);
			LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popView = mLayoutInflater.inflate(R.layout.hot_board_pop, null);

			CommonUI.setViewOnClick(popView, R.id.btnClose, m_lOnButtonClickListener);
			CommonUI.setViewOnClick(popView, R.id.btnMySpace, m_lOnButtonClickListener);
			CommonUI.setViewOnClick(popView, R.id.btnHome, m_lOnButtonClickListener);
			CommonUI.setViewOnClick(popView, R.id.btChallenge, m_lOnButtonClickListener);
			CommonUI.setViewOnClick(popView, R.id.btnFindSinger, m_lOnButtonClickListener);
			CommonUI.setViewOnClick(popView, R.id.btnMVSee, m_lOnButtonClickListener);

			// The empty BitmapDrawable background together with setOutsideTouchable lets a touch
			// outside the popup close it.
			m_popWindow = new PopupWindow(popView, bitmap.getWidth(), bitmap.getHeight(), true);
			m_popWindow.setFocusable(true);
			m_popWindow.setTouchable(true);
			m_popWindow.setBackgroundDrawable(new BitmapDrawable());
			m_popWindow.setOutsideTouchable(true);
			// Anchored at the bottom of the window and raised by the menu button's height.
			m_popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, parent.getHeight());
		}
	}

	/**
	 * 释放PopWindow
	 */
	protected void releasePopWindow()
	{
		// Does nothing when no popup is open, so onPause and the close button can both call it.
		if (m_popWindow != null)
		{
			m_popWindow.dismiss();
			m_popWindow = null;
		}
	}

	/**
	 * 实现回调方法
	 */
	public void onHttpRespondContent(int what, int code, String content)
	{
		switch (what)
		{
			// Only the song-list command is handled; other command codes are ignored.
			case KalaOKProtocol.CMD_QUERY_SONG_LIST:
				QuerySongListResponsePackage topicHotClassRsp = new QuerySongListResponsePackage();
				int error = JSONParser.parse(content, topicHotClassRsp);
				// A parse failure and a nonzero server result take the same path: a short hint,
				// then leaving through onBackPressed.
				if (error != 0)
				{
					CommonUI.showHintShort(this, "网络加载异常!");
					onBackPressed();
				}
				else
				{
					if (topicHotClassRsp.result != 0)
					{
						CommonUI.showHintShort(this, "网络加载异常!");
						onBackPressed();
					}
					else
					{
						// The answer's songs go into the list that was in flight, and
						// refreshTopicClass then decides whether to fetch the next topic.
						m_hotSongClass.m_lstSongs = topicHotClassRsp.m_song_list;
						m_allHotSongClass.add(m_hotSongClass);
						refreshTopicClass();
					}
				}
				break;
		}
	}

	@Override
	public void onException(int what, Exception e)
	{
		// Any request failure hides the progress bar and leaves the screen.
		common_progress_bar.setVisibility(View.GONE);
		CommonUI.showHintShort(this, "数据加载异常!");
		onBackPressed();
	}

	/** ************************定义所有的回调********************************* */
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener()
	{
		/**
		 * @param view
		 *            单击的当前的按钮
		 */
		public void onClick(View view)
		{
			// Buttons on the screen and in the popup share this listener and are told apart by
			// view id.
			switch (view.getId())
			{
				case R.id.btnBack:
					onBackPressed();
					break;

				case R.id.btnPopMenu:
					showPopWindow();
					break;

				case R.id.btnClose:
					releasePopWindow();
					break;

				case R.id.btnMySpace:
					// My-space and challenge open through showWindowOnLogin, the other targets
					// through showWindow.
					Home.getInstance().getHomeView().showWindowOnLogin(HotBoardActivity.this, MyspaceHomeActivity.class);
					break;

				case R.id.btnHome:
					Home.getInstance().getHomeView().showWindow(HotBoardActivity.this, HomeActivity.class);
					break;
				case R.id.btChallenge:
					Home.getInstance().getHomeView()
							.showWindowOnLogin(HotBoardActivity.this, ChallengeHomeActivity.class);
					break;
				case R.id.btnFindSinger:
					Bundle bundle = new Bundle();
					// This activity's class name goes under class_name in the bundle passed to
					// FindSingerActivity.
					bundle.putString("class_name", HotBoardActivity.class.getName());
					Home.getInstance().getHomeView()
							.showWindow(HotBoardActivity.this, FindSingerActivity.class, bundle);
					break;

				case R.id.btnMVSee:
					Home.getInstance().getHomeView().showWindow(HotBoardActivity.this, MvShowActivity.class);
					break;
			}
		}
	};

	/**
	 * 缩略图加载完成的回调
	 */
	protected AsyncLoadImage.CallBack m_loadImageComplexStarCallback = new AsyncLoadImage.CallBack()
	{
		public void onLoaded(Bitmap bitmap, Object tag)
		{
			if (hotBoardLayout == null)
			{
				hotBoardLayout = (RelativeLayout) findViewById(R.id.layoutHotBoard);
			}
			// The tag is the media code given to AsyncLoadImage.load; a matching view that is not
			// an ImageView is left alone.
			View child = hotBoardLayout.findViewWithTag(tag);
			if (child != null && child instanceof ImageView)
			{
				((ImageView) child).setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	};

	protected AdapterView.OnItemClickListener m_lOnImageItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (view != null)
			{
				if (view.getTag() instanceof HotSongInfo)
				{
					HotBoardGalleryAdapter adapter = (HotBoardGalleryAdapter) parent.getAdapter();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	PopupWindow m_popWindow = null;

	/**
	 * 进入录音界面
	 */
	protected void starttoRecord(DownloadInfoItem item)
	{
		// A null item opens nothing; the bundle carries the song identity and its three local file
		// names.
		if (item != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("back_classname", HotBoardActivity.class.getName());
			bundle.putString("media_code", item.m_media_code);
			bundle.putString("song_name", item.m_song_name);
			bundle.putString("singer_name", item.m_singer_name);
			bundle.putString("stereo_filename", item.m_stereo_filename);
			bundle.putString("single_filename", item.m_single_filename);
			bundle.putString("ksc_filename", item.m_ksc_filename);
			Home.getInstance().getHomeView().showWindow(HotBoardActivity.this, WorksRecordActivity.class, bundle);
		}
	}

	/**
	 * 添加一条到下载队列
	 * 
	 * @param info
	 *            下载条目
	 */
	protected void appendToDownloadList(SongMediaInfo info)
	{
		Intent intent = new Intent();
		intent.putExtra("command", "launch");
		intent.putExtra("media_code", info.m_media_code);
		intent.putExtra("song_name", info.m_media_name);
		intent.putExtra("singer_name", info.m_singer_name);
		intent.putExtra("stereo_filename", info.m_stero_media_url);
		intent.putExtra("single_filename", info.m_single_media_url);
		// The literal text "null" is treated like a missing URL, so ksc_filename is then sent as
		// an empty string.
		if (info.m_song_word_url != null && !"null".equals(info.m_song_word_url))
		{
			intent.putExtra("ksc_filename", info.m_song_word_url);
		}
		else
		{
			intent.putExtra("ksc_filename", "");
		}
		// Commands reach the service on its receiver action; replies come back on the sender
		// action that DownloadHotReceiver listens for.
		intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
		sendBroadcast(intent);
	}

	/**
	 * 从队列中取消一条下载
	 * 
	 * @param info
	 *            下载条目
	 */
	protected void cancelDownlist(SongMediaInfo info)
	{
		Intent intent = new Intent();
		intent.putExtra("command", "cancel");
		intent.putExtra("media_code", info.m_media_code);
		intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
		sendBroadcast(intent);
	}

	/**
	 * 异步下载返回相应的结果信息
	 */
	public class DownloadHotReceiver extends BroadcastReceiver
	{

		@Override
		/**
		 * 当下载结果返回时的情况
		 * 返回的字段有
		 * ("command","fresh");
		 * ("media_code",item.m_media_code);
		 * ("song_name",item.m_song_name);
		 * ("singer_name",item.m_singer_name);
		 * ("stereo_filename",item.m_stereo_filename);
		 * ("single_filename",item.m_single_filename);
		 * ("ksc_filename",item.m_ksc_filename);
		 * ("status",item.m_is_down_flag);
		 * ("percent","percent");
		 */
		public void onReceive(Context context, Intent intent)
		{
			// Missing status or percent extras default to 0.
			DownloadInfoItem item = new DownloadInfoItem();
			String command = intent.getStringExtra("command");
			item.m_media_code = intent.getStringExtra("media_code");
			item.m_song_name = intent.getStringExtra("song_name");
			item.m_singer_name = intent.getStringExtra("singer_name");
			item.m_stereo_filename = intent.getStringExtra("stereo_filename");
			item.m_single_filename = intent.getStringExtra("single_filename");
			item.m_ksc_filename = intent.getStringExtra("ksc_filename");
			item.m_is_down_flag = intent.getIntExtra("status", 0);
			item.m_percent = intent.getIntExtra("percent", 0);

			if (m_mapDownloadList == null)
			{
				m_mapDownloadList = new HashMap<String, DownloadInfoItem>();
			}
			// append and fresh are handled identically; cancel removes the entry; any other
			// command only creates the map if needed.
			if ("append".equalsIgnoreCase(command))
			{
				m_mapDownloadList.put(item.m_media_code, item);
				freshDownloadList(item);
			}
			else if ("fresh".equalsIgnoreCase(command))
			{
				// 更新下载菜单的的列表
				m_mapDownloadList.put(item.m_media_code, item);
				freshDownloadList(item);
			}
			else if ("cancel".equalsIgnoreCase(command))
			{
				m_mapDownloadList.remove(item.m_media_code);
				cancelDownloadList(item);
			}
		}

	}

	/**
	 * 注册下载状态广播并请求所有下载状态
	 */
	protected void startFreshThread()
	{
		// Unregistering first keeps at most one receiver registered, even when refreshTopicClass
		// calls this while resumed.
		stopFreshThread();
		m_receiver = new DownloadHotReceiver();
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(MusicDownloadService.getBroadcastSenderAction());
		registerReceiver(m_receiver, filter);

		if (m_mapSongList == null)
		{
			m_mapSongList = new HashMap<String, SongMediaInfo>();
		}

		// 获得所有的下载队列
		if (m_mapDownloadList == null)
		{
			m_mapDownloadList = new HashMap<String, DownloadInfoItem>();
		}

		// 开始异步得到所有的下载状态分析
		Intent intent = new Intent();
		intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
		// get_all_list asks the service to report every download entry; the replies arrive as
		// broadcasts to m_receiver.
		intent.putExtra("command", "get_all_list");
		sendBroadcast(intent);
	}

	/**
	 * 注销下载状态广播
	 */
	protected void stopFreshThread()
	{
		if (m_receiver != null)
		{
			// Clearing m_receiver marks the receiver as unregistered, which refreshTopicClass
			// checks.
			unregisterReceiver(m_receiver);
			m_receiver = null;
		}
	}

	/**
	 * 异步刷新单个条目的下载状态
	 */
	protected void freshDownloadList(DownloadInfoItem item)
	{
		if (hotBoardLayout == null)
		{
			hotBoardLayout = (RelativeLayout) findViewById(R.id.layoutHotBoard);
		}
		// 通过在查找单个SongInfo来实现
		SongMediaInfo info = m_mapSongList.get(item.m_media_code);
		if (info != null)
		{
			info.m_percent = item.m_percent;
			info.m_status = item.m_is_down_flag;
			// The view tagged with this song object is its download button, tagged in
			// initHotBoardGallery.
			View convertView = hotBoardLayout.findViewWithTag(info);
			if (convertView != null)
			{
				// Example: status 3 with percent 40 shows the cache text and "40%"; status 9 with
				// percent 40 shows failure; status 7, or percent 100, shows done.
				if (info.m_status < 7)
				{
					CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
					CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
					CommonUI.setTextViewString(convertView, R.id.tvDownload,
							getString(R.string.song_list_item_cache) + info.m_percent + "%");
				}
				else if (info.m_percent < 100 && info.m_status != 7)
				{
					CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
					CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
					CommonUI.setTextViewString(convertView, R.id.tvDownload, "下载失败");
				}
				else
				{
					CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg2);
					CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.mkftb);
					CommonUI.setTextViewString(convertView, R.id.tvDownload, getString(R.string.song_list_item_done));
				}
			}
		}
	}

	/**
	 * 异步取消一个项目
	 */
	protected void cancelDownloadList(DownloadInfoItem item)
	{
		if (hotBoardLayout == null)
		{
			hotBoardLayout = (RelativeLayout) findViewById(R.id.layoutHotBoard);
		}
		if (m_mapSongList != null)
		{
			SongMediaInfo info = (SongMediaInfo) m_mapSongList.get(item.m_media_code);
			if (info != null)
			{
				info.m_percent = item.m_percent;
				// Status -1 means no download record, so the next click on this song appends
				// instead of cancelling.
				info.m_status = -1;
				View convertView = hotBoardLayout.findViewWithTag(info);
				if (convertView != null)
				{
					CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
					CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
					CommonUI.setTextViewString(convertView, R.id.tvDownload, getString(R.string.song_list_item_download));
				}
			}
		}
	}

	/**
	 * 点击下载按钮
	 */
	protected View.OnClickListener m_lOnDownloadClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			if (view != null && view.getTag() != null && view.getTag() instanceof SongMediaInfo)
			{
				SongMediaInfo song = (SongMediaInfo) view.getTag();
				// 没有下载完成
				if (song.m_status != 7 && song.m_percent < 100)
				{
					// 如果有下载的记录需要先删除
					if (song.m_status >= 0)
					{
						cancelDownlist(song);
					}
					else
					{
						appendToDownloadList(song);
					}
				}
				else
				{
					// Finished songs are expected to have an entry in m_mapDownloadList.
					DownloadInfoItem item = m_mapDownloadList.get(song.m_media_code);
					// 下载完成的情况下,需要判断下文件是否曾经被删除
					// 这时和普通情况一样,需要重新下载
					if (!(new File(item.m_single_filename).exists()))
					{
						song.m_status = 0;
						if (hotBoardLayout == null)
						{
							hotBoardLayout = (RelativeLayout) findViewById(R.id.layoutHotBoard);
						}
						View convertView = hotBoardLayout.findViewWithTag(song);
						if (convertView != null)
						{
							CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
							CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
							CommonUI.setTextViewString(convertView, R.id.tvDownload, HotBoardActivity.this
									.getString(R.string.song_list_item_cache) + song.m_percent + "%");
							CommonUI.showMessage(HotBoardActivity.this, "原文件已经损坏,正在为您重新下载...");

							// 重新加载
							cancelDownlist(song);
							appendToDownloadList(song);
						}
					}
					// 启动录音状态
					else
					{
						// The file exists, so the download entry's file names are passed to the
						// recording screen.
						starttoRecord(item);
					}
				}
			}
		}
	};
}
