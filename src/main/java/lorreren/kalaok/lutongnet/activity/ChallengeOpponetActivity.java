/*
 * An Activity that lets the user pick one works entry, either from their own works or from an
 * opponent's, and hands it back to the caller. onResume reads the role extra and starts the
 * matching server query. The reply arrives in onHttpRespondContent, is parsed into a
 * QueryWorksListResponsePackage and is listed through ChallengeOpponetAdapter. Tapping a row's
 * button calls transforData, which returns the chosen WorksInfo under RETURN_ACTIVITY_RESULT with
 * RESULT_OK. The back button also returns RESULT_OK, but with no data.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryWorksListResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.WorksInfo;

public class ChallengeOpponetActivity extends  Activity implements OnHttpPostListener ,ChallengeHomeActivity.Callback{
	QueryWorksListResponsePackage challengeRsp;
	ProgressBar common_progress_bar;
	String currentType=null;
	
	public static final String RETURN_ACTIVITY_RESULT = "return_activity_result";
	public static final String START_ACTIVITY_ROLE = "start_activity_role";
	 public static final String START_ACTIVITY_MINE = "start_activity_mine";
	 public static final String START_ACTIVITY_RIVAL = "start_activity_rival";
	 public static final String START_ACTIVITY_RIVAL_SPELL = "start_activity_rival_id";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.challenge_opponet);
		 common_progress_bar = (ProgressBar) findViewById(R.id.common_progress_bar);	
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Loading happens on every resume while the static isFirstCreate is false, so coming back
		// to this screen asks for page 1 again. Because the flag is static, setting it to true
		// stops loading in every instance.
		if (!isFirstCreate){
			String type = getIntent().getStringExtra(START_ACTIVITY_ROLE);	
			String nick_name = getIntent().getStringExtra(START_ACTIVITY_RIVAL_SPELL);
			
			if (START_ACTIVITY_MINE.equalsIgnoreCase(type)) {
				currentType = START_ACTIVITY_MINE;
				// For the user's own works, both the requesting user and the author are the
				// current user id, the spell key is empty and page 1 is asked for.
				loadMyselfData(Home.getInstance().getHomeModel().getUserId(),"",1);
			} else if (START_ACTIVITY_RIVAL.equalsIgnoreCase(type)){
				 currentType = START_ACTIVITY_RIVAL;
				 // The opponent is looked up by the nick name passed in the
				 // START_ACTIVITY_RIVAL_SPELL extra.
				 loadWorksData("", nick_name, 1);
			}
			
			
			loadAllButtonClick();
			
		}
	}
	protected  void loadMyselfData(String author_id,String spell_key,int page_code){
		PageRequest nowPageRequest = new PageRequest();
	     nowPageRequest.m_page_code = page_code;
	     // Asks for 20 rows per page; this screen only ever asks for page 1.
	     nowPageRequest.m_page_row = 20;
	     common_progress_bar.setVisibility(View.VISIBLE)	;
	 	
	    Home.getInstance().getHomeInterface().queryAuthorWorks(Home.getInstance().getHomeModel().getUserId(),author_id, spell_key, nowPageRequest, this);
	}

	protected  void loadWorksData(String author_id,String nick_name,int page_code){
		PageRequest nowPageRequest = new PageRequest();
	     nowPageRequest.m_page_code = page_code;
	     nowPageRequest.m_page_row = 20;
	     common_progress_bar.setVisibility(View.VISIBLE)	;
	 	
	    Home.getInstance().getHomeInterface().findOpponentWorks(Home.getInstance().getHomeModel().getUserId(),nick_name, nowPageRequest, this);
	}
	
	protected void refreshWorkslist() {
		if (challengeRsp != null && challengeRsp.m_works_info_list != null) {
			// An empty result shows a hint and closes the screen through onBackPressed, so the
			// caller gets whatever result onBackPressed sets.
			if (challengeRsp.m_works_info_list.size() == 0) {
				CommonUI.showHintShort(this, "暂无相关信息，请重新输入查找内容!");
				onBackPressed();
			} else {
				ChallengeOpponetAdapter adapter = new ChallengeOpponetAdapter(
						this, R.layout.challenge_opponet_item,
						challengeRsp.m_works_info_list, this,currentType);

				CommonUI.setAdapterViewAdapter(this, R.id.lvChallengeOpponet,
						adapter);
				common_progress_bar.setVisibility(View.GONE);
			}
		}
	}

	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonCliclListener);

	}
	 public static boolean isFirstCreate = false;
	 
	 protected View.OnClickListener m_lOnButtonCliclListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnBack:
					// Sends no Intent, so the caller has to check for the RETURN_ACTIVITY_RESULT
					// extra before reading it.
					setResult(RESULT_OK);
					finish();
					break;
				}
			}
		};
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		common_progress_bar.setVisibility(View.GONE);
		// Both commands get the same handling. For any other what value, only the progress bar is
		// hidden.
		if (what == KalaOKProtocol.CMD_QUERY_WORKS_LIST) {

			challengeRsp = new QueryWorksListResponsePackage();
			// A non-zero parse error and a non-zero server result show different hints, and in
			// both cases the list is left unchanged.
			int error = JSONParser.parse(content, challengeRsp);

			if (error != 0) {
				CommonUI.showHintShort(this, "查询作品异常!");
			} else if (challengeRsp.result != 0) {
				CommonUI.showHintShort(this, "网络加载失败");
			} else {

				refreshWorkslist();
				
			}
		} else if (what == KalaOKProtocol.CMD_FIND_OPPONENT_WORKS) {
			challengeRsp = new QueryWorksListResponsePackage();
			int error = JSONParser.parse(content, challengeRsp);

			if (error != 0) {
				CommonUI.showHintShort(this, "查询作品异常!");
			} else if (challengeRsp.result != 0) {
				CommonUI.showHintShort(this, "网络加载失败");
			} else {
				
				refreshWorkslist();
				
			}
		}
		
	}
	@Override
	public void onException(int what, Exception e) {
		// A failed request only hides the spinner; no hint is shown and the screen stays open.
		common_progress_bar.setVisibility(View.GONE);
		
	}
	@Override
	public void transforData(WorksInfo nowInfo) {
		Intent dataIntent = new Intent();
		// This putExtra overload needs WorksInfo to be Serializable or Parcelable.
		dataIntent.putExtra(RETURN_ACTIVITY_RESULT, nowInfo);
		setResult(RESULT_OK, dataIntent);
		finish();
	}
	
}
