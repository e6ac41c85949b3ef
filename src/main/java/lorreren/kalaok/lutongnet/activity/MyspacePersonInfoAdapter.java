/*
 * Feeds a list whose row 0 is a profile header and whose every later row is one work card, built
 * from the person info, the achievement response and the works list passed in. getView inflates a
 * fresh view for each call and never reuses convertView. The header fills from
 * refreshPersonAllInfo, and the work cards fill inline. The bitmap held in nowBitmap is the header
 * background and also the background of every work card image. The header starts an async
 * head-image load through m_callback while no bitmap is held. Clicks open the play or comment
 * windows through Home's view, or go back.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.QueryAchieveResponsePackage;
import lorreren.kalaok.lutongnet.model.EncourageInfo;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;
import lorreren.kalaok.lutongnet.model.WorksDetail;
import lorreren.kalaok.lutongnet.model.WorksInfo;

public class MyspacePersonInfoAdapter extends BaseAdapter {

	Context m_context;
	LayoutInflater m_inInflater;
	int m_layoutRes;

	PersonAllInfo m_userInfo;
	ArrayList<WorksDetail> m_lst_works_detail;
	
	
	QueryAchieveResponsePackage achieveRsp;
	
	/**
	 * Only setM_lst_works_detail assigns this, and the constructor passes null, so the header and
	 * cards start without a background image.
	 */
	Bitmap nowBitmap;
	
	String head_url;
	
	AsyncLoadImage m_loadImage;
	AsyncLoadImage.CallBack m_callback;
	
	/**
	 * These hold the natural pixel size of the gerentouxiang drawable, decoded once in the
	 * constructor, and are applied to every work card image; both stay 0 if decoding returns null.
	 */
	int with = 0;
	int height = 0;
	

	/**
	 * The bitmap argument given to setM_lst_works_detail here is null, so the first header bind
	 * requests the head image whenever head_url is usable.
	 */
	public MyspacePersonInfoAdapter(Context mContext,
			int layoutRes,PersonAllInfo m_userInfo,String head_url,ArrayList<WorksDetail> m_lst_works_detail,QueryAchieveResponsePackage achieveRsp,AsyncLoadImage.CallBack m_callBack) {
		
		this.m_context = mContext;
		this.m_inInflater = LayoutInflater.from(mContext);
		this.m_layoutRes = layoutRes;
		this.m_userInfo = m_userInfo;
		this.head_url = head_url;
		this.m_callback = m_callBack;
		m_loadImage = new AsyncLoadImage(m_context);
		setM_lst_works_detail(m_lst_works_detail,null);
		this.achieveRsp = achieveRsp;
		Bitmap bitmapAdd = BitmapFactory.decodeResource(m_context.getResources(),  R.drawable.gerentouxiang);
		if (bitmapAdd != null) {
			height = bitmapAdd.getHeight();
			with = bitmapAdd.getWidth();
		}
		
	}

	/**
	 * Replaces the list and the bitmap together, so passing a null bitmap clears the header and
	 * card backgrounds. A null list becomes an empty one, so getCount and getItem never see null.
	 * This method does not notify the adapter, so callers refresh the list themselves.
	 */
	public void setM_lst_works_detail(ArrayList<WorksDetail> m_lst_works_detail,Bitmap nowBitmap) {
		if (m_lst_works_detail == null) {
			this.m_lst_works_detail = new ArrayList<WorksDetail>();
		} else {
			this.m_lst_works_detail = m_lst_works_detail;
		}
		this.nowBitmap = nowBitmap;
	}

	@Override
	public int getCount() {
		// The extra row is the header; an empty works list still yields a count of 1.
		return m_lst_works_detail.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row n maps to list index n-1; for example, position 3 returns the work at index 2, while
		// position 0 returns the achievement response.
		return position == 0 ? achieveRsp : m_lst_works_detail.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so each bind inflates anew and re-runs the header's size and
		// image-request logic.
		View v = null;
		
		if (position == 0) {
			
			v = LayoutInflater.from(m_context).inflate(R.layout.myspace_person_info_first_item, null);
			refreshPersonAllInfo(v);
		} else {
			final WorksDetail nowWorksInfo = m_lst_works_detail.get(position - 1);
			
			// A null entry in the works list renders as an empty plain View rather than a card.
			if (nowWorksInfo == null) {
				return new View(m_context);
			}
			
			v = LayoutInflater.from(m_context).inflate(m_layoutRes, null);
			
			// Only "m" or "male" picks the male mark; any other value, including null, shows the
			// female mark.
			if ("m".equals(m_userInfo.m_user_info.m_sex) || "male".equals(m_userInfo.m_user_info.m_sex)) {
				CommonUI.setImageViewSource(v, R.id.ivSex, R.drawable.nanshengbiaoj);
			} else {
				CommonUI.setImageViewSource(v, R.id.ivSex, R.drawable.nvshengbiaoji);
			}
			
			ImageView nowImageView = (ImageView) v.findViewById(R.id.ivImage);
			RelativeLayout.LayoutParams nowLayoutParams = (RelativeLayout.LayoutParams) nowImageView.getLayoutParams();

			nowLayoutParams.height = height;
			nowLayoutParams.width = with;
			
			nowImageView.setLayoutParams(nowLayoutParams);
			
			if (nowBitmap != null) {
				nowImageView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
			}
	
			//作者名称
			CommonUI.setTextViewString(v, R.id.tvAuthorName, m_userInfo.m_user_info.m_nick_name);
			//作品名称
			CommonUI.setTextViewString(v, R.id.tvWorksName, nowWorksInfo.m_works_info.m_works_name);
			//作品发布时间
			CommonUI.setTextViewString(v, R.id.tvTime, CommonTools.dateFormat(nowWorksInfo.m_works_info.m_time_stamp));
			//记录作品听过的次数
			CommonUI.setTextViewString(v, R.id.tvListenCount, nowWorksInfo.m_works_info.m_listen_count+"");
			//记录作品评论
			TextView workCommentText = (TextView) v.findViewById(R.id.tvComment);
			// Each listed comment becomes a "nick : text" line. The summary line then quotes
			// m_comment_count, which can differ from the number listed; two listed comments with a
			// count of 10 give two lines plus a summary naming 10.
			if (nowWorksInfo.m_list_comment_info.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < nowWorksInfo.m_list_comment_info.size(); i++) {
					sb.append(nowWorksInfo.m_list_comment_info.get(i).m_comment_user_nick_name + " :    "
							 + nowWorksInfo.m_list_comment_info.get(i).m_comment_text).append("\n");
				}
				workCommentText.setVisibility(View.VISIBLE);
				sb.append("......查看全部" + nowWorksInfo.m_works_info.m_comment_count + "条评论");
				CommonUI.setTextViewString(v, R.id.tvComment, sb.toString());
			} else {
				workCommentText.setVisibility(View.GONE);
			}
			
	        //对作品的详情界面的点击事件
	        RelativeLayout workInfoLayout = (RelativeLayout) v.findViewById(R.id.layoutInfo);
	        workInfoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clicking the work that the activity's static m_works_id already names goes
					// back instead of opening another play window.
					if (MyspacePersonInfoActivity.m_works_id != null &&MyspacePersonInfoActivity.m_works_id.equals(nowWorksInfo.m_works_info.m_works_id)) {
						((Activity)m_context).onBackPressed();
					} else {
						initDataToPlayMusic(nowWorksInfo.m_works_info);
					}
				}});
	        //展示作品评论
	        workCommentText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The comment window receives the work id and this activity's class name as
					// its return target.
					Bundle bundle = new Bundle();
        			bundle.putString("work_id", nowWorksInfo.m_works_info.m_works_id);
        			bundle.putString("class_name", MyspacePersonInfoActivity.class.getName());
    				Home.getInstance().getHomeView().showWindow((Activity)m_context, WorksCommentActivity.class, bundle);
				}});
	        
            // For each encourage type 1 to 3, the last non-null entry of that type wins and
            // negative counts become 0; other types are ignored. For example, entries (1,5) then
            // (1,-2) give count_type_1 = 0.
            int count_type_1 = 0;
    		int count_type_2 = 0;
    		int count_type_3 = 0;
    		if (nowWorksInfo.m_works_info != null && nowWorksInfo.m_works_info.m_list_encourage != null) {
    			for (EncourageInfo info : nowWorksInfo.m_works_info.m_list_encourage) {
    				if (info != null) {
    					if (info.encourage_type == 1) {
    						count_type_1 = info.encourage_count > 0 ? info.encourage_count : 0;
    					} else if (info.encourage_type == 2) {
    						count_type_2 = info.encourage_count > 0 ? info.encourage_count : 0;
    					} else if (info.encourage_type == 3) {
    						count_type_3 = info.encourage_count > 0 ? info.encourage_count : 0;
    					}
    				}
    			}
    		}
    		CommonUI.setTextViewString(v, R.id.tvEncourageCount1, count_type_1 + "");
    		CommonUI.setTextViewString(v, R.id.tvEncourageCount2, count_type_2 + "");
    		CommonUI.setTextViewString(v, R.id.tvEncourageCount3, count_type_3 + "");
			
		}
		
		return v;
	}

	/**
	 * A null nowInfo still opens the play window, with null strings and zero counts in the bundle.
	 * The encourage tally uses the same last-entry-wins, clamp-to-zero rule as the card rows.
	 */
	protected void initDataToPlayMusic(WorksInfo nowInfo) {
		String back_classname = MyspacePersonInfoActivity.class.getName();
		String works_id = nowInfo == null? null : nowInfo.m_works_id;
		String author_id = nowInfo == null? null : nowInfo.m_user_id;
		String author_nickname = nowInfo == null? null : nowInfo.m_user_nick_name;
		String media_code = nowInfo == null? null : nowInfo.m_media_code;
		int listen_count = nowInfo == null? 0 : nowInfo.m_listen_count;
		int comment_count = nowInfo == null? 0 : nowInfo.m_comment_count;
		String media_url = nowInfo == null? null : nowInfo.m_works_media_url;
		
		int count_type_1 = 0;
		int count_type_2 = 0;
		int count_type_3 = 0;
		if (nowInfo != null && nowInfo.m_list_encourage != null) {
			for (EncourageInfo info : nowInfo.m_list_encourage) {
				if (info != null) {
					if (info.encourage_type == 1) {
						count_type_1 = info.encourage_count > 0 ? info.encourage_count : 0;
					} else if (info.encourage_type == 2) {
						count_type_2 = info.encourage_count > 0 ? info.encourage_count : 0;
					} else if (info.encourage_type == 3) {
						count_type_3 = info.encourage_count > 0 ? info.encourage_count : 0;
					}
				}
			}
		}
		
		// Each value goes under a fixed key, and back_class_name tells the play window where to
		// return.
		Bundle bundle = new Bundle();
		bundle.putString("back_class_name", back_classname);
		bundle.putString("works_id", works_id);
		bundle.putString("author_id", author_id);
		bundle.putString("author_nick_name", author_nickname);
		bundle.putString("media_code", media_code);
		bundle.putInt("listen_count", listen_count);
		bundle.putInt("comment_count", comment_count);
		bundle.putInt("encourage_count_type_1",count_type_1);
		bundle.putInt("encourage_count_type_2",count_type_2);
		bundle.putInt("encourage_count_type_3",count_type_3);
		bundle.putString("works_url", media_url);
		
		Home.getInstance().getHomeView().showWindow((Activity)m_context, WorksPlayActivity.class, bundle);
		
	}

	/**
	 * The header block is sized to a square whose side equals the display width.
	 */
	protected void refreshPersonAllInfo(View convertView) {
		
		WindowManager wm = ((Activity)m_context).getWindowManager();
		int headWith = wm.getDefaultDisplay().getWidth();
		RelativeLayout headerImage = (RelativeLayout) convertView.findViewById(R.id.layoutTop);
		RelativeLayout.LayoutParams headerLayoutParams = (android.widget.RelativeLayout.LayoutParams) headerImage.getLayoutParams();
		
		headerLayoutParams.width = headWith;
		headerLayoutParams.height = headWith;
		headerImage.setLayoutParams(headerLayoutParams);
		
		// A load is only requested while no bitmap is held and head_url is neither empty nor the
		// literal "null". The result goes to m_callback, and this method never stores it itself.
		if (nowBitmap == null) {
			if (head_url != null && !"".equals(head_url) && !"null".equals(head_url)) {
				m_loadImage.load(head_url, head_url, m_callback);
			}
		}
		
		if (headerImage != null && nowBitmap != null) {
			headerImage.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
		}
		
		// If either part is missing, the text views keep their inflated defaults and the back
		// button gets no listener.
		if ( m_userInfo.m_user_info == null || m_userInfo.m_player_info == null) {
			return ;
		}
		String sex = m_userInfo.m_user_info.m_sex;
		String birthday = m_userInfo.m_user_info.m_birth_date;
		String localcity = m_userInfo.m_user_info.m_local_city;
		String signText = m_userInfo.m_user_info.m_sign_text;
		
		if ("m".equals(sex) || "male".equals(sex)) {
			CommonUI.setImageViewSource(convertView, R.id.ivPersonInfoAuthorSex, R.drawable.nanshengbiaoj);
		} else {
			CommonUI.setImageViewSource(convertView, R.id.ivPersonInfoAuthorSex, R.drawable.nvshengbiaoji);
		}
		
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAuthorName, m_userInfo.m_user_info.m_nick_name);
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAuthorGrade, m_userInfo.m_player_info.m_grade_name);
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoExp, m_userInfo.m_player_info.m_exp_val + "经验");
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoKMoney, m_userInfo.m_player_info.m_k_money + "K币");
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoWorks, m_userInfo.m_player_info.m_my_works_count + "个作品");
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAttention, m_userInfo.m_player_info.m_listen_count + "");
		
		// Empty or "null" birthday and city values show as empty text, and a missing sign text
		// shows a fixed default line.
		if (birthday == null || "".equals(birthday) || "null".equals(birthday)) {
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoBirthday, "");
		}  else {
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoBirthday, translateDateToString(birthday));
		}
		if (localcity == null || "".equals(localcity) || "null".equals(localcity)) {
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAddress, "");
		}  else {
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAddress, localcity);
		}
		if (signText == null || "".equals(signText) || "null".equals(signText)) {
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoLabel, "这个家真个性,没留下爪印。。");
		}  else {
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoLabel, signText);
		}
		
		// The header maps type 1 to cheer, 2 to hag and 3 to kiss, taking the last entry of each
		// type without clamping. The back button's listener is only set inside this branch.
		if (achieveRsp.m_list_encourage != null) {
			int hagCount = 0;
			int cheerCount = 0;
			int kissCount = 0;
			for (int i = 0; i < achieveRsp.m_list_encourage.size(); i++) {
				if (1 == achieveRsp.m_list_encourage.get(i).encourage_type) {
					cheerCount = achieveRsp.m_list_encourage.get(i).encourage_count;
				} else if (2 == achieveRsp.m_list_encourage.get(i).encourage_type) {
					hagCount = achieveRsp.m_list_encourage.get(i).encourage_count;
				} else if (3 == achieveRsp.m_list_encourage.get(i).encourage_type) {
					kissCount = achieveRsp.m_list_encourage.get(i).encourage_count;
				}
			}
			
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoHag, hagCount + "");
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoCheer, cheerCount + "");
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoKiss, kissCount + "");
			
			ImageView backImage = (ImageView) convertView.findViewById(R.id.btnBack);
			backImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Activity)m_context).onBackPressed();
				}});
		}
		
	}
	// 根据出生日期计算当前年龄;
	protected String translateDateToString(String date) {
		// Turns a "yyyy-MM-dd" birth date into an age: the year difference, minus one if this
		// year's birthday is still ahead. For example, a difference of 24 with today being the
		// 10th of the birth month and the birthday on the 15th gives 23. A ParseException returns
		// the empty string.
		String age = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date mBirthDate = simpleDateFormat.parse(date);
			Date currentDate = new Date();
			int year = currentDate.getYear() - mBirthDate.getYear();
			if (currentDate.getMonth() < mBirthDate.getMonth()) {
				year--;
			} else if (currentDate.getMonth() == mBirthDate.getMonth()) {
				if (currentDate.getDate() < mBirthDate.getDate()) {
					year--;
				}
			}
			// The number is followed by the age suffix, padded with spaces on both sides.
			age = year + " 岁 ";
		} catch (ParseException e) {
			// an unparsable date yields an empty string
		}
		return age;
	}
	
}
