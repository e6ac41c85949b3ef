/*
 * Shows a karaoke showcase screen with three tabs: the week's hot works, the week's new works and
 * the week's star singers, each filled from a server reply. Tab buttons and the first resume set
 * the static currentPage and send a request through Home's interface. Every reply comes back to
 * onHttpRespondContent, which parses it into a field chosen by command and rebuilds the list for
 * whatever currentPage is at that moment. The first list entry fills a large header and the rest
 * are laid out three per row beneath it. Tapping a work fetches its details and opens the player;
 * tapping a singer chains a user-info request and a player-info request before opening that
 * person's page.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryHotAuthorListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryHotWorksListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryPlayerInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryUserInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryWorksInfoResponsePackage;
import lorreren.kalaok.lutongnet.model.EncourageInfo;
import lorreren.kalaok.lutongnet.model.HotAuthorInfo;
import lorreren.kalaok.lutongnet.model.HotWorksInfo;
import lorreren.kalaok.lutongnet.model.KaLaShowInfo;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;
import lorreren.kalaok.lutongnet.model.WorksInfo;

/**
 * Implements OnHttpPostListener so each request below can pass this as its callback; replies are
 * told apart by the what command code.
 */
public class KaLaShowActivity extends Activity implements OnHttpPostListener {
	/**
	 * Request types passed to queryHotWorksList; the *_WEEK values below are tab names, not
	 * request types.
	 */
	public static final String HOT_ON_WEEK = "hot_on_week";
	public static final String NEW_ON_WEEK = "new_on_week";
	/**
	 * HOT_WEEK is a compile-time constant, so this forward reference is inlined and currentPage
	 * starts on the hot tab; being static, the chosen tab outlives the activity instance and is
	 * read by every reply handler.
	 */
	public static String currentPage = KaLaShowActivity.HOT_WEEK;
	public static final String HOT_WEEK = "hot_week";
	public static final String NEW_WEEK = "new_week";
	public static final String PERSON_WEEK = "person_star";
	Button kalaShowTitleType1;
	Button kalaShowTitleType2;
	Button kalaShowTitleType3;
	LinearLayout kalaShowLinear1;
	BaseAdapter nowAdapter = null;
	/**
	 * Latest parsed reply for each command; each field is replaced as soon as its reply arrives,
	 * even if parsing then fails.
	 */
	QueryHotWorksListResponsePackage hotRsp;
	QueryHotAuthorListResponsePackage personRsp;
	QueryPlayerInfoResponsePackage playGameInforsp;
	QueryUserInfoResponsePackage userInfoRsp;
	QueryWorksInfoResponsePackage worksInfoRsp;
	ArrayList<KaLaShowInfo> m_kalaShowInfos;
	KaLaShowHotAdapter nowKaLaShowHotAdapter;
	/**
	 * Extra key naming the tab to open; read from the start intent on the first resume and stored
	 * by the tab buttons through writeGrobalParam.
	 */
	public static final String BACK_TO_TAG_PAGE = "back_to_tag_page";
	int width;
	int height;
	ProgressBar common_progress_bar;
	/**
	 * Works id then author id of the last work touched: a header tap, an item click, or the last
	 * hot/new child laid out in loadLinearList.
	 */
	ArrayList<String> currentId = new ArrayList<String>();
	/**
	 * Static, so shared by every instance of this screen; onCreate sets it back to true so each
	 * new instance loads exactly once.
	 */
	public static boolean isFirstCreate = true;// 首次进入时在onResume()中加载数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kala_show);
		initView();
		// Set after initView so the first onResume of this instance picks a tab and loads data,
		// while later resumes only restore button colours.
		isFirstCreate = true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Runs on every resume and greys the second and third buttons, so the branches below must
		// re-highlight the selected tab each time.
		loadAllButtonClick();
		if (isFirstCreate) {
			Bundle bundle = getIntent().getExtras();
			// With no extra the hot tab is loaded; an extra naming none of the three tabs becomes
			// currentPage but no request is sent.
			if (bundle == null || bundle.getString(BACK_TO_TAG_PAGE) == null) {
				currentPage = HOT_WEEK;
				loadKalaHotData(HOT_ON_WEEK);
			} else {
				currentPage = bundle.getString(BACK_TO_TAG_PAGE);
				if (currentPage.equals(HOT_WEEK)) {
					changeBtnColor(R.id.btnType1);
					loadKalaHotData(HOT_ON_WEEK);
				} else if (currentPage.equals(NEW_WEEK)) {
					changeBtnColor(R.id.btnType2);
					loadKalaHotData(NEW_ON_WEEK);
				} else if (currentPage.equals(PERSON_WEEK)) {
					changeBtnColor(R.id.btnType3);
					CommonUI.setViewVisable(this, R.id.layout_works, false);
					CommonUI.setViewVisable(this, R.id.layout_person, true);
					loadKalaPersonData();
				}
			}
			isFirstCreate = false;
		} else if (NEW_WEEK.equals(currentPage)) {
			changeBtnColor(R.id.btnType2);
		} else if (PERSON_WEEK.equals(currentPage)) {
			changeBtnColor(R.id.btnType3);
		}

	}

	/**
	 * 
	 * 初始化view
	 * 
	 * */

	private void initView() {
		kalaShowLinear1 = (LinearLayout) LayoutInflater.from(KaLaShowActivity.this).inflate(R.layout.kala_show_linear,
				null);
		common_progress_bar = (ProgressBar) findViewById(R.id.common_progress_bar);
		// The header is screen-wide and 0.6 of that tall, e.g. 720 px wide gives 432 px high;
		// loadLinearList sizes both header images and their image loaders with these values.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = (int) (width * 0.6);
	}

	/**
	 * 
	 * 发送网络请求加载卡拉秀最热最新
	 * 
	 * */
	protected void loadKalaHotData(String type) {
		// The reply arrives as CMD_QUERY_HOT_WORKS in onHttpRespondContent, which hides this bar
		// again.
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface()
				.queryHotWorksList(Home.getInstance().getHomeModel().getUserId(), type, this);
	}

	/**
	 * 
	 * 发送网络请求加载卡拉本周新人明星
	 * 
	 * */
	protected void loadKalaPersonData() {
		common_progress_bar.setVisibility(View.VISIBLE);
		// The reply arrives as CMD_QUERY_HOT_AUTHOR and fills personRsp.
		Home.getInstance().getHomeInterface().queryHotAuthorList(Home.getInstance().getHomeModel().getUserId(), this);
	}

	/**
	 * 
	 * 加载作品详情
	 * 
	 * 
	 * */
	protected void loadWorkInfo(String work_id) {
		// The CMD_QUERY_WORKS_INFO reply opens the player only while a works tab is current.
		CommonUI.showProgressView(KaLaShowActivity.this);
		Home.getInstance().getHomeInterface()
				.queryWorksInfo(Home.getInstance().getHomeModel().getUserId(), work_id, this);
	}

	/**
	 * 
	 * 加载用户游戏信息
	 * 
	 * */
	protected void loadPlayerGameInfo(String user_id) {
		CommonUI.showProgressView(KaLaShowActivity.this);
		// Second step of the singer chain; its CMD_QUERY_PLAYER_INFO reply goes to
		// refreshToPlayMusic.
		Home.getInstance().getHomeInterface().queryPlayerInfo(user_id, this);
	}

	/**
	 * 
	 * 加载用户个人信息
	 * 
	 * */
	protected void loadUserInfo(String author_id) {
		CommonUI.showProgressView(KaLaShowActivity.this);
		// First step of the singer chain: the CMD_QUERY_USER_INFO reply calls refreshUserInfo,
		// which then asks for the player info of the returned user.
		Home.getInstance().getHomeInterface().queryUserInfo(author_id, this);
	}

	/**
	 * 
	 * 读取用户个人信息数据
	 * 
	 * */
	protected void refreshUserInfo() {

		// Uses the user id from the reply rather than the tapped author id; without user info the
		// chain stops with no message.
		if (userInfoRsp != null && userInfoRsp.m_user_info != null) {
			loadPlayerGameInfo(userInfoRsp.m_user_info.m_user_id);
		}
	}

	/**
	 * 
	 * 
	 * 读取玩家信息
	 * 
	 * 
	 * */

	protected void refreshToPlayMusic(String currentPage) {
		// Runs after the player-info reply and reads both chained replies, so userInfoRsp must
		// already hold this user's info; on a works tab nothing is opened.
		if (PERSON_WEEK.equals(currentPage)) {
			Bundle bundle = new Bundle();
			PersonAllInfo nowPersonAllInfo = new PersonAllInfo();
			nowPersonAllInfo.m_player_info = playGameInforsp.m_player_info;
			nowPersonAllInfo.m_user_info = userInfoRsp.m_user_info;
			// Key strings are used exactly as written, including m_loacl_city for the local city
			// value.
			bundle.putString("m_user_id", nowPersonAllInfo.m_user_info.m_user_id);
			bundle.putString("m_user_name", nowPersonAllInfo.m_user_info.m_user_name);
			bundle.putString("m_user_pwd", nowPersonAllInfo.m_user_info.m_user_pwd);
			bundle.putString("m_sex", nowPersonAllInfo.m_user_info.m_sex);
			bundle.putString("m_nick_name", nowPersonAllInfo.m_user_info.m_nick_name);
			bundle.putString("m_birth_date", nowPersonAllInfo.m_user_info.m_birth_date);
			bundle.putString("m_loacl_city", nowPersonAllInfo.m_user_info.m_local_city);
			bundle.putString("m_sign_text", nowPersonAllInfo.m_user_info.m_sign_text);
			bundle.putString("m_logo", nowPersonAllInfo.m_user_info.m_logo);
			bundle.putString("m_private_dir", nowPersonAllInfo.m_user_info.m_private_dir);

			bundle.putInt("m_exp_val", nowPersonAllInfo.m_player_info.m_exp_val);
			bundle.putInt("m_k_money", nowPersonAllInfo.m_player_info.m_k_money);
			bundle.putString("m_grade_name", nowPersonAllInfo.m_player_info.m_grade_name);
			bundle.putInt("m_follow_count", nowPersonAllInfo.m_player_info.m_follow_count);
			bundle.putInt("m_fans_count", nowPersonAllInfo.m_player_info.m_fans_count);
			bundle.putInt("m_my_achieve_count", nowPersonAllInfo.m_player_info.m_my_achieve_count);
			bundle.putInt("m_my_works_count", nowPersonAllInfo.m_player_info.m_my_works_count);
			bundle.putInt("m_listen_count", nowPersonAllInfo.m_player_info.m_listen_count);
			bundle.putString("class_name", KaLaShowActivity.class.getName());
			Home.getInstance().getHomeView().showWindow(KaLaShowActivity.this, MyspacePersonInfoActivity.class, bundle);
		}
	}

	/**
	 * 
	 * 根据请求到的数据加载列表
	 * 
	 * */
	protected void refreshWorksData(String type) {
		loadLinearList(type);
	}

	/**
	 * 
	 * 
	 * 加载列表
	 * 
	 * 
	 * */
	protected void loadLinearList(String type) {

		final LinearLayout kalaLayout = (LinearLayout) findViewById(R.id.layout_kalaContent);
		int mChildCount = kalaLayout.getChildCount();
		// The first two children are left in place; everything after them is rows from an earlier
		// call, removed back to front so the remaining indices stay valid.
		for (int i = mChildCount - 1; i >= 2; i--) {
			kalaLayout.removeViewAt(i);
		}
		LayoutInflater mInflater = LayoutInflater.from(KaLaShowActivity.this);

		int count = 0;
		if (HOT_WEEK.equals(currentPage) || NEW_WEEK.equals(currentPage)) {
			// No reply yet or an empty list returns after the old rows are gone, leaving the
			// header showing its previous content.
			if (hotRsp == null) {
				return;
			}
			count = hotRsp.m_hot_works_list.size();
			if (count == 0) {
				return;
			}
			// Item 0 goes into the header, not into the rows below.
			final HotWorksInfo nowHotWorksInfo = hotRsp.m_hot_works_list.get(0);
			ImageView headImage = (ImageView) findViewById(R.id.layoutWorksFirst);
			RelativeLayout.LayoutParams weekLayoutParams = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
			weekLayoutParams.width = width;
			weekLayoutParams.height = height;
			headImage.setLayoutParams(weekLayoutParams);
			AsyncLoadImage m_load = new AsyncLoadImage(KaLaShowActivity.this, width, height);
			// The tag is the item object itself; the header image callback finds this view again
			// by it.
			headImage.setTag(nowHotWorksInfo);
			Bitmap nowBitmap = m_load.load(nowHotWorksInfo.m_author_logo, nowHotWorksInfo,
					m_loadImageComplexStarCallback);
			headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					currentId.clear();
					currentId.add(nowHotWorksInfo.m_works_id);
					currentId.add(nowHotWorksInfo.m_author_id);
					loadWorkInfo(nowHotWorksInfo.m_works_id);
				}

			});
			// A bitmap returned at once is applied here; otherwise the callback applies it later.
			// The crop keeps a bottom strip at 5:3 to match the header: for a 500 px wide bitmap,
			// y = 500 - 300 = 200 and height 300, so rows 200 to 499. createBitmap throws if the
			// bitmap is less tall than wide.
			if (nowBitmap != null) {
				Bitmap newBitmap = Bitmap.createBitmap(nowBitmap, 0, nowBitmap.getWidth()
						- (int) (nowBitmap.getWidth() * 0.6), nowBitmap.getWidth(),
						(int) (nowBitmap.getWidth() * 0.6));
				headImage.setBackgroundDrawable(new BitmapDrawable(newBitmap));
			}
			ImageView sexFlags = (ImageView) findViewById(R.id.ivWorksSexFlag);
			// Only "m" and "f" set a flag; any other value leaves whatever drawable the flag
			// already had.
			if ("m".equals(nowHotWorksInfo.m_author_sex)) {

				sexFlags.setBackgroundDrawable(getResources().getDrawable(R.drawable.nanshengbiaoj));
			} else if ("f".equals(nowHotWorksInfo.m_author_sex)) {
				sexFlags.setBackgroundDrawable(getResources().getDrawable(R.drawable.nvshengbiaoji));
			}
			CommonUI.setTextViewString(KaLaShowActivity.this, R.id.tvListenCount, nowHotWorksInfo.m_listen_count
					+ "人已收听");
			CommonUI.setTextViewString(KaLaShowActivity.this, R.id.tvCommentValue,
					new StringBuilder(String.valueOf(nowHotWorksInfo.m_comment_count)).toString());
			CommonUI.setTextViewString(KaLaShowActivity.this, R.id.tvWorksName, nowHotWorksInfo.m_song_name);
			CommonUI.setTextViewString(KaLaShowActivity.this, R.id.tvWorksAuthorName,
					nowHotWorksInfo.m_author_nick_name);

			// Built fresh from the whole reply; the row loop asks it for views by list index,
			// starting at 1.
			nowAdapter = new KaLaShowHotAdapter(KaLaShowActivity.this, R.layout.kala_show_child_works_item, hotRsp,
					m_loadImageRelativeCallback);
			CommonUI.setAdapterViewItemClickListener(KaLaShowActivity.this, R.layout.kala_show_child_works_item,
					hotOrNewItemClickListener);
		} else if (PERSON_WEEK.equals(currentPage)) {
			if (personRsp == null) {
				return;
			}
			count = personRsp.m_hot_author_list.size();

			if (count == 0) {
				return;
			}
			final HotAuthorInfo nowHotAuthorInfo = personRsp.m_hot_author_list.get(0);

			ImageView headImage = (ImageView) findViewById(R.id.layoutFirst);
			RelativeLayout.LayoutParams personLayoutParams = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
			personLayoutParams.width = width;
			personLayoutParams.height = height;
			headImage.setLayoutParams(personLayoutParams);
			AsyncLoadImage m_load = new AsyncLoadImage(KaLaShowActivity.this, width, height);
			// The singer header is tagged with the author id string, and findViewWithTag matches
			// tags by equals.
			headImage.setTag(nowHotAuthorInfo.m_author_id);
			headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					loadUserInfo(nowHotAuthorInfo.m_author_id);
				}

			});
			Bitmap nowBitmap = m_load.load(nowHotAuthorInfo.m_author_logo, nowHotAuthorInfo.m_author_id,
					m_loadImageComplexStarCallback);
			if (nowBitmap != null) {
				Bitmap newBitmap = Bitmap.createBitmap(nowBitmap, 0, nowBitmap.getWidth()
						- (int) (nowBitmap.getWidth() * 0.6), nowBitmap.getWidth(),
						(int) (nowBitmap.getWidth() * 0.6));
				headImage.setBackgroundDrawable(new BitmapDrawable(newBitmap));
			}
			ImageView sexFlags = (ImageView) findViewById(R.id.ivSexFlag);
			if ("m".equals(nowHotAuthorInfo.m_author_sex)) {
				sexFlags.setBackgroundDrawable(getResources().getDrawable(R.drawable.nanshengbiaoj));
			} else if ("f".equals(nowHotAuthorInfo.m_author_sex)) {
				sexFlags.setBackgroundDrawable(getResources().getDrawable(R.drawable.nvshengbiaoji));
			}
			CommonUI.setTextViewString(KaLaShowActivity.this, R.id.tvGradeName, nowHotAuthorInfo.m_grade_name);
			// The amount follows the prefix directly, e.g. 120 shows as K币120.
			CommonUI.setTextViewString(KaLaShowActivity.this, R.id.tvKMoneyValue, "K币" + nowHotAuthorInfo.m_k_money);
			CommonUI.setTextViewString(KaLaShowActivity.this, R.id.tvAuthorName, nowHotAuthorInfo.m_author_nick_name);

			nowAdapter = new KaLaShowPersonAdapter(KaLaShowActivity.this, R.layout.kala_show_child_person_item,
					personRsp, m_loadImageRelativeCallback);
		}

		// Rows of three under the header: i = 4 covers items 1 to 3, i = 7 items 4 to 6, up to i =
		// 31 for items 28 to 30, so at most ten rows and items 1 to 30 are shown. The loop stops
		// once no item exists at i - 3; with count 8 it builds rows 1-3, 4-6 and a last row
		// holding only item 7.
		for (int i = 4; i <= 31;) {
			if (count <= i - 3) {
				break;
			}
			// kalaShowLinear1 is replaced by a freshly inflated row on each pass; the one inflated
			// in initView is never added.
			kalaShowLinear1 = (LinearLayout) mInflater.inflate(R.layout.kala_show_linear, null);
			for (int j = i - 3; j < count && j < i; j++) {
				// A null convertView makes the adapter build a new child for every index.
				RelativeLayout child = (RelativeLayout) nowAdapter.getView(j, null, kalaShowLinear1);
				if (HOT_WEEK.equals(currentPage) || NEW_WEEK.equals(currentPage)) {
					// Cleared per child, so after the loop currentId holds the ids of the last
					// work laid out.
					currentId.clear();
					final HotWorksInfo nowHotWorksInfo = (HotWorksInfo) nowAdapter.getItem(j);

					currentId.add(nowHotWorksInfo.m_works_id);
					currentId.add(nowHotWorksInfo.m_author_id);
					child.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadWorkInfo(nowHotWorksInfo.m_works_id);
						}
					});
				} else if (PERSON_WEEK.equals(currentPage)) {
					final HotAuthorInfo nowAuthorInfo = (HotAuthorInfo) nowAdapter.getItem(j);
					child.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							loadUserInfo(nowAuthorInfo.m_author_id);
						}
					});
				}
				kalaShowLinear1.addView(child);
				// After addView the child carries params accepted by the row's LinearLayout, which
				// this cast relies on; each child then gets a 3 px left gap and each row a 3 px
				// top gap.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
				lp.leftMargin = 3;
				child.setLayoutParams(lp);
			}
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutParams.topMargin = 3;
			kalaShowLinear1.setLayoutParams(linearLayoutParams);
			kalaLayout.addView(kalaShowLinear1);
			i += 3;

		}

	}

	AdapterView.OnItemClickListener hotOrNewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Acts only while the works adapter is current; on the singer tab item clicks do
			// nothing here.
			if (nowAdapter instanceof KaLaShowHotAdapter) {
				currentId.clear();
				final HotWorksInfo nowHotWorksInfo = (HotWorksInfo) nowAdapter.getItem(position);

				currentId.add(nowHotWorksInfo.m_works_id);
				currentId.add(nowHotWorksInfo.m_author_id);
				loadWorkInfo(nowHotWorksInfo.m_works_id);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Replaces the default back handling by opening SingHomeActivity through Home's view.
		Home.getInstance().getHomeView().showWindow(KaLaShowActivity.this, SingHomeActivity.class);
	}

	/**
	 * Called on every resume: finds the buttons again, greys the text of the second and third and
	 * attaches the shared listener to all three and to btnBack.
	 */
	protected void loadAllButtonClick() {
		kalaShowTitleType1 = (Button) findViewById(R.id.btnType1);
		kalaShowTitleType2 = (Button) findViewById(R.id.btnType2);
		kalaShowTitleType2.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
		kalaShowTitleType3 = (Button) findViewById(R.id.btnType3);
		kalaShowTitleType3.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
		kalaShowTitleType1.setOnClickListener(m_lOnButtonListener);
		kalaShowTitleType2.setOnClickListener(m_lOnButtonListener);
		kalaShowTitleType3.setOnClickListener(m_lOnButtonListener);
		CommonUI.setViewOnClick(KaLaShowActivity.this, R.id.btnBack, m_lOnButtonListener);
		
	}

	protected View.OnClickListener m_lOnButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = null;
			switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.btnType1:
				// Each tab sets currentPage before loading because the reply handler reads it to
				// choose the list; the tab name is also stored under this class's name via
				// writeGrobalParam.
				currentPage = HOT_WEEK;
				if (bundle == null) {
					bundle = new Bundle();
				} else {
					bundle.clear();
				}
				bundle.putString(BACK_TO_TAG_PAGE, HOT_WEEK);
				Home.getInstance().getHomeModel().writeGrobalParam(KaLaShowActivity.this,
						KaLaShowActivity.class.getName(), bundle);
				CommonUI.setViewVisable(KaLaShowActivity.this, R.id.layout_works, true);
				CommonUI.setViewVisable(KaLaShowActivity.this, R.id.layout_person, false);
				changeBtnColor(R.id.btnType1);
				loadKalaHotData(HOT_ON_WEEK);
				break;
			case R.id.btnType2:
				currentPage = NEW_WEEK;
				if (bundle == null) {
					bundle = new Bundle();
				} else {
					bundle.clear();
				}
				bundle.putString(BACK_TO_TAG_PAGE, NEW_WEEK);
				Home.getInstance().getHomeModel().writeGrobalParam(KaLaShowActivity.this,
						KaLaShowActivity.class.getName(), bundle);
				CommonUI.setViewVisable(KaLaShowActivity.this, R.id.layout_works, true);
				CommonUI.setViewVisable(KaLaShowActivity.this, R.id.layout_person, false);
				changeBtnColor(R.id.btnType2);
				loadKalaHotData(NEW_ON_WEEK);
				break;
			case R.id.btnType3:
				currentPage = PERSON_WEEK;
				if (bundle == null) {
					bundle = new Bundle();
				} else {
					bundle.clear();
				}
				bundle.putString(BACK_TO_TAG_PAGE, PERSON_WEEK);
				Home.getInstance().getHomeModel().writeGrobalParam(KaLaShowActivity.this,
						KaLaShowActivity.class.getName(), bundle);
				// The singer tab shows layout_person and hides layout_works; both works tabs do
				// the reverse.
				CommonUI.setViewVisable(KaLaShowActivity.this, R.id.layout_works, false);
				CommonUI.setViewVisable(KaLaShowActivity.this, R.id.layout_person, true);

				changeBtnColor(R.id.btnType3);
				loadKalaPersonData();
				break;
			default:
				break;
			}
		}
	};




	/**
	 * Flattens a works record into the player's bundle; with a null record the ids, name, code and
	 * url are null and all counts 0.
	 */
	protected void initDataToPlayMusic(WorksInfo nowInfo) {

		String back_classname = KaLaShowActivity.class.getName();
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
		// Counts per encourage type 1 to 3; other types and null entries are skipped, counts of
		// zero or less become 0, and a later entry of the same type overwrites an earlier one,
		// e.g. type 1 with 5, type 3 with -2, then type 1 with 7 gives 7, 0, 0.
		if (nowInfo != null && nowInfo.m_list_encourage != null) {
			for (int i = 0; i < nowInfo.m_list_encourage.size(); i++) {
				EncourageInfo info = nowInfo.m_list_encourage.get(i);
				if (info != null) {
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
		
		Home.getInstance().getHomeView().showWindow(this, WorksPlayActivity.class, bundle);

	}

	/**
	 * The chosen button gets the selected drawable and item colour; the other two go translucent
	 * with the unselected colour. Any other id changes nothing.
	 */
	protected void changeBtnColor(int id) {
		switch (id) {
		case R.id.btnType1:
			kalaShowTitleType1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.xuanzhongqiekuai));
			kalaShowTitleType1.setTextColor(this.getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
			kalaShowTitleType2.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
			kalaShowTitleType2.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
			kalaShowTitleType3.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
			kalaShowTitleType3.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
			break;
		case R.id.btnType2:
			kalaShowTitleType1.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
			kalaShowTitleType1.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
			kalaShowTitleType2.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.xuanzhongqiekuai));
			kalaShowTitleType2.setTextColor(this.getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
			kalaShowTitleType3.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
			kalaShowTitleType3.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
			break;
		case R.id.btnType3:
			kalaShowTitleType1.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
			kalaShowTitleType1.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
			kalaShowTitleType2.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
			kalaShowTitleType2.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
			kalaShowTitleType3.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.xuanzhongqiekuai));
			kalaShowTitleType3.setTextColor(this.getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
			break;
		default:
			break;
		}
	}

	/**
	 * Applies a late header image: the tagged view is searched only inside layout_kalaContent, and
	 * only an ImageView gets the same 5:3 bottom crop as in loadLinearList; a null bitmap leaves
	 * it unchanged.
	 */
	protected AsyncLoadImage.CallBack m_loadImageComplexStarCallback = new AsyncLoadImage.CallBack() {
		public void onLoaded(Bitmap bitmap, Object tag) {
			LinearLayout kalaLayout = (LinearLayout) findViewById(R.id.layout_kalaContent);
			View child = (View) kalaLayout.findViewWithTag(tag);
			if (child instanceof ImageView) {
				if (bitmap != null) {
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getWidth()
							- (int) (bitmap.getWidth() * 0.6), bitmap.getWidth(),
							(int) (bitmap.getWidth() * 0.6));
					((ImageView) child).setBackgroundDrawable(new BitmapDrawable(newBitmap));
				}
			}
		}
	};

	/**
	 * Applies a late item image uncropped; if the first view found with the tag is not a
	 * RelativeLayout, nothing is set.
	 */
	protected AsyncLoadImage.CallBack m_loadImageRelativeCallback = new AsyncLoadImage.CallBack() {
		public void onLoaded(Bitmap bitmap, Object tag) {
			LinearLayout kalaLayout = (LinearLayout) findViewById(R.id.layout_kalaContent);
			View child = (View) kalaLayout.findViewWithTag(tag);
			if (child instanceof RelativeLayout) {
				((RelativeLayout) child).setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	};

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Both progress indicators are hidden for every reply, whichever request it answers.
		common_progress_bar.setVisibility(View.GONE);
		CommonUI.hideProgressView();

		if (what == KalaOKProtocol.CMD_QUERY_HOT_WORKS) {
			// The field is replaced before parsing, so a failed reply still discards the previous
			// list.
			hotRsp = new QueryHotWorksListResponsePackage();
			int error = JSONParser.parse(content, hotRsp);
			if (error != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}
			if (hotRsp.result != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}

			// Rebuilds for the tab current now, not the one that sent the request; if the tab
			// changed while waiting, the list drawn is the new tab's, from whichever stored reply
			// that tab uses.
			refreshWorksData(currentPage);

		} else if (what == KalaOKProtocol.CMD_QUERY_HOT_AUTHOR) {
			personRsp = new QueryHotAuthorListResponsePackage();
			int error = JSONParser.parse(content, personRsp);
			if (error != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}
			if (personRsp.result != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}

			refreshWorksData(currentPage);
		} else if (what == KalaOKProtocol.CMD_QUERY_WORKS_INFO) {
			worksInfoRsp = new QueryWorksInfoResponsePackage();
			int error = JSONParser.parse(content, worksInfoRsp);
			if (error != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}
			if (worksInfoRsp.result != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}
			// A missing works record, or a reply arriving while the singer tab is current, opens
			// nothing.
			if (worksInfoRsp.m_works_info != null) {
				if (HOT_WEEK.equals(currentPage) || NEW_WEEK.equals(currentPage)) {
					initDataToPlayMusic(worksInfoRsp.m_works_info);
				}
			} else {
				return;
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_PLAYER_INFO) {
			playGameInforsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, playGameInforsp);
			if (error != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}
			if (playGameInforsp.result != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}

			// The person page opens only while the singer tab is current.
			refreshToPlayMusic(currentPage);
		} else if (what == KalaOKProtocol.CMD_QUERY_USER_INFO) {
			userInfoRsp = new QueryUserInfoResponsePackage();
			int error = JSONParser.parse(content, userInfoRsp);
			if (error != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}
			if (userInfoRsp.result != 0) {
				CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
				return;
			}
			// Continues the singer chain by requesting player info for the returned user.
			refreshUserInfo();

		}

	}

	@Override
	public void onException(int what, Exception e) {
		// Any failed request, whatever its command, hides both indicators and shows the same hint;
		// stored replies are left as they were.
		common_progress_bar.setVisibility(View.GONE);
		CommonUI.hideProgressView();
		CommonUI.showHintShort(KaLaShowActivity.this, "网络异常");
	}

}
