/*
 * Feeds a grid of singers in which each cell shows a singer's picture as a square background and
 * the name below it. Pictures come from AsyncLoadImage keyed by singer id, and each image view is
 * tagged with that same id so the caller's CallBack can find the matching cell when a picture
 * arrives later. setM_mvInfos replaces the backing list and addM_mvInfos appends to it; the cell
 * size is computed once in the constructor.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.SingerInfo;

/**
 * 
 * 类名：MvShowStarAdapter 
 * 功能：歌星MV页面内部转换类
 */
public class MvShowStarAdapter extends BaseAdapter 
{
	LayoutInflater m_laInflater;
	ArrayList<SingerInfo> m_singer_info_list;
	AsyncLoadImage m_loader;
	Context m_context;
	AsyncLoadImage.CallBack callback;
	int m_layoutRes;
	int width;
	int height;

	public MvShowStarAdapter(Context mContext,int layoutRes,ArrayList<SingerInfo> m_singer_info_list,AsyncLoadImage.CallBack callback)
	{
		m_context = mContext;
		m_laInflater = LayoutInflater.from(mContext);
		m_layoutRes = layoutRes;
		m_loader = new AsyncLoadImage(mContext);
		this.callback = callback;
		
		// 设置图片显示的大小
		int width_height_[] = CommonTools.getScreenDisplay(mContext);
		// Uses the second element of the screen size, the one the search screen treats as width,
		// minus two 3-pixel gaps, split three ways; for example 720 gives (720 - 6) / 3 = 238.
		width = (width_height_[1] - 2*3)/3;
		height = width;
		
		setM_mvInfos(m_singer_info_list);
	}
	
	// 设置数据
	public void setM_mvInfos(ArrayList<SingerInfo> m_singer_info_list) 
	{
		// A null list becomes an empty one so getCount and getItem have a list to read.
		if(m_singer_info_list == null)
		{
			this.m_singer_info_list = new ArrayList<SingerInfo>();
		}
		else
		{
			// The caller's list is kept by reference, so addM_mvInfos appends into that same list
			// object.
			this.m_singer_info_list = m_singer_info_list;
		}
	}
	
	// 末尾添加数据集
	public void addM_mvInfos(ArrayList<SingerInfo> m_singer_info_list) 
	{	
		// A null argument is ignored; this method does not call notifyDataSetChanged, so the grid
		// only shows the new items when the caller triggers a refresh.
		if(m_singer_info_list != null)
		{
			for(int i = 0 ; i < m_singer_info_list.size() ; i++)
				this.m_singer_info_list.add(m_singer_info_list.get(i));
		}
	}

	@Override
	public int getCount() 
	{
		return m_singer_info_list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return m_singer_info_list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View showView = null;
		// A null entry at this position returns null instead of a view.
		if(m_singer_info_list.get(position) != null)
		{
			if(convertView == null)
				convertView = m_laInflater.inflate(m_layoutRes, null);
			
			SingerInfo nowMvInfo = m_singer_info_list.get(position);
			// The load result below decides between the singer's picture and a fixed colour.
			ImageView nowImageView = (ImageView)convertView.findViewById(R.id.ivMvShowStarImage);
			// A null result puts back the layout's placeholder, so a recycled view does not keep the
			// previous singer's image.
			Bitmap nowBitmap = m_loader.load(nowMvInfo.m_singer_picture,nowMvInfo.m_singer_id,callback);
			
			// 设置异步缓存在CallBack使用
    		nowImageView.setTag(nowMvInfo.m_singer_id);
    		
    		// The cast relies on the image view sitting inside a RelativeLayout in the row layout.
    		RelativeLayout.LayoutParams nowLayoutParams = (RelativeLayout.LayoutParams)nowImageView.getLayoutParams();
			// 设置布局参数
			nowLayoutParams.width = width;
			nowLayoutParams.height = height;
			// Size is reset on every bind, so a recycled cell takes the current square size.
			nowImageView.setLayoutParams(nowLayoutParams);
    		
    		if(nowBitmap != null)
    		{
    			nowImageView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
    		}
    		else
    		{
    			nowImageView.setBackgroundColor(0xFF465066); // the layout's placeholder grey
    		}
			// The name is rewritten on every bind, so a recycled cell never shows an earlier
			// singer's name.
			CommonUI.setTextViewString(convertView, R.id.tvMvShowStarMvName, nowMvInfo.m_singer_name);
			showView = convertView;
		}
		return showView;
	}
}
