/*
 * Runs the challenge screen, which has three tabs: current challenges with a head-to-head detail
 * panel, past challenges, and the user's own challenges along with a form for launching a new one.
 * Each load method shows the progress bar and sends a request with this activity as the listener.
 * onHttpRespondContent then routes the reply by command id, stores the parsed package in a field
 * and calls the matching refresh method, which fills or extends that tab's adapter. Paging is
 * driven by OnListScrollListener, using per-tab page counters that the responses keep in step.
 * Views are looked up in onResume only once per onCreate, and the listeners need those lookups
 * before they run.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.ChallengeVoteResponsePackage;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.LaunchChallengeRequestPackage;
import lorreren.kalaok.lutongnet.comm.LaunchChallengeResponsePackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryChallengeCurrentResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryChallengeHistoryResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryPlayerInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryWorksInfoResponsePackage;
import lorreren.kalaok.lutongnet.model.ChallengeInfo;
import lorreren.kalaok.lutongnet.model.EncourageInfo;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.WorksInfo;

/**
 * Acts as the listener for every network request it sends, through onHttpRespondContent and
 * onException. It also acts as the AsyncLoadImage callback for avatar bitmaps, through onLoaded.
 */
public class ChallengeHomeActivity extends Activity implements OnHttpPostListener, AsyncLoadImage.CallBack {

	/**
	 * Maps each main tab's title string to its inflated label view. It is refilled whenever
	 * createHomeTabHost runs.
	 */
	protected HashMap<String, View> m_hashTabLabel = new HashMap<String, View>();

	/**
	 * The current and own-challenge lists share the ChallegeListAdapter type. A response for page
	 * 1 replaces its tab's adapter, and any later page is appended to the adapter already there.
	 */
	ChallegeListAdapter challegeDataAdapter;
	ChallegeWorksAdapter challengeWorksAdapter;
	ChallegeListAdapter challengeMyselfAdapter;
	/**
	 * Each field holds the latest parsed reply of its kind. A field stays null until its first
	 * reply, and the main tab listener uses that null to decide whether a tab still needs its
	 * first fetch. onScroll reads paging data from these fields.
	 */
	QueryChallengeCurrentResponsePackage challegeDataRsp;
	QueryChallengeHistoryResponsePackage challengeHistoryRsp;
	QueryWorksInfoResponsePackage worksInfoRsp;
	QueryChallengeCurrentResponsePackage challengeMyselfDataRsp;
	QueryPlayerInfoResponsePackage playGameInforsp;
	TextView challengListTitle1;
	TextView challengListTitle2;
	TextView challengListTitle3;
	TabHost mainTableHost;
	TabHost myselfHost;
	/**
	 * Per-tab page counters. onScroll pre-increments a counter when it asks for the next page, and
	 * the matching reply overwrites it with the page number the server returned.
	 */
	int m_pageCode = 0;
	int m_historyPageCode = 0;
	int m_myselfPageCode = 0;
	ImageView leftImage;
	ImageView rightImage;
	RelativeLayout leftChallege;
	RelativeLayout rightChallege;
	ProgressBar common_progress_bar;

	/**
	 * The challenge shown in the detail panel. The vote buttons, the avatar click listeners and
	 * onLoaded's tag matching all read it.
	 */
	ChallengeInfo nowChallengeDataInfo;
	/**
	 * Remembers the challenge a vote was sent for, so the vote counts in the reply land on that
	 * object even if the selection changes before the reply arrives.
	 */
	ChallengeInfo m_voteChallengeInfo;
	/**
	 * Both are filled only by onActivityResult from the works picker. createNewChallengeData
	 * checks them and clears their key ids after each submission.
	 */
	WorksInfo rivalWorksInfo;
	WorksInfo myWorksInfo;
	AsyncLoadImage m_loadImage;

	/**
	 * Tab keys. They are stored in currentPosition, written to the global parameter bundle under
	 * CURRENT_PAGE and read back from launch extras.
	 */
	public static final String CHALLENGE_DATA = "challengeData";
	public static final String CHALLENGE_WORKS = "challengeWorks";
	public static final String CHALLENGE_MYSELF = "challengeMyself";

	public static final String CURRENT_PAGE = "current_page";

	/**
	 * Static, so the value outlives this instance. It decides which response field onScroll
	 * consults and whether a works-info reply opens the player.
	 */
	public static String currentPosition = CHALLENGE_DATA;
	/**
	 * Static and changed only by the three duration buttons. getChallengeDuration turns it into
	 * hours, and the default "oneDay" gives 24.
	 */
	public static String currentChallengeDuration = "oneDay";

	/**
	 * Static flag that onCreate sets to true, so the one-time view setup in onResume runs once per
	 * created instance and not on every resume.
	 */
	public static boolean isCreateHomeTab = true;

