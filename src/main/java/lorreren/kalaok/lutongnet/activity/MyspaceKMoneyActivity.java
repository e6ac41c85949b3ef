/*
 * Shows the current player's K-money balance from the shared PlayerInfo, with Back and the back
 * button returning to MyspaceHomeActivity.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;

public class MyspaceKMoneyActivity  extends Activity {
	// 设置页面相关按钮的监听
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_my_kmoney);
		
		loadAllButtonClick();
	}
	
	@Override
	public void onBackPressed() {
		Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
	}
	
	// 获取我的唱币数
	protected void onResume() {
		super.onResume();
		// The balance is read on each resume so it is current when the screen returns; appending
		// "" turns the number into text.
		CommonUI.setTextViewString(this, R.id.tvMySpaceKMoneyValue, 
				(Home.getInstance().getHomeModel().getPlayerInfo().m_k_money) + "");
	}

	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
	}
}
