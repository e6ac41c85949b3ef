/*
 * A BaseAdapter over a WorksInfo list supplied by the caller. Each row shows the works name and an
 * image button that passes that row's WorksInfo to the ChallengeHomeActivity.Callback. currentType
 * decides the button image.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.WorksInfo;

public class ChallengeOpponetAdapter extends  BaseAdapter
{
	     Context m_context;
	     LayoutInflater m_infInflater;
	     int m_layoutRes;

	     ChallengeHomeActivity.Callback nowCallback;

	     ArrayList<WorksInfo> m_works_info_list;
	     String currentType;
	     public ChallengeOpponetAdapter(Context mContext, int layoutRes, ArrayList<WorksInfo> m_works_info_list,ChallengeHomeActivity.Callback nowCallback,String currentType)
	       {
	         this.m_context = mContext;

	         this.m_infInflater = LayoutInflater.from(mContext);
	         this.m_layoutRes = layoutRes;
	         this.nowCallback = nowCallback;
	         this.m_works_info_list = m_works_info_list;
	         this.currentType = currentType;
	       }
	

	@Override
	public int getCount() {
		 // Reads the list without a null check, so the constructor must be given a non-null list.
		 return this.m_works_info_list.size();
	}

	@Override
	public Object getItem(int position) {
		 return this.m_works_info_list.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		 if (this.m_works_info_list.get(position) == null)
	        {
	            return null;
	        }
		 
		 if (convertView == null)
	        {
			 convertView= m_infInflater.inflate(this.m_layoutRes, null);
	        }
		 final WorksInfo nowWorksInfo = this.m_works_info_list.get(position);
		 CommonUI.setTextViewString(convertView, R.id.tvChallegeOppentSong, nowWorksInfo.m_works_name);
		 ImageView challengeView=(ImageView)convertView.findViewById(R.id.ivChallegeOppentStatNo);
		 // Only the START_ACTIVITY_MINE role swaps in the tiaoxuananniu image. For other roles,
		 // the image from the layout stays.
		 if(ChallengeOpponetActivity.START_ACTIVITY_MINE.equals(currentType)){
			 challengeView.setImageResource(R.drawable.tiaoxuananniu);
		 }
		 // A new listener is set on each bind and captures the final nowWorksInfo. A recycled view
		 // therefore always reports the item it currently shows.
		 challengeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				nowCallback.transforData(nowWorksInfo);
			}
		});
		return convertView;
	}

}
