/*
 * Runs the MV browsing screen, where a bottom bar switches one shared content area between four
 * views: a weekly hot/new MV grid, a topic (pattern) list, a singer area with male, female and
 * group tabs that can be filtered by pinyin initial, and a jump to a search screen. Each load
 * method builds a request package and sends it through Home's interface with this activity as the
 * OnHttpPostListener. onHttpRespondContent parses each reply by command code and calls the
 * matching refresh method, which builds a new adapter for page 1 or appends to the grid's existing
 * adapter. Further pages are requested by OnListScrollListener, which compares the static page
 * counters with the page code and page count of the last reply. The chosen page and singer tab are
 * written to a global Bundle keyed by this class name, and onResume reads it back once per
 * onCreate to reopen the same view.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.AsyncLoadThumb;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryAllTopicListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QuerySingerListRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySingerListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListResponsePackage;
import lorreren.kalaok.lutongnet.model.MediaFormat;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.PageResponse;
import lorreren.kalaok.lutongnet.model.SingerInfo;
import lorreren.kalaok.lutongnet.model.UserInfo;

/**
 * MV表演Activity和逻辑处理类.<br>
 * 
 */
public class MvShowActivity extends Activity implements
        OnHttpPostListener {

	/** 当前页面的Flag(热门,分类,歌星,搜索). */
	public static final String CURRENT_PAGE_FLAG = "current_page_flag";
	/** 各个页面的Flag. */
	public static final String HOT_PAGE = "hot_page";
	/**
	 * These values are stored under CURRENT_PAGE_FLAG and also held in currentPage. onResume
	 * matches the stored value against them to decide which view to rebuild, and it maps
	 * SEARCH_PAGE back to the hot list.
	 */
	public static final String PATTERN_PAGE = "pattern_page";
	public static final String STAR_PAGE = "star_page";
	public static final String SEARCH_PAGE = "search_page";

	/** Flag_of_page(明星的性别Flag或当前按钮Flag). */
	public static final String FLAG_OF_PAGE = "flag_of_page";
	/**
	 * SEX_OF_MALE and MALE_STAR_MV hold the same text, as do the two female constants, so a value
	 * written with one compares equal to the other. The group tab is stored under FLAG_OF_PAGE as
	 * COMPLEX_STAR_MV itself.
	 */
	public static final String SEX_OF_MALE = "male";
	public static final String SEX_OF_FEMALE = "female";
	/**
	 * currentStarCode holds one of these to choose which singer load and refresh method runs. The
	 * male and female values are also sent as the request type, while the group request sends its
	 * own type text.
	 */
	public static final String MALE_STAR_MV = "male";
	public static final String FEMALE_STAR_MV = "female";
	public static final String COMPLEX_STAR_MV = "complex";

	/**
	 * Sent as the topic code of the song list request and kept in currentHotCode, so one value
	 * picks both what is fetched and which way the more row toggles next.
	 */
	public static final String NEW_MV_FLAG = "new_song";
	public static final String HOT_MV_FLAG = "hot_song";

	/**
	 * Static counters for the hot grid and the singer grid, holding the page last received or the
	 * page just requested. They outlive the activity instance, and OnListScrollListener raises one
	 * before each next-page request.
	 */
	public static int m_hot_page_code = 0;
	public static int m_star_page_code = 0;
	/**
	 * Also static, so the hot/new choice, the singer tab and the current page persist across
	 * instances in the process until createHomeTabHost or a click handler sets them again.
	 */
	public static String currentHotCode = HOT_MV_FLAG;
	public static String currentStarCode = MALE_STAR_MV;
	public static String currentPage = HOT_PAGE;
	// 第一次运行(在第一次运行时以下函数onCreate()和onResume()都运行的比较完全)
	public static boolean isFirstCreate = true;
	// ListView的头View(明星部门)
	RelativeLayout mvStarLayout;
	// 标签Button() //tabViewList
	protected HashMap<String, View> m_hashTabLabel = new HashMap<String,View>();
	/**
	 * popMvShowLayout is the opened pinyin letter panel and popMvHideLayout the closed handle that
	 * opens it. Each code path that sets them leaves at most one of the two visible.
	 */
	RelativeLayout popMvShowLayout;
	ImageView popMvShowIamge;
	RelativeLayout popMvHideLayout;
	ImageView popMvHideIamge;
	// 本周热门
	RelativeLayout mvHotLayout;
	// 本周最新
	RelativeLayout mvShowMoreItem;
	// 显示热门(本周最新)MV列表(与mvShowMoreList绑定一起)
	LinearLayout mvShowList;
	// 显示更多MV列表(与mvShowList绑定一起)
	LinearLayout mvShowMoreList;
	// 进程条
	ProgressBar common_progress_bar;
	
	/**
	 * Click handler for the more row. It flips between the hot and new lists, reloads page 1 of
	 * the other list, and swaps the two header labels so the top header names the list shown and
	 * the more row names the alternative. Example: while hot is shown, a click sends topic
	 * new_song for page 1, the top label becomes the newest-MV title and the more row offers the
	 * hottest.
	 */
	View.OnClickListener hotViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 当CURRENT_HOT_CODE默认值为HOT_MV_FLAG,则切换新歌
			if (HOT_MV_FLAG.equals(currentHotCode)) {
				currentHotCode = NEW_MV_FLAG;
				loadHotData(NEW_MV_FLAG,1);
				// 把本周热门、更多部门中热门和最新的文字做切换
				CommonUI.setTextViewString(mvHotLayout,R.id.tvLabelName,	"本周最新MV");
				CommonUI.setTextViewString(mvShowMoreItem,R.id.tvLabelName, "本周最热MV");
				// Tags the clicked view with the list the next click would switch to, the same
				// convention loadHotData uses on the more row's label.
				v.setTag(HOT_MV_FLAG);
			} else if (NEW_MV_FLAG.equals(currentHotCode)) {
				currentHotCode = HOT_MV_FLAG;
				loadHotData(HOT_MV_FLAG,1);
				CommonUI.setTextViewString(mvHotLayout,R.id.tvLabelName,"本周最热MV");
				CommonUI.setTextViewString(mvShowMoreItem,R.id.tvLabelName, "本周最新MV");
				v.setTag(NEW_MV_FLAG);
			}
		}
	};
	/**
	 * Read from the Home singleton when the activity object is constructed, so Home's model must
	 * already exist before this activity is instantiated.
	 */
	UserInfo userInfo = Home.getInstance().getHomeModel().getUserInfo();
	
	/** 模式(分类)网络数据包请求响应. */
	QueryAllTopicListResponsePackage patternRsp = new QueryAllTopicListResponsePackage();
	/** 歌星网络数据包请求响应. */
	QuerySingerListResponsePackage rspStarData = new QuerySingerListResponsePackage();
	/** 本周热门网络数据包请求响应(和更多部门). */
	QuerySongListResponsePackage hotDataRsp = new QuerySongListResponsePackage();
	/** 歌星网络数据包请求适配器对象. */
	MvShowStarAdapter StarAdapter;
	/** 当前歌星名单的拼音首字母. */
	String currentSpellKey = "";
	/** 歌星网络数据包模式(分类)请求适配器 对象. */
	MvShowPatternAdapter patternAdapter;
	
	/**
	 * Looked up inside mvStarLayout by createHomeTabHost on the first onResume and null until
	 * then. m_lOnTabChangeListener and the singer branch of onResume depend on that call having
	 * run.
	 */
	TabHost tabHost;
	// TabHost标签
	TextView tabLabelText1, tabLabelText2, tabLabelText3;
	/** Tab选项卡标签单击事件. */
	protected TabHost.OnTabChangeListener m_lOnTabChangeListener = new TabHost.OnTabChangeListener() {
		// Runs on every tab change and walks the TabWidget's indicator views by index, giving the
		// current one the selected background and the others a translucent one. For the current
		// tab it records the singer kind in currentStarCode and in the global Bundle under
		// FLAG_OF_PAGE, so onResume can reopen that tab. It then empties rspStarData and requests
		// page 1 of that kind with no pinyin filter. Example: tapping the second tab stores female
		// and sends a female request for page 1.
		@Override
		public void onTabChanged(String tabId) {
			TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
			// The Bundle is null until something has been saved for this class, so each case
			// creates one before writing to it.
			Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(MvShowActivity.this, MvShowActivity.class.getName());
			// 遍历所有的选项卡标签
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				View tabLabel = tabWidget.getChildAt(i);
				// 选中选项卡
				if (i == tabHost.getCurrentTab()) {
					// 设置选中选项卡背景
					 CommonUI.setViewBackground(tabLabel, R.id.tvLabelName, R.drawable.xuanzhongqiekuai);					
					switch (i) {
						case 0: // 男星
							currentStarCode = MALE_STAR_MV;
							if(bundle == null){
								bundle = new Bundle();
							}
							bundle.putString(FLAG_OF_PAGE, SEX_OF_MALE);
							Home.getInstance().getHomeModel().writeGrobalParam(MvShowActivity.this, MvShowActivity.class.getName(),bundle);
							tabLabelText1.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
							tabLabelText2.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
							tabLabelText3.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
							// Drops the previous tab's page data before the new reply arrives, so
							// paging does not continue from the other tab's counts.
							clearStarData();
							loadMvShowMaleSinger("",1);
							break;
							
						case 1:	// 女星
							currentStarCode = FEMALE_STAR_MV;
							if(bundle == null){
								bundle = new Bundle();
							}
							bundle.putString(FLAG_OF_PAGE, SEX_OF_FEMALE);
							Home.getInstance().getHomeModel().writeGrobalParam(MvShowActivity.this, MvShowActivity.class.getName(),bundle);
							tabLabelText1.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
							tabLabelText2.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
							tabLabelText3.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
							clearStarData();
							loadMvShowFemaleSinger("",1);
							break;
							
						case 2:	// 组合
							currentStarCode = COMPLEX_STAR_MV;
							if(bundle == null){
								bundle = new Bundle();
							}
							bundle.putString(FLAG_OF_PAGE, COMPLEX_STAR_MV);
							Home.getInstance().getHomeModel().writeGrobalParam(MvShowActivity.this, MvShowActivity.class.getName(),bundle);
							tabLabelText1.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
							tabLabelText2.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
							tabLabelText3.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
							clearStarData();
							loadMvShowComplexSinger("",1);
							break;
					}
				} else {
					// Indicators that are not current are reset on each change; otherwise the
					// selected background would stay on a tab left earlier.
					CommonUI.setViewBackground(tabLabel, R.id.tvLabelName,getResources().getColor(R.color.COLOR_TRANSLUCENT));
				}

			}
		}
	};
	/** 返回按钮和底部菜单按钮单击事件. */
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {

		// Handles back and the four bottom buttons. Each page button saves its page under
		// CURRENT_PAGE_FLAG, highlights its icon, sets the letter panels and starts that page's
		// load. Only the singer page shows the closed letter handle, and the search button opens
		// MvShowSearchActivity instead of loading anything here.
		@Override
		public void onClick(View v) {
			// Read on each click so the page flag is merged into the same Bundle as any
			// FLAG_OF_PAGE the tab listener wrote earlier.
			Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(MvShowActivity.this, MvShowActivity.class.getName());
			// 根据id判断
			switch (v.getId()) {
				case R.id.btnBack:	// 返回
					onBackPressed();
					break;
					
				case R.id.ivMvShowHot:	// 显示热门(本周最新)MV列表
					currentPage = HOT_PAGE;
					if(bundle == null){
						bundle = new Bundle();
					}
					bundle.putString(CURRENT_PAGE_FLAG, HOT_PAGE);
					Home.getInstance().getHomeModel().writeGrobalParam(MvShowActivity.this, MvShowActivity.class.getName(),bundle);
					setBottomButtonColor(R.id.ivMvShowHot);
					popMvHideLayout.setVisibility(View.GONE);
					popMvShowLayout.setVisibility(View.GONE);
					// Always restarts at page 1 of the hot list, even when the new list was
					// showing; loadHotData then sets currentHotCode back to hot.
					loadHotData(HOT_MV_FLAG,1);
					break;
					
				case R.id.ivMvShowPartten:	// 显示歌曲模式(分类)
					currentPage = PATTERN_PAGE;
					if(bundle == null){
						bundle = new Bundle();
					}
					bundle.putString(CURRENT_PAGE_FLAG, PATTERN_PAGE);
					Home.getInstance().getHomeModel().writeGrobalParam(MvShowActivity.this, MvShowActivity.class.getName(),bundle);
					setBottomButtonColor(R.id.ivMvShowPartten);
					popMvHideLayout.setVisibility(View.GONE);
					popMvShowLayout.setVisibility(View.GONE);
					loadPatternData();
					break;
					
				case R.id.ivMvShowStar:	// 显示歌星
					currentPage = STAR_PAGE;
					if(bundle == null){
						bundle = new Bundle();
					}
					bundle.putString(CURRENT_PAGE_FLAG, STAR_PAGE);
					Home.getInstance().getHomeModel().writeGrobalParam(MvShowActivity.this, MvShowActivity.class.getName(),bundle);
					setBottomButtonColor(R.id.ivMvShowStar);
					popMvHideLayout.setVisibility(View.VISIBLE);
					popMvShowLayout.setVisibility(View.GONE);
					// Reloads page 1 of whichever singer tab currentStarCode names, with an empty
					// pinyin key, so a letter filter chosen earlier is not kept.
					loadStarData(1);
					break;
					
				case R.id.ivMvShowSearch:	// 搜索
					currentPage = SEARCH_PAGE;
					if(bundle == null){
						bundle = new Bundle();
					}
					bundle.putString(CURRENT_PAGE_FLAG, SEARCH_PAGE);
					Home.getInstance().getHomeModel().writeGrobalParam(MvShowActivity.this, MvShowActivity.class.getName(),bundle);
					setBottomButtonColor(R.id.ivMvShowSearch);
					popMvHideLayout.setVisibility(View.GONE);
					popMvShowLayout.setVisibility(View.GONE);
					// currentPage is now SEARCH_PAGE, for which getCurrentPageInfo returns zeros,
					// so the scroll listener requests nothing more.
					Home.getInstance().getHomeView().showWindow(MvShowActivity.this, MvShowSearchActivity.class);
					break;
			}
		}
	};
	/** Star列表项单击事件. */
	protected AdapterView.OnItemClickListener m_lOnMvShowStarItemClickListener = new AdapterView.OnItemClickListener() {
		// Opens the chosen singer's MV list. The item comes from StarAdapter, the adapter built
		// for the most recent page-1 singer reply, and the singer id and name are passed in the
		// Bundle together with this class name.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			SingerInfo nowSingerInfo = (SingerInfo) StarAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("search_type", "singer_mv");
			bundle.putString("search_id", nowSingerInfo.m_singer_id);
			bundle.putString("log_title", nowSingerInfo.m_singer_name);
			bundle.putString("class_name", MvShowActivity.class.getName());		
			Home.getInstance().getHomeView().showWindow(MvShowActivity.this,MvShowPatternSecondayActivity.class, bundle);
		}
	};	
	/** MV明星列表项图片下载响应事件. */
	protected AsyncLoadImage.CallBack m_loadImageMaleStarCallback = new AsyncLoadImage.CallBack() {
		// Image callback for the male grid. It searches only the first tab's grid for the cell
		// carrying the tag the load started with. If the bitmap is null, or no cell carries that
		// tag any more, findViewWithTag yields nothing usable and the image is dropped.
		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			//拿到歌星
			View parent	= mvStarLayout.findViewById(R.id.layoutTab1);
			if (parent != null) {
				//拿到歌星表
				GridView gv = (GridView) parent.findViewById(R.id.layoutGallery);
				View child =  gv.findViewWithTag(tag);
				if (bitmap != null && child instanceof ImageView) {
					((ImageView)child).setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		}
	};
	
	/** MV明星列表项图片下载响应事件. */
	protected AsyncLoadImage.CallBack m_loadImageFemaleStarCallback = new AsyncLoadImage.CallBack() {
		// Female counterpart, searching only the second tab's grid, so a late image cannot land in
		// a cell of another tab with an equal tag.
		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			//拿到歌星
			View parent	= mvStarLayout.findViewById(R.id.layoutTab2);
			if (parent != null) {
				//拿到歌星表
				GridView gv = (GridView) parent.findViewById(R.id.layoutGallery);
				View child =  gv.findViewWithTag(tag);
				if (bitmap != null && child instanceof ImageView) {
					((ImageView)child).setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		}
	};
	
	/** MV明星列表项图片下载响应事件. */
	protected AsyncLoadImage.CallBack m_loadImageComplexStarCallback = new AsyncLoadImage.CallBack() {
		// Group counterpart, searching only the third tab's grid.
		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			//拿到歌星
			View parent	= mvStarLayout.findViewById(R.id.layoutTab3);
			if (parent != null) {
				//拿到歌星表
				GridView gv = (GridView) parent.findViewById(R.id.layoutGallery);
				View child =  gv.findViewWithTag(tag);
				if (bitmap != null && child instanceof ImageView) {
					((ImageView)child).setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		}
	};
	
	/** 明星歌曲热门列表项图片下载响应事件. */
	protected AsyncLoadThumb.CallBack m_loadImageHotCallback = new AsyncLoadThumb.CallBack() {
		// Thumbnail callback for the hot/new grid inside mvHotLayout. A null bitmap, or a cell
		// that no longer carries the tag, is ignored.
		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			GridView gv = (GridView) mvHotLayout.findViewById(R.id.layoutGallery);
			View child =  gv.findViewWithTag(tag);
			if (bitmap != null && child instanceof ImageView) {
				((ImageView)child).setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	};
	
	/**
	 * 加载布局并设置热门和最新的标题.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mv_show);
		// initView must run before the label calls below, because those write into the inflated
		// header views. The isFirstCreate flag set next makes the following onResume do the
		// one-time setup, and the labels start in the hot order that loadHotData also assumes.
		initView();
		// 设置第一次运行,判断是否是第一次运行
		isFirstCreate = true;
		CommonUI.setTextViewString(mvHotLayout,R.id.tvLabelName, "本周最热MV");//加载最热
		CommonUI.setTextViewString(mvShowMoreItem,R.id.tvLabelName, "本周最新MV");//加载最新
	}

	/**
	 * 初始化对象.
	 */
	private void initView() {
		// Views from mv_show come from the content view. mvStarLayout, mvHotLayout and
		// mvShowMoreItem are inflated with no parent, so they can be moved in and out of
		// mvShowList and mvShowMoreList as pages switch.
		common_progress_bar = (ProgressBar) findViewById(R.id.common_progress_bar);
		popMvShowLayout = (RelativeLayout) findViewById(R.id.layoutMvShowPopShow);
		popMvHideLayout = (RelativeLayout) findViewById(R.id.layoutMvShowPopHide);
		popMvShowIamge = (ImageView) findViewById(R.id.ivMvShowPopShowMenu);
		popMvHideIamge = (ImageView) findViewById(R.id.ivMvShowPopHideMenu);
		mvShowList = (LinearLayout) findViewById(R.id.layoutMvShowList); //显示热门(本周最新)MV列表(与mvShowMoreList绑定一起)
		// Each of these views is inflated once and reused. A view can have only one parent, so
		// every page switch removes all children of both containers before adding one of them
		// again.
		mvStarLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mv_show_star_home, null);//从mv_show_star_home里面拿数据
		mvHotLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mv_show_hot_item, null);
		mvShowMoreItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mv_show_hot_item_more, null);
		mvShowMoreList = (LinearLayout) findViewById(R.id.layoutMvShowMoreList);
	}

	/**
	 * 首次显示时为按钮添加监听事件并恢复上次的页面.
	 */
	@Override
	protected void onResume() {
		// isFirstCreate is static and set by onCreate, so the block below runs on the first resume
		// after each onCreate. Later resumes, such as returning from the search or singer screens,
		// leave the shown page as it was.
		super.onResume();
		// 程序第一次运行,成功以后不再运行
		if (isFirstCreate) {
			// 变为false
			isFirstCreate = false;
			// 加载所有按钮的单击事件
			loadAllButtonClick();
			// 创建歌星表
			createHomeTabHost();
			// 得到对象
			Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(this, MvShowActivity.class.getName());
			// With no saved Bundle, page 1 of the hot list loads, leaving currentPage and the
			// bottom icons as they are.
			if (bundle == null) {
				loadHotData(HOT_MV_FLAG,1); //默认加载最热MV
			} else {
				String current_page_flag = bundle.getString(CURRENT_PAGE_FLAG);
				// 根据current_page_flag判定进入那个页面
				if (current_page_flag != null) {
					if (current_page_flag.equals(HOT_PAGE)) { //进入本周最热
						currentPage = HOT_PAGE;
						setBottomButtonColor(R.id.ivMvShowHot);
						loadHotData(HOT_MV_FLAG,1);
						//进入分类
					} else if (current_page_flag.equals(PATTERN_PAGE)) {
						currentPage = PATTERN_PAGE;
						setBottomButtonColor(R.id.ivMvShowPartten);
						loadPatternData();
						//进入歌星
					} else if (current_page_flag.equals(STAR_PAGE)) {
						// Only the tab listener writes FLAG_OF_PAGE. A null here means no tab was
						// ever chosen, so loadStarData picks by currentStarCode, which
						// createHomeTabHost has just set to male.
						String current_flag = bundle.getString(FLAG_OF_PAGE);
						popMvHideLayout.setVisibility(View.VISIBLE);
						popMvShowLayout.setVisibility(View.GONE);
						currentPage = STAR_PAGE;
						setBottomButtonColor(R.id.ivMvShowStar);
						if (current_flag == null) {
							loadStarData(1);
						} else {
							// Puts the singer container on screen before switching tabs, because
							// the tab listener only requests data and never attaches mvStarLayout.
							mvShowList.removeAllViews();
							mvShowMoreList.removeAllViews();
							mvShowList.addView(mvStarLayout);
							if (current_flag.equals(SEX_OF_MALE)) {
								// Tab 0 is already current after createHomeTabHost, so
								// setCurrentTab(0) changes nothing and fires no listener; the male
								// load is therefore called directly here. Tabs 1 and 2 get their
								// load from m_lOnTabChangeListener when setCurrentTab switches to
								// them.
								tabHost.setCurrentTab(0);
								loadMvShowMaleSinger("",1);
							} else if (current_flag.equals(SEX_OF_FEMALE)) {
								tabHost.setCurrentTab(1);
							} else if (current_flag.equals(COMPLEX_STAR_MV)) {
								tabHost.setCurrentTab(2);
							}
						}
						//进入歌手查询
					} else if (current_page_flag.equals(SEARCH_PAGE)) {
						// A saved search page is not reopened but falls back to the hot list. The
						// Bundle still says search until a bottom button writes a new page.
						currentPage = HOT_PAGE;
						setBottomButtonColor(R.id.ivMvShowHot);
						loadHotData(HOT_MV_FLAG,1);
					}
				} else {
					// A Bundle with no page flag, for example one holding only a tab flag, also
					// falls back to the hot list.
					loadHotData(HOT_MV_FLAG,1);
				}
			}
		}
	}

/***********************************以下为本周热门的加载************************************/
	
	/**
	 * 本周最新界面入口Back Key事件.
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so the default finish does not run; back always switches to
		// HomeActivity through Home's view.
		Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);
	}

	/**
	 * 点击"本周热门"Button或"切换"Button加载"热门部门"或"最新部门"的数据.
	 */
	protected void loadHotData(String topicCode,int page_code) {
		// Needs a logged-in user id. Without one it only shows a login message and sends nothing,
		// leaving the progress bar and currentHotCode unchanged. With one it asks for the given
		// page of the chosen topic in MV format, 15 rows per page, with an empty pinyin key.
		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		if (Home.getInstance().getHomeModel().getUserId()== null) {  //判断userId来确定User是否存在
			CommonUI.showMessage(this, "请先登录...");
		} else {
			// 设置请求参数
			req.m_media_format = new MediaFormat();
			req.m_media_format.m_format = "mv";
			req.m_topic_code = topicCode;
			req.m_page_request = new PageRequest();
			req.m_page_request.m_page_code = page_code;
			req.m_page_request.m_page_row = 15; //一次性加载15条
			req.m_user_id = Home.getInstance().getHomeModel().getUserId();
			req.m_spell_key = ""; //此次参数没有拼音参数
			// 通过Http请求下载本周热门或更多部门数据
			Home.getInstance().getHomeInterface().querySongList(req, this);
			// 更多部门中显示本周最热还是本周最新的TextView
			TextView secondayTextView = (TextView) mvShowMoreItem.findViewById(R.id.tvLabelName);
			// 当前为热门,就把切换目标设为最新
			if (HOT_MV_FLAG.equals(topicCode)) {
				// Tags the more row's label with the list it would switch to, and sets
				// currentHotCode to the requested topic so the scroll listener fetches further
				// pages of the same list. Example: topicCode hot_song tags the label new_song.
				secondayTextView.setTag(NEW_MV_FLAG);
				currentHotCode = HOT_MV_FLAG;
			} else if (NEW_MV_FLAG.equals(topicCode)) {
				secondayTextView.setTag(HOT_MV_FLAG);
				currentHotCode = NEW_MV_FLAG;
			}
			// The progress bar is hidden again by onHttpRespondContent or onException, whichever
			// answers the request.
			common_progress_bar.setVisibility(View.VISIBLE);
			// 监听"热门"TextView中"更多"项,实现"热门"和"最新"的切换
			mvShowMoreItem.setOnClickListener(hotViewClickListener);
		}
	}

	/**
	 * 刷新本周热门数据.
	 */
	protected void refreshHotData() {
		// Runs after each successful song list reply. Page 1 means a fresh list: both containers
		// are emptied, a new adapter is built on this reply's songs, and the hot grid and the more
		// row are attached again. A later page is appended to the adapter already on the grid, and
		// is dropped if the grid has no adapter yet.
		if(m_hot_page_code == 1){
			mvShowList.removeAllViews();
			mvShowMoreList.removeAllViews();
			// 创建数据适配器
			MvShowHotAdapter adapter = new MvShowHotAdapter(this,hotDataRsp.m_song_list, R.layout.mv_show_hot_item_detail,m_loadImageHotCallback);
			GridView mvShowHotGrid = (GridView) mvHotLayout.findViewById(R.id.layoutGallery);
			mvShowHotGrid.setAdapter(adapter);
			// Each page-1 rebuild sets a new scroll listener, replacing the previous one on the
			// same grid.
			mvShowHotGrid.setOnScrollListener(new OnListScrollListener());
			//加载之前数据
			mvShowMoreList.addView(mvShowMoreItem);
			mvShowList.addView(mvHotLayout);
		}
		else{
			GridView mvShowHotGrid = (GridView) mvHotLayout.findViewById(R.id.layoutGallery);
			if(mvShowHotGrid != null){
				MvShowHotAdapter adapter = (MvShowHotAdapter)mvShowHotGrid.getAdapter();
				if(adapter!=null){
					adapter.addHotDataRsp(hotDataRsp.m_song_list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

/***************************以下为歌曲模式(分类)的加载*********************************/
	
	/**
	 * 点击"分类"动态获取"模式"数据(分类) Layout.
	 */
	protected void loadPatternData() {
		// Asks for all MV topics of the current user without first checking for a logged-in user.
		// A failing result code in the reply is reported by failLoadPatternData.
		common_progress_bar.setVisibility(View.VISIBLE);
		// MV表演模式的最细节点
		Home.getInstance().getHomeInterface().queryAllTopic(Home.getInstance().getHomeModel().getUserId(), "mv", this);
	}

	/**
	 * 创建MV表演标签(模式).
	 */
	protected void refreshPatternData() {
		// Builds a new adapter and list view on every successful topic reply and puts the list
		// alone in mvShowList, removing the more row. The topic list has no scroll paging.
		patternAdapter = new MvShowPatternAdapter(this,patternRsp);
		ListView mvShowPatternListView = (ListView) LayoutInflater.from(this).inflate(R.layout.mv_show_pattern_list, null);
		mvShowPatternListView.setAdapter(patternAdapter);
		mvShowList.removeAllViews();
		mvShowMoreList.removeAllViews();
		mvShowList.addView(mvShowPatternListView);
	}

/******************************以下为歌星的加载*********************************/	
	
	/**
	 * 点击"明星"动态获取"明星"数据(歌星) Layout.
	 */
	protected void loadStarData(int page_code) {
		// Picks the load by currentStarCode, treating any value other than female or group as
		// male, and puts the singer container on screen at once. The grid is filled later, when
		// the reply reaches the refresh method.
		if (FEMALE_STAR_MV.equals(currentStarCode)) {
			loadMvShowFemaleSinger("",page_code);
		} else if (COMPLEX_STAR_MV.equals(currentStarCode)) {
			loadMvShowComplexSinger("",page_code);
		} else {
			loadMvShowMaleSinger("",page_code);
		}
		// 将"热门部门"和"更多部门"View清空
		mvShowList.removeAllViews();
		mvShowMoreList.removeAllViews();
		// 将"明星部门"视图添加到高一层的布局中
		mvShowList.addView(mvStarLayout);
	}

	/**
	 * 为"热门""模式(分类)""歌星""搜索"按钮添加单击事件.
	 */
	protected void loadAllButtonClick() {
		// 加载Back按钮单击事件
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		// 加载本周热门按钮单击事件
		CommonUI.setViewOnClick(this, R.id.ivMvShowHot, m_lOnButtonClickListener);
		// 加载模式(分类)按钮单击事件
		CommonUI.setViewOnClick(this, R.id.ivMvShowPartten, m_lOnButtonClickListener);
		// 加载明星按钮单击事件
		CommonUI.setViewOnClick(this, R.id.ivMvShowStar, m_lOnButtonClickListener);
		// 加载搜索按钮单击事件
		CommonUI.setViewOnClick(this, R.id.ivMvShowSearch, m_lOnButtonClickListener);
	}

	/**
	 * 切换时变换底部菜单图标.
	 */
	protected void setBottomButtonColor(int id) {
		// 通过底部id设置图片
		switch (id) {
			// 最热按钮
			case R.id.ivMvShowHot:
				// Each case sets all four icons so that only the pressed button shows its selected
				// image; an id outside the four cases changes nothing.
				CommonUI.setImageViewSource(this, R.id.ivMvShowHot,R.drawable.rmdh1);
				CommonUI.setImageViewSource(this, R.id.ivMvShowPartten,R.drawable.fldh);
				CommonUI.setImageViewSource(this, R.id.ivMvShowStar,R.drawable.gxdh);
				CommonUI.setImageViewSource(this, R.id.ivMvShowSearch,R.drawable.ssdh);
				break;
			// 分类按钮	
			case R.id.ivMvShowPartten:
				CommonUI.setImageViewSource(this, R.id.ivMvShowHot, R.drawable.rmdh);
				CommonUI.setImageViewSource(this, R.id.ivMvShowPartten,R.drawable.fldh1);
				CommonUI.setImageViewSource(this, R.id.ivMvShowStar,R.drawable.gxdh);
				CommonUI.setImageViewSource(this, R.id.ivMvShowSearch,R.drawable.ssdh);
				break;
			// 歌星按钮	
			case R.id.ivMvShowStar:
				CommonUI.setImageViewSource(this, R.id.ivMvShowHot,R.drawable.rmdh);
				CommonUI.setImageViewSource(this, R.id.ivMvShowPartten,R.drawable.fldh);
				CommonUI.setImageViewSource(this, R.id.ivMvShowStar,R.drawable.gxdh1);
				CommonUI.setImageViewSource(this, R.id.ivMvShowSearch,R.drawable.ssdh);
				break;
			// 搜索界面按钮	
			case R.id.ivMvShowSearch:
				CommonUI.setImageViewSource(this, R.id.ivMvShowHot,	R.drawable.rmdh);
				CommonUI.setImageViewSource(this, R.id.ivMvShowPartten,	R.drawable.fldh);
				CommonUI.setImageViewSource(this, R.id.ivMvShowStar,R.drawable.gxdh);
				CommonUI.setImageViewSource(this, R.id.ivMvShowSearch,R.drawable.ssdh1);
				break;
		}
	}

	/**
	 * 按拼音首字母加载当前选项卡的歌星名单.
	 */
	protected void loadDataFromSoft(String spell_key,int page_code) {
		// 让星名单清空
		clearStarData();
		// 加载数据
		if (MALE_STAR_MV.equals(currentStarCode)) {	// 如果是在男星页面
			// Filters the current tab by pinyin initial, always from page 1. The load method
			// stores the key in currentSpellKey, so later pages keep the same filter. If
			// currentStarCode holds none of the three kinds, nothing is requested, though the
			// panel below still closes.
			loadMvShowMaleSinger(spell_key,page_code);
		} else if (FEMALE_STAR_MV.equals(currentStarCode)) {	// 如果是在女星页面
			loadMvShowFemaleSinger(spell_key,page_code);
		} else if (COMPLEX_STAR_MV.equals(currentStarCode)) {	// 如果是在组合页面
			loadMvShowComplexSinger(spell_key,page_code);
		}
		// Closes the letter panel back to its handle once a letter has been chosen.
		popMvHideLayout.setVisibility(View.VISIBLE);
		popMvShowLayout.setVisibility(View.GONE);
	}

	/**
	 * 监听"ivMvShowPopShowMenu"和"ivMvShowPopHideMenu"的ImageView以及各字母项:
	 * 1,使popMvShowLayout弹出并与popMvHideLayout隐藏.
	 * 2,使popMvHideLayout弹出并与popMvShowLayout隐藏.
	 * 3,单击字母时按该首字母加载歌星.
	 */
	public void doClick(View view) {
		// The handle opens the letter panel with the show animation, and the panel's own toggle
		// closes it with the hide animation. Each letter key reloads the current tab's singers
		// filtered by that lower-case initial, starting from page 1. Any other id does nothing.
		switch (view.getId()) {
			// popup菜单栏弹出时用到的菜单	
			case R.id.ivMvShowPopHideMenu:
				popMvHideLayout.setVisibility(View.GONE);
				Animation m_showAnimation = AnimationUtils.loadAnimation(this,R.anim.header_edit_show);
				popMvShowLayout.setVisibility(View.VISIBLE);
				popMvShowLayout.startAnimation(m_showAnimation);
				break;

			case R.id.ivMvShowPopShowMenu:
				popMvHideLayout.setVisibility(View.VISIBLE);
				Animation m_hideAnimation = AnimationUtils.loadAnimation(this,R.anim.header_edit_hide);
				popMvShowLayout.setVisibility(View.GONE);
				popMvShowLayout.startAnimation(m_hideAnimation);
				break;
				
			case R.id.tv_mv_show_search_a: //每个字母都是一样的
				loadDataFromSoft("a",1);
				break;
			case R.id.tv_mv_show_search_b:
				loadDataFromSoft("b",1);
				break;
			case R.id.tv_mv_show_search_c:
				loadDataFromSoft("c",1);
				break;
			case R.id.tv_mv_show_search_d:
				loadDataFromSoft("d",1);
				break;
			case R.id.tv_mv_show_search_e:
				loadDataFromSoft("e",1);
				break;
			case R.id.tv_mv_show_search_f:
				loadDataFromSoft("f",1);
				break;
			case R.id.tv_mv_show_search_g:
				loadDataFromSoft("g",1);
				break;
			case R.id.tv_mv_show_search_h:
				loadDataFromSoft("h",1);
				break;
			case R.id.tv_mv_show_search_i:
				loadDataFromSoft("i",1);
				break;
			case R.id.tv_mv_show_search_j:
				loadDataFromSoft("j",1);
				break;
			case R.id.tv_mv_show_search_k:
				loadDataFromSoft("k",1);
				break;
			case R.id.tv_mv_show_search_l:
				loadDataFromSoft("l",1);
				break;
			case R.id.tv_mv_show_search_m:
				loadDataFromSoft("m",1);
				break;
			case R.id.tv_mv_show_search_n:
				loadDataFromSoft("n",1);
				break;
			case R.id.tv_mv_show_search_o:
				loadDataFromSoft("o",1);
				break;
			case R.id.tv_mv_show_search_p:
				loadDataFromSoft("p",1);
				break;
			case R.id.tv_mv_show_search_q:
				loadDataFromSoft("q",1);
				break;
			case R.id.tv_mv_show_search_r:
				loadDataFromSoft("r",1);
				break;
			case R.id.tv_mv_show_search_s:
				loadDataFromSoft("s",1);
				break;
			case R.id.tv_mv_show_search_t:
				loadDataFromSoft("t",1);
				break;
			case R.id.tv_mv_show_search_u:
				loadDataFromSoft("u",1);
				break;
			case R.id.tv_mv_show_search_v:
				loadDataFromSoft("v",1);
				break;
			case R.id.tv_mv_show_search_w:
				loadDataFromSoft("w",1);
				break;
			case R.id.tv_mv_show_search_x:
				loadDataFromSoft("x",1);
				break;
			case R.id.tv_mv_show_search_y:
				loadDataFromSoft("y",1);
				break;
			case R.id.tv_mv_show_search_z:
				loadDataFromSoft("z",1);
				break;
		}
	}

	/**
	 * 创建歌星表.
	 */
	protected void createHomeTabHost() {
		// Builds the three singer tabs inside mvStarLayout from three indicator views inflated
		// from the same layout. The first is styled as selected and the other two as not selected,
		// which matches tab 0 being current once the tabs are added.
		LayoutInflater inflater = LayoutInflater.from(this);
		// 得到3个选中框
		View tabLabel1 = inflater.inflate(R.layout.mv_show_star_tabwidget, null);
		View tabLabel2 = inflater.inflate(R.layout.mv_show_star_tabwidget, null);
		View tabLabel3 = inflater.inflate(R.layout.mv_show_star_tabwidget, null);
		// 设置字体
		tabLabelText1 = (TextView) tabLabel1.findViewById(R.id.tvLabelName);
		tabLabelText2 = (TextView) tabLabel2.findViewById(R.id.tvLabelName);
		tabLabelText3 = (TextView) tabLabel3.findViewById(R.id.tvLabelName);
		// Relativie相对布局
		RelativeLayout.LayoutParams textLayoutParams2 = (RelativeLayout.LayoutParams) tabLabelText2.getLayoutParams();
		RelativeLayout.LayoutParams textLayoutParams3 = (RelativeLayout.LayoutParams) tabLabelText3.getLayoutParams();
		// Only the second and third labels get a left margin of 2, separating each from the
		// indicator before it.
		textLayoutParams2.leftMargin = 2;
		textLayoutParams3.leftMargin = 2;
		tabLabelText2.setLayoutParams(textLayoutParams2);
		tabLabelText3.setLayoutParams(textLayoutParams3);
		tabLabelText1.setText(R.string.mv_show_star_tab_name_1);
		tabLabelText2.setText(R.string.mv_show_star_tab_name_2);
		tabLabelText3.setText(R.string.mv_show_star_tab_name_3);
		tabLabelText1.setBackgroundDrawable(getResources().getDrawable(R.drawable.xuanzhongqiekuai));
		tabLabelText1.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
		tabLabelText2.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
		tabLabelText3.setTextColor(getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
		// 得到mvStarLayout标签栏
		tabHost = (TabHost) mvStarLayout.findViewById(R.id.tabMain);
		// 启动标签栏
		tabHost.setup();
		// 添加所有标签 "男歌手"
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.mv_show_star_tab_name_1)).setIndicator(tabLabel1).setContent(R.id.layoutTab1));
		// 女歌手
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.mv_show_star_tab_name_2)).setIndicator(tabLabel2).setContent(R.id.layoutTab2));
		// 组合
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.mv_show_star_tab_name_3)).setIndicator(tabLabel3).setContent(R.id.layoutTab3));
		// Maps each tab's tag, the tab name string, to its indicator view. The map is cleared
		// first so a rebuild leaves no stale entries.
		m_hashTabLabel.clear();
		m_hashTabLabel.put(getString(R.string.mv_show_star_tab_name_1),tabLabel1);
		m_hashTabLabel.put(getString(R.string.mv_show_star_tab_name_2),tabLabel2);
		m_hashTabLabel.put(getString(R.string.mv_show_star_tab_name_3),tabLabel3);
		// The listener is registered only after the tabs are added. The first addTab makes tab 0
		// current, and this order keeps that from firing a singer load while the screen is still
		// being built.
		tabHost.setOnTabChangedListener(m_lOnTabChangeListener);
		// A new screen starts on the male tab, whichever tab an earlier screen left current.
		currentStarCode = MALE_STAR_MV;
	}
	
	/**
	 * 清空歌星网络包响应对象.
	 */
	protected void clearStarData() {
		// Replaces the page response and the singer list with new objects, so getCurrentPageInfo
		// reads the fresh page response until the next singer reply arrives.
		rspStarData.m_page_response = new PageResponse();
		rspStarData.m_singer_info_list = new ArrayList<SingerInfo>();
	}

	/**
	 * 加载星名单数据.(组合)
	 */
	protected void loadMvShowComplexSinger(String spell_key,int page_code) {
		// Same request as the male and female loads but with type group. Which grid the reply
		// fills is decided later by currentStarCode, not by this call.
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
		if (Home.getInstance().getHomeModel().getUserId() == null) {
			CommonUI.showMessage(this, "请先登录...");
		} else {
			req.m_format = "mv";
			req.m_page_request = new PageRequest();
			req.m_page_request.m_page_code = page_code;
			req.m_page_request.m_page_row = 15;
			req.m_user_id = Home.getInstance().getHomeModel().getUserId();
			req.m_type = "group";	// 组合
			req.m_spell_key = spell_key;
			// currentSpellKey is updated only when a request is actually sent, and the scroll
			// listener reuses it for later pages.
			currentSpellKey = spell_key;
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance().getHomeInterface().querySingerList(req, this);
		}
	}

	/**
	 * 刷新星名单数据.(组合)
	 */
	protected void refreshMvShowComplexSinger() {
		// An empty or missing list on any page shows the not-found hint and leaves the grid as it
		// was. Page 1 replaces the third tab's adapter and StarAdapter, and later pages are
		// appended to the adapter already set.
		if (rspStarData.m_singer_info_list != null && rspStarData.m_singer_info_list.size() != 0) {
			if (m_star_page_code == 1) {
				// The item click listener reads from StarAdapter, so each page-1 reply points it
				// at the adapter of the tab being filled.
				StarAdapter = new MvShowStarAdapter(this,R.layout.mv_show_star_list_item,rspStarData.m_singer_info_list, m_loadImageComplexStarCallback);
				//从第三个标签页获得一个GridView
				View parent	= mvStarLayout.findViewById(R.id.layoutTab3);
				GridView gv = (GridView) parent.findViewById(R.id.layoutGallery);
				gv.setAdapter(StarAdapter);
				gv.setOnScrollListener(new OnListScrollListener());
				gv.setOnItemClickListener(m_lOnMvShowStarItemClickListener);
			} else {
				//从第三个标签页获得一个GridView
				View parent	= mvStarLayout.findViewById(R.id.layoutTab3);
				GridView gv = (GridView) parent.findViewById(R.id.layoutGallery);
				if (gv != null) {
					MvShowStarAdapter adapter = (MvShowStarAdapter) gv.getAdapter();
					if (adapter != null) {
						adapter.addM_mvInfos(rspStarData.m_singer_info_list);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else {
			CommonUI.showHintShort(this, "没有找到响应的歌手,请重新输入您要查找的信息!");
		}
	}

	/**
	 * 加载女星名单数据.
	 */
	protected void loadMvShowFemaleSinger(String spell_key,int page_code) {
		// Sends the female type with 15 rows per page and, like the other singer loads, requires a
		// logged-in user id.
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
		if (Home.getInstance().getHomeModel().getUserId() == null) {
			CommonUI.showMessage(this, "请先登录...");
		} else {
			req.m_format = "mv";
			req.m_page_request = new PageRequest();
			req.m_page_request.m_page_code = page_code;
			req.m_page_request.m_page_row = 15;
			req.m_user_id = Home.getInstance().getHomeModel().getUserId();
			req.m_type = FEMALE_STAR_MV;
			req.m_spell_key = spell_key;
			currentSpellKey = spell_key;
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance().getHomeInterface().querySingerList(req, this);
		}
	}

	/**
	 * 刷新女星名单数据.
	 */
	protected void refreshMvShowFemaleSinger() {
		// Female counterpart of refreshMvShowComplexSinger, working on the second tab's grid.
		if (rspStarData.m_singer_info_list != null && rspStarData.m_singer_info_list.size() != 0) {
			if (m_star_page_code == 1) {
				StarAdapter = new MvShowStarAdapter(this,R.layout.mv_show_star_list_item,rspStarData.m_singer_info_list, m_loadImageFemaleStarCallback);
				//从第二个标签页获得一个GridView
				View parent	= mvStarLayout.findViewById(R.id.layoutTab2);
				// 标签里的图片做成列表
				GridView gv = (GridView) parent.findViewById(R.id.layoutGallery);
				gv.setAdapter(StarAdapter);
				gv.setOnScrollListener(new OnListScrollListener());
				gv.setOnItemClickListener(m_lOnMvShowStarItemClickListener);
			} else {
				View parent	= mvStarLayout.findViewById(R.id.layoutTab2);
				GridView gv = (GridView) parent.findViewById(R.id.layoutGallery);
				if (gv != null) {
					MvShowStarAdapter adapter = (MvShowStarAdapter) gv.getAdapter();
					if (adapter != null) {
						adapter.addM_mvInfos(rspStarData.m_singer_info_list);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else {
			CommonUI.showHintShort(this, "没有找到响应的歌手,请重新输入您要查找的信息!");
		}
	}

	/**
	 * 加载男星名单数据.
	 */
	protected void loadMvShowMaleSinger(String spell_key,int page_code) {
		// Sends the male type. onResume, the first tab and loadStarData's default case all end up
		// here.
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
		if (Home.getInstance().getHomeModel().getUserId() == null) {
			CommonUI.showMessage(this, "请先登录...");
		} else {
			req.m_format = "mv";
			req.m_page_request = new PageRequest();
			req.m_page_request.m_page_code = page_code;
			req.m_page_request.m_page_row = 15;
			req.m_user_id = Home.getInstance().getHomeModel().getUserId();
			req.m_type = MALE_STAR_MV;
			req.m_spell_key = spell_key;
			currentSpellKey = spell_key;
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance().getHomeInterface().querySingerList(req, this);
		}
	}

	/**
	 * 刷新男星名单数据.
	 */
	protected void refreshMvShowMaleSinger() {
		// Male counterpart of refreshMvShowComplexSinger, working on the first tab's grid.
		if (rspStarData.m_singer_info_list != null && rspStarData.m_singer_info_list.size() != 0) {
			if (m_star_page_code == 1) {
				StarAdapter = new MvShowStarAdapter(this,R.layout.mv_show_star_list_item,rspStarData.m_singer_info_list, m_loadImageMaleStarCallback);
				//从第一个标签页获得一个GridView
				View parent	= mvStarLayout.findViewById(R.id.layoutTab1);
				GridView gv = (GridView) parent.findViewById(R.id.layoutGallery);
				
				gv.setAdapter(StarAdapter);
				gv.setOnScrollListener(new OnListScrollListener());
				gv.setOnItemClickListener(m_lOnMvShowStarItemClickListener);
			} else {
				View parent	= mvStarLayout.findViewById(R.id.layoutTab1);
				GridView gv = (GridView) parent.findViewById(R.id.layoutGallery);
				if (gv != null) {
					MvShowStarAdapter adapter = (MvShowStarAdapter) gv.getAdapter();
					if (adapter != null) {
						adapter.addM_mvInfos(rspStarData.m_singer_info_list);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else {
			CommonUI.showHintShort(this, "没有找到响应的歌手,请重新输入您要查找的信息!");
		}
	}

	/**
	 * 加载模式列表失败.
	 */
	protected void failLoadPatternData(int result) {
		// Result 1 is reported as not logged in, result 2 as a system error, and any other value
		// as an unknown error.
		if (1 == result) {
			CommonUI.showMessage(this, "请先登录...");
		} else if (2 == result) {
			CommonUI.showHintShort(this, "系统异常错误!");
		} else {
			CommonUI.showHintShort(this, "发生未知错误!");
		}
	}

	/**
	 * 网络返回各个网络请求包响应事件.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Hides the progress bar for every reply, then dispatches on the command code. Each branch
		// parses into a fresh package, so a non-zero parse return or a non-zero result code leaves
		// the stored data and page counters untouched. Only a good reply replaces them and calls
		// the refresh method.
		common_progress_bar.setVisibility(View.GONE);
		// 如果What为网络热门数据请求
		if (what == KalaOKProtocol.CMD_QUERY_SONG_LIST) {
			QuerySongListResponsePackage newHotDataRsp = new QuerySongListResponsePackage();
			int error = JSONParser.parse(content, newHotDataRsp);
			if (error != 0) {
				CommonUI.showHintShort(this, "网络加载失败!");
			} else if (newHotDataRsp.result != 0) {
				CommonUI.showHintShort(this, "网络加载失败!");
			} else {
				if (hotDataRsp.m_page_response == null) {
					hotDataRsp.m_page_response = new PageResponse();
				}
				if (hotDataRsp.m_song_list == null) {
					hotDataRsp.m_song_list = new ArrayList<>();
				}
				hotDataRsp.m_page_response = newHotDataRsp.m_page_response;
				// The counter takes the reply's page code. Example: a reply for page 3 sets
				// m_hot_page_code to 3, and the next scroll to the end may then ask for page 4.
				m_hot_page_code = newHotDataRsp.m_page_response.m_page_code;
				// hotDataRsp keeps only this page's songs; refreshHotData uses m_hot_page_code to
				// choose between rebuilding the grid and appending to it.
				hotDataRsp.m_song_list = newHotDataRsp.m_song_list;
				refreshHotData();
			}
		} 
		// 如果What为网络歌星数据请求
		else if (what == KalaOKProtocol.CMD_SEARCH_SINGER) {
			QuerySingerListResponsePackage newRspStarData = new QuerySingerListResponsePackage();
			int error = JSONParser.parse(content, newRspStarData);
			if (error != 0) {
				CommonUI.showHintShort(this, "网络加载失败!");
			} else if(newRspStarData.result != 0) {
				CommonUI.showHintShort(this, "网络加载失败");
			} else {
				if (rspStarData.m_page_response == null) {
					rspStarData.m_page_response = new PageResponse();
				}
				if (rspStarData.m_singer_info_list == null) {
					rspStarData.m_singer_info_list = new ArrayList<SingerInfo>();
				}
				rspStarData.m_page_response = newRspStarData.m_page_response;
				rspStarData.m_singer_info_list = newRspStarData.m_singer_info_list;
				// The refresh method is chosen by currentStarCode when the reply arrives. If the
				// tab changed while a request was pending, the reply fills the grid of the tab now
				// selected.
				m_star_page_code = newRspStarData.m_page_response.m_page_code;
				// 刷新男歌手
				if (currentStarCode.equals(MALE_STAR_MV)) {
					refreshMvShowMaleSinger();	
				// 刷新女歌手
				} else if (currentStarCode.equals(FEMALE_STAR_MV)) {
					refreshMvShowFemaleSinger();
				// 刷新组合歌手
				} else if (currentStarCode.equals(COMPLEX_STAR_MV)) {
					refreshMvShowComplexSinger();
				}
			}
		} 
		// 如果What为网络模式列表请求
		else if (what == KalaOKProtocol.CMD_QUERY_ALL_TOPIC) {
			// For topic replies, a non-zero result is turned into a message by failLoadPatternData
			// instead of the generic network hint.
			QueryAllTopicListResponsePackage newPatternRsp = new QueryAllTopicListResponsePackage();
			int error = JSONParser.parse(content, newPatternRsp);
			if (error != 0) {
				CommonUI.showHintShort(this, "网络加载失败!");
			} else if (newPatternRsp.result != 0) {
				failLoadPatternData(newPatternRsp.result);
			} else {
				if (patternRsp.m_topic_class_node_list == null) {
					patternRsp.m_topic_class_node_list = new ArrayList<>();
				}
				// The existing list object is emptied and refilled in place rather than replaced.
				patternRsp.m_topic_class_node_list.clear();
				// 刷新模式列表
				patternRsp.m_topic_class_node_list.addAll(newPatternRsp.m_topic_class_node_list);
				refreshPatternData();
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		// 进度条消失
		common_progress_bar.setVisibility(View.GONE);
		// Any exception hides the progress bar and shows a hint. The page counter is rolled
		// back to the page last shown.
		if (what == KalaOKProtocol.CMD_QUERY_SONG_LIST && hotDataRsp.m_page_response != null) {
			// Example: page 2 is shown, the scroll listener has raised the counter to 3 and
			// requested page 3, and that request fails. The counter returns to 2, so the next
			// scroll to the end asks for page 3 again.
			m_hot_page_code = hotDataRsp.m_page_response.m_page_code;
		} else if (what == KalaOKProtocol.CMD_SEARCH_SINGER && rspStarData.m_page_response != null) {
			m_star_page_code = rspStarData.m_page_response.m_page_code;
		}
		CommonUI.showHintShort(this, "网络异常");
	}
	
	/**
	 * One class is shared by the hot grid and the singer grids. It reads currentPage, not the view
	 * it was set on, to decide which list to extend.
	 */
	protected class OnListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Acts only when the last item is visible and the last reply reports more pages than
			// the one shown. It then requests the next page of the current list with the same
			// topic or pinyin key.
			if (totalItemCount > 0) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					System.out.println("list view is last item.");
					// 通过当前page信息判断下一次载哪页的数据
					int[] nowPageInfo = getCurrentPageInfo();
					if (nowPageInfo[0] < nowPageInfo[1]) {
						if (currentPage.equals(HOT_PAGE)) {
							// The counter must not be ahead of the shown page. Once the increment
							// below has raised it, further scroll callbacks send nothing until a
							// reply brings the page code up to it. Example: page 2 of 5 is shown
							// and the counter is 2; since 2 < 5 and 2 <= 2, the counter becomes 3
							// and page 3 is requested.
							if (m_hot_page_code <= nowPageInfo[0]) {
								if (currentHotCode.equals(HOT_MV_FLAG)) {
									// The pre-increment stores the new page in the static counter
									// before the request goes out, which is what blocks repeat
									// requests from the same scroll position.
									loadHotData(HOT_MV_FLAG, ++m_hot_page_code);
								} else if (currentHotCode.equals(NEW_MV_FLAG)) {
									loadHotData(NEW_MV_FLAG, ++m_hot_page_code);
								}
							}
						} else if (currentPage.equals(STAR_PAGE)) {
							if (m_star_page_code <= nowPageInfo[0]) {
								if (currentStarCode.equals(MALE_STAR_MV)) {
									loadMvShowMaleSinger(currentSpellKey,++m_star_page_code);
								} else if (currentStarCode.equals(FEMALE_STAR_MV)) {
									loadMvShowFemaleSinger(currentSpellKey,++m_star_page_code);
								} else if (currentStarCode.equals(COMPLEX_STAR_MV)) {
									loadMvShowComplexSinger(currentSpellKey,++m_star_page_code);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 取得当前页的页信息.
	 */
	protected int[] getCurrentPageInfo() {
		// Returns the page code and page count of the last hot or singer reply. On the pattern or
		// search page, or before any reply, both stay 0, so the scroll listener's 0 < 0 test fails
		// and nothing loads.
		int[] nowPageInfo = new int[2];
		if(currentPage.equals(HOT_PAGE)){  //如果是最热
			if(hotDataRsp!=null && hotDataRsp.m_page_response != null){
				nowPageInfo[0] = hotDataRsp.m_page_response.m_page_code;
				nowPageInfo[1] = hotDataRsp.m_page_response.m_page_count;
			}
		}else if(currentPage.equals(STAR_PAGE)){ //如果是明星
			if(rspStarData!=null && rspStarData.m_page_response != null){
				nowPageInfo[0] = rspStarData.m_page_response.m_page_code;
				nowPageInfo[1] = rspStarData.m_page_response.m_page_count;
			}
		}
		return nowPageInfo;
	}
}
