/*
 * An ArrayAdapter that shows each ChallengeInfo as a numbered "name---launcher vs opponent" line
 * plus a countdown to the challenge's end. The countdown is worked out from the end time and
 * server time that each item carries. Items are added through the ArrayAdapter API. Each row is
 * tagged with its ChallengeInfo so click handlers can read it back from the view.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.ChallengeInfo;

public class ChallegeListAdapter extends ArrayAdapter<ChallengeInfo>
{
    LayoutInflater m_inflater;
    Context m_context;
    int m_selected = -1;
    
    public ChallegeListAdapter(Context context)
    {
        super(context, 0);
        m_context = context;
        m_inflater = LayoutInflater.from(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChallengeInfo object = getItem(position);
        if (object == null)
        {
            return null;
        }
        
        if (convertView == null)
        {
            convertView = m_inflater.inflate(R.layout.challenge_list_item, null);
        }
        
        CommonUI.setViewVisable(convertView, R.id.ivChallengeListTraingle, false);
        
        // A nick name is shown only when the matching works id is non-null; otherwise that side is
        // empty. Position 0 is printed as "01.".
        String info =  String.format("%02d.%s---%s vs %s", position+1,
        							 object.m_challenge_name,
        							 object.m_launcher_works_id == null ?"":object.m_launcher_nick_name,
        							 object.m_opponent_works_id == null ?"":object.m_opponent_nick_name);
        
        TextView contentTime = (TextView) convertView.findViewById(R.id.tvCountdown);
        TextView contentText = (TextView) convertView.findViewById(R.id.tvBaseinfo);
        contentText.setText(info);
        
        // Both times are strings of epoch milliseconds. parseLong throws on null or non-numeric
        // text, so every item must carry both.
        Date endTime = new Date(Long.parseLong(object.m_end_time));
        Date serverTime = new Date(	Long.parseLong(object.m_server_time));
        
        // seconds stays 0 when the end time is not after the server time, and that selects the
        // ended text below.
        long seconds = 0;
        if (endTime.getTime() > serverTime.getTime()) {
            seconds = (endTime.getTime() - serverTime.getTime()) / 1000;
        }
    	
        // Example: 3725 seconds gives 1 h, 62 % 60 = 2 min and 5 s, so "01:02:05". Hours are not
        // wrapped, so 100 hours or more print three digits.
        long hours = (seconds / 3600);
    	long minute = (seconds / 60) % 60;
    	long second = (seconds % 60);
        	
    	String time = String.format("%02d:%02d:%02d", hours,minute,second);
        if (seconds >0)
        {
	        contentTime.setTextColor(m_context.getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
	    	contentTime.setText(time);
        }
        else
        {
        	contentTime.setTextColor(Color.argb(160, 255, 255, 255));
        	contentTime.setText("比赛已结束");
        }
    	contentText.setTextColor(Color.argb(160, 255, 255, 255));
        
        convertView.setTag(object);
        
        return convertView;
    }
    
    public void setSelected(int position)
    {
        m_selected = position;
    }
}
