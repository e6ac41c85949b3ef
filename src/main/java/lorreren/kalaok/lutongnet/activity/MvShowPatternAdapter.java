/*
 * Builds one row per topic class node, each holding a title and a nested ListView of that node's
 * topics, and opens MvShowPatternSecondayActivity for the tapped topic. Each row gets its own
 * MvShowPatternItemAdapter. setListViewHeightBasedOnChildren then fixes the nested list's height
 * to the sum of its rows, so every topic shows without the inner list scrolling.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.QueryAllTopicListResponsePackage;
import lorreren.kalaok.lutongnet.model.TopicClassNode;
import lorreren.kalaok.lutongnet.model.TopicInfo;

public class MvShowPatternAdapter extends BaseAdapter {
	LayoutInflater m_inInflater;
	/**
	 * Never null after construction, because a null package is replaced by a new
	 * QueryAllTopicListResponsePackage.
	 */
	QueryAllTopicListResponsePackage m_mvShowPatternInfos;
	Context m_context;
	
	public MvShowPatternAdapter(Context mContext, QueryAllTopicListResponsePackage mvShowPatternInfos) {
		m_context = mContext;
		m_inInflater = LayoutInflater.from(mContext);
		setM_mvShowPatternInfos(mvShowPatternInfos);
	}

	public void setM_mvShowPatternInfos(QueryAllTopicListResponsePackage m_mvShowPatternInfos) {
		if (m_mvShowPatternInfos == null) {
			this.m_mvShowPatternInfos = new QueryAllTopicListResponsePackage();
		} else {
			this.m_mvShowPatternInfos = m_mvShowPatternInfos;
		}
	}
	
	@Override
	public int getCount() {
		return m_mvShowPatternInfos.m_topic_class_node_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_mvShowPatternInfos.m_topic_class_node_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		
		final TopicClassNode nowInfo = m_mvShowPatternInfos.m_topic_class_node_list.get(position);
		if (nowInfo != null) {
			// convertView is ignored. Every bind inflates a fresh row with its own child adapter
			// and click listener, so nothing from a previously bound node can remain.
			rowView = (RelativeLayout) m_inInflater.inflate(R.layout.mv_show_pattern_item, null);
			ListView patternListView = (ListView) rowView.findViewById(R.id.lvMvShowPattern);
			
			final MvShowPatternItemAdapter nowMvShowPatternItemadapter = new MvShowPatternItemAdapter(m_context, R.layout.mv_show_pattern_item_detail, nowInfo.m_topic_info_list);
			
			patternListView.setAdapter(nowMvShowPatternItemadapter);
			
			// Must run after setAdapter, because the height is measured from the adapter's rows.
			setListViewHeightBasedOnChildren(patternListView);
			
			patternListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {					
					// Here position is the tapped row in the nested list and shadows the outer
					// position; the item comes from the captured child adapter. The bundle marks
					// the search as a topic class, keyed by topic code, with MvShowActivity as the
					// return page.
					TopicInfo nowTopicInfo = (TopicInfo)nowMvShowPatternItemadapter.getItem(position);
					
					Bundle b = new Bundle();
					b.putString(MvShowPatternSecondayActivity.KEY_NAME_TYPE, MvShowPatternSecondayActivity.KEY_VALUE_TOPIC_CLASS);
					b.putString(MvShowPatternSecondayActivity.KEY_NAME_ID, nowTopicInfo.m_topic_code);
					b.putString(MvShowPatternSecondayActivity.KEY_NAME_TITLE, nowTopicInfo.m_topic_name);
					b.putString("class_name", MvShowActivity.class.getName());
					
					Home.getInstance().getHomeView().showWindow((Activity)m_context, MvShowPatternSecondayActivity.class, b);
				}});
			
			CommonUI.setTextViewString(rowView, R.id.tvLabelName, nowInfo.m_topic_class_title);
			
		}
		
		return rowView;
	}

	/**
	 * Each row is measured with measure(0, 0), an UNSPECIFIED spec in both dimensions, so it
	 * reports its natural height. Example: three rows of 60 px with a 2 px divider give 180 + 2*2
	 * = 184 px. An empty adapter gives 0, because Math.max keeps the divider count from going
	 * negative. With no adapter set, the method returns without changing anything.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null)
	        return;

	    int totalHeight = 0;
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0); //计算子项View 的宽高
	        totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	    // listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	}
}
