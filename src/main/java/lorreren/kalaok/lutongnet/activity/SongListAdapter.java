/*
 * Renders song rows, each showing the song name, the singer name and a download control whose
 * background, icon and label follow the song's status and percent. getView reuses a recycled row
 * when one is given and inflates song_list_item only when none is. The click listener passed to
 * the constructor goes on every row's download area. That area is tagged with its SongMediaInfo so
 * the shared listener can tell which song was clicked.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.download.MusicService;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

public class SongListAdapter extends ArrayAdapter<SongMediaInfo> {
	MusicService nowMusicService;
	LayoutInflater m_inflater;
	View.OnClickListener m_lOnClickListener;
	Handler m_handler;
	Context m_context;

	public SongListAdapter(Context context, View.OnClickListener lOnClickListener) {
		// getView is overridden and inflates its own row layout, so the resource id passed here is
		// not used for rows.
		super(context, 0);
		m_context = context;
		nowMusicService = new MusicService(m_context);
		m_inflater = LayoutInflater.from(getContext());
		m_lOnClickListener = lOnClickListener;
	}

	public void setHandler(Handler hander) {
		this.m_handler = hander;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SongMediaInfo songMediaInfo = getItem(position);
		if (songMediaInfo == null) {
			return null;
		} else {
			if (view == null) {
				view = m_inflater.inflate(R.layout.song_list_item, null);
			}
			CommonUI.setTextViewString(view, R.id.tvSongName,
					songMediaInfo.m_media_name);
			CommonUI.setTextViewString(view, R.id.tvSingerName,
					songMediaInfo.m_singer_name);
			// Every branch sets the background, the icon and the label, so a recycled row never
			// keeps the look of the song it showed before.
			if (songMediaInfo.m_status == -1) {
				CommonUI.setViewBackground(view, R.id.layoutDownload,
						R.drawable.song_list_do_bg);
				CommonUI.setViewBackground(view, R.id.ivDownload,
						R.drawable.xztb);
				CommonUI.setTextViewString(view, R.id.tvDownload, getContext()
						.getString(R.string.song_list_item_download));
			} else {
				// Any status above 7 shows the fixed failure text whatever the percent is. For
				// example, status 8 with percent 100 still reads as failed.
				if (songMediaInfo.m_status > 7) {
					CommonUI.setViewBackground(view, R.id.layoutDownload,
							R.drawable.song_list_do_bg);
					CommonUI.setViewBackground(view, R.id.ivDownload,
							R.drawable.xztb);
					CommonUI.setTextViewString(view, R.id.tvDownload, "下载失败");
				} else {
					// Status 3 with percent 40 gives the cache string followed by "40%". Status 7
					// skips this branch and shows done even at percent 50, and so does any percent
					// of 100 or more. Statuses below -1 also reach this test.
					if (songMediaInfo.m_percent < 100
							&& songMediaInfo.m_status != 7) {
						CommonUI.setViewBackground(view, R.id.layoutDownload,
								R.drawable.song_list_do_bg);
						CommonUI.setViewBackground(view, R.id.ivDownload,
								R.drawable.xztb);
						CommonUI.setTextViewString(view, R.id.tvDownload,
								getContext().getString(
										R.string.song_list_item_cache)
										+ songMediaInfo.m_percent + "%");
					} else {
						CommonUI.setViewBackground(view, R.id.layoutDownload,
								R.drawable.song_list_do_bg2);
						CommonUI.setViewBackground(view, R.id.ivDownload,
								R.drawable.mkftb);
						CommonUI.setTextViewString(view,
								R.id.tvDownload, getContext().getString(
										R.string.song_list_item_done));
					}
				}
			}
			CommonUI.setViewOnClick(view, R.id.layoutDownload, m_lOnClickListener);
			// The tag is reset on every bind, so a recycled row reports its current song and not
			// the one it showed earlier.
			CommonUI.setViewTag(view, R.id.layoutDownload, songMediaInfo);
			return view;
		}
	}
}
