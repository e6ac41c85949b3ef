/*
 * Binds PersonAllInfo rows to a layout with an avatar, a sex icon, a nickname and a grade name.
 * Avatars come from AsyncLoadImage: an already-loaded bitmap is used at once, otherwise the
 * default avatar is shown. The row's ImageView is tagged with its PersonAllInfo so the caller's
 * callback can find it when the image arrives.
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

public class FindFriendAdapter extends BaseAdapter
{
	ArrayList<PersonAllInfo> m_person_list;
	int m_layoutRes;
	AsyncLoadImage.CallBack m_callback;
	AsyncLoadImage m_load;
	LayoutInflater m_inflater;
	/**
	 * Size of the default avatar, read once in the constructor and applied to every row's image
	 * view.
	 */
	int with;
	int height;
	
	//构造函数
	public FindFriendAdapter(Context m_context,int m_layoutRes,
	 AsyncLoadImage.CallBack m_calBack,ArrayList<PersonAllInfo> m_person_list) {
		this.m_layoutRes = m_layoutRes;
		setFriendRsp(m_person_list);
		this.m_callback = m_calBack;
		m_load = new AsyncLoadImage(m_context);
		m_inflater = LayoutInflater.from(m_context);
		
		//获取默认头像图片的宽、高
		Bitmap imageDrawable = BitmapFactory.decodeResource(
				m_context.getResources(), 
				R.drawable.gerentouxiang);
		// Decoding the default drawable only serves to read its pixel size.
		with = imageDrawable.getWidth();
		height = imageDrawable.getHeight();
	}
	public void setFriendRsp(ArrayList<PersonAllInfo> person_list) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if(person_list == null) {
			m_person_list = new ArrayList<PersonAllInfo>();
		} else {
			m_person_list = person_list;
		}
	}
	
	public int getCount() {
		return m_person_list.size();
	}

	public Object getItem(int position) {
		return m_person_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A null entry yields a null view for that position.
		if(m_person_list.get(position) != null) {
			if (convertView == null) {
				convertView = m_inflater.inflate(m_layoutRes, null);
			}
			//获取异步加载图片
			PersonAllInfo nowPersonInfo = m_person_list.get(position);
			// The PersonAllInfo is passed as the tag that the callback later receives.
			Bitmap nowBitmap = m_load.load(nowPersonInfo.m_user_info.m_logo, nowPersonInfo,m_callback);
			
			//设置头像
			ImageView nowImageView = (ImageView)convertView.findViewById(R.id.ivPersonHeader);
			//按默认头像图片宽高，设置imageview宽高
			RelativeLayout.LayoutParams nowLayoutParams = 
				(RelativeLayout.LayoutParams)nowImageView.getLayoutParams();
			// The avatar's parent must be a RelativeLayout, because its layout params are cast to
			// that type.
			nowLayoutParams.width = with ;
			nowLayoutParams.height = height ;
			nowImageView.setLayoutParams(nowLayoutParams);
			if(nowBitmap != null) {
				nowImageView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
			} else {
				nowImageView.setBackgroundResource(R.drawable.gerentouxiang);
			}
			
			//数据保存到tag
			nowImageView.setTag(nowPersonInfo);
			
			// Only "m" shows the male icon; any other value, including null, shows the female
			// icon.
			if("m".equals(nowPersonInfo.m_user_info.m_sex)) {
				CommonUI.setImageViewSource(convertView,R.id.ivPersonSex, R.drawable.nanshengbiaoj);
			} else {
				CommonUI.setImageViewSource(convertView,R.id.ivPersonSex, R.drawable.nvshengbiaoji);
			}
			CommonUI.setTextViewString(convertView,R.id.tvPersonName, nowPersonInfo.m_user_info.m_nick_name);
			CommonUI.setTextViewString(convertView, R.id.tvPersonGradeName, nowPersonInfo.m_player_info.m_grade_name);
			
			
			view = convertView;
		}
		
		return view;
	}
}
