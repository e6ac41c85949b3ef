/*
 * Feeds a list of singer tiles, each a square picture with the singer's name under it. The tile
 * side is computed once from the screen size. Pictures come from AsyncLoadImage, which either
 * returns a bitmap at once or null, with imageCallback passed along. Tapping a tile opens
 * SongListActivity for that singer, and the sex flag passed to the constructor decides which page
 * flag goes with it.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.SingerInfo;

public class SingerInfoAdapter extends ArrayAdapter<SingerInfo> {
	AsyncLoadImage m_loader;
	LayoutInflater m_inflater;
	AsyncLoadImage.CallBack imageCallback;
	Context m_context;
	/**
	 * Compared with "male", "female" and "complex"; null is treated as "male".
	 */
	String m_sexFlag;
	
	int width,height;

	public SingerInfoAdapter(Context context,AsyncLoadImage.CallBack imageCallback,String Sex_flag) {
		super(context, 0);
		m_loader = new AsyncLoadImage(context);
		m_inflater = LayoutInflater.from(context);
		this.imageCallback = imageCallback;
		m_context = context;
		m_sexFlag = Sex_flag;
		
		// A quarter of screenDisplay[1] after taking off 3 pixels, with integer division: 720
		// gives 717/4 = 179.
		width = (CommonTools.getScreenDisplay(m_context)[1]-3)/4;
		height = width;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null item returns a null view, not a tile.
		View view = null;
		final SingerInfo object = getItem(position);
		if (object != null) {
			if (convertView == null)
				convertView = m_inflater.inflate(R.layout.singer_item, null);

			Bitmap nowBitmap = m_loader.load(object.m_singer_picture,object, imageCallback);
			ImageView nowImageView = (ImageView)convertView.findViewById(R.id.ivSinger);

			RelativeLayout.LayoutParams nowLayoutParams = (RelativeLayout.LayoutParams) nowImageView.getLayoutParams();
			nowLayoutParams.width = width;
			nowLayoutParams.height = height;
			nowImageView.setLayoutParams(nowLayoutParams);
			
			// Tagging with the current item replaces whatever item a recycled view carried before.
			nowImageView.setTag(object);
			if (nowBitmap != null)
				nowImageView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
			else
				nowImageView.setBackgroundColor(0xFF465066); // the layout's placeholder grey

			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		 	    	 	Bundle bundle = new Bundle();
		 	        	bundle.putString("search_type", "singer_song");   
		 	        	bundle.putString("search_id",object.m_singer_id);
		 	        	bundle.putString("search_key","");
		 	        	bundle.putString("title", object.m_singer_name);
		 	        	bundle.putString("class_name",FindSingerActivity.class.getName());
		 	        	
		  	        	// A flag that is none of the three values leaves "current_page_flag" out
		  	        	// of the Bundle.
		  	        	if(m_sexFlag == null || m_sexFlag.equals("male"))
		 	        	{
		 	        		bundle.putString("current_page_flag", "male");   //判断是男歌手还是女歌手还是其他
		 	        	}else if(m_sexFlag.equals("female"))
				        {
		 	        		bundle.putString("current_page_flag", "female");    //判断是男歌手还是女歌手还是其他
				        }else if(m_sexFlag.equals("complex"))
				        {
		 	        		bundle.putString("current_page_flag", "complex");    //判断是男歌手还是女歌手还是其他
				        }
		 	 		    // Casts the adapter's context to Activity, so the adapter must be built
		 	 		    // with an Activity or this click throws ClassCastException.
		 	 		    Home.getInstance().getHomeView().showWindow((Activity)getContext(), SongListActivity.class,bundle);
				}
			});

			CommonUI.setTextViewString(convertView, R.id.tvSingerName, object.m_singer_name);
			view = convertView;
		}
		return view;
	}
	
}
