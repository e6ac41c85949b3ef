/*
 * Shows the song download queue kept by the download service, and lets the user record a finished
 * song or cancel an entry. On each resume the activity builds a new adapter, registers a
 * DownloadReceiver for the service's sender action and broadcasts "get_all_list". Replies come
 * back as "append", "fresh" or "cancel" broadcasts, which add, update or remove rows; m_hashIndex
 * maps each media code to its row's item. Clicks and delete confirmations only broadcast "cancel"
 * to the service, and a row is removed here only when a "cancel" broadcast comes back through
 * DownloadReceiver. onPause unregisters the receiver and empties both the list and the index, so
 * the list is rebuilt from the service on the next resume.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.download.DownloadInfoItem;
import lorreren.kalaok.lutongnet.download.MusicDownloadService;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class MyspaceDownloadListActivity extends Activity 
{
	/**
	 * The adapter sets this handler on each row's download area and stores the row's
	 * DownloadInfoItem as that view's tag, which is read back here.
	 */
	protected class OnDownloadClickListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View view) 
		{
			if(view.getTag() instanceof DownloadInfoItem)
			{
				DownloadInfoItem item = (DownloadInfoItem) view.getTag();
				if(item != null)
				{
					// Status 7 is the one the adapter draws as done, and it is the only status for
					// which the local single-track file is expected to exist.
					if(item.m_is_down_flag == 7)
					{
						//file is exist
						File file = new File(item.m_single_filename);
						// If the file is gone, the item's status is reset to 0, a message is shown
						// and a cancel is broadcast for its media code, so the entry leaves the
						// queue and must be downloaded again.
						if(!file.exists())
						{
							//file is del,redownload
							item.m_is_down_flag = 0;
							CommonUI.showMessage(MyspaceDownloadListActivity.this, "原文件已经损坏,请您重新下载...");					
							Intent intent = new Intent();
							intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
							intent.putExtra("command", "cancel");
							intent.putExtra("media_code", item.m_media_code);//MediaCode
							sendBroadcast(intent);	//启用广播							
						}
						else
							starttoRecord(item);//启动录制
					}
					else
					{
						// Any other status, whether in progress or failed, is sent as a cancel
						// request; the row itself is removed only when the cancel comes back
						// through DownloadReceiver.
						Intent intent = new Intent();
						intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
						intent.putExtra("command", "cancel");
						intent.putExtra("media_code", item.m_media_code);//MediaCode
						sendBroadcast(intent);	//启用广播												
					}
				}
			}
		}
	}	
	
	/**带入HashMap结构，提高映射速度
	 * */
	HashMap<String, DownloadInfoItem> m_hashIndex = null;	
	/**
	 * Set in onResume and unregistered and nulled in onPause; the null check there stops a second
	 * unregister.
	 */
	DownloadReceiver m_receier = null;
	/**
	 * Read from the "class_name" extra on each resume; onBackPressed returns to this class, or to
	 * MyspaceHomeActivity when it is absent.
	 */
	String m_backClass = null;
	/**
	 * Set by the last long press and kept in a field because the confirm dialog's listener reads
	 * it later.
	 */
	DownloadInfoItem m_delete_info;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_download_list);
	}
	
	@Override
	public void onBackPressed()
	{
		if(m_backClass == null)
		{
			Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
		}
		else
		{		
			try 
			{				
				// The target window's saved parameters from readGrobalParam are passed along so it
				// can be restored.
				Home.getInstance().getHomeView().showWindow(this, Class.forName(m_backClass), 
						Home.getInstance().getHomeModel().readGrobalParam(this, m_backClass));
			} 
			catch(ClassNotFoundException e)
			{				
				// A class name that cannot be loaded falls back to the same home window as a
				// missing one.
				Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
			}			
		}		
	}
	
	@Override
	protected void onPause()
	{		
		super.onPause();		
		if(m_receier != null)
		{
			this.unregisterReceiver(m_receier);
			m_receier = null;
		}
		if(m_hashIndex != null)
		{
			m_hashIndex.clear();
			m_hashIndex = null;			
		}
		// Clearing the adapter pairs with onResume creating a new one, so no stale rows remain
		// after a pause.
		ListView lvShow = (ListView) findViewById(R.id.lvShow);
		if(lvShow != null)
		{
			MyspaceDownloadListAdapter adapter = (MyspaceDownloadListAdapter) lvShow.getAdapter();
			adapter.clear();
		}
		System.gc();		
	}	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			m_backClass = bundle.getString("class_name");
		}		
				
		// The new adapter starts empty and is filled only by the "append" broadcasts that answer
		// the "get_all_list" request below.
		MyspaceDownloadListAdapter adapter = new MyspaceDownloadListAdapter(this, new OnDownloadClickListener());
		CommonUI.setAdapterViewAdapter(this, R.id.lvShow, adapter);
		ListView lsShow = (ListView) findViewById(R.id.lvShow);
		if(lsShow != null)
		{
			lsShow.setOnItemLongClickListener(new OnDowloadLongClickListener());	
		}
		
		//every time rebuild new Receier
		m_receier = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MusicDownloadService.getBroadcastSenderAction());
		this.registerReceiver(m_receier, filter);
		
		Intent intent = new Intent();
		intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
		intent.putExtra("command", "get_all_list");
		this.sendBroadcast(intent);									
		
		CommonUI.setViewOnClick(this, R.id.btnBack, new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				onBackPressed();
			}
		});
	}		
	
	protected class OnDowloadLongClickListener implements AdapterView.OnItemLongClickListener
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View row, int position, long id) 
		{
			MyspaceDownloadListAdapter adapterDLL = (MyspaceDownloadListAdapter) adapter.getAdapter(); 
			// The dialog's callback runs later, so the chosen item is stored in m_delete_info for
			// OnComfirDeleteListener.
			m_delete_info = adapterDLL.getItem(position);
			if(m_delete_info != null)
			{
				CommonUI.showMessage(MyspaceDownloadListActivity.this, 
						"删除确认", "您确认删除该歌曲？",  
						new OnComfirDeleteListener(), null);
			}
			return false;
		}
	}
	
	/**开始录制类
	 * param:
	 * 1 DownloadInfoItem类 下载工作的工作说明
	 * */
	protected void starttoRecord(DownloadInfoItem item)
	{
		// Passes the item's names and its three file names to WorksRecordActivity, with this class
		// name under "back_classname"; a null item opens nothing.
		Bundle bundle = new Bundle();
		if(item != null)
		{
			bundle.putString("back_classname", MyspaceDownloadListActivity.class.getName());
			bundle.putString("media_code", item.m_media_code);
			bundle.putString("song_name", item.m_song_name);
			bundle.putString("singer_name", item.m_singer_name);
			bundle.putString("stereo_filename", item.m_stereo_filename);
			bundle.putString("single_filename", item.m_single_filename);
			bundle.putString("ksc_filename", item.m_ksc_filename);
			Home.getInstance().getHomeView().showWindow(this, WorksRecordActivity.class, bundle);				
		}
	}
	
	/**增加下载列表类 只用作增加下载队列
	 * param:
	 * 1 DownloadInfoItem类 下载工作的工作说明
	 * */
	protected void appendDownloadList(DownloadInfoItem item)
	{
		ListView lvShow = (ListView) findViewById(R.id.lvShow);
		if(lvShow != null)
		{
			// The index is created lazily because onPause nulls it. A repeated media code
			// overwrites its index entry while the adapter gains another row, so later updates
			// reach only the newest item.
			if(m_hashIndex == null)
			{
				m_hashIndex = new HashMap<String, DownloadInfoItem>();
			}
			m_hashIndex.put(item.m_media_code, item);
			MyspaceDownloadListAdapter adapter = (MyspaceDownloadListAdapter) lvShow.getAdapter();
			adapter.add(item);
			adapter.notifyDataSetChanged();			
		}
	}

	/**刷新下载列表
	 * param:
	 * 1 DownloadInfoItem类 下载工作的工作说明
	 * */	
	protected void freshDownloadList(DownloadInfoItem item)
	{
		ListView lvShow = (ListView) findViewById(R.id.lvShow);
		if(lvShow != null && m_hashIndex != null)
		{
			// The stored item is updated in place, not replaced, so it stays the same object as
			// the row's tag and findViewWithTag can still find the row.
			DownloadInfoItem downloadItem = m_hashIndex.get(item.m_media_code);
			if(downloadItem != null)
			{
				downloadItem.m_percent = item.m_percent;
				downloadItem.m_is_down_flag = item.m_is_down_flag;				
				View view = lvShow.findViewWithTag(downloadItem);
				// A row that is off screen has no view; its updated data is drawn when the adapter
				// next builds that row.
				if(view != null)
				{
					// For example, status 3 at 45 percent shows the caching string plus "45%".
					// Status 7 shows done, and so does any status above 7 with a percent of 100 or
					// more. A status above 7 below 100 percent shows the failure text.
					if(downloadItem.m_is_down_flag < 7)
					{
						CommonUI.setViewBackground(view, R.id.layoutDownload, R.drawable.song_list_do_bg);
						CommonUI.setViewBackground(view, R.id.ivDownload, R.drawable.xztb);
						CommonUI.setTextViewString(view, R.id.tvDownload, getString(R.string.song_list_item_cache) + downloadItem.m_percent + "%");
					}	
					else if(downloadItem.m_percent >= 100 || downloadItem.m_is_down_flag == 7)
					{
						CommonUI.setViewBackground(view, R.id.layoutDownload, R.drawable.song_list_do_bg2);
						CommonUI.setViewBackground(view, R.id.ivDownload, R.drawable.mkftb);
						CommonUI.setTextViewString(view, R.id.tvDownload, getString(R.string.song_list_item_done));
					} 
					else
					{
						CommonUI.setViewBackground(view, R.id.layoutDownload, R.drawable.song_list_do_bg);
						CommonUI.setViewBackground(view, R.id.ivDownload, R.drawable.xztb);
						CommonUI.setTextViewString(view, R.id.tvDownload, "下载失败");						
					}
				}
			}
		}
	}
	
	/**删除下载列表内容
	 * param:
	 * 1 String类 要删除的MediaCode
	 * */	
	protected void deleteDownloadList(String MediaCode)
	{
		ListView lvShow = (ListView) findViewById(R.id.lvShow);
		if(lvShow != null && m_hashIndex != null)
		{
			// Only the adapter row is removed; the index entry for this media code stays.
			DownloadInfoItem item = m_hashIndex.get(MediaCode);
			if(item != null)
			{
				MyspaceDownloadListAdapter adapter = (MyspaceDownloadListAdapter) lvShow.getAdapter();
				if(adapter != null)
				{
					adapter.remove(item);
					adapter.notifyDataSetChanged();
				}				
			}
		}		
	}
	
	/**
	 * Asks the service to start a download with the "launch" command, using the media's names and
	 * its stereo and single-track URLs as the file names.
	 */
	protected void appendToDownloadList(SongMediaInfo mediaInfo)
	{
		Intent intent = new Intent();
		intent.putExtra("command", "launch");
		intent.putExtra("media_code", mediaInfo.m_media_code);//MediaCode
		intent.putExtra("song_name", mediaInfo.m_media_name);//Name
		intent.putExtra("singer_name", mediaInfo.m_singer_name);//SingerName
		intent.putExtra("stereo_filename", mediaInfo.m_stero_media_url);//StereoFileName
		intent.putExtra("single_filename", mediaInfo.m_single_media_url);//SingleFileName
		// A word URL that is null or the literal text "null" is sent as an empty ksc filename.
		if(mediaInfo.m_song_word_url != null && !"null".equals(mediaInfo.m_song_word_url))
		{
			intent.putExtra("ksc_filename", mediaInfo.m_song_word_url);//KscFileName
		}
		else
		{
			intent.putExtra("ksc_filename", "");//KscFileName
		}
		intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
		this.sendBroadcast(intent);													//启用广播				
	}
	
	/**接收广播
	 * */
	protected class DownloadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Every broadcast is parsed into a new item. Missing string extras give null, and
			// missing status and percent give 0. Commands are compared ignoring case, and unknown
			// commands are ignored.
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
			if("append".equalsIgnoreCase(command))
			{
				appendDownloadList(item);
			}
			else if("fresh".equalsIgnoreCase(command))
			{
				freshDownloadList(item);
			}
			else if("cancel".equalsIgnoreCase(command))
			{
				deleteDownloadList(item.m_media_code);
			}			
		}
	}

	protected class OnComfirDeleteListener implements DialogInterface.OnClickListener
	{
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// Sends a cancel for the long-pressed item; its row goes away when the cancel
			// broadcast returns.
			if(m_delete_info != null)
			{
				Intent intent = new Intent();
				intent.setAction(MusicDownloadService.getBroadcastReceiverAction());
				intent.putExtra("command", "cancel");
				intent.putExtra("media_code", m_delete_info.m_media_code);//MediaCode
				sendBroadcast(intent);					
			}
		}
	}
}
