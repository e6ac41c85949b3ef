/*
 * Binds one reply-query response to list rows: row 0 is the parent comment and the rows after it
 * are the replies, all inflated from one layout. The comment row shows the reply counter on a dark
 * background with the layout's own header margin, while reply rows hide the counter and use a
 * transparent background and a 30-pixel margin. Each bind therefore sets the properties a reused
 * view might carry over from the other kind of row. Avatars come from AsyncLoadImage: a bitmap it
 * returns at once is shown, otherwise the default avatar appears, and the header is tagged with
 * the item so the caller's callback can fill it in later.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.QueryCommentReplyResponsePackage;
import lorreren.kalaok.lutongnet.model.CommentInfo;
import lorreren.kalaok.lutongnet.model.ReplyCommentInfo;

public class WorksCommentSecondayAdapter extends BaseAdapter 
{
	/**
	 * 布局ID
	 */
	int m_layoutRes;
	
	/**
	 * Context对象
	 */
	Context m_context;

	/**
	 * 评论动态列表
	 */
	QueryCommentReplyResponsePackage commentRsp;
	
	/**
	 * 布局构建器
	 */
	LayoutInflater m_Inflater;
	
	/**
	 * 图片加载完成回调
	 */
	AsyncLoadImage.CallBack m_callback;
	/**
	 * 图片异步下载器
	 */
	AsyncLoadImage m_load;
	

	/**
	 * Avatar size in pixels, taken from the default avatar drawable so every header has the same
	 * size whether a loaded bitmap or the default is shown.
	 */
	int with, height;
	
	/**
	 * 布局中头像的默认左边距
	 */
	int m_headerLeftMargin;
	
	public WorksCommentSecondayAdapter(Context mContext, 
			final int mLayoutRes, 
			final AsyncLoadImage.CallBack m_callback,
			final QueryCommentReplyResponsePackage commentRsp)
	{
		this.m_context = mContext;
		this.m_layoutRes = mLayoutRes;
		this.m_Inflater = LayoutInflater.from(mContext);
		this.m_callback = m_callback;
		this.m_load = new AsyncLoadImage(m_context);
		
		setM_worksCommentInfos(commentRsp);
		Bitmap tepBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.gerentouxiang);
		with = tepBitmap.getWidth();
		height = tepBitmap.getHeight();
	}
	
	public void setM_worksCommentInfos(final QueryCommentReplyResponsePackage commentRsp) 
	{
		// A null response is replaced with a new package object, so the commentRsp field itself is
		// never null.
		if(commentRsp == null)
		{
			this.commentRsp = new QueryCommentReplyResponsePackage();
		}else	
			this.commentRsp = commentRsp;
	}

	@Override
	public int getCount() 
	{
		// One extra row for the parent comment: 20 replies give 21 rows.
		return commentRsp.m_reply_list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the comment, and later positions shift down by one; position 3 maps to
		// reply index 2.
		return position == 0 ? commentRsp.m_comment_info : commentRsp.m_reply_list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(this.getItem(position) == null)
			return null;

		//构建视图
		if(convertView == null)
		{
			convertView = m_Inflater.inflate(m_layoutRes, null);	
			// Read only from a freshly inflated view, so it is the layout's own margin and not the
			// 30 a reply row may have left on a reused view.
			m_headerLeftMargin = ((RelativeLayout.LayoutParams)convertView.findViewById(R.id.ivWorksCommentSecondayItemHeader).getLayoutParams()).leftMargin;
        }
		
		ImageView m_WorksCommentHeader = (ImageView)convertView.findViewById(R.id.ivWorksCommentSecondayItemHeader);
		TextView revertTextView = (TextView)convertView.findViewById(R.id.tvWorksCommentSecondayItemRevert);
		
		Bitmap bitmapHeader = null;
		
		// Width and height are forced on every bind, overriding whatever the layout or a previous
		// row set.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_WorksCommentHeader.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = with;
		
		if(position == 0){ //加载评论
			//获取当前记录
			CommentInfo nowWorksCommentInfo = commentRsp.m_comment_info;
			//加载评论对应的照片
			bitmapHeader = m_load.load(nowWorksCommentInfo.m_comment_user_logo, nowWorksCommentInfo, m_callback);
			// A non-null result from load is shown further down at once; the tag must be the same
			// object passed to load, because the activity's callback finds the header by that
			// object.
			m_WorksCommentHeader.setTag(nowWorksCommentInfo);
			revertTextView.setVisibility(View.VISIBLE);
			// Restores the layout's margin, since this view may last have shown a reply row
			// indented by 30.
			layoutParams.leftMargin = m_headerLeftMargin;
			convertView.setBackgroundColor(Color.argb(255, 51, 51, 51));
			
			CommonUI.setTextViewString(convertView, R.id.tvWorksCommentSecondayItemName, nowWorksCommentInfo.m_comment_user_nick_name);
			CommonUI.setTextViewString(convertView, R.id.tvWorksCommentSecondayItemContent, nowWorksCommentInfo.m_comment_text);
			CommonUI.setTextViewString(convertView, R.id.tvWorksCommentSecondayItemRevert, "回复   " + nowWorksCommentInfo.m_reply_count);
			CommonUI.setTextViewString(convertView, R.id.tvWorksCommentSecondayItemTime, CommonTools.dateFormat(nowWorksCommentInfo.m_time_stamp));
			
		}else{ //加载回复
			//获取当前记录
			ReplyCommentInfo nowWorksCommentInfo = commentRsp.m_reply_list.get(position - 1);
			//加载评论对应的照片
			bitmapHeader = m_load.load(nowWorksCommentInfo.m_reply_user_logo, nowWorksCommentInfo, m_callback);
			
			revertTextView.setVisibility(View.GONE);
			m_WorksCommentHeader.setTag(nowWorksCommentInfo);
			
			convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			// Indents reply avatars by 30 pixels, the unit of layout-param margins.
			layoutParams.leftMargin = 30;
			
			CommonUI.setTextViewString(convertView, R.id.tvWorksCommentSecondayItemName, nowWorksCommentInfo.m_reply_user_nick_name);
			CommonUI.setTextViewString(convertView, R.id.tvWorksCommentSecondayItemContent, nowWorksCommentInfo.m_reply_text);
			CommonUI.setTextViewString(convertView, R.id.tvWorksCommentSecondayItemTime, CommonTools.dateFormat(nowWorksCommentInfo.m_time_stamp));
			
		}
		// Reapplying the params makes the size and margin changes take effect on reused views.
		m_WorksCommentHeader.setLayoutParams(layoutParams);
		// With no bitmap yet, the default avatar is set, which also clears an avatar left by the
		// row this view showed before.
		if(bitmapHeader != null){
			m_WorksCommentHeader.setBackgroundDrawable(new BitmapDrawable(bitmapHeader));
		}else{
			m_WorksCommentHeader.setBackgroundResource(R.drawable.gerentouxiang);
		}
		
		return convertView;
	}

}