	@Override
	public void onBackPressed() {
		// Back leaves this screen by asking the home view to show SingHomeActivity in its place.
		Home.getInstance().getHomeView().showWindow(ChallengeHomeActivity.this, SingHomeActivity.class);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_home);
		// Re-arms the one-time setup that the following onResume performs.
		isCreateHomeTab = true;
	}
	
	protected void onPause() {
		super.onPause();
	}
	

	protected void onResume() {
		super.onResume();

		// The flag is cleared first, so any later resume of this instance skips view lookup, tab
		// creation and the initial load.
		if (isCreateHomeTab) {
			isCreateHomeTab = false;

			m_loadImage = new AsyncLoadImage(this);
			leftChallege = (RelativeLayout) findViewById(R.id.layoutPlayer1);
			rightChallege = (RelativeLayout) findViewById(R.id.layoutPlayer2);
			common_progress_bar = (ProgressBar) findViewById(R.id.common_progress_bar);

			// The main tab host must exist before the launch extras pick a tab below.
			createHomeTabHost();

			Bundle bundle =	getIntent().getExtras();
			// Selecting tab 1 or tab 2 fires the tab listener, which loads that tab if its reply
			// is still null. Tab 0 is already current after setup and fires nothing, so it is
			// loaded directly.
			if (null != bundle && bundle.getString(CURRENT_PAGE) != null) { 
				currentPosition = bundle.getString(CURRENT_PAGE);
				if (currentPosition.equals(CHALLENGE_WORKS)) {
					mainTableHost.setCurrentTab(1);
				} else if (currentPosition.equals(CHALLENGE_MYSELF)) {
					mainTableHost.setCurrentTab(2);
				} else {
					loadChallegeData(1, "");
				}
			} else {// 為空的時候，這個頁面還沒打開過
				loadChallegeData(1, "");
				currentPosition = CHALLENGE_DATA;
			}
			
			
			// Button handlers are wired last, after every view they touch has been created.
			createMyselfTabhost();

			loadButtonOnClick();
		}

	}

	// 设置按钮事件
	protected void loadButtonOnClick() {
		// All nine buttons share one listener, which dispatches on the view id.
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnVote1, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnVote2, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnOneDay, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnThreeDay, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnSevenDay, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnMyWorks, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnRivalWorks, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnSubmit, m_lOnButtonClickListener);
	}

	// 创建一个新的擂台
	protected void createNewChallengeData() {
		// Validation runs in order: challenge name, then the user's works id, then the rival's
		// user id and local works id. Each failure shows a hint and returns before any request is
		// built.
		String newChallengeName = CommonUI.getEditTextString(this, R.id.edtChallegeNameValue);
		if (newChallengeName == null || "".equals(newChallengeName)) {
			CommonUI.showHintShort(this, "请输入擂台名称!");
			return;
		}
		if (myWorksInfo == null || myWorksInfo.m_works_id == null || "".equals(myWorksInfo.m_works_id)) {
			CommonUI.showHintShort(this, "请选择一个自己的作品!");
			return;
		}
		if (rivalWorksInfo == null || rivalWorksInfo.m_user_id == null || rivalWorksInfo.m_local_works_id == null || "".equals(rivalWorksInfo.m_user_id)
				|| "".equals(rivalWorksInfo.m_local_works_id)) {
			CommonUI.showHintShort(this, "请选择一个对手的作品!");
			return;
		}
		// Rejects a rival pick whose local works id equals the user's own works id.
		if (myWorksInfo.m_works_id.equals(rivalWorksInfo.m_local_works_id)) {
			CommonUI.showHintShort(this, "改作品不可用,你还是换一个吧!");
			return;
		}
		String userId = Home.getInstance().getHomeModel().getUserId();

		LaunchChallengeRequestPackage req = new LaunchChallengeRequestPackage();
		req.m_user_id = userId;
		req.m_my_works_id = myWorksInfo.m_works_id;
		req.m_challenge_name = newChallengeName;
		// For example, after the three-day button is pressed, currentChallengeDuration is
		// "threeDay" and the request carries 72.
		req.m_duration = getChallengeDuration();
		req.m_opponent_user_id = rivalWorksInfo.m_user_id;
		req.m_opponent_works_id = rivalWorksInfo.m_works_id;

		// Restores the rival picker to its unselected look, with the search button visible and the
		// input background back, before the request goes out.
		ImageButton nowButton = (ImageButton) findViewById(R.id.btnRivalWorks);
		nowButton.setVisibility(View.VISIBLE);
		EditText nowEditText = (EditText) findViewById(R.id.tvRivalWorksName);
		nowEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.mingzishurukuang));
		nowEditText.setText("");
		// The progress bar stays up until onHttpRespondContent or onException hides it.
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().launchChallenge(req, this);

		// The request already holds its own references to these strings. Clearing the ids makes a
		// second submit fail validation until new works are picked.
		myWorksInfo.m_works_id = null;
		rivalWorksInfo.m_user_id = null;
	}

	// 获取创建的擂台时间
	protected int getChallengeDuration() {
		// Maps "oneDay" to 24, "threeDay" to 72 and "sevenDay" to 168. Any other value gives 1.
		return "oneDay".equals(currentChallengeDuration) ? 24 : "threeDay".equals(currentChallengeDuration) ? 72 : "sevenDay".equals(currentChallengeDuration) ? 168 : 1;
	}

	// 创建我的擂台成功之后的刷新
	protected void refreshCreateChallenge() {
		// Runs after a successful launch. It shows the first own-challenge sub-tab, reloads the
		// own list from page 1 so the new challenge appears, and empties the three form fields.
		CommonUI.hideProgressView();
		myselfHost.setCurrentTab(0);
		loadMyself(1);
		CommonUI.setTextViewString(this, R.id.tvMyWorksName, "");// 创建擂台成功之后，对手和我的都重置
		CommonUI.setEditTextString(this, R.id.edtChallegeNameValue, "");
		CommonUI.setEditTextString(this, R.id.tvRivalWorksName, "");
	}

	/**
	 * 用于返回数据的回调
	 */
	public interface Callback {
		/**
		 * A single-method contract that hands a WorksInfo to whoever implements it.
		 */
		public void transforData(WorksInfo info);
	}

	// activity返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1101 comes from the my-works button and 1102 from the rival-works button.
		// Both read a WorksInfo from the "return_activity_result" extra, and a null intent or null
		// extra leaves the current choice as it is.
		switch (requestCode) {
		case 1101:
			if (data != null) {
				WorksInfo myInfo = (WorksInfo) data.getSerializableExtra("return_activity_result");
				if (myInfo != null) {
					myWorksInfo = myInfo;
					CommonUI.setTextViewString(this, R.id.tvMyWorksName, myWorksInfo.m_works_name);
				}
			}
			break;

		case 1102:
			if (data != null) {
				WorksInfo rivalInfo = (WorksInfo) data.getSerializableExtra("return_activity_result");
				if (rivalInfo != null) {
					rivalWorksInfo = rivalInfo;
					ImageButton nowButton = (ImageButton) findViewById(R.id.btnRivalWorks);
					// Once a rival is chosen, the search button is hidden and the input shows the
					// rival works name on the selected-style background.
					nowButton.setVisibility(View.GONE);
					EditText nowEditText = (EditText) findViewById(R.id.tvRivalWorksName);
					nowEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.challege_new_works_name_bg));
					nowEditText.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
					CommonUI.setEditTextString(this, R.id.tvRivalWorksName, rivalWorksInfo.m_works_name);
				}
			}
			break;

		default:
			break;
		}
	}

	// 改变创建擂台时间按钮的字体和颜色
	protected void changeChallengeBtnColor(int id) {
		// Marks the chosen duration button with the orange icon and the other two with the gray
		// one. An id that is not one of the three changes nothing.
		Button oneDayBtn = (Button) findViewById(R.id.btnOneDay);
		Button threeDayBtn = (Button) findViewById(R.id.btnThreeDay);
		Button sevenDayBtn = (Button) findViewById(R.id.btnSevenDay);

		Drawable grayImage = getResources().getDrawable(R.drawable.huiseyd);
		Drawable orangeImage = getResources().getDrawable(R.drawable.chengsyd);

		// setCompoundDrawables draws with the bounds the drawable already has, so both icons are
		// sized to 27 by 27 before use.
		grayImage.setBounds(0, 0, 27, 27);
		orangeImage.setBounds(0, 0, 27, 27);

		switch (id) {
		case R.id.btnOneDay:
			oneDayBtn.setCompoundDrawables(orangeImage, null, null, null);
			threeDayBtn.setCompoundDrawables(grayImage, null, null, null);
			sevenDayBtn.setCompoundDrawables(grayImage, null, null, null);
			break;
		case R.id.btnThreeDay:
			oneDayBtn.setCompoundDrawables(grayImage, null, null, null);
			threeDayBtn.setCompoundDrawables(orangeImage, null, null, null);
			sevenDayBtn.setCompoundDrawables(grayImage, null, null, null);
			break;
		case R.id.btnSevenDay:
			oneDayBtn.setCompoundDrawables(grayImage, null, null, null);
			threeDayBtn.setCompoundDrawables(grayImage, null, null, null);
			sevenDayBtn.setCompoundDrawables(orangeImage, null, null, null);
			break;
		default:
			break;

		}

	}

	/**
	 * Builds the three main tabs from one shared label layout, each tab with its own title, and
	 * attaches them to the layoutTab1 to layoutTab3 content views.
	 */
	protected void createHomeTabHost() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabLabel1 = inflater.inflate(R.layout.challenge_tabwidget, null);
		View tabLabel2 = inflater.inflate(R.layout.challenge_tabwidget, null);
		View tabLabel3 = inflater.inflate(R.layout.challenge_tabwidget, null);
		challengListTitle1 = (TextView) tabLabel1.findViewById(R.id.tvLabelName);
		challengListTitle2 = (TextView) tabLabel2.findViewById(R.id.tvLabelName);
		challengListTitle3 = (TextView) tabLabel3.findViewById(R.id.tvLabelName);
		challengListTitle1.setText(getResources().getString(R.string.challenge_tab_name_1));
		challengListTitle2.setText(getResources().getString(R.string.challenge_tab_name_2));
		challengListTitle3.setText(getResources().getString(R.string.challenge_tab_name_3));

		// The first label is highlighted by hand, because the change listener is attached after
		// the tabs and never runs for the initial selection.
		CommonUI.setViewBackground(tabLabel1, R.id.tvLabelName, R.drawable.xuanzhongqiekuai);
		challengListTitle1.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));

		mainTableHost = (TabHost) findViewById(R.id.tabMain);
		mainTableHost.setup();
		mainTableHost.addTab(mainTableHost.newTabSpec(getString(R.string.challenge_tab_name_1)).setIndicator(tabLabel1).setContent(R.id.layoutTab1));
		mainTableHost.addTab(mainTableHost.newTabSpec(getString(R.string.challenge_tab_name_2)).setIndicator(tabLabel2).setContent(R.id.layoutTab2));
		mainTableHost.addTab(mainTableHost.newTabSpec(getString(R.string.challenge_tab_name_3)).setIndicator(tabLabel3).setContent(R.id.layoutTab3));
		// Clearing first keeps the map at exactly three entries if this method runs again.
		m_hashTabLabel.clear();
		m_hashTabLabel.put(getString(R.string.challenge_tab_name_1), tabLabel1);
		m_hashTabLabel.put(getString(R.string.challenge_tab_name_2), tabLabel2);
		m_hashTabLabel.put(getString(R.string.challenge_tab_name_3), tabLabel3);
		// Attached only after all three tabs exist, so adding them does not trigger loads or
		// highlight changes.
		mainTableHost.setOnTabChangedListener(m_lOnTabChangeListener);
	}

	// 根据页码和歌手名称加载当前的擂台
	protected void loadChallegeData(int page_code, String author_id) {
		// A null author id is sent as an empty string. Every page request asks for 20 rows.
		String author = author_id == null ? "" : author_id;
		PageRequest challegeDataRequest = new PageRequest();
		challegeDataRequest.m_page_code = page_code;
		challegeDataRequest.m_page_row = 20;
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().queryCurrentChallengeList(Home.getInstance().getHomeModel().getUserId(), author, challegeDataRequest, this);
	}

	// 刷新获取的当前擂台的数据
	protected void refreshChallegeData() {
		// An empty or missing list hides the progress view and keeps whatever adapter is already
		// shown.
		if (challegeDataRsp.m_challenge_list == null || challegeDataRsp.m_challenge_list.size() == 0) {
			CommonUI.hideProgressView();
			return;
		}
		// Page 1 starts a new adapter, and later pages append to the existing one. With 20 rows
		// per page, page 3 adds rows 41 to 60.
		if (challegeDataRsp.m_pageResponse.m_page_code == 1) {// 第一次加载的时候
			challegeDataAdapter = new ChallegeListAdapter(this);
		}
		for (int i = 0; i < challegeDataRsp.m_challenge_list.size(); i++) {
			challegeDataAdapter.add(challegeDataRsp.m_challenge_list.get(i));
		}
		// The adapter and listeners are reattached on every reply, so the list always points at
		// the current adapter.
		ListView lv = (ListView) findViewById(R.id.layoutTab1).findViewById(R.id.lvShow);
		lv.setAdapter(challegeDataAdapter);
		lv.setOnScrollListener(new OnListScrollListener());
		lv.setOnItemClickListener(m_lOnChallegeItemClickListener);

		// An existing selection is kept. The first row is chosen only when nothing is selected,
		// which lets an own-challenge click survive this reload.
		if (nowChallengeDataInfo == null) {
			nowChallengeDataInfo = challegeDataRsp.m_challenge_list.get(0);
		}

		refreshChallegeDetail();
	}

	// 根据页码加载往期擂台
	protected void loadChallegeWorks(int page_code) {
		// Asks for one page of 20 past challenges for the current user, with an empty second
		// argument.
		PageRequest challegeWorksRequest = new PageRequest();
		challegeWorksRequest.m_page_code = page_code;
		challegeWorksRequest.m_page_row = 20;
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface()
				.queryHistoryChallengeList(Home.getInstance().getHomeModel().getUserId(), "", challegeWorksRequest, this);
	}

	// 刷新获取的往期擂台数据
	protected void refreshChallegeWorks() {

		// An empty or missing list changes nothing. Otherwise page 1 replaces the adapter and
		// later pages append to it.
		if (challengeHistoryRsp.m_challenge_list == null || challengeHistoryRsp.m_challenge_list.size() == 0) {
			return;
		}
		if (challengeHistoryRsp.m_pageResponse.m_page_code == 1) {// 第一次加载的时候
			challengeWorksAdapter = new ChallegeWorksAdapter(this);
		}
		for (int i = 0; i < challengeHistoryRsp.m_challenge_list.size(); i++) {
			challengeWorksAdapter.add(challengeHistoryRsp.m_challenge_list.get(i));
		}
		ListView lv = (ListView) findViewById(R.id.layoutTab2).findViewById(R.id.lvShow);
		lv.setAdapter(challengeWorksAdapter);
		lv.setOnScrollListener(new OnListScrollListener());
		lv.setOnItemClickListener(m_lOnChallengeWorksItemClickListener);
	}

	// 根据页码加载我的擂台数据
	protected void loadMyself(int page_code) {
		// Does nothing without a user id. Otherwise it sends the user id in both id arguments with
		// "all" as the filter.
		String user_id = Home.getInstance().getHomeModel().getUserId();
		if (user_id == null || "".equals(user_id)) {
			return;
		}

		PageRequest challegeDataRequest = new PageRequest();
		challegeDataRequest.m_page_code = page_code;
		challegeDataRequest.m_page_row = 20;
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().queryAllChallengeList(user_id, user_id, "all", challegeDataRequest, this);
	}

	// 刷新获取的我的擂台数据
	protected void refreshMyselfWroks() {
		if (challengeMyselfDataRsp.m_challenge_list == null || challengeMyselfDataRsp.m_challenge_list.size() == 0) {
			return;
		}

		// Page 1 drops the previous adapter before building a new one, so the list restarts from
		// the server's first page.
		if (challengeMyselfDataRsp.m_pageResponse.m_page_code == 1) {// 第一次加载的时候
			challengeMyselfAdapter = null;
			System.gc();
			challengeMyselfAdapter = new ChallegeListAdapter(this);
		}
		for (int i = 0; i < challengeMyselfDataRsp.m_challenge_list.size(); i++) {
			challengeMyselfAdapter.add(challengeMyselfDataRsp.m_challenge_list.get(i));
		}
		ListView lv = (ListView) findViewById(R.id.layoutTab3).findViewById(R.id.lvShow);
		lv.setAdapter(challengeMyselfAdapter);
		lv.setOnScrollListener(new OnListScrollListener());
		lv.setOnItemClickListener(m_lOnChallengeMyselfItemClickListener);
		CommonUI.hideProgressView();
	}

	protected OnClickListener m_lOnButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// One handler serves all the buttons registered in loadButtonOnClick, choosing the
			// action by the clicked view's id.
			switch (v.getId()) {
			case R.id.btnBack:
				ChallengeHomeActivity.this.onBackPressed();
				break;
			case R.id.btnVote1:
				// A vote is sent only when a challenge is shown. Vote1 is cast for the launcher's
				// works and vote2 for the opponent's.
				if (nowChallengeDataInfo != null) {
					voteToWorks(nowChallengeDataInfo.m_challenge_id, nowChallengeDataInfo.m_launcher_works_id);
				}
				break;
			case R.id.btnVote2:
				if (nowChallengeDataInfo != null) {
					voteToWorks(nowChallengeDataInfo.m_challenge_id, nowChallengeDataInfo.m_opponent_works_id);
				}
				break;
			case R.id.btnOneDay:// 更改按钮字体和颜色
				changeChallengeBtnColor(R.id.btnOneDay);
				// The duration is only recorded here. It is turned into hours when the challenge
				// is submitted.
				currentChallengeDuration = "oneDay";
				break;
			case R.id.btnThreeDay:
				changeChallengeBtnColor(R.id.btnThreeDay);
				currentChallengeDuration = "threeDay";
				break;
			case R.id.btnSevenDay:
				changeChallengeBtnColor(R.id.btnSevenDay);
				currentChallengeDuration = "sevenDay";
				break;
			case R.id.btnMyWorks:
				// The picker is opened in "mine" mode, and its result comes back to
				// onActivityResult under request code 1101.
				Intent myWorksIntent = new Intent(ChallengeHomeActivity.this, ChallengeOpponetActivity.class);
				myWorksIntent.putExtra("start_activity_role", "start_activity_mine");
				startActivityForResult(myWorksIntent, 1101);
				break;
			case R.id.btnRivalWorks:
				// Each click adds a watcher to the rival input. When the text becomes empty, the
				// watcher shows the search button again and resets the text to black at alpha 160.
				final EditText nowEditText = (EditText) findViewById(R.id.tvRivalWorksName);// 启动列表的时候,把我的擂台重置
				nowEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.length() <= 0) {
							ImageButton nowButton = (ImageButton) findViewById(R.id.btnRivalWorks);
							nowButton.setVisibility(View.VISIBLE);
							nowEditText.setTextColor(Color.argb(160, 0, 0, 0));
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				// The rival input doubles as a search term, and an empty or null value is sent as
				// "". The field is cleared before the picker opens.
				String searchSpell = CommonUI.getEditTextString(ChallengeHomeActivity.this, R.id.tvRivalWorksName);
				if (searchSpell == null || "".equals(searchSpell)) {
					searchSpell = "";
				}
				Intent rivalWorksIntent = new Intent(ChallengeHomeActivity.this, ChallengeOpponetActivity.class);
				rivalWorksIntent.putExtra("start_activity_role", "start_activity_rival");
				rivalWorksIntent.putExtra("start_activity_rival_id", searchSpell);
				CommonUI.setEditTextString(ChallengeHomeActivity.this, R.id.tvRivalWorksName, "");

				startActivityForResult(rivalWorksIntent, 1102);
				break;
			case R.id.btnSubmit:
				createNewChallengeData();
				break;
			default:
				break;
			}
		}
	};

	protected TabHost.OnTabChangeListener m_lOnTabChangeListener = new OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Recolors every tab label. The current tab gets the highlighted background and color,
			// and its key is saved both in currentPosition and, under CURRENT_PAGE, through the
			// home model for this class name.
			final TabHost tabHost = (TabHost) findViewById(R.id.tabMain);
			TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);

			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				View tabLabel = tabWidget.getChildAt(i);
				Bundle bundle = new Bundle();
				if (i == tabHost.getCurrentTab()) {
					CommonUI.setViewBackground(tabLabel, R.id.tvLabelName, R.drawable.xuanzhongqiekuai);
					switch (i) {
					case 0:
						currentPosition = CHALLENGE_DATA;

						bundle.putString(CURRENT_PAGE, currentPosition); 
						Home.getInstance().getHomeModel().writeGrobalParam( ChallengeHomeActivity.this, ChallengeHomeActivity.class.getName(), bundle );

						challengListTitle1.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
						challengListTitle2.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
						challengListTitle3.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
						// Each tab fetches its first page only if it has no reply yet, so
						// switching back to a tab does not reload it.
						if (challegeDataRsp == null) {
							loadChallegeData(1, "");
						}
						break;
					case 1:
						currentPosition = CHALLENGE_WORKS;

						bundle.putString(CURRENT_PAGE, currentPosition); 
						Home.getInstance().getHomeModel().writeGrobalParam( ChallengeHomeActivity.this, ChallengeHomeActivity.class.getName(), bundle );
						
						challengListTitle1.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
						challengListTitle2.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
						challengListTitle3.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
						if (challengeHistoryRsp == null) {
							loadChallegeWorks(1);
						}
						break;
					case 2:
						currentPosition = CHALLENGE_MYSELF;

						bundle.putString(CURRENT_PAGE, currentPosition); 
						Home.getInstance().getHomeModel().writeGrobalParam( ChallengeHomeActivity.this, ChallengeHomeActivity.class.getName(), bundle );

						challengListTitle1.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
						challengListTitle2.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
						challengListTitle3.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
						if (challengeMyselfDataRsp == null) {
							loadMyself(1);
						}
						break;
					default:
						break;
					}

				} else {
					// Tabs that are not selected get a translucent label background.
					CommonUI.setViewBackground(tabLabel, R.id.tvLabelName, getResources().getColor(R.color.COLOR_TRANSLUCENT));
				}
			}
		}
	};

	/**
	 * One instance is attached to each list on every refresh. It chooses the tab to page through
	 * from currentPosition, not from the list that scrolled.
	 */
	protected class OnListScrollListener implements OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last item is visible. totalItemCount > 0 skips empty lists.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
				if (currentPosition.equals(CHALLENGE_DATA)) {
					// Each tab keeps its own page counter, which only that tab's list response
					// overwrites.
					if (challegeDataRsp.m_pageResponse.m_page_code < challegeDataRsp.m_pageResponse.m_page_count && m_pageCode <= challegeDataRsp.m_pageResponse.m_page_code) {
						// For example, if the reply was page 2 of 5 and m_pageCode is 2, page 3 is
						// requested and the counter becomes 3. Scroll events before that reply
						// fail the test because 3 <= 2 is false, so page 3 is not requested twice.
						loadChallegeData(++m_pageCode, "");
					}
				} else if (currentPosition.equals(CHALLENGE_WORKS)) {
					if (challengeHistoryRsp.m_pageResponse.m_page_code < challengeHistoryRsp.m_pageResponse.m_page_count && m_historyPageCode <= challengeHistoryRsp.m_pageResponse.m_page_code) {
						loadChallegeWorks(++m_historyPageCode);
					}
				} else if (currentPosition.equals(CHALLENGE_MYSELF)) {
					if (challengeMyselfDataRsp.m_pageResponse.m_page_code < challengeMyselfDataRsp.m_pageResponse.m_page_count && m_myselfPageCode <= challengeMyselfDataRsp.m_pageResponse.m_page_code) {
						loadMyself(++m_myselfPageCode);
					}
				}
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	protected OnItemClickListener m_lOnChallegeItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked row becomes the detail panel's challenge, then the rows are recolored.
			nowChallengeDataInfo = challegeDataAdapter.getItem(position);
			refreshChallegeDetail();
			changeChallengeItemColor(parent, view);
		}
	};

	// 列表的子view被点击的时候需要的改变的颜色及箭头的显示隐藏
	protected void changeChallengeItemColor(AdapterView<?> parent, View view) {
		// Only the rows currently on screen are touched. The row whose tag is the same object as
		// the clicked view's tag shows the arrow and the highlight color, and every other row is
		// shown unselected.
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) == null) {
				continue;
			}

			if (parent.getChildAt(i).getTag() != view.getTag()) {
				View nowView = parent.getChildAt(i);
				CommonUI.setViewVisable(nowView, R.id.ivChallengeListTraingle, false);
				TextView contentText = (TextView) nowView.findViewById(R.id.tvBaseinfo);
				contentText.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
			} else {
				View nowView = parent.getChildAt(i);
				CommonUI.setViewVisable(nowView, R.id.ivChallengeListTraingle, true);
				TextView contentText = (TextView) nowView.findViewById(R.id.tvBaseinfo);
				contentText.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
			}
		}
	}

	protected OnItemClickListener m_lOnChallengeWorksItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// History rows open the launcher's works. refreshWorkInfo plays it even when no
			// challenge is selected.
			ChallengeInfo nowChallengeInfo = challengeWorksAdapter.getItem(position);
			loadWorkInfo(nowChallengeInfo.m_launcher_works_id);
		}
	};

	protected OnItemClickListener m_lOnChallengeMyselfItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stores the clicked challenge as the selection, then switches to the current tab and
			// reloads page 1. Because the selection is already set, refreshChallegeData keeps it
			// and does not pick the first row.
			nowChallengeDataInfo = null;
			nowChallengeDataInfo = challengeMyselfAdapter.getItem(position);
			mainTableHost.setCurrentTab(0);
			loadChallegeData(1, "");// 跳转到第一个列表，自动加载自己的擂台
			changeChallengeItemColor(parent, view);
		}
	};

	protected TabHost.OnTabChangeListener m_lOnMyselfTabChangeListener = new OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// The own-challenge host has two sub-tabs, and this listener swaps their backgrounds
			// so the current one uses the highlighted drawable.
			TabHost tabHost = (TabHost) findViewById(R.id.tabMyself);
			TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				View tabLabel = tabWidget.getChildAt(i);
				if (i == tabHost.getCurrentTab()) {
					CommonUI.setViewBackground(tabLabel, R.id.tvLabelName, R.drawable.csxz);
				} else {
					CommonUI.setViewBackground(tabLabel, R.id.tvLabelName, R.drawable.hswxz);
				}
			}
		}
	};

	// 投票
	protected void voteToWorks(String challege_id, String work_id) {
		// The shown challenge is captured before sending, so the reply updates the challenge that
		// was voted on.
		m_voteChallengeInfo = nowChallengeDataInfo;
		Home.getInstance().getHomeInterface().voteChallenge(Home.getInstance().getHomeModel().getUserId(), challege_id, work_id, this);
	}

	// 投票成功之后的刷新
	protected void refreshChallengeVote_count(int launcher_vote_count, int opponet_vote_count) {
		CommonUI.setTextViewString(leftChallege, R.id.tvPoll1, String.valueOf(launcher_vote_count));
		CommonUI.setTextViewString(rightChallege, R.id.tvPoll2, String.valueOf(opponet_vote_count));

		// The seek bar shows the launcher's share. With 3 votes to 1 it reads 300 / 4 = 75, with 0
		// to 0 it stays at 50, and a zero on one side gives 0 or 100.
		int seekbar = 50;

		if (launcher_vote_count == 0 && opponet_vote_count != 0) {
			seekbar = 0;
		} else if (launcher_vote_count != 0 && opponet_vote_count == 0) {
			seekbar = 100;
		} else if (launcher_vote_count != 0 && opponet_vote_count != 0) {
			seekbar = (launcher_vote_count * 100) / (opponet_vote_count + launcher_vote_count);
		}

		SeekBar nowSeekBar = (SeekBar) findViewById(R.id.sbTotal);
		nowSeekBar.setProgress(seekbar);
	}

	// 根据作品id查询作品信息
	protected void loadWorkInfo(String work_id) {
		// The reply arrives as CMD_QUERY_WORKS_INFO and opens the player only while the current or
		// history tab is active.
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().queryWorksInfo(Home.getInstance().getHomeModel().getUserId(), work_id, this);
	}

	// 刷新作品信息并跳转
	protected void refreshWorkInfo() {
		// Opens the player only when the reply carried works details.
		if (worksInfoRsp.m_works_info != null) {
			initDataToPlayMusic(worksInfoRsp.m_works_info);
		}
	}

	/**
	 * Sends a player-info request with this activity as the listener.
	 */
	protected void loadPlayerGameInfo(String user_id) {
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().queryPlayerInfo(user_id, this);
	}

	protected void initDataToPlayMusic(WorksInfo nowInfo) {
		// A null WorksInfo still opens the player, with null strings and zero counts.
		String back_classname = ChallengeHomeActivity.class.getName();
		String works_id = nowInfo == null ? null : nowInfo.m_works_id;
		String author_id = nowInfo == null ? null : nowInfo.m_user_id;
		String author_nickname = nowInfo == null ? null : nowInfo.m_user_nick_name;
		String media_code = nowInfo == null ? null : nowInfo.m_media_code;
		int listen_count = nowInfo == null ? 0 : nowInfo.m_listen_count;
		int comment_count = nowInfo == null ? 0 : nowInfo.m_comment_count;
		String media_url = nowInfo == null ? null : nowInfo.m_works_media_url;

		int count_type_1 = 0;
		int count_type_2 = 0;
		int count_type_3 = 0;
		// Only encourage types 1 to 3 are counted, and a zero or negative count is stored as 0. A
		// later entry of the same type overwrites an earlier one, and null entries are skipped.
		if (nowInfo != null && nowInfo.m_list_encourage != null) {

			for (EncourageInfo info : nowInfo.m_list_encourage) {

				if (info == null) {
					continue;
				}

				if (info.encourage_type == 1) {
					if (info.encourage_count > 0) {
						count_type_1 = info.encourage_count;
					} else {
						count_type_1 = 0;
					}

				} else if (info.encourage_type == 2) {
					if (info.encourage_count > 0) {
						count_type_2 = info.encourage_count;
					} else {
						count_type_2 = 0;
					}

				} else if (info.encourage_type == 3) {
					if (info.encourage_count > 0) {
						count_type_3 = info.encourage_count;
					} else {
						count_type_3 = 0;
					}

				}

			}
		}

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
		
		// Uses the same CURRENT_PAGE key that onResume reads from its launch extras.
		bundle.putString(CURRENT_PAGE, currentPosition);

		Home.getInstance().getHomeView().showWindow(ChallengeHomeActivity.this, WorksPlayActivity.class, bundle);

	}

	// 根据获取到的日期进行擂台数据的刷新
	protected void refreshChallegeDetail() {
		// The progress bar is hidden before the guards, so it disappears even when nothing is
		// selected or the player panels were never found.
		common_progress_bar.setVisibility(View.GONE);
		if (nowChallengeDataInfo == null) {
			return;
		}
		if (leftChallege == null) {
			return;
		}
		if (rightChallege == null) {
			return;
		}

		// Both avatars are sized to the pixel size of the decoded default avatar resource.
		Bitmap nowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ltmrtp);
		int with = nowBitmap.getWidth();
		int height = nowBitmap.getHeight();
		leftImage = (ImageView) leftChallege.findViewById(R.id.ivImage1);
		// Each tag is the challenge id joined to the works id. It is the same key handed to
		// m_loadImage.load, so onLoaded can find this view later.
		leftImage.setTag(nowChallengeDataInfo.m_challenge_id + nowChallengeDataInfo.m_launcher_works_id);
		rightImage = (ImageView) rightChallege.findViewById(R.id.ivImage2);
		rightImage.setTag(nowChallengeDataInfo.m_challenge_id + nowChallengeDataInfo.m_opponent_works_id);
		LayoutParams leftImageParams = (LayoutParams) leftImage.getLayoutParams();
		LayoutParams rightImageParams = (LayoutParams) rightImage.getLayoutParams();
		leftImageParams.width = with;
		leftImageParams.height = height;
		rightImageParams.width = with;
		rightImageParams.height = height;
		leftImage.setLayoutParams(leftImageParams);
		// The click listeners read nowChallengeDataInfo when clicked, not when attached, so they
		// always open the works of the challenge shown at that moment.
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadWorkInfo(nowChallengeDataInfo.m_launcher_works_id);
			}
		});

		rightImage.setLayoutParams(rightImageParams);
		rightImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadWorkInfo(nowChallengeDataInfo.m_opponent_works_id);
			}
		});
		Bitmap lefBitmap;
		// A null bitmap from the loader leaves the current background in place. onLoaded applies a
		// later bitmap to whichever view still carries this key.
		if (nowChallengeDataInfo.m_launcher_logo != null) {
			lefBitmap = m_loadImage.load(nowChallengeDataInfo.m_launcher_logo, nowChallengeDataInfo.m_challenge_id + nowChallengeDataInfo.m_launcher_works_id, this);

			if (lefBitmap != null) {
				leftImage.setBackgroundDrawable(new BitmapDrawable(lefBitmap));
			}
		}

		if (nowChallengeDataInfo.m_opponent_logo != null) {
			Bitmap rightBitmap = m_loadImage.load(nowChallengeDataInfo.m_opponent_logo, nowChallengeDataInfo.m_challenge_id + nowChallengeDataInfo.m_opponent_works_id,
					this);
			if (rightBitmap != null) {
				rightImage.setBackgroundDrawable(new BitmapDrawable(rightBitmap));
			}
		}

		CommonUI.setTextViewString(leftChallege, R.id.tvSingerName1, nowChallengeDataInfo.m_launcher_nick_name);
		CommonUI.setTextViewString(leftChallege, R.id.tvSongName, nowChallengeDataInfo.m_launcher_song_name);
		CommonUI.setTextViewString(leftChallege, R.id.tvPoll1, String.valueOf(nowChallengeDataInfo.m_launcher_vote_count));

		CommonUI.setTextViewString(rightChallege, R.id.tvSingerName2, nowChallengeDataInfo.m_opponent_nick_name);
		CommonUI.setTextViewString(rightChallege, R.id.tvSongName2, nowChallengeDataInfo.m_opponent_song_name);
		CommonUI.setTextViewString(rightChallege, R.id.tvPoll2, String.valueOf(nowChallengeDataInfo.m_opponent_vote_count));

		CommonUI.setTextViewString(this, R.id.tvChallegeName, nowChallengeDataInfo.m_challenge_name);
		// The remaining time is computed from the server's clock, not the device's.
		CommonUI.setTextViewString(this, R.id.tvLastTimeValue, formatLastTime(nowChallengeDataInfo.m_server_time, nowChallengeDataInfo.m_end_time));
		int seekbar = 50;
		if (nowChallengeDataInfo.m_launcher_vote_count == 0 && nowChallengeDataInfo.m_opponent_vote_count != 0) {
			seekbar = 0;
		} else if (nowChallengeDataInfo.m_launcher_vote_count != 0 && nowChallengeDataInfo.m_opponent_vote_count == 0) {
			seekbar = 100;
		} else if (nowChallengeDataInfo.m_launcher_vote_count != 0 && nowChallengeDataInfo.m_opponent_vote_count != 0) {
			seekbar = (nowChallengeDataInfo.m_launcher_vote_count * 100) / (nowChallengeDataInfo.m_opponent_vote_count + nowChallengeDataInfo.m_launcher_vote_count);
		}

		SeekBar nowSeekBar = (SeekBar) findViewById(R.id.sbTotal);
		nowSeekBar.setProgress(seekbar);
	}

	// 格式化剩余时间
	protected String formatLastTime(String server_time, String last_time) {
		// Both arguments must be decimal millisecond counts that Long.parseLong accepts. A server
		// time at or after the end time gives "00:00:00".
		Date endTime = new Date(Long.parseLong(last_time));
		Date serverTime = new Date(Long.parseLong(server_time));
		long seconds = 0;
		if (endTime.getTime() > serverTime.getTime()) {
			seconds = ((endTime.getTime() - serverTime.getTime()) / 1000);
		}

		// For example, a difference of 7,265,000 ms is 7265 s, which gives 2 hours, 121 % 60 = 1
		// minute and 5 seconds, so "02:01:05". Hours are not wrapped, so a 168-hour challenge can
		// show "167:59:59".
		long hours = seconds / 3600;

		long minute = (seconds / 60) % 60;

		long second = seconds % 60;

		String time = String.format("%02d:%02d:%02d", hours, minute, second);

		return time;

	}

	/**
	 * Builds the two own-challenge sub-tabs. The first starts with the highlighted background, and
	 * the listener keeps the two backgrounds swapped as the selection changes.
	 */
	protected void createMyselfTabhost() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabLabel1 = inflater.inflate(R.layout.challenge_myselft_tabwidget, null);
		View tabLabel2 = inflater.inflate(R.layout.challenge_myselft_tabwidget, null);
		CommonUI.setTextViewString(tabLabel1, R.id.tvLabelName, getString(R.string.challenge_myself_tab_name_1));
		CommonUI.setTextViewString(tabLabel2, R.id.tvLabelName, getString(R.string.challenge_myself_tab_name_2));
		CommonUI.setViewBackground(tabLabel1, R.id.tvLabelName, R.drawable.csxz);
		CommonUI.setViewBackground(tabLabel2, R.id.tvLabelName, R.drawable.hswxz);

		myselfHost = (TabHost) findViewById(R.id.tabMyself);
		myselfHost.setup();
		myselfHost.addTab(myselfHost.newTabSpec(getString(R.string.challenge_myself_tab_name_1)).setIndicator(tabLabel1).setContent(R.id.layoutTab1));
		myselfHost.addTab(myselfHost.newTabSpec(getString(R.string.challenge_myself_tab_name_2)).setIndicator(tabLabel2).setContent(R.id.layoutTab2));
		myselfHost.setOnTabChangedListener(m_lOnMyselfTabChangeListener);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Hidden for every reply, including failures, before the command is routed.
		common_progress_bar.setVisibility(View.GONE);
		// Both list commands are routed by the command that was sent, whichever tab is current
		// when the response arrives.
		if (what == KalaOKProtocol.CMD_QUERY_CHALLENGE_LIST || what == KalaOKProtocol.CMD_CHALLENGE_ALL_LIST) {
			if (what == KalaOKProtocol.CMD_QUERY_CHALLENGE_LIST) {
				challegeDataRsp = new QueryChallengeCurrentResponsePackage();
				int error = JSONParser.parse(content, challegeDataRsp);
				if (error != 0 || challegeDataRsp.result != 0) {
					CommonUI.showHintShort(this, "请求数据失败!");
					return;
				}
				// The counter is synced to the page the server actually returned, which keeps
				// onScroll's duplicate check accurate.
				m_pageCode = challegeDataRsp.m_pageResponse.m_page_code;
				refreshChallegeData();
			} else if (what == KalaOKProtocol.CMD_CHALLENGE_ALL_LIST) {
				challengeMyselfDataRsp = new QueryChallengeCurrentResponsePackage();
				int error = JSONParser.parse(content, challengeMyselfDataRsp);
				if (error != 0 || challengeMyselfDataRsp.result != 0) {
					CommonUI.showHintShort(this, "请求数据失败!");
					return;
				}
				m_myselfPageCode = challengeMyselfDataRsp.m_pageResponse.m_page_code;
				refreshMyselfWroks();
			}

		} else if (what == KalaOKProtocol.CMD_QUERY_HIS_CHALLENGE_LIST) {
			challengeHistoryRsp = new QueryChallengeHistoryResponsePackage();
			int error = JSONParser.parse(content, challengeHistoryRsp);
			if (error != 0 || challengeHistoryRsp.result != 0) {
				CommonUI.showHintShort(this, "请求数据失败...");
				return;
			}

			// The history counter follows the server's page number in the same way.
			m_historyPageCode = challengeHistoryRsp.m_pageResponse.m_page_code;
			refreshChallegeWorks();
		} else if (what == KalaOKProtocol.CMD_QUERY_WORKS_INFO) {
			worksInfoRsp = new QueryWorksInfoResponsePackage();
			int error = JSONParser.parse(content, worksInfoRsp);
			if (error != 0 || worksInfoRsp.result != 0) {
				CommonUI.showHintShort(this, "查询作品信息失败!");
				return;
			}
			// Works details are used only from the current or history tabs.
			if (worksInfoRsp.m_works_info == null) {
				return;
			}
			if (currentPosition.equals(CHALLENGE_DATA) || currentPosition.equals(CHALLENGE_WORKS)) {
				refreshWorkInfo();
			} else if (currentPosition.equals(CHALLENGE_MYSELF)) {

			}
		} else if (what == KalaOKProtocol.CMD_CHALLENGE_VOTE) {
			ChallengeVoteResponsePackage voteRsp = new ChallengeVoteResponsePackage();
			int error = JSONParser.parse(content, voteRsp);
			// Result 3 means the user already voted. It is reported even when parsing returned an
			// error. Any other parse error or non-zero result aborts. Only result 0 copies the new
			// counts into the challenge voted on and, while it is shown, the seek bar.
			if (error != 0 && voteRsp.result != 3) {
				CommonUI.showHintShort(this, "投票失败!");
				return;
			} else if (voteRsp.result == 3) {
				CommonUI.showHintShort(this, "您已经投过票了!");
			}else if(voteRsp.result != 0 && voteRsp.result != 3){
				CommonUI.showHintShort(this, "网络异常...");
				return;
			} else {
				// The counts go to the challenge that was voted on. The display is refreshed only
				// while that challenge is still shown.
				m_voteChallengeInfo.m_launcher_vote_count = voteRsp.m_launcher_vote_count;
				m_voteChallengeInfo.m_opponent_vote_count = voteRsp.m_opponent_vote_count;
				if (m_voteChallengeInfo == nowChallengeDataInfo) {
					refreshChallengeVote_count(voteRsp.m_launcher_vote_count, voteRsp.m_opponent_vote_count);
				}
				CommonUI.showHintShort(this, "投票成功!");
			}
		} else if (what == KalaOKProtocol.CMD_CHALLENGE_LAUNCH) {
			// A launch counts as successful only when parsing and the result are both 0. Success
			// refreshes the own list and clears the form.
			LaunchChallengeResponsePackage rsp = new LaunchChallengeResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0 || rsp.result != 0) {
				CommonUI.showHintShort(this, "创建擂台失败...");
				return;
			}
			refreshCreateChallenge();
		} else if (what == KalaOKProtocol.CMD_QUERY_PLAYER_INFO) {
			// A failed parse or a non-zero result shows a network hint. A successful reply is
			// stored in playGameInforsp.
			playGameInforsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, playGameInforsp);
			if (error != 0 || playGameInforsp.result != 0) {
				CommonUI.showHintShort(this, "网络异常...");
				return;
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		// A transport failure for any command hides the progress bar and shows one generic network
		// hint.
		common_progress_bar.setVisibility(View.GONE);
		CommonUI.showHintShort(this, "网络异常...");
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Looks for the view carrying the loaded bitmap's tag under layoutTab1, and sets the
		// bitmap only if that view is an ImageView. A bitmap whose key no longer matches any view
		// there is dropped.
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.layoutTab1);
		View child = parent.findViewWithTag(tag);

		if (child instanceof ImageView) {
			((ImageView) child).setBackgroundDrawable(new BitmapDrawable(bitmap));
			System.gc();
		}

	}
}
