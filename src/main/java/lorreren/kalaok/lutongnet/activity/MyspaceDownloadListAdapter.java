/*
 * Array adapter that builds one row per DownloadInfoItem, showing the song and singer names and a
 * download area whose background, icon and text follow the item's status. The item is set as the
 * tag of the download area, so the activity can read it back in its click handler and find the row
 * with findViewWithTag when a "fresh" update arrives.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.download.DownloadInfoItem;

public class MyspaceDownloadListAdapter extends ArrayAdapter<DownloadInfoItem>
{
	LayoutInflater m_inflater;
	View.OnClickListener m_lOnClickListener;
	Context m_context;
	
	public MyspaceDownloadListAdapter(Context context, View.OnClickListener lOnClickListener)
	{
		// No resource id is given because getView inflates the rows itself; the adapter starts
		// empty and is filled through add.
		super(context, 0);
		m_context = context;
		m_inflater = LayoutInflater.from(this.getContext());		
		m_lOnClickListener = lOnClickListener;
	}
	
	@Override
	public View getView(int position, View row, ViewGroup group) 
	{
		DownloadInfoItem item = this.getItem(position);
		if(item == null)
		{
			return null;
		}
		
		// A recycled row is reused, and every field below is set again, so it shows nothing left
		// over from its previous item.
		if(row == null)
		{
			row = m_inflater.inflate(R.layout.song_list_item, null);				
		}

		CommonUI.setTextViewString(row, R.id.tvSongName, item.m_song_name);
		CommonUI.setTextViewString(row, R.id.tvSingerName, item.m_singer_name);
		CommonUI.setViewTag(row, R.id.layoutDownload, item);
		CommonUI.setViewOnClick(row, R.id.layoutDownload, m_lOnClickListener);
		
		//下载信息更新
		if(item.m_is_down_flag < 7)
		{
			CommonUI.setViewBackground(row, R.id.layoutDownload, R.drawable.song_list_do_bg);
			CommonUI.setViewBackground(row, R.id.ivDownload, R.drawable.xztb);
			CommonUI.setTextViewString(row, R.id.tvDownload, this.getContext().getString(R.string.song_list_item_cache) + item.m_percent + "%");
		}	
		else if(item.m_is_down_flag == 7)
		{
			CommonUI.setViewBackground(row, R.id.layoutDownload, R.drawable.song_list_do_bg2);
			CommonUI.setViewBackground(row, R.id.ivDownload, R.drawable.mkftb);
			CommonUI.setTextViewString(row, R.id.tvDownload, this.getContext().getString(R.string.song_list_item_done));
		} 
		else
		{
			CommonUI.setViewBackground(row, R.id.layoutDownload, R.drawable.song_list_do_bg);
			CommonUI.setViewBackground(row, R.id.ivDownload, R.drawable.xztb);
			CommonUI.setTextViewString(row, R.id.tvDownload, "下载失败");						
		}
		
		return row;
	}
}
