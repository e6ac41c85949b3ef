/*
 * Shows the user's achievement page: nick name, grade, head picture, three encouragement counters
 * and a list of achievement lines. On the first resume after creation it sizes the picture view to
 * the gerenxx drawable and uses a local head image file if one decodes; otherwise it asks
 * AsyncLoadImage for the logo, with this activity as the callback. It then sends queryAchievement,
 * whose reply reaches onHttpRespondContent and, if good, refreshAchievement, which fills the
 * counters and a MyspaceAchievementAdapter. The static isFirstCreate flag, set in onCreate and
 * cleared after setup, keeps later resumes from reloading.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryAchieveResponsePackage;
import lorreren.kalaok.lutongnet.model.EncourageInfo;

public class MyspaceAchievementActivty extends Activity implements OnHttpPostListener,AsyncLoadImage.CallBack 
{
	public static final String USER_NICK_NAME = "user_nick_name";
	public static final String USER_PLAY_GRADE = "user_play_grade";
	/**
	 * Static, so it is shared by every instance of this activity; onCreate sets it and a completed
	 * setup in onResume clears it.
	 */
	public static boolean isFirstCreate = true;
	/**
	 * Latest parsed achievement reply; refreshAchievement reads it, and it is replaced before each
	 * parse.
	 */
	QueryAchieveResponsePackage achieveRsp;
	private AsyncLoadImage m_loadImage;
	@Override
	public void onBackPressed()
	{
		// Back shows MyspaceHomeActivity through the home view instead of finishing.
		Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_achievement);
		isFirstCreate = true;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	
		if(isFirstCreate) 
		{
			String nick_name = Home.getInstance().getHomeModel().getUserInfo().m_nick_name;
			String play_grade = Home.getInstance().getHomeModel().getPlayerInfo().m_grade_name;
			String user_logo = Home.getInstance().getHomeModel().getUserInfo().m_logo;
			
			Resources r = getResources();
			Bitmap bitmapAdd = BitmapFactory.decodeResource(r, R.drawable.gerenxx);
			
			// All setup sits inside this check, so if the drawable fails to decode nothing loads
			// and isFirstCreate stays true, and the next resume tries again.
			if (bitmapAdd != null)
			{
				// The drawable's pixel size sets the picture view and is also passed to
				// AsyncLoadImage.
				int viewHeight = bitmapAdd.getHeight();
				int viewWidth = bitmapAdd.getWidth();
				
				ImageView nowImageView = (ImageView)findViewById(R.id.ivImage);
			
				RelativeLayout.LayoutParams nowLayoutParams = (RelativeLayout.LayoutParams)nowImageView.getLayoutParams();
				nowLayoutParams.height = viewHeight;
				nowLayoutParams.width = viewWidth;
				nowImageView.setLayoutParams(nowLayoutParams);
	
				String filename = HomeConstant.getHeadImagefilename();
				Bitmap bitmap = null;
				// A local head file wins; the remote logo is only requested when no file exists or
				// it fails to decode.
				if(new File(filename).exists())
				{
					bitmap = BitmapFactory.decodeFile(filename);
				}
				
				if (bitmap != null) 
				{
					nowImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} 
				else 
				{
					m_loadImage = new AsyncLoadImage(this,viewWidth,viewHeight);
					// A logo that is null, empty or the literal text "null" is not requested, so
					// the view keeps its layout background.
					if(user_logo != null && !"".equals(user_logo) && !"null".equals(user_logo))
					{
						// The logo string is both the source and the tag; onLoaded compares that
						// tag with the user's current logo.
						m_loadImage.load(user_logo, user_logo, MyspaceAchievementActivty.this);
					}
				}

				CommonUI.setTextViewString(this, R.id.tvAhthorName, nick_name);
				CommonUI.setTextViewString(this, R.id.tvGradeValue, play_grade);
				
				loadMyAchievement();
				
				isFirstCreate = false;
					
				loadAllViewClick();
			}
		}
	}
	
	View.OnClickListener m_achievementViewClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.btnBack:
				onBackPressed();
				break;
			default:
				break;
			}	
		}
	};
	
	protected void loadAllViewClick()
	{
		CommonUI.setViewOnClick(this, R.id.btnBack, m_achievementViewClickListener);
	}
	
	protected void loadMyAchievement()
	{
		Home.getInstance().getHomeInterface().queryAchievement(
				Home.getInstance().getHomeModel().getUserId(),this);
	}
	
	protected void refreshAchievement()
	{
		// Each counter starts at 0 and stays 0 if its type never appears.
		int encourage_count_type_1 = 0;
		int encourage_count_type_2 = 0;
		int encourage_count_type_3 = 0;
		
		if(achieveRsp.m_list_encourage != null && achieveRsp.m_list_encourage.size() > 0)
		{
			for(EncourageInfo info : achieveRsp.m_list_encourage) 
			{
				if(info != null)
				{
					// For each type a later entry overwrites an earlier one and non-positive
					// counts become 0; other types are skipped. For example, entries (1, 5) then
					// (1, -2) leave type 1 at 0.
					if(info.encourage_type == 1)
					{
						if(info.encourage_count > 0)
						{
							encourage_count_type_1 = info.encourage_count;
						}
						else
						{
							encourage_count_type_1 = 0;
						}
					}
					else if(info.encourage_type == 2)
					{
						if(info.encourage_count > 0) 
						{
							encourage_count_type_2 = info.encourage_count;
						}
						else
						{
							encourage_count_type_2 = 0;
						}
					}
					else if(info.encourage_type == 3)
					{
						if(info.encourage_count > 0)
						{
							encourage_count_type_3 = info.encourage_count;
						}
						else
						{
							encourage_count_type_3 = 0;
						}
					}
				}
			}
		}
		// Each label is a word, a line break and the count, for example "掌声\n5".
		CommonUI.setTextViewString(this, R.id.tvEncourgeType1, "掌声\n" + encourage_count_type_1);
		CommonUI.setTextViewString(this, R.id.tvEncourgeType2, "拥抱\n" + encourage_count_type_2);
		CommonUI.setTextViewString(this, R.id.tvEncourgeType3, "吻\n" + encourage_count_type_3);
		
		
		// A null list leaves the list view without a new adapter; an empty list still sets an
		// empty adapter.
		if(achieveRsp.m_achieve_list != null)
		{
			MyspaceAchievementAdapter adapter 
			= new MyspaceAchievementAdapter(MyspaceAchievementActivty.this);
			for(int i = 0;i < achieveRsp.m_achieve_list.size();i ++)
			{
				adapter.add(achieveRsp.m_achieve_list.get(i));
			}
			CommonUI.setAdapterViewAdapter(MyspaceAchievementActivty.this, R.id.lvShow, adapter);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) 
	{
		if(what == KalaOKProtocol.CMD_QUERY_ACHIEVEMENT)
		{
			achieveRsp = new QueryAchieveResponsePackage();
			int error = JSONParser.parse(content, achieveRsp);
			// Both the parse code and the reply's own result must be 0 for the page to refresh;
			// anything else shows the network hint.
			if(error == 0 && achieveRsp.result == 0)
			{
				// 刷新成就内容
				refreshAchievement();
			}
			else
			{
				CommonUI.showHintShort(MyspaceAchievementActivty.this, "网络异常!");
			}
		}
	}

	@Override
	public void onException(int what, Exception e) 
	{
		CommonUI.showHintShort(MyspaceAchievementActivty.this, "网络异常!");
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) 
	{
		// The picture is applied only if the tag still matches the user's current logo, so a late
		// reply for a different logo is dropped.
		if(tag.equals(Home.getInstance().getHomeModel().getUserInfo().m_logo))
		{
			ImageView nowImageView = (ImageView)findViewById(R.id.ivImage);
			nowImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
}
