/*
 * Shows a list of music-video entries, each as a thumbnail with the video's name and singer, and
 * opens the player screen when an entry is tapped. Each constructor takes one kind of source: a
 * song-list response, a singer song-list response or a single SongMediaInfo. getCount, getItem and
 * getView all use the same null test to pick the source. Thumbnails are requested through
 * AsyncLoadThumb with the caller's callback, and every image view is sized to the default mvltmr1
 * drawable.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lorreren.kalaok.lutongnet.AsyncLoadThumb;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.QuerySingerSongListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListResponsePackage;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class MvShowPatternSecondayAdapter extends BaseAdapter{
	
	Context m_context = null;
	int m_layoutRes;
	QuerySongListResponsePackage m_mvInfos;
	QuerySingerSongListResponsePackage singerSongRsp;
	
	
	LayoutInflater m_Inflater = null;
	AsyncLoadThumb  loadThumb = null;
	AsyncLoadThumb.CallBack       m_callback = null;
	/**
	 * Width and height of the decoded mvltmr1 drawable, set by every constructor and applied to
	 * each row's image view in getView.
	 */
	int with = 0;
	int height = 0;
	SongMediaInfo   m_SongMediaInfo;
	
	/**
	 * Uses the song-list source: singerSongRsp and m_SongMediaInfo stay null, so the selectors in
	 * getCount, getItem and getView read m_mvInfos.
	 */
	public MvShowPatternSecondayAdapter(Context context, int layoutRes, QuerySongListResponsePackage MvInfos, AsyncLoadThumb.CallBack callback)
	{
		m_context = context;
		m_Inflater = LayoutInflater.from(context);
		m_layoutRes = layoutRes;
        
        loadThumb = new AsyncLoadThumb(context);
        m_callback = callback;
        setM_mvInos(MvInfos);
        // The decode is only used to measure the placeholder, so a loaded thumbnail is shown at
        // the placeholder's size.
        Bitmap nowBitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.mvltmr1);              
        with = nowBitmap.getWidth();                                    
        height = nowBitmap.getHeight(); 
        
	}
	
	/**
	 * Uses the singer source: m_mvInfos is never assigned here and stays null, so the second
	 * branch of each selector reads singerSongRsp.
	 */
	public MvShowPatternSecondayAdapter(Context context, int layoutRes, QuerySingerSongListResponsePackage singerSongRsp, AsyncLoadThumb.CallBack singerSongCallBack){
		m_context = context;
		m_Inflater = LayoutInflater.from(context);
		m_layoutRes = layoutRes;
		loadThumb = new AsyncLoadThumb(context);
		m_callback = singerSongCallBack;
		setSingerSongRsp(singerSongRsp);
		Bitmap nowBitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.mvltmr1);              
        with = nowBitmap.getWidth();                                    
        height = nowBitmap.getHeight(); 
	}
	/**
	 * Uses the single-item source: with m_SongMediaInfo set, both list branches are skipped,
	 * getCount returns 1 and every position maps to this one item.
	 */
	public MvShowPatternSecondayAdapter(Context context, int layoutRes, SongMediaInfo m_sSongMediaInfo, AsyncLoadThumb.CallBack singerSongCallBack){
		m_context = context;
		m_Inflater = LayoutInflater.from(context);
		m_layoutRes = layoutRes;
		loadThumb = new AsyncLoadThumb(context);
		m_callback = singerSongCallBack;
		this.m_SongMediaInfo = m_sSongMediaInfo;
		Bitmap nowBitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.mvltmr1);              
        with = nowBitmap.getWidth();                                    
        height = nowBitmap.getHeight(); 
	}
	
	public void setM_mvInos(QuerySongListResponsePackage mvinfos) {
		// A null argument is replaced by an empty package, which gives getCount a size of 0 rather
		// than a null list. The exception is when m_SongMediaInfo is already set: then the
		// argument is stored as is, even if null.
		if(mvinfos != null || this.m_SongMediaInfo !=null){
			m_mvInfos = mvinfos;
		} else {
			m_mvInfos = new QuerySongListResponsePackage();
		}
	}
	
	public void setSingerSongRsp(QuerySingerSongListResponsePackage singerSongRsp) {
		if(singerSongRsp != null){
			this.singerSongRsp = singerSongRsp;
		} else {
			this.singerSongRsp = new QuerySingerSongListResponsePackage();
		}
	}
	
	@Override
	public int getCount() {
		// Source chosen by nulls, for example: the singer constructor leaves m_mvInfos null and
		// m_SongMediaInfo null, so the first test fails, the second passes, and the count is
		// singerSongRsp's list size. Any state with m_SongMediaInfo set gives 1.
		return this.singerSongRsp == null && m_SongMediaInfo == null ? m_mvInfos.m_song_list.size() : m_mvInfos == null && m_SongMediaInfo == null ? singerSongRsp.m_song_list.size() : 1;
	}

	@Override
	public Object getItem(int position) {

		// Must stay in step with getCount: the same tests choose the same source, so position is
		// always within the list that getCount measured.
		return this.singerSongRsp == null && m_SongMediaInfo == null ? m_mvInfos.m_song_list.get(position) : m_mvInfos == null && m_SongMediaInfo == null ? singerSongRsp.m_song_list.get(position) : m_SongMediaInfo;
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Rows are recycled, so every field of the view below is reset on each call rather
			// than only on inflation.
			convertView = m_Inflater.inflate(m_layoutRes, null);
		}
		
		SongMediaInfo nowMvInfo = this.singerSongRsp == null && m_SongMediaInfo == null ? m_mvInfos.m_song_list.get(position) : m_mvInfos == null && m_SongMediaInfo == null ? singerSongRsp.m_song_list.get(position) : m_SongMediaInfo;
		// The thumbnail is keyed by the item's stream URL; a null result falls back to the
		// placeholder below.
		Bitmap nowBitmap = loadThumb.load(nowMvInfo.m_stero_media_url, nowMvInfo, m_callback);
		
		ImageView nowIamgeView = (ImageView)convertView.findViewById(R.id.ivMvShowPatternSecondayHeader);
		RelativeLayout.LayoutParams nowLayoutParams =  (RelativeLayout.LayoutParams)nowIamgeView.getLayoutParams();                        
		nowLayoutParams.height = height;
		nowLayoutParams.width = with;
		nowIamgeView.setLayoutParams(nowLayoutParams);
		nowIamgeView.setTag(nowMvInfo);
		
		// When no bitmap is available yet, the default mvltmr1 thumbnail is shown.
		if ( nowBitmap != null )
			nowIamgeView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
		else
			nowIamgeView.setBackgroundResource(R.drawable.mvltmr1);
		
		CommonUI.setTextViewString(convertView, R.id.tvMvShowPatternSecondayMvName, nowMvInfo.m_media_name);
		CommonUI.setTextViewString(convertView, R.id.tvMvShowPatternSecondayMvAuthor, nowMvInfo.m_singer_name);
		
		// Copies are taken into finals for the listener, and the listener is replaced on each
		// call, so a recycled row plays the song it currently shows.
		final String mvUrl = nowMvInfo.m_stero_media_url;
		final String m_music_name = nowMvInfo.m_media_name;
		final String m_singer_name = nowMvInfo.m_singer_name;
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(MvShowPlayMvActivity.KEY_URL, mvUrl);
				bundle.putString(MvShowPlayMvActivity.KEY_MUSIC_NAME, m_music_name);
				bundle.putString(MvShowPlayMvActivity.KEY_SINGER_NAME, m_singer_name);
				// The back class name makes the player's back button return to
				// MvShowPatternSecondayActivity. The cast below requires m_context to be an
				// Activity.
				bundle.putString(MvShowPlayMvActivity.KEY_BACK_CLASS_NAME, MvShowPatternSecondayActivity.class.getName());
				Home.getInstance()
						.getHomeView()						
						.showWindow((Activity)m_context, MvShowPlayMvActivity.class, bundle);
			}
		});
		return convertView;
	}

	

}
