/*
 * Binds each WorksDetail in a QueryWorksDetailListResponsePackage to a row inflated from the given
 * layout. Each row shows the work's name, time, listen count, encourage counts and a comment
 * preview, while the avatar, nickname and sex icon come from the logged-in user in Home's model
 * for every row. Tapping a row or its comment text opens WorksPlayActivity or WorksCommentActivity
 * through Home's view, with the values passed in a Bundle. The trash icon asks for confirmation,
 * sends a delete request with this adapter as the listener and records the work id, which
 * onHttpRespondContent later uses to drop the row. setImageLogo swaps the shared avatar bitmap and
 * redraws the list.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.GeneralResponse;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryWorksDetailListResponsePackage;
import lorreren.kalaok.lutongnet.model.EncourageInfo;
import lorreren.kalaok.lutongnet.model.WorksDetail;

public class MyspaceWorksListAdapter extends BaseAdapter implements OnHttpPostListener{
	Context m_context;
	int m_layoutRes;
	LayoutInflater m_inInflater;
	/**
	 * Avatar shared by all rows and drawn as the background of ivImage; when it is null, each row
	 * shows the m82x82 drawable instead.
	 */
	Bitmap nowBitmap;
	QueryWorksDetailListResponsePackage worksRsp;
	/**
	 * Height and width of the decoded gerentouxiang resource, applied to every row's ivImage; if
	 * decoding returns null, both stay 0 and the image view gets a 0 by 0 size.
	 */
	int height ;
	int with;
	/**
	 * Id of the work last confirmed for deletion, set by the dialog's click and compared against
	 * row ids when the delete response arrives; it holds a single id.
	 */
	String delete_worksId;

	public MyspaceWorksListAdapter(Context mContext,int layoutRes,Bitmap nowBitmap,QueryWorksDetailListResponsePackage worksRsp){
		this.m_context = mContext;
		this.m_inInflater = LayoutInflater.from(mContext); 
		this.m_layoutRes = layoutRes;
		this.nowBitmap = nowBitmap;
		this.worksRsp = worksRsp;
		// The resource is decoded only to read its size; the bitmap itself is not stored.
		Bitmap  bitmapAdd =BitmapFactory.decodeResource(m_context.getResources(), R.drawable.gerentouxiang);
		if(bitmapAdd!=null){
			height = bitmapAdd.getHeight();
			with = bitmapAdd.getWidth();
		}
	}
	
	public void setImageLogo(Bitmap bitmap){
		
		// A null bitmap is ignored, so the previous avatar or the default drawable stays and no
		// redraw happens.
		if(bitmap != null){
			this.nowBitmap = bitmap;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return worksRsp.m_lst_works_detail.size();
	}

	@Override
	public Object getItem(int position) {
		return worksRsp.m_lst_works_detail.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift after a deletion removes an earlier
		// row.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null entry produces no row view; the method returns null for it.
		if(worksRsp.m_lst_works_detail.get(position) != null){
			if(convertView==null){
				// Recycled views are reused, so every label, listener and visibility below is set
				// again on each call to avoid showing data from the row the view last held.
				convertView = LayoutInflater.from(m_context).inflate(m_layoutRes, null);
			}
			
			final WorksDetail nowWorksInfo = worksRsp.m_lst_works_detail.get(position);
			
			
			// The sex icon follows the logged-in user's m_sex: only "m" selects the male icon, and
			// any other value, including null, selects the other one.
			if("m".equals(Home.getInstance().getHomeModel().m_user_info.m_sex)){
				CommonUI.setImageViewSource(convertView, R.id.ivSex, R.drawable.nanshengbiaoj);
			}else{
				CommonUI.setImageViewSource(convertView, R.id.ivSex, R.drawable.nvshengbiaoji);
			}
			
			
			ImageView nowImageView = (ImageView)convertView.findViewById(R.id.ivImage);
			// The cast needs ivImage to sit directly inside a RelativeLayout in m_layoutRes; the
			// size from the constructor is reapplied on every bind.
			RelativeLayout.LayoutParams nowLayoutParams = (RelativeLayout.LayoutParams)nowImageView.getLayoutParams();
			nowLayoutParams.height = height;
			nowLayoutParams.width = with;
			nowImageView.setLayoutParams(nowLayoutParams);
			
			if(nowBitmap!=null){
				nowImageView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
			}else{
				nowImageView.setBackgroundResource(R.drawable.m82x82);
			}
			
			CommonUI.setTextViewString(convertView, R.id.tvAuthorName, Home.getInstance().getHomeModel().m_user_info.m_nick_name);
			CommonUI.setTextViewString(convertView, R.id.tvWorksName,  nowWorksInfo.m_works_info.m_works_name);
			CommonUI.setTextViewString(convertView, R.id.tvTime, CommonTools.dateFormat(nowWorksInfo.m_works_info.m_time_stamp));
			CommonUI.setTextViewString(convertView, R.id.tvListenCount, nowWorksInfo.m_works_info.m_listen_count+"");
			
			// For types 1 to 3, the last entry of that type in the list wins and counts of zero or
			// less become 0; other types are ignored. For example, entries (1,5), (2,-3), (1,7)
			// give 7, 0 and 0.
			int encourage_count_type_1 = 0;
			int encourage_count_type_2 = 0;
			int encourage_count_type_3 = 0;
			//构造鼓励信息
			if (null != nowWorksInfo.m_works_info && null != nowWorksInfo.m_works_info.m_list_encourage){
				for (final EncourageInfo encourageInfo : nowWorksInfo.m_works_info.m_list_encourage){
					if(null != encourageInfo){
						if (encourageInfo.encourage_type == 1){
							if (encourageInfo.encourage_count > 0){
								encourage_count_type_1 = encourageInfo.encourage_count;
							}else{
								encourage_count_type_1=0;
							}
						}else if (encourageInfo.encourage_type == 2){//拥抱
							
							if (encourageInfo.encourage_count > 0){
								encourage_count_type_2 = encourageInfo.encourage_count;
							}else{
								encourage_count_type_2=0;
							}
						}else if (encourageInfo.encourage_type == 3){//亲吻
							if (encourageInfo.encourage_count > 0){
								encourage_count_type_3 = encourageInfo.encourage_count;
							}else{
								encourage_count_type_3=0;
							}
						}
					}
				
				}
				
			
			}
			
			CommonUI.setTextViewString(convertView, R.id.tvEncourageCount1, encourage_count_type_1+"");
			CommonUI.setTextViewString(convertView, R.id.tvEncourageCount2, encourage_count_type_2+"");
			CommonUI.setTextViewString(convertView, R.id.tvEncourageCount3, encourage_count_type_3+"");
			
			TextView workCommentText = (TextView)convertView.findViewById(R.id.tvComment);
			StringBuffer sb = new StringBuffer();
			// Builds one line per comment as the nickname, a colon and the text; the comment list
			// must be non-null.
			for(int i = 0; i< nowWorksInfo.m_list_comment_info.size(); i++ ){
				sb.append(nowWorksInfo.m_list_comment_info.get(i).m_comment_user_nick_name+" :    "+
					nowWorksInfo.m_list_comment_info.get(i).m_comment_text)
					.append("\n");
			}		
			
			// With no comments, the view is hidden and its text left untouched. Otherwise a
			// trailer with the total m_comment_count is appended after the listed comments, so the
			// total can exceed the number of lines shown.
			if(nowWorksInfo.m_works_info.m_comment_count<=0){
				workCommentText.setVisibility(View.GONE);
			}else{
				workCommentText.setVisibility(View.VISIBLE);
				sb.append("......查看全部"+nowWorksInfo.m_works_info.m_comment_count+"条评论");
				
				CommonUI.setTextViewString(convertView, R.id.tvComment, sb.toString());
			}
			
			
			RelativeLayout workInfoLayout = (RelativeLayout)convertView.findViewById(R.id.layoutInfo);
			
			// Each field falls back to null or 0 when m_works_info is null. The encourage counts
			// are rebuilt with the same last-entry rule as above, and this list activity's class
			// name is passed under back_class_name.
			workInfoLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					String back_classname = MyspaceWorksListActivty.class.getName();
					String works_id = (nowWorksInfo.m_works_info == null) ? null : nowWorksInfo.m_works_info.m_works_id;
					String author_id = (nowWorksInfo.m_works_info == null) ? null : nowWorksInfo.m_works_info.m_user_id;
					String author_nickname = (nowWorksInfo.m_works_info == null) ? null : nowWorksInfo.m_works_info.m_user_nick_name;
					String media_code = (nowWorksInfo.m_works_info == null) ? null : nowWorksInfo.m_works_info.m_media_code;
					int listen_count = (nowWorksInfo.m_works_info == null) ? 0 : nowWorksInfo.m_works_info.m_listen_count;
					int comment_count = (nowWorksInfo.m_works_info == null) ? 0 : nowWorksInfo.m_works_info.m_comment_count;
					int encourage_count_type_1 = 0;
					int encourage_count_type_2 = 0;
					int encourage_count_type_3 = 0;
					//构造鼓励信息
					if (null != nowWorksInfo.m_works_info && null != nowWorksInfo.m_works_info.m_list_encourage){
						for (final EncourageInfo encourageInfo : nowWorksInfo.m_works_info.m_list_encourage){
							if(null != encourageInfo){
								if (encourageInfo.encourage_type == 1){
									if (encourageInfo.encourage_count > 0){
										encourage_count_type_1 = encourageInfo.encourage_count;
									}else{
										encourage_count_type_1=0;
									}
								}else if (encourageInfo.encourage_type == 2){
									
									if (encourageInfo.encourage_count > 0){
										encourage_count_type_2 = encourageInfo.encourage_count;
									}else{
										encourage_count_type_2=0;
									}
								}else if (encourageInfo.encourage_type == 3){
									if (encourageInfo.encourage_count > 0){
										encourage_count_type_3 = encourageInfo.encourage_count;
									}else{
										encourage_count_type_3=0;
									}
								}
							}
						
						}
						
					
					}
					
					String work_url = nowWorksInfo.m_works_info == null ? null : nowWorksInfo.m_works_info.m_works_media_url;

					
					Bundle bundle = new Bundle();
					bundle.putString("back_class_name", back_classname);
					bundle.putString("works_id", works_id);
					bundle.putString("author_id", author_id);
					bundle.putString("author_nick_name", author_nickname);
					bundle.putString("media_code", media_code);
					bundle.putInt("listen_count", listen_count);
					bundle.putInt("comment_count", comment_count);
					bundle.putInt("encourage_count_type_1",encourage_count_type_1);
					bundle.putInt("encourage_count_type_2",encourage_count_type_2);
					bundle.putInt("encourage_count_type_3",encourage_count_type_3);
					bundle.putString("works_url", work_url);
					Home.getInstance().getHomeView().showWindow((Activity)m_context, WorksPlayActivity.class, bundle);
				}
			});
			
			// Only the work id and this list activity's class name go into the Bundle for the
			// comment screen.
			workCommentText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Bundle bundle = new Bundle();
					bundle.putString("work_id", nowWorksInfo.m_works_info.m_works_id);
					bundle.putString("class_name", MyspaceWorksListActivty.class.getName());
					Home.getInstance().getHomeView().showWindow((Activity)m_context, WorksCommentActivity.class, bundle);
					
				}
			});
			
			//删除按钮
			ImageView worksTrash = (ImageView) convertView.findViewById(R.id.ivWorksTrash);
			worksTrash.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only the dialog's confirm click sends the delete request. The id is stored
					// right after the call, and onHttpRespondContent compares rows against it.
					CommonUI.showMessage(m_context, "删除确认", "您确认删除该歌曲？", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Home.getInstance().getHomeInterface().deleteWorks(Home.getInstance().getHomeModel().getUserId(), nowWorksInfo.m_works_info.m_works_id, MyspaceWorksListAdapter.this);
							delete_worksId = nowWorksInfo.m_works_info.m_works_id;
							
						}
					},null);
				}
			});		

			// These counts overwrite the three labels set above. Here the last entry of each type
			// is shown, null entries are skipped and counts below zero show as 0.
			int hagCount=0;
			int cheerCount=0;
			int kissCount=0;	
			
			//构造鼓励信息
			if(nowWorksInfo.m_works_info.m_list_encourage==null) return convertView;
			for (int i = 0; i < nowWorksInfo.m_works_info.m_list_encourage.size(); i++) {
				if(nowWorksInfo.m_works_info.m_list_encourage.get(i) == null) continue;
				if(1 == nowWorksInfo.m_works_info.m_list_encourage.get(i).encourage_type){				
					cheerCount = nowWorksInfo.m_works_info.m_list_encourage.get(i).encourage_count;
				}else if(2 == nowWorksInfo.m_works_info.m_list_encourage.get(i).encourage_type){			
					hagCount = nowWorksInfo.m_works_info.m_list_encourage.get(i).encourage_count;
				}else if(3 == nowWorksInfo.m_works_info.m_list_encourage.get(i).encourage_type)
				{				
					kissCount = nowWorksInfo.m_works_info.m_list_encourage.get(i).encourage_count;
				}				
			}	
			
			// Math.max turns negative counts into 0, so the labels never show a minus sign.
			CommonUI.setTextViewString(convertView, R.id.tvEncourageCount1,Math.max(cheerCount, 0)+"");
			CommonUI.setTextViewString(convertView, R.id.tvEncourageCount2,Math.max(hagCount, 0)+"");
			CommonUI.setTextViewString(convertView, R.id.tvEncourageCount3,Math.max(kissCount, 0)+"");
			
			
			return convertView;
		}else{
			return null;
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		
		// Only delete responses are handled, and any other value of what is ignored. Success needs
		// both a parse status of 0 and a result of 0; otherwise the list stays unchanged and no
		// message is shown.
		if(what == KalaOKProtocol.CMD_DELETE_WORKS){
			
			GeneralResponse nowGeneralResponse = new GeneralResponse();
			
			int statue = JSONParser.parse(content, nowGeneralResponse);
			
			if(statue == 0 && nowGeneralResponse.result ==0){
				
				// Removes only the first row whose work id equals delete_worksId and then stops,
				// because the indices after a removal have shifted. notifyDataSetChanged then
				// redraws the list.
				for(int i = 0; i<worksRsp.m_lst_works_detail.size();i++ ){
					
					
					if(worksRsp.m_lst_works_detail.get(i).m_works_info.m_works_id.equals(delete_worksId)){
						
						worksRsp.m_lst_works_detail.remove(i);
						
						this.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	
	}

	@Override
	public void onException(int what, Exception e) {
		
		// Every exception shows the same short hint whichever request failed, and the list is left
		// as it was.
		CommonUI.showHintShort(m_context, "网络异常!");
	
	}
	
}
