/*
 * Supplies the rows of the followed-people list and sends the request that stops following one of
 * them. getView fills each row from a PersonAllInfo, sizes the header to the default head picture
 * and starts its image load with the activity's callback. The cancel icon passes its row's item to
 * cancelAttentionPost. That method's listener records the item in nowAllInfo before
 * onHttpRespondContent removes it from the shared list and redraws.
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
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.GeneralResponse;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;

public class MyspaceAttentionAdapter extends BaseAdapter implements OnHttpPostListener
{
	Context m_context;
	LayoutInflater m_inInflater;
	int m_layoutRes;
	AsyncLoadImage.CallBack m_callback;
	ArrayList<PersonAllInfo> m_person_list;
	int with;
	int height;
	AsyncLoadImage m_load;
	/**
	 * This item is removed when a cancel reply succeeds. Every bind overwrites it, and a cancel
	 * reply sets it back to the row of its own request.
	 */
	PersonAllInfo nowAllInfo;

	public MyspaceAttentionAdapter(Context mContext, int layoutRes, AsyncLoadImage.CallBack m_callback,  ArrayList<PersonAllInfo> m_person_list)
	{
		this.m_context = mContext;
		this.m_inInflater = LayoutInflater.from(mContext);
		this.m_layoutRes = layoutRes;
		this.m_callback = m_callback;
		this.m_person_list = m_person_list;

		// The default head picture is decoded only for its size, which becomes both the load size
		// for AsyncLoadImage and the header size set in getView.
		Bitmap imageDrawable = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.gerentouxiang);
		with = imageDrawable.getWidth();
		height = imageDrawable.getHeight();
		System.gc();
		m_load = new AsyncLoadImage(mContext, with, height);
	}

	@Override
	public int getCount()
	{
		return m_person_list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_person_list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A null entry gets no row view.
		if(m_person_list.get(position) == null)
			return null;

		View view;
		if (convertView == null)
		{
			view = m_inInflater.inflate(m_layoutRes, null);
		}
		else
		{
			view = convertView;
		}

		final ImageView attentionImage = (ImageView) view.findViewById(R.id.ivMyAttentionMore);
		final ImageView cancelAttentionImage = (ImageView) view.findViewById(R.id.ivCancelAttention);
		// A recycled row may still show the cancel icon from an earlier long press, so every bind
		// resets both icons.
		attentionImage.setVisibility(View.VISIBLE);
		cancelAttentionImage.setVisibility(View.GONE);

		nowAllInfo = m_person_list.get(position);
		final PersonAllInfo itemInfo = nowAllInfo;
		ImageView nowImageView = (ImageView) view.findViewById(R.id.ivMyAttentionHeader);
		RelativeLayout.LayoutParams nowLayoutParams = (RelativeLayout.LayoutParams) nowImageView.getLayoutParams();
		nowLayoutParams.height = height;
		nowLayoutParams.width = with;
		// The item is the load tag and also the view tag set below, which lets the activity's
		// callback find this row. A null result shows the default head picture.
		Bitmap nowBitmap = m_load.load(nowAllInfo.m_user_info.m_logo, nowAllInfo, m_callback);
		nowImageView.setTag(nowAllInfo);
		if (nowBitmap != null)
		{
			nowImageView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
		}
		else
		{
			nowImageView.setBackgroundResource(R.drawable.gerentouxiang);
		}

		// Only "m" picks the first icon; any other value, null included, gets the second.
		if ("m".equals(nowAllInfo.m_user_info.m_sex))
			CommonUI.setImageViewSource(view, R.id.ivMyAttentionSex, R.drawable.nanshengbiaoj);
		else
			CommonUI.setImageViewSource(view, R.id.ivMyAttentionSex, R.drawable.nvshengbiaoji);

		cancelAttentionImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// act on this row's item, not the last one bound
				cancelAttentionPost(itemInfo);
				attentionImage.setVisibility(View.VISIBLE);
				cancelAttentionImage.setVisibility(View.GONE);
			}  
		 });
		CommonUI.setTextViewString(view, R.id.tvMyAttentionName, nowAllInfo.m_user_info.m_nick_name);
		CommonUI.setTextViewString(view, R.id.tvMyAttentionGradeName, nowAllInfo.m_player_info.m_grade_name);

		return view;
	}

	/**
	 * 取消关注
	 * */
	protected void cancelAttentionPost(final PersonAllInfo itemInfo)
	{
		// Replies go through this wrapper so that, with several cancels pending, each reply acts
		// on the item its own request named rather than on the row bound last.
		Home.getInstance().getHomeInterface().followUser(Home.getInstance().getHomeModel().getUserId(), itemInfo.m_user_info.m_user_id, 0, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				nowAllInfo = itemInfo;
				MyspaceAttentionAdapter.this.onHttpRespondContent(what, code, content);
			}

			@Override
			public void onException(int what, Exception e) {
				MyspaceAttentionAdapter.this.onException(what, e);
			}
		});
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content)
	{
		if(what == KalaOKProtocol.CMD_FOLLOW_USER)
		{
			GeneralResponse nowGeneralResponse = new GeneralResponse();
			int error = JSONParser.parse(content, nowGeneralResponse);
			if(error != 0)
			{
				// A parse failure shows the raw reply text after the prefix.
				CommonUI.showHintShort(m_context, "失败" + content);
			}
			else
			{
				if(nowGeneralResponse.result == 0)
				{
					// ArrayList.remove uses equals and drops only the first match; for an item
					// already gone it removes nothing, but the list is still redrawn.
					m_person_list.remove(nowAllInfo);
					notifyDataSetChanged();
				}
				else
				{
					CommonUI.showHintShort(m_context, "请求失败!");
				}
			}

		}
	}

	@Override
	public void onException(int what, Exception e) {
		// Only a hint is shown; the item stays in the list, and its icons were already reset when
		// the cancel was tapped.
		CommonUI.showHintShort(m_context, e.getMessage());
	}

}
