/*
 * Feeds a list view for one user's home page: row 0 is a profile header built from the
 * PersonAllInfo and the achievement response, and each later row shows one WorksDetail with its
 * stats, comment preview, encouragement counts and click handlers. The constructor settles the
 * header picture once, either by decoding a cached file or by keeping an AsyncLoadImage, URL and
 * callback so that refreshPersonAllInfo can start a load later. Tapping a row's info area opens
 * playback through initDataToPlayMusic, tapping the comment text opens the comment window, and the
 * trash icon sends a delete request with this adapter as the HTTP listener. onHttpRespondContent
 * then removes the work matching delete_worksId and refreshes the list.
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

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.GeneralResponse;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryAchieveResponsePackage;
import lorreren.kalaok.lutongnet.model.EncourageInfo;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;
import lorreren.kalaok.lutongnet.model.WorksDetail;
import lorreren.kalaok.lutongnet.model.WorksInfo;

public class MyspaceHomeInfoAdapter extends BaseAdapter implements OnHttpPostListener {

	Context m_context;
	LayoutInflater m_inInflater;
	ArrayList<WorksDetail> m_lst_works_detail;
	int m_layoutRes;
	PersonAllInfo m_userInfo;
	AsyncLoadImage m_loadImage;
	AsyncLoadImage.CallBack m_callback;
	/**
	 * Stored only when no cached head picture could be decoded, so it stays null whenever
	 * nowBitmap was set in the constructor.
	 */
	String head_url;
	/**
	 * Pixel size of the bundled gerentouxiang drawable, applied to every row's ivImage; both stay
	 * 0 if that resource fails to decode.
	 */
	int height;
	int with;
	QueryAchieveResponsePackage achieveRsp;
	/**
	 * Holds the id from the most recent confirmed deletion; there is a single slot, so a second
	 * confirmation replaces it before the first response arrives.
	 */
	String delete_worksId;
	/**
	 * Header and row picture; this class sets it only with non-null values and never clears it, so
	 * once non-null it stays so.
	 */
	Bitmap nowBitmap;

	/**
	 * The cached head file is tried first; only when it is missing or undecodable are the loader,
	 * callback and URL kept. refreshPersonAllInfo later relies on this, because a null nowBitmap
	 * there means the loader was created.
	 */
	public MyspaceHomeInfoAdapter(Context mContext, int layoutRes, PersonAllInfo m_userInfo, String head_url, ArrayList<WorksDetail> m_lst_works_detail,
			QueryAchieveResponsePackage achieveRsp, AsyncLoadImage.CallBack m_callBack)
	{
		m_context = mContext;
		m_inInflater = LayoutInflater.from(mContext);
		m_layoutRes = layoutRes;
		this.m_userInfo = m_userInfo;
		this.achieveRsp = achieveRsp;
		String filename = HomeConstant.getHeadImagefilename();
		Bitmap bitmap = null;
		if (new File(filename).exists())
		{
			bitmap = BitmapFactory.decodeFile(filename);
		}
		if (bitmap != null)
		{
			setM_lst_works_detail(m_lst_works_detail, bitmap);
		} else
		{
			setM_lst_works_detail(m_lst_works_detail, null);
			m_loadImage = new AsyncLoadImage(m_context);
			m_callback = m_callBack;
			this.head_url = head_url;
		}

		// Decoding the drawable here only serves to read its dimensions for sizing row images in
		// getView.
		Bitmap bitmapAdd = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.gerentouxiang);
		if (bitmapAdd != null)
		{
			height = bitmapAdd.getHeight();
			with = bitmapAdd.getWidth();
		}

	}

	/**
	 * A null list is swapped for an empty one so that getCount and getItem never dereference null,
	 * and a null bitmap leaves any earlier picture in place.
	 */
	public void setM_lst_works_detail(ArrayList<WorksDetail> m_lst_works_detail, Bitmap nowBitmap)
	{
		if (m_lst_works_detail == null)
		{
			this.m_lst_works_detail = new ArrayList<WorksDetail>();
		} else
		{
			this.m_lst_works_detail = m_lst_works_detail;
		}
		if (nowBitmap != null)
		{
			this.nowBitmap = nowBitmap;
		}
	}

	@Override
	public int getCount() {
		// One extra slot for the profile header, so an empty works list still yields a count of 1.
		return m_lst_works_detail.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to the achievement response, and position p maps to list index p-1, e.g.
		// position 3 reads element 2.
		if (position == 0)
		{
			return achieveRsp;
		}
		return m_lst_works_detail.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0)
		{
			// The header is inflated anew on every call and filled from the current user and
			// achievement data.
			View v = LayoutInflater.from(m_context).inflate(R.layout.myspace_home_info_first_item, null);
			refreshPersonAllInfo(v);
			return v;
		}

		if (m_lst_works_detail.get(position - 1) == null)
		{
			return null;
		}

		// A fresh row is inflated each time instead of reusing convertView, so the listeners set
		// below are always bound to this position's work.
		convertView = LayoutInflater.from(m_context).inflate(m_layoutRes, null);

		final WorksDetail nowWorksInfo = m_lst_works_detail.get(position - 1);

		// Only the exact strings "m" or "male" select the male icon; any other value, including
		// null, gets the other icon.
		if ("m".equals(m_userInfo.m_user_info.m_sex) || "male".equals(m_userInfo.m_user_info.m_sex))
		{
			CommonUI.setImageViewSource(convertView, R.id.ivSex, R.drawable.nanshengbiaoj);
		} else
		{
			CommonUI.setImageViewSource(convertView, R.id.ivSex, R.drawable.nvshengbiaoji);
		}

		ImageView nowImageView = (ImageView) convertView.findViewById(R.id.ivImage);
		// The cast requires ivImage to sit inside a RelativeLayout in m_layoutRes.
		RelativeLayout.LayoutParams nowLayoutParams = (android.widget.RelativeLayout.LayoutParams) nowImageView.getLayoutParams();
		nowLayoutParams.height = height;
		nowLayoutParams.width = with;
		nowImageView.setLayoutParams(nowLayoutParams);
		if (nowBitmap != null)
		{
			nowImageView.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
		}

		CommonUI.setTextViewString(convertView, R.id.tvAuthorName, m_userInfo.m_user_info.m_nick_name);
		CommonUI.setTextViewString(convertView, R.id.tvWorksName, nowWorksInfo.m_works_info.m_works_name);
		// 更新日期
		CommonUI.setTextViewString(convertView, R.id.tvTime, CommonTools.dateFormat(nowWorksInfo.m_works_info.m_time_stamp));
		// 收听次数
		CommonUI.setTextViewString(convertView, R.id.tvListenCount, nowWorksInfo.m_works_info.m_listen_count + "");

		// 评论
		TextView workCommentText = (TextView) convertView.findViewById(R.id.tvComment);
		// Each comment becomes a line "nick :    text", followed by a trailer carrying the work's
		// total m_comment_count, which can exceed the number of lines shown.
		if (nowWorksInfo.m_list_comment_info.size() > 0)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < nowWorksInfo.m_list_comment_info.size(); i++)
			{
				sb.append(nowWorksInfo.m_list_comment_info.get(i).m_comment_user_nick_name + " :    " + nowWorksInfo.m_list_comment_info.get(i).m_comment_text).append("\n");
			}
			workCommentText.setVisibility(View.VISIBLE);
			sb.append("......查看全部" + nowWorksInfo.m_works_info.m_comment_count + "条评论");
			CommonUI.setTextViewString(convertView, R.id.tvComment, sb.toString());
		} else
		{
			workCommentText.setVisibility(View.GONE);
		}

		RelativeLayout workInfoLayout = (RelativeLayout) convertView.findViewById(R.id.layoutInfo);
		workInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// If MyspacePersonInfoActivity's static m_works_id names this same work, the
				// screen simply goes back instead of opening a second player for it.
				if (MyspacePersonInfoActivity.m_works_id != null && MyspacePersonInfoActivity.m_works_id.equals(nowWorksInfo.m_works_info.m_works_id))
				{
					((Activity) m_context).onBackPressed();
				} else
				{
					MyspaceHomeInfoAdapter.this.initDataToPlayMusic(nowWorksInfo.m_works_info);
				}

			}
		});
		workCommentText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The comment window receives the work id and this screen's class name under the
				// keys it reads back.
				Bundle bundle = new Bundle();
				bundle.putString("work_id", nowWorksInfo.m_works_info.m_works_id);
				bundle.putString("class_name", MyspacePersonInfoActivity.class.getName());
				Home.getInstance().getHomeView().showWindow((Activity) m_context, WorksCommentActivity.class, bundle);

			}
		});

		ImageView worksTrash = (ImageView) convertView.findViewById(R.id.ivWorksTrash);
		worksTrash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent until the user confirms; the null last argument passes no
				// handler for the other button.
				CommonUI.showMessage(m_context, "删除确认", "您确认删除该歌曲？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Home.getInstance().getHomeInterface().deleteWorks(Home.getInstance().getHomeModel().getUserId(), nowWorksInfo.m_works_info.m_works_id, MyspaceHomeInfoAdapter.this);
						// The id is recorded after the request is issued; the response comes later
						// through onHttpRespondContent, which matches against this field.
						delete_worksId = nowWorksInfo.m_works_info.m_works_id;
					}
				}, null);

			}
		});

		// 鼓励数量
		int count_type_1 = 0;
		int count_type_2 = 0;
		int count_type_3 = 0;
		// For each type, the last non-null entry of that type wins, and non-positive counts
		// display as 0; e.g. entries (type 1, 5), (type 2, -1), (type 1, 3) give 3, 0, 0.
		if ((nowWorksInfo.m_works_info != null) && (nowWorksInfo.m_works_info.m_list_encourage != null))
		{
			for (EncourageInfo info : nowWorksInfo.m_works_info.m_list_encourage)
			{
				if (info == null)
				{
					continue;
				}

				if (info.encourage_type == 1)
				{
					if (info.encourage_count > 0)
					{
						count_type_1 = info.encourage_count;
					} else
					{
						count_type_1 = 0;
					}
				} else if (info.encourage_type == 2)
				{
					if (info.encourage_count > 0)
					{
						count_type_2 = info.encourage_count;
					} else
					{
						count_type_2 = 0;
					}
				} else if (info.encourage_type == 3)
				{
					if (info.encourage_count > 0)
					{
						count_type_3 = info.encourage_count;
					} else
					{
						count_type_3 = 0;
					}
				}
			}
		}
		CommonUI.setTextViewString(convertView, R.id.tvEncourageCount1, "" + count_type_1);
		CommonUI.setTextViewString(convertView, R.id.tvEncourageCount2, "" + count_type_2);
		CommonUI.setTextViewString(convertView, R.id.tvEncourageCount3, "" + count_type_3);

		return convertView;
	}

	/**
	 * A null nowInfo still opens the player, with null strings and zero counts in the bundle;
	 * encouragement totals follow the same last-entry-wins rule as getView.
	 */
	protected void initDataToPlayMusic(WorksInfo nowInfo) {

		String back_classname = MyspaceHomeInfoActivity.class.getName();
		String works_id = null == nowInfo ? null : nowInfo.m_works_id;
		String author_id = null == nowInfo ? null : nowInfo.m_user_id;
		String author_nickname = null == nowInfo ? null : nowInfo.m_user_nick_name;
		String media_code = null == nowInfo ? null : nowInfo.m_media_code;
		int listen_count = null == nowInfo ? 0 : nowInfo.m_listen_count;
		int comment_count = null == nowInfo ? 0 : nowInfo.m_comment_count;
		String media_url = null == nowInfo ? null : nowInfo.m_works_media_url;
		// 鼓励数量
		int count_type_1 = 0;
		int count_type_2 = 0;
		int count_type_3 = 0;
		if ((nowInfo != null) && (nowInfo.m_list_encourage != null))
		{
			for (EncourageInfo info : nowInfo.m_list_encourage)
			{
				if (info == null)
				{
					continue;
				}

				if (info.encourage_type == 1)
				{
					if (info.encourage_count > 0)
					{
						count_type_1 = info.encourage_count;
					} else
					{
						count_type_1 = 0;
					}
				} else if (info.encourage_type == 2)
				{
					if (info.encourage_count > 0)
					{
						count_type_2 = info.encourage_count;
					} else
					{
						count_type_2 = 0;
					}
				} else if (info.encourage_type == 3)
				{
					if (info.encourage_count > 0)
					{
						count_type_3 = info.encourage_count;
					} else
					{
						count_type_3 = 0;
					}
				}
			}
		}

		// Keys must match those read by WorksPlayActivity; back_class_name tells the player which
		// screen to return to.
		Bundle bundle = new Bundle();
		bundle.putString("back_class_name", back_classname);
		bundle.putString("works_id", works_id);
		bundle.putString("author_id", author_id);
		bundle.putString("author_nick_name", author_nickname);
		bundle.putString("media_code", media_code);
		bundle.putInt("listen_count", listen_count);
		bundle.putInt("comment_count", comment_count);
		bundle.putInt("encourage_count_type_1", count_type_1);
		bundle.putInt("encourage_count_type_2", count_type_2);
		bundle.putInt("encourage_count_type_3", count_type_3);
		bundle.putString("works_url", media_url);

		// 切换页面
		Home.getInstance().getHomeView().showWindow((Activity) m_context, WorksPlayActivity.class, bundle);
	}

	protected void refreshPersonAllInfo(View convertView) {
		// The header is made square, with both sides equal to the display width in pixels.
		int headWith = ((Activity) m_context).getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout headerImage = (RelativeLayout) convertView.findViewById(R.id.layoutTop);
		RelativeLayout.LayoutParams headerLayoutParams = (android.widget.RelativeLayout.LayoutParams) headerImage.getLayoutParams();

		headerLayoutParams.width = headWith;
		headerLayoutParams.height = headWith;
		// The URL is attached as a tag on the header view and is the same value passed as the load
		// key below.
		headerImage.setTag(head_url);
		headerImage.setLayoutParams(headerLayoutParams);
		headerImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle_3 = new Bundle();
				bundle_3.putString("class_name", MyspaceHomeInfoActivity.class.getName());
				bundle_3.putString("pickture_type", "background");
				// Opening the picture editor with type "background" lets the user replace this
				// header image.
				Home.getInstance().getHomeView().showWindow((Activity) m_context, PersonEditPicActivity.class, bundle_3);
			}
		});

		// An async load starts only when no bitmap is known and the URL is neither empty nor the
		// literal "null"; because the header is rebuilt on every getView, a load may be requested
		// more than once.
		if (nowBitmap == null && head_url != null && !"".equals(head_url) && !"null".equals(head_url))
		{
			m_loadImage.load(head_url, head_url, m_callback);
		}

		if (headerImage != null && nowBitmap != null)
		{
			headerImage.setBackgroundDrawable(new BitmapDrawable(nowBitmap));
		}

		// Without both user and player info the method stops here, leaving the text fields and the
		// back button as the layout defines them.
		if ((m_userInfo.m_user_info == null) || (m_userInfo.m_player_info == null))
		{
			return;
		}
		String sex = m_userInfo.m_user_info.m_sex;
		String birthday = m_userInfo.m_user_info.m_birth_date;
		String localcity = m_userInfo.m_user_info.m_local_city;
		String signText = m_userInfo.m_user_info.m_sign_text;

		if ("m".equals(sex) || "male".equals(sex))
		{
			CommonUI.setImageViewSource(convertView, R.id.ivPersonInfoAuthorSex, R.drawable.nanshengbiaoj);
		} else
		{
			CommonUI.setImageViewSource(convertView, R.id.ivPersonInfoAuthorSex, R.drawable.nvshengbiaoji);
		}
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAuthorName, m_userInfo.m_user_info.m_nick_name);
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAuthorGrade, m_userInfo.m_player_info.m_grade_name);
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoExp, m_userInfo.m_player_info.m_exp_val + "经验");
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoKMoney, m_userInfo.m_player_info.m_k_money + "K币");
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoWorks, m_userInfo.m_player_info.m_my_works_count + "个作品");
		CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAttention, m_userInfo.m_player_info.m_listen_count + "");

		// Birthdays are shown as an age; the empty string and the literal "null" count as no
		// value, as they do for city and signature.
		if ((null == birthday) || ("".equals(birthday)) || ("null".equals(birthday)))
		{
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoBirthday, "");
		} else
		{
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoBirthday, translateDateToString(birthday));
		}
		if ((null == localcity) || ("".equals(localcity)) || ("null".equals(localcity)))
		{
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAddress, "");
		} else
		{
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoAddress, localcity);
		}
		if ((null == signText) || ("".equals(signText)) || ("null".equals(signText)))
		{
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoLabel, "这个家真个性,没留下爪印。。");
		} else
		{
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoLabel, signText);
		}

		// Header totals map type 1 to cheer, 2 to hag and 3 to kiss, copying the raw counts with
		// no clamping.
		if (achieveRsp.m_list_encourage != null)
		{
			int hagCount = 0;
			int cheerCount = 0;
			int kissCount = 0;

			for (int i = 0; i < achieveRsp.m_list_encourage.size(); i++)
			{
				if (1 == achieveRsp.m_list_encourage.get(i).encourage_type)
				{
					cheerCount = achieveRsp.m_list_encourage.get(i).encourage_count;
				} else if (2 == achieveRsp.m_list_encourage.get(i).encourage_type)
				{
					hagCount = achieveRsp.m_list_encourage.get(i).encourage_count;
				} else if (3 == achieveRsp.m_list_encourage.get(i).encourage_type)
				{
					kissCount = achieveRsp.m_list_encourage.get(i).encourage_count;
				}
			}
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoHag, hagCount + "");
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoCheer, cheerCount + "");
			CommonUI.setTextViewString(convertView, R.id.tvPersonInfoKiss, kissCount + "");
		}

		// The back button is wired only on the path where profile data was present.
		ImageView backImage = (ImageView) convertView.findViewById(R.id.btnBack);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) m_context).onBackPressed();
			}
		});
	}

	/**
	 * Expects "yyyy-MM-dd"; on a parse failure the empty string comes back, so the birthday field
	 * shows blank.
	 */
	protected String translateDateToString(String date) {
		SimpleDateFormat formatBirthday = new SimpleDateFormat("yyyy-MM-dd");
		Date birthday;
		String age = "";
		try
		{
			birthday = formatBirthday.parse(date);
			Date nowDate = new Date();

			// getYear returns the year minus 1900 for both dates, so their difference is the plain
			// year difference, reduced by one if this year's birthday has not yet come. For
			// example, a year difference of 34 with the birthday on the 15th of the current month
			// and today the 10th gives 33.
			int years = nowDate.getYear() - birthday.getYear();
			if (nowDate.getMonth() < birthday.getMonth())
			{
				years--;
			} else
			{
				if (nowDate.getMonth() == birthday.getMonth())
				{
					if (nowDate.getDate() < birthday.getDate())
					{
						years--;
					}
				}
			}
			age = years + " 岁 ";

		} catch (ParseException e)
		{
			return age;
		}

		return age;
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Only delete-works responses are handled; other command codes are ignored.
		if (what == KalaOKProtocol.CMD_DELETE_WORKS)
		{
			GeneralResponse nowGeneralResponse = new GeneralResponse();
			int error = JSONParser.parse(content, nowGeneralResponse);
			// A removal needs both a successful JSON parse (error 0) and a server result of 0; any
			// other outcome leaves the list unchanged with no message shown.
			if (error == 0)
			{
				if (nowGeneralResponse.result == 0)
				{
					for (int i = 0; i < m_lst_works_detail.size(); i++)
					{
						// Only the first entry with the matching id is removed, followed by a
						// redraw, and the loop stops there.
						if (m_lst_works_detail.get(i).m_works_info.m_works_id.equals(delete_worksId))
						{
							m_lst_works_detail.remove(i);
							notifyDataSetChanged();
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		// Every network failure shows the same short hint, whichever request it came from.
		CommonUI.showHintShort(m_context, "网络异常!");
	}

}
