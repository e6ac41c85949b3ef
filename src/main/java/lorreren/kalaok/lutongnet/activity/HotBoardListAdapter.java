/*
 * Builds one row per HotSongClass: a label with the class name and a gallery holding one
 * hot_board_item_detail child for each non-null SongMediaInfo in that class. Thumbnails come
 * through one shared AsyncLoadImage sized to the kgmrt drawable, and the constructor's callback is
 * handed to every load. One download listener is attached to every song's download area. Each
 * getView call inflates a fresh row and rebuilds all its children.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.HotSongClass;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class HotBoardListAdapter extends ArrayAdapter<HotSongClass> {
	int m_oneFrameWidth;
	int m_oneFrameHeight;
	AdapterView.OnItemClickListener m_lOnImageClickListener;
	View.OnClickListener m_lOnDownloadClickListener;
	LayoutInflater m_inflater;
	AsyncLoadImage m_loadImage;
	AsyncLoadImage.CallBack callback ;
	public HotBoardListAdapter(Context context,
									AdapterView.OnItemClickListener lImage,
									View.OnClickListener lDownload,
									AsyncLoadImage.CallBack callBack
									) {
		super(context, 0);
		m_inflater = LayoutInflater.from(context);	
		this.callback  = callBack ;
		// The kgmrt drawable is decoded only to measure it; its width and height become the fixed
		// size of every song image and of the loader. If decoding returns null, both stay 0.
		Bitmap bmpBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.kgmrt);
		if (bmpBG != null) {
			m_oneFrameWidth = bmpBG.getWidth();
			m_oneFrameHeight = bmpBG.getHeight();
		}
		m_lOnImageClickListener = lImage;
		m_lOnDownloadClickListener = lDownload;
		m_loadImage = new AsyncLoadImage(context, m_oneFrameWidth, m_oneFrameHeight);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){	
		HotSongClass item = getItem(position);
		if (item == null)
			return null;

		// convertView is ignored, so no children from an earlier binding can remain in the
		// gallery; the cost is a new inflation on every call.
		convertView = m_inflater.inflate(R.layout.hot_board_item, null); 		
		CommonUI.setTextViewString(convertView, R.id.tvLabelName, item.m_className);				
		// A class with a null or empty song list shows only its label.
		if (item.m_lstSongs == null || item.m_lstSongs.size() <= 0)
			return convertView;
		LinearLayout layoutGallery = (LinearLayout)convertView.findViewById(R.id.layoutGallery);
		if (layoutGallery == null)
			return convertView;
		layoutGallery.removeAllViews();	
		int size = item.m_lstSongs.size();
		for (int i = 0; i < size; i++) {
			SongMediaInfo song = item.m_lstSongs.get(i);
			if (song == null) {
				continue;
			}
			View detailItem = m_inflater.inflate(R.layout.hot_board_item_detail, null);
			// The child is added before its layout params are read further down. Inflated with a
			// null root it has no params until the LinearLayout parent supplies
			// LinearLayout.LayoutParams, which the later cast needs.
			layoutGallery.addView(detailItem);
			CommonUI.setTextViewString(detailItem, R.id.tvSongName, song.m_media_name);
			Bitmap nowBitmap = m_loadImage.load(song.m_song_thumb_url,song.m_media_code,callback);
			ImageView ivImage = (ImageView)detailItem.findViewById(R.id.ivImage);
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)ivImage.getLayoutParams();
			params.width = m_oneFrameWidth;
			params.height = m_oneFrameHeight;
			ivImage.setLayoutParams(params);
			// The image view is tagged with the media code, the same key given to the loader; when
			// load returns null, no background is set here.
			ivImage.setTag(song.m_media_code);
			if(nowBitmap != null){
				ivImage.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
			}
			CommonUI.setViewOnClick(detailItem, R.id.layoutDownload, m_lOnDownloadClickListener);
			// Only the download area carries the SongMediaInfo as tag, while the frame and the
			// child carry the whole HotSongClass. A view passed to the download listener therefore
			// yields the song.
			CommonUI.setViewTag(detailItem, R.id.layoutDownload, song);				
			// Same three-state rule as the gallery adapter: 0 or less means download, 1 to 99 the
			// cache label with the percent (e.g. "57%"), and 100 or more means done.
			if (song.m_percent <= 0) {
				CommonUI.setViewBackground(detailItem, R.id.layoutDownload, R.drawable.song_list_do_bg);
				CommonUI.setViewBackground(detailItem, R.id.ivDownload, R.drawable.xztb);
				CommonUI.setTextViewString(detailItem, R.id.tvDownload, getContext().getString(R.string.song_list_item_download));
			} else if (song.m_percent < 100) {
				CommonUI.setViewBackground(detailItem, R.id.layoutDownload, R.drawable.song_list_do_bg);
				CommonUI.setViewBackground(detailItem, R.id.ivDownload, R.drawable.xztb);										
				CommonUI.setTextViewString(detailItem, R.id.tvDownload, getContext().getString(R.string.song_list_item_cache) + song.m_percent + "%");
			} else {
				CommonUI.setViewBackground(detailItem, R.id.layoutDownload, R.drawable.song_list_do_bg2);
				CommonUI.setViewBackground(detailItem, R.id.ivDownload, R.drawable.mkftb);										
				CommonUI.setTextViewString(detailItem, R.id.tvDownload, getContext().getString(R.string.song_list_item_done));
			}
			CommonUI.setViewTag(detailItem, R.id.ivFrame, item);		
			detailItem.setTag(item);
			android.widget.LinearLayout.LayoutParams convertViewParams = (android.widget.LinearLayout.LayoutParams)detailItem.getLayoutParams();
			convertViewParams.topMargin = 15;
			// Every child gets a 15 px top margin, and every child after index 0 a 10 px left gap.
			// Because i also counts skipped null songs, the first shown child gets the gap when
			// song 0 is null.
			if(i > 0){
				convertViewParams.leftMargin = 10 ;
			}
			detailItem.setLayoutParams(convertViewParams);
		}
        return convertView;
	}
}
