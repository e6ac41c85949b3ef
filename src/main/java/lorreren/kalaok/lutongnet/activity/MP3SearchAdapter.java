/*
 * Feeds the entries of a spell-search reply into a grid and shows each hit's name in a row
 * inflated from the given layout. setM_mvShowSearch swaps a null reply for a newly built package,
 * so the count and lookup methods always have an object to read.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.SpellSearhGeneralResponsePackage;

public class MP3SearchAdapter extends BaseAdapter {
	SpellSearhGeneralResponsePackage m_mvShowSearch;
	Context m_context;
	int m_layoutRes;
	LayoutInflater m_inInflater;

	public MP3SearchAdapter(Context mContext, int layoutRes,
			SpellSearhGeneralResponsePackage mvShowSearch) {
		m_context = mContext;
		m_layoutRes = layoutRes;
		m_inInflater = LayoutInflater.from(m_context);
		setM_mvShowSearch(mvShowSearch);
	}

	public void setM_mvShowSearch(SpellSearhGeneralResponsePackage m_mvShowSearch) {
		if (m_mvShowSearch == null) {
			this.m_mvShowSearch = new SpellSearhGeneralResponsePackage();
		} else {
			this.m_mvShowSearch = m_mvShowSearch;
		}
	}

	@Override
	public int getCount() {
		return m_mvShowSearch.m_spell_value_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_mvShowSearch.m_spell_value_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay stable across new replies.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A null entry yields a null view. Otherwise convertView is reused when given, and only
		// the name text is rebound.
		if (m_mvShowSearch.m_spell_value_list.get(position) != null) {
			if (convertView == null) {
				convertView = m_inInflater.inflate(m_layoutRes, null);
			}
			CommonUI.setTextViewString(convertView, R.id.tvMvShowSearchMvName,
					m_mvShowSearch.m_spell_value_list.get(position).m_name);
			
			view = convertView;
		}
		return view;
	}
}
