package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.HotWorksInfo;

/**
 * Hot works of the home screen, one home_list_item cell each: song name and author nickname.
 */
public class HomeShowAdapter extends ArrayAdapter<HotWorksInfo> {
	LayoutInflater m_inflater;

	public HomeShowAdapter(Context context) {
		super(context, 0);
		m_inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HotWorksInfo info = getItem(position);
		if (view == null) {
			view = m_inflater.inflate(R.layout.home_list_item, null);
		}
		CommonUI.setTextViewString(view, R.id.tvSongName, info.m_song_name);
		CommonUI.setTextViewString(view, R.id.tvPersonName, info.m_author_nick_name);
		return view;
	}
}
