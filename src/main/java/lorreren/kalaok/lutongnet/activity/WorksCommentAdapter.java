/*
 * Binds a list of CommentInfo to rows from the given layout, each showing the avatar, nickname,
 * text, reply count and formatted time. Avatars are requested through AsyncLoadImage at the size
 * of the default avatar drawable. A bitmap that load returns at once is shown right away, and
 * otherwise the caller's callback places it later by finding the view tagged with that comment.
 * The list is kept by reference, and WorksCommentActivity appends to it directly before it calls
 * notifyDataSetChanged.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import lorreren.kalaok.lutongnet.model.CommentInfo;

/**
 * 
 * ClassName: WorksCommentAdapter 
 *
 */
public class WorksCommentAdapter extends BaseAdapter {
	Context m_context;
	int m_layoutRes;
	LayoutInflater m_Inflater;
	AsyncLoadImage m_load;
	AsyncLoadImage.CallBack m_callback;
	ArrayList<CommentInfo> m_comment_list;
	int with ;
	int height ;
	public WorksCommentAdapter(Context mContext, int mLayoutRes,
			AsyncLoadImage.CallBack _callback,
			ArrayList<CommentInfo> m_comment_list) {
		
		m_context = mContext;
		m_layoutRes = mLayoutRes;
		m_callback = _callback;

		m_Inflater = LayoutInflater.from(m_context);
		// A null list becomes an empty one, so getCount and getItem never read a null list.
		setM_worksCommentInfos(m_comment_list);
		
		/** 以默认头像的尺寸作为头像的显示尺寸 */
		Bitmap tepBitmap = BitmapFactory.decodeResource(m_context.getResources(),R.drawable.gerentouxiang);
		// The drawable is decoded only for its size. That width and height go to AsyncLoadImage
		// and are forced onto every avatar view below.
		with = tepBitmap.getWidth();
		height = tepBitmap.getHeight();
		System.gc();
		m_load = new AsyncLoadImage(m_context, with, height);
	}
	public void setM_worksCommentInfos(
			ArrayList<CommentInfo> mWorksCommentInfos) {
		if (mWorksCommentInfos == null) {
			m_comment_list = new ArrayList<CommentInfo>();
		} else {
			m_comment_list = mWorksCommentInfos;
		}
	}
	@Override
	public int getCount() {
		return m_comment_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_comment_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A null entry makes getView return null instead of a row.
		if(m_comment_list.get(position) != null){
			if(convertView == null){
				convertView = m_Inflater.inflate(m_layoutRes, null);
			}
			CommentInfo nowWorksCommentInfo = m_comment_list.get(position);
			
			ImageView m_WorksCommentHeader = (ImageView) convertView.findViewById(R.id.ivWorksCommentListItemHeader);
			
			// The cast requires the avatar's parent in the row layout to be a RelativeLayout.
			RelativeLayout.LayoutParams m_worksLayoutParams = (RelativeLayout.LayoutParams) m_WorksCommentHeader.getLayoutParams();
			m_worksLayoutParams.height = height;
			m_worksLayoutParams.width = with;
			m_WorksCommentHeader.setLayoutParams(m_worksLayoutParams);
			
			// The tag must be the same object passed to load below, because the callback finds the
			// view by it. Rebinding a recycled row replaces the tag, so a late bitmap for the old
			// comment finds no view.
			m_WorksCommentHeader.setTag(nowWorksCommentInfo);
			Bitmap headerBitmap = m_load.load(
					nowWorksCommentInfo.m_comment_user_logo,
					nowWorksCommentInfo,
					m_callback);
			// When load returns null, the default avatar shows until the callback sets the picture
			// as the background.
			if (headerBitmap == null) {
				m_WorksCommentHeader.setImageBitmap(null);
				m_WorksCommentHeader.setBackgroundResource(R.drawable.gerentouxiang);
			} else {
				m_WorksCommentHeader.setImageBitmap(headerBitmap);					
			}
			CommonUI.setTextViewString(convertView, 
					R.id.tvWorksCommentListItemName,
					nowWorksCommentInfo.m_comment_user_nick_name);
			
			CommonUI.setTextViewString(convertView, 
					R.id.tvWorksCommentListItemContent,
					nowWorksCommentInfo.m_comment_text);
			
			CommonUI.setTextViewString(convertView, 
					R.id.tvWorksCommentListItemRevert,
					"回复" + "   " + nowWorksCommentInfo.m_reply_count);
			
			CommonUI.setTextViewString(convertView, 
					R.id.tvWorksCommentListItemTime,
					CommonTools.dateFormat(nowWorksCommentInfo.m_time_stamp));
			view = convertView;
		}
		return view;
	}

}
