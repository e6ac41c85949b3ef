/*
 * Shows the player's experience value from the home model, read again in onResume so it is current
 * each time the screen returns; both the back button and the back key go to PersonDomainActivity.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;

/**我的空间－我的经验
 * */
public class MyspaceExperienceActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_my_experience);
		loadAllButtonClick();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		//加载经验值
		CommonUI.setTextViewString(this, R.id.tvMySpaceEXPValue ,
				(Home.getInstance().getHomeModel().getPlayerInfo().m_exp_val + ""));
	}
	
	@Override
	public void onBackPressed()
	{
		Home.getInstance().getHomeView().showWindow(this, PersonDomainActivity.class);
	}
	
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			switch(view.getId())
			{
				case R.id.btnBack:
				{
					onBackPressed();
					break;
				}
			}
		}
	};
	
	/**绑定所有控件
	 * */
	protected void loadAllButtonClick()
	{
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
	}	
}
