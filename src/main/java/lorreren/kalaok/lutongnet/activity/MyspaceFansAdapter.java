/*
 * Binds a list of PersonAllInfo entries to list rows that each show an avatar, a sex marker, a
 * nickname and a grade name. The constructor decodes the default avatar drawable once to learn its
 * pixel size. That size fixes both the avatar box in every row and the target size given to the
 * AsyncLoadImage loader. getView asks the loader for each avatar and shows the default drawable
 * whenever load returns null. It tags the view with the entry so the shared callback can match a
 * finished image to its row.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;

/**
 * 我的粉丝列表适配器
 * 
 */
public class MyspaceFansAdapter extends BaseAdapter {

	LayoutInflater m_inInflater;
	Context m_context;
	int m_layoutRes;
	AsyncLoadImage m_load;
	/**
	 * Held by reference, so changes the caller makes to this list show up on the next
	 * notifyDataSetChanged.
	 */
	ArrayList<PersonAllInfo> m_person_list;//粉丝数据
	AsyncLoadImage.CallBack m_callback;//头像加载回调
	/**
	 * Pixel size of the default avatar drawable, used for every row's avatar box; both stay 0 if
	 * decoding returns null.
	 */
	int height=0;
	int width=0;
	public MyspaceFansAdapter(Context mContext,int layoutRes,AsyncLoadImage.CallBack callback,ArrayList<PersonAllInfo> list) {
		m_context=mContext;
		m_inInflater=LayoutInflater.from(mContext);
		m_layoutRes=layoutRes;
		m_person_list=list;
		m_callback=callback;
		// The decoded bitmap is used only to read its dimensions.
		Bitmap bitmapAdd=BitmapFactory.decodeResource(m_context.getResources(), R.drawable.gerentouxiang);
		if(bitmapAdd!=null)
		{
		height=bitmapAdd.getHeight();
		width=bitmapAdd.getWidth();
		
		m_load=new AsyncLoadImage(
				mContext,
				width,
				height);
		}
	}

	@Override
	public int getCount() {
		return m_person_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_person_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if(m_person_list.get(position)!=null)
		{
		if (convertView == null) {
			// 如果没有提供View对象,则创建,否则直接使用
			convertView = m_inInflater.inflate(m_layoutRes, null);
		}
		//填充View的内容
		PersonAllInfo nowAllInfo=m_person_list.get(position);
		
		// 设置头像
		ImageView nowImageView=(ImageView)convertView.findViewById(R.id.ivMyFansHeader);
		// 头像大小以默认头像图片的尺寸为准，在代码中设置
		RelativeLayout.LayoutParams nowLayoutParams=(RelativeLayout.LayoutParams)nowImageView.getLayoutParams();
		// Every row gets the same avatar box, so a loaded image and the placeholder fill an
		// identical area.
		nowLayoutParams.height=height;
		nowLayoutParams.width=width;
		nowImageView.setLayoutParams(nowLayoutParams);
		Bitmap nowBitmap=m_load.load(nowAllInfo.m_user_info.m_logo,nowAllInfo, m_callback);
		// The tag is the same object passed to load as its tag, so whoever handles m_callback can
		// match a finished image to this view.
		nowImageView.setTag(nowAllInfo);
		if(nowBitmap!=null)
		{
		nowImageView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));	
		}
		else
		{
		nowImageView.setBackgroundResource(R.drawable.gerentouxiang);
		}
		// 填充性别
		if("m".equals(nowAllInfo.m_user_info.m_sex))
		{
			CommonUI.setImageViewSource(convertView, R.id.ivMyFansSex, R.drawable.nanshengbiaoj);	
		}
		else
		{
			CommonUI.setImageViewSource(convertView, R.id.ivMyFansSex, R.drawable.nvshengbiaoji);
		}
		// 填充姓名
		CommonUI.setTextViewString(convertView, R.id.tvMyFansName,nowAllInfo.m_user_info.m_nick_name);
		// 填充段位
		CommonUI.setTextViewString(convertView, R.id.tvMyFansGradeName, nowAllInfo.m_player_info.m_grade_name);
		view=convertView;
		}
		return view;
	}
}
