/*
 * Binds a spell-search reply to grid cells that each show only the result's name. The setter swaps
 * a null reply for a new empty package, so the adapter holds a package object even when given
 * none. Count, items and views all read that package's m_spell_value_list, and a position doubles
 * as the item id.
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

/**
 * 
 * 类名：MvShowSearchAdapter 
 * 功能：MV秀搜索界面内部转换类
 */
public class MvShowSearchAdapter extends BaseAdapter
{
	int m_layoutRes;
	Context m_context;
	LayoutInflater m_inInflater;
	SpellSearhGeneralResponsePackage m_mvShowSearch;

	public MvShowSearchAdapter(Context mContext,int layoutRes, SpellSearhGeneralResponsePackage mvShowSearch)
	{
		m_context = mContext;
		m_layoutRes = layoutRes;
		m_inInflater = LayoutInflater.from(mContext);
		setM_mvShowSearch(mvShowSearch);
	}
	
	// 设置数据
	public void setM_mvShowSearch(SpellSearhGeneralResponsePackage m_mvShowSearch) 
	{
		// With a null argument, getCount depends on whatever list a newly built package starts
		// with.
		if(m_mvShowSearch == null)
		{
			this.m_mvShowSearch = new SpellSearhGeneralResponsePackage();
		}
		else
		{
			this.m_mvShowSearch = m_mvShowSearch;
		}
	}

	public int getCount() 
	{
		return m_mvShowSearch.m_spell_value_list.size();
	}

	public Object getItem(int position) 
	{
		return m_mvShowSearch.m_spell_value_list.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View showView = null;
		// A null entry at this position returns null instead of a view.
		if(m_mvShowSearch.m_spell_value_list.get(position) != null)
		{
			if(convertView == null)
				convertView = m_inInflater.inflate(m_layoutRes, null);
			
			CommonUI.setTextViewString(convertView, R.id.tvMvShowSearchMvName, m_mvShowSearch.m_spell_value_list.get(position).m_name);
			
			showView = convertView;
		}
		return showView;
	}
}
