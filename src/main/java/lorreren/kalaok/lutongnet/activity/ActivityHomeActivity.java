package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;

/**
 * Events screen opened by the home screen's 活动 button. It lists no events; Back returns to
 * HomeActivity through the home view.
 */
public class ActivityHomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		CommonUI.setViewOnClick(this, R.id.btnBack, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);
	}
}
