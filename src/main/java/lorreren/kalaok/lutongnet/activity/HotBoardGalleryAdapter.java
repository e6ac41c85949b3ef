/*
 * Binds each HotSongInfo to a hot_board_item_detail view showing its song name, an image loaded
 * from an asset path and a download area whose look follows the song's percent. Items arrive only
 * through the inherited ArrayAdapter methods, since the constructor passes resource 0 and no list.
 * getView reuses a recycled view when given one, and one download listener from the constructor is
 * attached to every row.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.HotSongInfo;

public class HotBoardGalleryAdapter extends ArrayAdapter<HotSongInfo> {
	View.OnClickListener m_lOnDownloadClickListener;
	LayoutInflater m_inflater;

	public HotBoardGalleryAdapter(Context context,							
									View.OnClickListener lDownload
									) {
		// Resource 0 is never read, because getView inflates its own layout instead of using
		// ArrayAdapter's default view creation.
		super(context, 0);
		m_inflater = LayoutInflater.from(context);				
		m_lOnDownloadClickListener = lDownload;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){	
		HotSongInfo item = getItem(position);
		if (item == null)
			return null;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.hot_board_item_detail, null);
		}
		CommonUI.setTextViewString(convertView, R.id.tvSongName, item.m_songName);
		Bitmap bmpBG = CommonUI.loadAssertBitmap(getContext(), item.m_imagePath);
		ImageView ivImage = (ImageView)convertView.findViewById(R.id.ivImage);
		ivImage.setImageBitmap(bmpBG);
		CommonUI.setViewOnClick(convertView, R.id.layoutDownload, m_lOnDownloadClickListener);
		// Percent picks one of three states: 0 or less shows the download label, 1 to 99 shows the
		// cache label with the number appended (42 gives the cache string plus "42%"), and 100 or
		// more switches to the done drawables and label.
		if (item.m_percent <= 0) {
			CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
			CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
			CommonUI.setTextViewString(convertView, R.id.tvDownload, getContext().getString(R.string.song_list_item_download));
		} else if (item.m_percent < 100) {
			CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg);
			CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.xztb);
			CommonUI.setTextViewString(convertView, R.id.tvDownload, getContext().getString(R.string.song_list_item_cache) + item.m_percent + "%");
		} else {
			CommonUI.setViewBackground(convertView, R.id.layoutDownload, R.drawable.song_list_do_bg2);
			CommonUI.setViewBackground(convertView, R.id.ivDownload, R.drawable.mkftb);
			CommonUI.setTextViewString(convertView, R.id.tvDownload, getContext().getString(R.string.song_list_item_done));
		}
		// Both the frame view and the row carry the HotSongInfo as tag, so code holding either
		// view can read the song back.
		CommonUI.setViewTag(convertView, R.id.ivFrame, item);
		convertView.setTag(item);
        return convertView;
	}
}
