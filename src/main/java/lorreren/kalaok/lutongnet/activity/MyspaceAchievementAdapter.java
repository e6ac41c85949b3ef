/*
 * Lists achievement strings, reformatting each on display by swapping its first two
 * space-separated parts so the date shows before the content. Items are added through
 * ArrayAdapter's own add, and getView inflates its own row layout.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;

public class MyspaceAchievementAdapter extends ArrayAdapter<String>
{
	LayoutInflater m_inflater;
	
	public MyspaceAchievementAdapter(Context context)
	{
		// Resource id 0 is passed because getView inflates its own row layout rather than relying
		// on the superclass's.
		super(context,0);
		m_inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		String text = getItem(position);
		if(text != null)
		{
			if(convertView == null)
				convertView = m_inflater.inflate(R.layout.myspace_chieve_list_item, null);
			// 原文格式为“内容 日期”，显示为“日期 内容”
			String[] temp = text.split(" ");		
			// Only the first two pieces are used; for example "first second third" shows as
			// "second first", with the third dropped.
			String sngle = temp[0];
			String date = temp[1];
			CommonUI.setTextViewString(convertView, R.id.tvChieveInfo, date + " " + sngle);
			view = convertView;
		}
		return view;
	}
}
