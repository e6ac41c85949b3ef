/*
 * Binds a list of SongMediaInfo entries to rows that show a thumbnail, the song name and the
 * singer, and opens the MV player for the tapped row. The constructor reads the screen size once
 * and derives the thumbnail size from it. getView rescales the frame on each bind whenever the
 * screen differs from the 480 by 800 base. Thumbnails come from AsyncLoadThumb, which gets the
 * song as its tag and the caller's callback. The same song is stored as the image view's tag, so
 * the click handler reads back whichever song the recycled row now shows.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.AsyncLoadThumb;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class MvShowHotAdapter extends BaseAdapter {
	LayoutInflater m_inInflater;
	int m_layoutRes;
	
	/**
	 * Never null after construction, because setHotDataRsp turns a null list into an empty one, so
	 * getCount then returns 0.
	 */
	ArrayList<SongMediaInfo> m_song_list;
	AsyncLoadThumb m_loader;
	Context m_context;
	
	AsyncLoadThumb.CallBack callback;
	
	/**
	 * The screen size is read once in the constructor. height and width are the thumbnail size,
	 * scaled from a 136 by 136 box against a 480 by 800 base, so they stay fixed for the adapter's
	 * lifetime.
	 */
	int w;
	int h;
	int height;
	int width;
	
	public MvShowHotAdapter(Context mContext, ArrayList<SongMediaInfo> m_song_list, int layoutRes, AsyncLoadThumb.CallBack callback) {
		m_context = mContext;
		m_inInflater = LayoutInflater.from(mContext);
		m_layoutRes = layoutRes;
		m_loader = new AsyncLoadThumb(mContext);
		
		this.callback = callback;
		
		setHotDataRsp(m_song_list);
		int[] wh = CommonTools.getScreenDisplay(mContext);
		w = wh[1];
		h = wh[0];
		// Example: h = 1280 and w = 720 give height = 1280*136/800 = 217 (217.6 truncated) and
		// width = 720*136/480 = 204.
		height = (int)(h * 136 / 800.0);
		width = (int)(w * 136 / 480.0);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so entries added later through addHotDataRsp
	 * also appear in the caller's list. Neither method calls notifyDataSetChanged, so the caller
	 * must do so for the rows to update.
	 */
	public void setHotDataRsp(ArrayList<SongMediaInfo> m_song_list) {
		if (m_song_list == null) {
			this.m_song_list = new ArrayList<SongMediaInfo>();
		} else {
			this.m_song_list = m_song_list;
		}
	}
	
	public void addHotDataRsp(ArrayList<SongMediaInfo> m_song_list) {
		if (m_song_list != null) {
			for (int i = 0; i < m_song_list.size(); i++) {
				this.m_song_list.add(m_song_list.get(i));
			}
		}
	}
	
	@Override
	public int getCount() {
		return m_song_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_song_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		
		if (m_song_list.get(position) != null) {
			if (convertView == null) {
				rowView = m_inInflater.inflate(m_layoutRes, null);
			} else {
				rowView = convertView;
			}

			// scale the frame for screens other than 480x800
			if (w != 480 || h != 800) {
				ImageView aFrameLayout = (ImageView)rowView.findViewById(R.id.ivMvShowFrame);
				RelativeLayout.LayoutParams aLayoutParams = (RelativeLayout.LayoutParams)aFrameLayout.getLayoutParams();
				// With h = 1280 and w = 720 the frame becomes 352 high (1280*220/800) and 225 wide
				// (720*150/480).
				aLayoutParams.height = (int)(h * 220 / 800.0);
				aLayoutParams.width = (int)(w * 150 / 480.0);
				aFrameLayout.setLayoutParams(aLayoutParams);
			}
			
			SongMediaInfo nowMvShowHotInfo = m_song_list.get(position);
			// The song is passed as the load tag. When load returns null, the placeholder color
			// set below is shown instead.
			Bitmap nowBitmap = m_loader.load(nowMvShowHotInfo.m_stero_media_url, nowMvShowHotInfo, callback);
			View mvTemView = rowView.findViewById(R.id.ivMvShowImage);
			RelativeLayout.LayoutParams mvTemViewLayoutParams = (RelativeLayout.LayoutParams)mvTemView.getLayoutParams();
			mvTemViewLayoutParams.width = width;
			mvTemViewLayoutParams.height = height;
			mvTemView.setLayoutParams(mvTemViewLayoutParams);
			((ImageView)mvTemView).setTag(nowMvShowHotInfo);
			if (nowBitmap != null) {
				mvTemView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
			} else {
				mvTemView.setBackgroundColor(0xFF465066); // the layout's placeholder grey
			}
			
			CommonUI.setTextViewString(rowView, R.id.tvSongName, nowMvShowHotInfo.m_media_name);
			CommonUI.setTextViewString(rowView, R.id.tvMvAuthor, nowMvShowHotInfo.m_singer_name);
			
			// A new listener replaces the old one on each bind. It reads the song from the image
			// tag rather than capturing position, then passes the song's URL, name and singer,
			// with MvShowActivity as the page to return to.
			rowView.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					View view = v.findViewById(R.id.ivMvShowImage);
					if (view != null) {
						SongMediaInfo songInfo = (SongMediaInfo)((ImageView)view).getTag();
						if (songInfo != null) {
							Bundle b = new Bundle();
							b.putString("key_url", songInfo.m_stero_media_url);
							b.putString("key_music_name", songInfo.m_media_name);
							b.putString("key_singer_name", songInfo.m_singer_name);
							b.putString("back_activity_class", MvShowActivity.class.getName());
							Home.getInstance().getHomeView().showWindow((Activity)m_context, MvShowPlayMvActivity.class, b);
						}
					}
				}});
		}
		
		return rowView;
	}

}
