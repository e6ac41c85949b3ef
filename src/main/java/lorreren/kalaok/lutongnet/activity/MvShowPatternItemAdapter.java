/*
 * Shows each TopicInfo's name in a row inflated from the given layout, reusing convertView when
 * the list supplies one. MvShowPatternAdapter uses it for the nested topic list inside each class
 * node.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.TopicInfo;

public class MvShowPatternItemAdapter extends BaseAdapter{
    LayoutInflater m_inInflater;
    int m_patternLayoutRes;
    
    Context m_context;
	
	ArrayList<TopicInfo> mvPatternOptions;
	
	public MvShowPatternItemAdapter(Context mContext, int mLayoutRes, ArrayList<TopicInfo> patternOptions) {
		m_context = mContext;
		m_inInflater = LayoutInflater.from(mContext);
		m_patternLayoutRes = mLayoutRes;
		
		// The caller's list is kept as is, not copied. getItem returns its entries to the click
		// handler in MvShowPatternAdapter.
		mvPatternOptions = patternOptions;
	}
	
	@Override
	public int getCount() {
		return mvPatternOptions.size();
	}

	@Override
	public Object getItem(int position) {
		return mvPatternOptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup pattern) {
		View rowView = null;
		
		if (mvPatternOptions.get(position) != null) {
			if (convertView == null) {
				rowView = m_inInflater.inflate(m_patternLayoutRes, null);
			} else {
				rowView = convertView;
			}
			
			CommonUI.setTextViewString(rowView, R.id.tvMvShowPatternDetailName, mvPatternOptions.get(position).m_topic_name);
			
		}
		return rowView;
	}

}
