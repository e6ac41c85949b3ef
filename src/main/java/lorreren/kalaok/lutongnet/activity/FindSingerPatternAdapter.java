/*
 * Turns each topic class of a topic-list reply into a list row whose nested list shows that
 * class's topics. getView reads the class at the row's position from the reply kept by the
 * superclass and hands that class's topic list to a PatternItemAdapter. A click on a topic builds
 * a Bundle naming it by code and title, with an empty search key, and opens SongListActivity
 * through the home view.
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
import android.widget.ListView;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.QueryAllTopicListResponsePackage;
import lorreren.kalaok.lutongnet.model.TopicClassNode;
import lorreren.kalaok.lutongnet.model.TopicInfo;

/**
 * Song categories of the find-singer screen: each row is one topic class with its topics in a
 * nested ListView; a topic opens its song list, which backs up to FindSingerActivity.
 */
public class FindSingerPatternAdapter extends MvShowPatternAdapter {

	public FindSingerPatternAdapter(Context mContext, QueryAllTopicListResponsePackage patternInfos) {
		super(mContext, patternInfos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		final TopicClassNode nowInfo = m_mvShowPatternInfos.m_topic_class_node_list.get(position);
		// A null topic class leaves rowView null, so getView returns null for that position.
		if (nowInfo != null) {
			// Not reused: every row has its own child adapter and measured height.
			rowView = m_inInflater.inflate(R.layout.find_singer_pattern_item, null);
			ListView patternListView = (ListView) rowView.findViewById(R.id.lvPattern);

			final PatternItemAdapter itemAdapter = new PatternItemAdapter(nowInfo.m_topic_info_list);
			patternListView.setAdapter(itemAdapter);
			setListViewHeightBasedOnChildren(patternListView);

			patternListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Here position is the topic's index in the nested list, shadowing the row
					// position, and itemAdapter is this row's own adapter, so the topic always
					// comes from this class.
					TopicInfo nowTopicInfo = (TopicInfo) itemAdapter.getItem(position);

					Bundle b = new Bundle();
					b.putString(SongListActivity.KEY_NAME_TYPE, SongListActivity.KEY_VALUE_TOPIC);
					b.putString(SongListActivity.KEY_NAME_ID, nowTopicInfo.m_topic_code);
					b.putString(SongListActivity.KEY_NAME_SEARCH_KEY, "");
					b.putString(SongListActivity.KEY_NAME_TITLE, nowTopicInfo.m_topic_name);
					b.putString("class_name", FindSingerActivity.class.getName());

					// m_context must be an Activity, or this cast throws when a topic is clicked.
					Home.getInstance().getHomeView().showWindow((Activity) m_context, SongListActivity.class, b);
				}
			});

			CommonUI.setTextViewString(rowView, R.id.tvLabelName, nowInfo.m_topic_class_title);
		}

		return rowView;
	}

	/**
	 * The topic names of one topic class.
	 */
	class PatternItemAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list itself, not a copy.
		 */
		ArrayList<TopicInfo> m_topics;

		PatternItemAdapter(ArrayList<TopicInfo> topics) {
			m_topics = topics;
		}

		@Override
		public int getCount() {
			return m_topics.size();
		}

		@Override
		public Object getItem(int position) {
			return m_topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the index and carries no topic identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Unlike the outer rows, detail rows are reused, since each only shows one name.
			if (rowView == null) {
				rowView = m_inInflater.inflate(R.layout.find_singer_pattern_item_detail, null);
			}
			CommonUI.setTextViewString(rowView, R.id.tvPatternDetailName, m_topics.get(position).m_topic_name);
			return rowView;
		}
	}
}
