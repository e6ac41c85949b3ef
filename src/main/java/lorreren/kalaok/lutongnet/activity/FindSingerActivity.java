/*
 * Shows a singer browser with four tabs (male, female, group and topic), each filled from a server
 * query and shown by swapping one view into a shared container. A tab button or letter search
 * calls a load method. That method records the tab and filter, shows the progress bar and sends
 * the request with this activity as listener. onHttpRespondContent parses the reply into that
 * tab's response field, copies its page number into the static page_code and calls the matching
 * refresh method, which builds a new adapter for page 1 or appends rows for later pages. Scrolling
 * to a grid's end asks for the next page. The chosen tab and return class are kept in a global
 * parameter bundle so a new instance reopens the same tab.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryAllTopicListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QuerySingerListRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySingerListResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.SingerInfo;

/**
 * Implements the HTTP listener so each load method can pass this activity to the query calls;
 * replies come back through onHttpRespondContent and failures through onException.
 */
public class FindSingerActivity extends Activity implements OnHttpPostListener
{
	/**
	 * Shared content container; each tab switch and each page-1 refresh clears it before adding
	 * one grid or list.
	 */
	LinearLayout mp3ShowList;
	/**
	 * popShowLayout and popHideLayout are toggled as a pair: each place that changes them makes
	 * one visible and the other gone.
	 */
	RelativeLayout popShowLayout;
	RelativeLayout popHideLayout;
	/**
	 * Three grids inflated from the same layout in initView, one per singer tab; each keeps its
	 * adapter while detached, so a tab switch can reattach it without a new query.
	 */
	GridView m_complexGv;
	GridView m_maleGv;
	GridView m_femaleGv;
	Button btnMale;
	Button btnFemale;
	Button btnPattern;
	Button btnGroup;
	ProgressBar common_progress_bar;
	
	/**
	 * Page number of the most recent singer reply, shared by all three singer tabs and by every
	 * instance. onHttpRespondContent sets it from the reply, the refresh methods read it to choose
	 * rebuild or append, and the scroll listener increments it when asking for the next page.
	 */
	public static int page_code = 0;
	/**
	 * Tab currently shown. It decides which response field a reply is parsed into, which adapter
	 * an item click reads and what a search loads. Being static, it keeps its value across
	 * instances.
	 */
	public static String currentPageId = "male";
	public static final String CURRENT_PAGE_FLAG = "current_page_flag";
	public static final String MALE_PAGE = "male";
	public static final String FEMALE_PAGE = "female";
	public static final String COMPLEX_PAGE = "complex";
	public static final String PATTERN_PAGE = "pattern";
	public static final String SEX_OF_FEMALE = "female";
	public static final String SEX_OF_MALE = "male";
	public static final String SEX_OF_ALL = "all";
	
	/**
	 * Last parsed reply per tab; each is replaced on every reply, so it holds only the latest page
	 * while the adapters hold the accumulated rows.
	 */
	QuerySingerListResponsePackage rspMaleStarData;
	QuerySingerListResponsePackage rspFemaleStarData;
	QuerySingerListResponsePackage rspComplexStarData;
	QueryAllTopicListResponsePackage patternRsp;
	/**
	 * Set in onCreate and cleared at the end of the first onResume, so view setup and the initial
	 * load run once per creation and later resumes leave the screen as it was.
	 */
	public static boolean isFirstCreate = false;
	
	SingerInfoAdapter adapter;
	SingerInfoAdapter singerMaleAdapter;
	SingerInfoAdapter singerFemaleAdapter;
	SingerInfoAdapter singerComplexAdapter;
	FindSingerPatternAdapter patternAdapter;
	ListView findSingerPatternList;
	/**
	 * Class name to return to on back; it is read from the stored bundle and written back on each
	 * tab switch so it survives the bundle being rewritten.
	 */
	String m_backClass;
	/**
	 * Filter last sent for each singer tab; the scroll listener reuses it so the next page keeps
	 * the same filter.
	 */
	String m_maleSpellKey = "";
	String m_femaleSpellKey = "";
	String m_complexSpellKey = "";
	/**
	 * Tab of the singer request most recently sent; onHttpRespondContent compares it with
	 * currentPageId.
	 */
	String m_singerRequestPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden on entry even though the layout has a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.find_singer);
		
		common_progress_bar = (ProgressBar)this.findViewById(R.id.common_progress_bar);
		isFirstCreate = true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(isFirstCreate)
		{
			initView();
			loadAllButtonClick();
			
			// The bundle is the one each tab button writes, keyed by this class name; with none
			// stored, the male tab loads unfiltered page 1.
			Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(this,this.getClass().getName());
			if(bundle == null){
				loadMaleSinger("", 1);
			} else {
				m_backClass = bundle.getString("class_name");
				// An unknown flag value matches no branch, so nothing loads; a missing flag falls
				// back to the male tab.
				String current_page_flag = bundle.getString(CURRENT_PAGE_FLAG);
				if(current_page_flag != null){
					if(current_page_flag.equals(MALE_PAGE))
					{
						currentPageId = MALE_PAGE;
						refreshGroupButton(R.id.btnMale);
						loadMaleSinger("", 1);

					} else if(current_page_flag.equals(FEMALE_PAGE)){
						currentPageId = FEMALE_PAGE;
						refreshGroupButton(R.id.btnFemale);
						loadFemaleSinger("", 1);

					} else if(current_page_flag.equals(COMPLEX_PAGE)){
						currentPageId = COMPLEX_PAGE;
						refreshGroupButton(R.id.btnGroup);
						loadComplexSinger("", 1);

					} else if(current_page_flag.equals(PATTERN_PAGE)) {
						currentPageId = PATTERN_PAGE;
						refreshGroupButton(R.id.btnPattern);
						loadPatternData();
					}
				} else {
					currentPageId = MALE_PAGE;
					loadMaleSinger("", 1);
				}
			}
			isFirstCreate = false;
		}
		 
	}
	
	/**
	 * Grids are inflated with no parent so they can be added to and removed from mp3ShowList at
	 * will. Each call creates new grids, dropping any adapters set on the old ones.
	 */
	protected void initView(){
		LayoutInflater m_inflater = LayoutInflater.from(this);
		m_maleGv = (GridView)m_inflater.inflate(R.layout.find_singer_gridview, null);
		m_femaleGv = (GridView)m_inflater.inflate(R.layout.find_singer_gridview, null);
		m_complexGv = (GridView)m_inflater.inflate(R.layout.find_singer_gridview, null);
		mp3ShowList = (LinearLayout)findViewById(R.id.layoutFindSingerLinear);
		popShowLayout = (RelativeLayout)findViewById(R.id.layoutPopShow);
		popHideLayout = (RelativeLayout)findViewById(R.id.layoutPopHide);
		btnMale = (Button)findViewById(R.id.btnMale);
		btnFemale = (Button)findViewById(R.id.btnFemale);
		btnGroup = (Button)findViewById(R.id.btnGroup);
		btnPattern = (Button)findViewById(R.id.btnPattern);
	}
	
	@Override
	public void onBackPressed()
	{
		// Returns to the class named in the stored bundle, resolved by reflection. An unknown name
		// is only logged, and the user stays on this screen. Without a stored name it goes to
		// SingHomeActivity.
		if(m_backClass != null)
		{
			try
			{
				Home.getInstance().getHomeView().showWindow(this, Class.forName(m_backClass));
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}	
		}
		else
		{
			Home.getInstance().getHomeView().showWindow(this, SingHomeActivity.class);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * All listed views share m_lOnButtonClickListener, which dispatches on view id.
	 */
	protected void loadAllButtonClick()
	{
		CommonUI.setViewOnClick(this, R.id.btnMale, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnFemale, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnGroup, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnSearch, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnPattern, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivSingerToMyload, m_lOnButtonClickListener);
	}

	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			String spell_key;
			// Read once per click; the four tab cases update this same bundle, so the back target
			// and any other stored keys are kept when the flag changes.
			Bundle bundle =  Home.getInstance().getHomeModel().readGrobalParam(FindSingerActivity.this, FindSingerActivity.class.getName());
			
			switch (view.getId())
			{
				case R.id.btnMale:
					currentPageId = MALE_PAGE;
					if(bundle ==  null)
					{
						bundle = new Bundle();
					}
					bundle.putString(CURRENT_PAGE_FLAG, MALE_PAGE);
					bundle.putString("class_name",m_backClass);
					Home.getInstance().getHomeModel().writeGrobalParam(FindSingerActivity.this, FindSingerActivity.class.getName(), bundle);
					
					refreshGroupButton(R.id.btnMale);
					// Cached male data is reused only when the last reply had at least 20 rows.
					// For example, 24 rows reattaches the grid and restores page_code from that
					// reply, while 15 rows or no reply reloads page 1 with no filter.
					if(rspMaleStarData==null || rspMaleStarData.m_singer_info_list.size() < 20)
					{
						loadMaleSinger("",1);
					}
					else
					{
						if(rspMaleStarData.m_page_response != null)
						{
							// page_code is restored from the cached reply so the scroll listener's
							// guard matches this tab again.
							page_code = rspMaleStarData.m_page_response.m_page_code;
						}
						mp3ShowList.removeAllViews();
						mp3ShowList.addView(m_maleGv);
					}
					break;
				case R.id.btnFemale:
					currentPageId = FEMALE_PAGE;
					if(bundle ==  null)
					{
						bundle = new Bundle();
					}
					bundle.putString(CURRENT_PAGE_FLAG, FEMALE_PAGE);
					bundle.putString("class_name",m_backClass);
					Home.getInstance().getHomeModel().writeGrobalParam(FindSingerActivity.this, FindSingerActivity.class.getName(), bundle);
					
					refreshGroupButton(R.id.btnFemale);
					// Same reuse rule as the male tab, with the same 20-row threshold.
					if(rspFemaleStarData==null || rspFemaleStarData.m_singer_info_list.size() < 20)
					{
						loadFemaleSinger("",1);
					}
					else
					{
						if(rspFemaleStarData.m_page_response != null)
						{
							page_code = rspFemaleStarData.m_page_response.m_page_code;
						}
						mp3ShowList.removeAllViews();
						mp3ShowList.addView(m_femaleGv);
					}
					break;
				case R.id.btnSearch:
					spell_key = getSearchText();
					// An empty box only shows a hint; nothing is loaded and the popup stays as it
					// is.
					if("".equals(spell_key)){
						CommonUI.showHintShort(FindSingerActivity.this, "请输入首字母查询!");
						break;
					}
					loadDataFromSoft(spell_key);
					break;
				case R.id.btnGroup:
					currentPageId = COMPLEX_PAGE;
					if(bundle ==  null)
					{
						bundle = new Bundle();
					}
					bundle.putString(CURRENT_PAGE_FLAG, COMPLEX_PAGE);
					bundle.putString("class_name",m_backClass);
					Home.getInstance().getHomeModel().writeGrobalParam(FindSingerActivity.this, FindSingerActivity.class.getName(), bundle);
					
					refreshGroupButton(R.id.btnGroup);
					// The group tab reuses its grid from 12 rows up, a lower threshold than the
					// other two singer tabs; for example, a 12-row reply is reattached and an
					// 11-row reply is reloaded.
					if(rspComplexStarData==null || rspComplexStarData.m_singer_info_list.size() < 12)
					{
						loadComplexSinger("",1);
					}
					else
					{
						if(rspComplexStarData.m_page_response != null)
						{
							page_code = rspComplexStarData.m_page_response.m_page_code;
						}
						mp3ShowList.removeAllViews();
						mp3ShowList.addView(m_complexGv);
					}
					break;
				case R.id.btnPattern:
					currentPageId = PATTERN_PAGE;
					if(bundle ==  null)
					{
						bundle = new Bundle();
					}
					bundle.putString(CURRENT_PAGE_FLAG, PATTERN_PAGE);
					bundle.putString("class_name",m_backClass);
					Home.getInstance().getHomeModel().writeGrobalParam(FindSingerActivity.this, FindSingerActivity.class.getName(), bundle);
					
					refreshGroupButton(R.id.btnPattern);
					
					// A non-null patternRsp with a built list reattaches the list built by
					// refreshPatternData without querying again.
					if(patternRsp==null || findSingerPatternList==null)
					{
						loadPatternData();
					}
					else
					{
						mp3ShowList.removeAllViews();
						mp3ShowList.addView(findSingerPatternList);
					}
					break;
				case R.id.btnBack:
					onBackPressed();
					break;
				// Opens the download list and passes this class name in the bundle under
				// class_name, the same key this screen reads for its own back target.
				case R.id.ivSingerToMyload:
				{
					Bundle bundle_singer = new Bundle();
					bundle_singer.putString("class_name", FindSingerActivity.class.getName());
					Home.getInstance().getHomeView().showWindow(FindSingerActivity.this, MyspaceDownloadListActivity.class,bundle_singer);
					break;	
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Applies a letter or typed key to the current tab. Singer tabs reload page 1 with that
	 * filter, while the topic tab opens the song list searching all songs by the key. Afterwards
	 * the popup is collapsed; only the topic tab with an empty key returns before that.
	 */
	protected void loadDataFromSoft(String spell_key)
	{	
		if("male".equals(currentPageId))
		{
			loadMaleSinger(spell_key, 1);
		}
		else if("female".equals(currentPageId))
		{
			loadFemaleSinger(spell_key, 1);
		}
		else if("complex".equals(currentPageId))
		{
			loadComplexSinger(spell_key, 1);
		}
		else if("pattern".equals(currentPageId))
		{
			// 转向点歌列表页面
			if(spell_key == null || spell_key.length() <= 0){
				return;
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("search_type", "song_type");
			bundle.putString("search_id", "all");
			bundle.putString("search_key", spell_key);
			bundle.putString("title", "歌曲列表");
			Home.getInstance().getHomeView().showWindow(this, SongListActivity.class,bundle);
			
		}
		popShowLayout.setVisibility(View.GONE);
		popHideLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Normalizes a null field value to an empty string so callers can test emptiness with a single
	 * equals.
	 */
	protected String getSearchText() 
	{
		String spell_key = CommonUI.getEditTextString(this, R.id.edtSearch);
		if(spell_key==null || "".equals(spell_key))
		{
			spell_key = "";
		}
		return spell_key;
	}
	
	/**
	 * The parameter page_code shadows the static field: the request uses the parameter, and the
	 * static field changes only when the reply arrives. Without a user id only a login message is
	 * shown, no request is sent and the progress bar stays hidden.
	 */
	protected void loadComplexSinger(String spell_key,int page_code)
	{
		// 加载组合歌手列表
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
	
		if(Home.getInstance().getHomeModel().getUserId()==null)
		{
			CommonUI.showMessage(this, "请先登录...");
		}
		else
		{
			req.m_format = "mp3";
			req.m_page_request = new PageRequest();
			req.m_page_request.m_page_code = page_code;
			// Rows per page asked of the server; the reuse thresholds in the click listener are
			// checked against the row count of the last reply.
			req.m_page_request.m_page_row = 24;
			req.m_user_id = Home.getInstance().getHomeModel().getUserId();
			req.m_type = "group";
			req.m_spell_key = spell_key;
			// Both are recorded before sending, so the scroll listener can page with the same key
			// and the reply can be matched to this tab.
			m_complexSpellKey = spell_key;
			m_singerRequestPage = COMPLEX_PAGE;
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance().getHomeInterface().querySingerList(req, this);
		}		
	}
	
	/**
	 * Runs after a successful group reply has been stored. A missing or empty list only shows a
	 * hint and leaves the grid untouched. When page_code is 1 the rows go into a new adapter and
	 * the grid is reattached. For any other page they are appended to the grid's current adapter,
	 * so pages build up as one growing list.
	 */
	protected void refreshComplexSinger() 
	{
		if(rspComplexStarData == null || rspComplexStarData.m_singer_info_list == null || rspComplexStarData.m_singer_info_list.size() == 0)
		{
			CommonUI.showHintShort(FindSingerActivity.this, "没有找到响应的歌手,请重新输入您要查找的信息!");
			return;
		}
		else
		{
			if(page_code == 1)
			{
				singerComplexAdapter = new SingerInfoAdapter(this, m_loadImageComplexStarCallback,COMPLEX_PAGE);
				for(int i=0; i<rspComplexStarData.m_singer_info_list.size(); i++)
				{
					singerComplexAdapter.add(rspComplexStarData.m_singer_info_list.get(i));
				}
				mp3ShowList.removeAllViews();
				m_complexGv.setAdapter(singerComplexAdapter);
				
				// Wires item clicks through the layout id gvShow; the listener itself picks the
				// adapter by currentPageId.
				CommonUI.setAdapterViewItemClickListener(this, R.id.gvShow, m_lOnItemClickListener);
				// A new scroll listener is attached on each page-1 refresh, replacing the previous
				// one.
				m_complexGv.setOnScrollListener(new OnListScrollListener());
				mp3ShowList.addView(m_complexGv);
			}
			else
			{
				if(m_complexGv != null) 
				{
					// Appending needs an adapter already set by a page-1 refresh; without one the
					// new rows are not shown.
					SingerInfoAdapter adapter = (SingerInfoAdapter)m_complexGv.getAdapter();
					if(adapter != null)
					{
						for(int i=0; i<rspComplexStarData.m_singer_info_list.size(); i++)
						{
							adapter.add(rspComplexStarData.m_singer_info_list.get(i));
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	
	/**
	 * Same request as loadComplexSinger but with type female; see there for the login check and
	 * page size.
	 */
	protected void loadFemaleSinger(String spell_key,int page_code)
	{
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
	
		if(Home.getInstance().getHomeModel().getUserId()==null)
		{
			CommonUI.showMessage(this, "请先登录...");
		}
		else
		{
			req.m_format = "mp3";
			req.m_page_request = new PageRequest();
			req.m_page_request.m_page_code = page_code;
			req.m_page_request.m_page_row = 24;
			req.m_user_id = Home.getInstance().getHomeModel().getUserId();
			req.m_type = "female";
			req.m_spell_key = spell_key;
			m_femaleSpellKey = spell_key;
			m_singerRequestPage = FEMALE_PAGE;
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance().getHomeInterface().querySingerList(req, this);
		}
	}
	
	/**
	 * Mirrors refreshComplexSinger for the female grid and adapter.
	 */
	protected void refreshFemaleSinger() 
	{
		if(rspFemaleStarData == null || rspFemaleStarData.m_singer_info_list == null || rspFemaleStarData.m_singer_info_list.size() == 0)
		{
			CommonUI.showHintShort(FindSingerActivity.this, "没有找到响应的歌手,请重新输入您要查找的信息!");
			return;
		}
		else
		{
			if(page_code == 1)
			{
				singerFemaleAdapter = new SingerInfoAdapter(this, m_loadImageFemaleStarCallback,FEMALE_PAGE);
				for(int i=0; i<rspFemaleStarData.m_singer_info_list.size(); i++)
				{
					singerFemaleAdapter.add(rspFemaleStarData.m_singer_info_list.get(i));
				}
				mp3ShowList.removeAllViews();
				m_femaleGv.setAdapter(singerFemaleAdapter);
				
				m_femaleGv.setOnScrollListener(new OnListScrollListener());
				CommonUI.setAdapterViewItemClickListener(this, R.id.gvShow, m_lOnItemClickListener);
				mp3ShowList.addView(m_femaleGv);
			}
			else
			{
				if(m_femaleGv != null) 
				{
					SingerInfoAdapter adapter = (SingerInfoAdapter)m_femaleGv.getAdapter();
					if(adapter != null)
					{
						for(int i=0; i<rspFemaleStarData.m_singer_info_list.size(); i++)
						{
							adapter.add(rspFemaleStarData.m_singer_info_list.get(i));
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
		
	/**
	 * Same request shape with type male; this is the default load used on first entry.
	 */
	protected void loadMaleSinger(String spell_key,int page_code)
	{
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
		
		if(Home.getInstance().getHomeModel().getUserId()==null)
		{
			CommonUI.showMessage(this, "请先登录...");
		}
		else
		{
			req.m_format = "mp3";
			req.m_page_request = new PageRequest();
			req.m_page_request.m_page_code = page_code;
			req.m_page_request.m_page_row = 24;
			req.m_user_id = Home.getInstance().getHomeModel().getUserId();
			req.m_type = "male";
			req.m_spell_key = spell_key;
			m_maleSpellKey = spell_key;
			m_singerRequestPage = MALE_PAGE;
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance().getHomeInterface().querySingerList(req, this);
		}
	}
	
	/**
	 * Mirrors refreshComplexSinger for the male grid, except the container is cleared before the
	 * rows are added.
	 */
	protected void refreshMaleSinger()
	{
		if(rspMaleStarData == null || rspMaleStarData.m_singer_info_list == null || rspMaleStarData.m_singer_info_list.size() == 0)
		{
			CommonUI.showHintShort(FindSingerActivity.this, "没有找到响应的歌手,请重新输入您要查找的信息!");
			return;
		}
		else
		{
			if(page_code == 1)
			{
				singerMaleAdapter = new SingerInfoAdapter(this, m_loadImageMaleStarCallback,MALE_PAGE);
				mp3ShowList.removeAllViews();
				for(int i=0; i<rspMaleStarData.m_singer_info_list.size(); i++)
				{
					singerMaleAdapter.add(rspMaleStarData.m_singer_info_list.get(i));
				}
				m_maleGv.setAdapter(singerMaleAdapter);
				
				m_maleGv.setOnScrollListener(new OnListScrollListener());
				CommonUI.setAdapterViewItemClickListener(this, R.id.gvShow, m_lOnItemClickListener);
				mp3ShowList.addView(m_maleGv);
			}
			else
			{
				if(m_maleGv != null) 
				{
					SingerInfoAdapter adapter = (SingerInfoAdapter)m_maleGv.getAdapter();
					if(adapter != null)
					{
						for(int i=0; i<rspMaleStarData.m_singer_info_list.size(); i++)
						{
							adapter.add(rspMaleStarData.m_singer_info_list.get(i));
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	
	/**
	 * Asks for the next page when the grid's last item becomes visible. The guard needs a page
	 * response in the last reply, a page below the page count, and page_code not past the reply's
	 * page. ++page_code pushes page_code above the reply's page until the next reply resets it, so
	 * repeated scroll events do not resend. Example: a reply for page 2 of 5 sets page_code to 2;
	 * reaching the end sends page 3 and makes page_code 3, and later events fail 3 <= 2 until page
	 * 3 arrives.
	 */
	protected class OnListScrollListener implements AbsListView.OnScrollListener
	{
		public OnListScrollListener()
		{
		}
		/**
		 * totalItemCount > 0 keeps an empty grid, where the first and visible counts are both
		 * zero, from counting as scrolled to the end.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// 如果有实际数据加载才进入此逻辑
            if ((totalItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount))
        	{
            	System.out.println("list view is last item.");
				if(currentPageId.equals(MALE_PAGE))
				{
					if(rspMaleStarData!=null 
							&& rspMaleStarData.m_page_response!=null  
							&& rspMaleStarData.m_page_response.m_page_code  < rspMaleStarData.m_page_response.m_page_count
							&& page_code <= rspMaleStarData.m_page_response.m_page_code)
					{
						loadMaleSinger(m_maleSpellKey,++page_code);
					}
				} 
				else if(currentPageId.equals(FEMALE_PAGE))
				{
					if(rspFemaleStarData!=null 
							&& rspFemaleStarData.m_page_response!=null  
							&& rspFemaleStarData.m_page_response.m_page_code  < rspFemaleStarData.m_page_response.m_page_count
							&& page_code <= rspFemaleStarData.m_page_response.m_page_code)
					{
						loadFemaleSinger(m_femaleSpellKey,++page_code);
					}
				} 
				else if(currentPageId.equals(COMPLEX_PAGE))
				{
					if(rspComplexStarData!=null 
							&& rspComplexStarData.m_page_response!=null  
							&& rspComplexStarData.m_page_response.m_page_code  < rspComplexStarData.m_page_response.m_page_count
							&& page_code <= rspComplexStarData.m_page_response.m_page_code)
					{
						loadComplexSinger(m_complexSpellKey,++page_code);
					}
				}
				
        	}
		}
		/**
		 * Scroll state is not used; paging depends only on item positions.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState){}
	}
	
	/**
	 * Highlights the button for the given id with the selected text color and background drawable,
	 * and resets the other three to the unselected color on a translucent background; an unknown
	 * id changes nothing.
	 */
	protected void refreshGroupButton(int id)
	{
		switch (id)
		{
			case R.id.btnMale:
				btnMale.setTextColor(this.getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
				btnMale.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.silandaohangxuanzhong));
				btnFemale.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnFemale.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				btnGroup.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnGroup.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				btnPattern.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnPattern.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				break;
			case R.id.btnFemale:
				btnMale.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnMale.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				btnFemale.setTextColor(this.getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
				btnFemale.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.silandaohangxuanzhong));
				btnGroup.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnGroup.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				btnPattern.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnPattern.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				break;
			case R.id.btnGroup:
				btnMale.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnMale.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				btnFemale.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnFemale.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				btnGroup.setTextColor(this.getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
				btnGroup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.silandaohangxuanzhong));
				btnPattern.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnPattern.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				break;
			case R.id.btnPattern:
				btnMale.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnMale.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				btnFemale.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnFemale.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				btnGroup.setTextColor(this.getResources().getColor(R.color.COLOR_CHALLEGE_NOT_SELECT));
				btnGroup.setBackgroundColor(this.getResources().getColor(R.color.COLOR_TRANSLUCENT));
				btnPattern.setTextColor(this.getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
				btnPattern.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.silandaohangxuanzhong));
				break;
			default:
				break;
		}
	}
	
	/**
	 * Topic data is fetched whole, with no page or filter; the reply is handled in the
	 * CMD_QUERY_ALL_TOPIC branch.
	 */
	protected void loadPatternData(){
		common_progress_bar.setVisibility(View.VISIBLE);
		Home.getInstance().getHomeInterface().queryAllTopic(Home.getInstance().getHomeModel().getUserId(), "mp3", this);	
	}
	
	/**
	 * Builds a fresh list and adapter from patternRsp on every topic reply and shows it; the
	 * pattern button later reattaches this list while patternRsp is set.
	 */
	protected void refreshPatternData(){
		
		patternAdapter = new FindSingerPatternAdapter(this, patternRsp);

		LayoutInflater m_inflater = LayoutInflater.from(this);
		findSingerPatternList = (ListView) m_inflater.inflate(R.layout.find_singer_pattern_list, null);
		findSingerPatternList.setAdapter(patternAdapter);
		
		mp3ShowList.removeAllViews();
		mp3ShowList.addView(findSingerPatternList);
	}
	
	/**
	 * Opens the song list for the tapped singer, taking the item at that position from the current
	 * tab's adapter. On the topic tab no singer is chosen and nothing happens.
	 */
	protected AdapterView.OnItemClickListener m_lOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parnet, View view, int position, long id)
		{
			SingerInfo nowSingerInfo = null;
			if(currentPageId.equals(MALE_PAGE))
			{
				nowSingerInfo = singerMaleAdapter.getItem(position);
			}
			else if(currentPageId.equals(FEMALE_PAGE))
			{
				nowSingerInfo = singerFemaleAdapter.getItem(position);
			}
			else if(currentPageId.equals(COMPLEX_PAGE))
			{
				nowSingerInfo = singerComplexAdapter.getItem(position);
			}
			
			if(nowSingerInfo != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString("search_type", "singer_song");
				bundle.putString("search_id", nowSingerInfo.m_singer_id);
				bundle.putString("search_key", "");
				bundle.putString("title", nowSingerInfo.m_singer_name);
				Home.getInstance().getHomeView().showWindow(FindSingerActivity.this, SongListActivity.class, bundle);
			}
		}
	};
	
	/**
	 * Finds the image by the tag passed with the load request. If no view in the grid carries that
	 * tag, findViewWithTag returns null, the instanceof test fails and the bitmap is ignored.
	 */
	protected AsyncLoadImage.CallBack m_loadImageMaleStarCallback = new AsyncLoadImage.CallBack()
	{
		public void onLoaded(Bitmap bmp, Object data)
		{
			View view = m_maleGv.findViewWithTag(data);
			if(view instanceof ImageView)
			{
				((ImageView) view).setBackgroundDrawable(new BitmapDrawable(bmp));
			}
		}
	};
	/**
	 * Same as the male callback, but it searches the female grid.
	 */
	protected AsyncLoadImage.CallBack m_loadImageFemaleStarCallback = new AsyncLoadImage.CallBack()
	{
		public void onLoaded(Bitmap bmp, Object data)
		{
			View view = m_femaleGv.findViewWithTag(data);
			if(view instanceof ImageView)
			{
				((ImageView) view).setBackgroundDrawable(new BitmapDrawable(bmp));
			}
		}
	};
	
	/**
	 * Same as the male callback, but it searches the group grid.
	 */
	protected AsyncLoadImage.CallBack m_loadImageComplexStarCallback = new AsyncLoadImage.CallBack()
	{
		public void onLoaded(Bitmap bmp, Object data)
		{
			View view = m_complexGv.findViewWithTag(data);
			if(view instanceof ImageView)
			{
				((ImageView) view).setBackgroundDrawable(new BitmapDrawable(bmp));
			}
		}
	};
	
	/**
	 * Toggles the letter popup with an animation, or runs a one-letter search on the current tab
	 * through loadDataFromSoft.
	 */
	public void doClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ivHideMenu:
				popHideLayout.setVisibility(View.GONE);
				// ivHideMenu opens the popup: the collapsed bar is hidden and the panel appears
				// with the show animation.
				Animation m_showAnimation = AnimationUtils.loadAnimation(FindSingerActivity.this, R.anim.header_edit_show);
				popShowLayout.setVisibility(View.VISIBLE);
				popShowLayout.startAnimation(m_showAnimation);
				break;
				
			case R.id.ivShowMenu:
				popHideLayout.setVisibility(View.VISIBLE);
				Animation m_hideAnimation = AnimationUtils.loadAnimation(FindSingerActivity.this, R.anim.header_edit_hide);
				popShowLayout.setVisibility(View.GONE);
				popShowLayout.startAnimation(m_hideAnimation);
				break;
				
			// Each letter view passes its lowercase letter as the key; this is the same path as a
			// typed search but without the empty check.
			case R.id.tv_search_a:
				loadDataFromSoft("a");
				break;
				
			case R.id.tv_search_b:
				loadDataFromSoft("b");
				break;
				
			case R.id.tv_search_c:
				loadDataFromSoft("c");
				break;
				
			case R.id.tv_search_d:
				loadDataFromSoft("d");
				break;
			case R.id.tv_search_e:
				loadDataFromSoft("e");
				break;
			case R.id.tv_search_f:
				loadDataFromSoft("f");
				break;
			case R.id.tv_search_g:
				loadDataFromSoft("g");
				break;
			case R.id.tv_search_h:
				loadDataFromSoft("h");
				break;
			case R.id.tv_search_i:
				loadDataFromSoft("i");
				break;
			case R.id.tv_search_j:
				loadDataFromSoft("j");
				break;
			case R.id.tv_search_k:
				loadDataFromSoft("k");
				break;
			case R.id.tv_search_l:
				loadDataFromSoft("l");
				break;
			case R.id.tv_search_m:
				loadDataFromSoft("m");
				break;
			case R.id.tv_search_n:
				loadDataFromSoft("n");
				break;
			case R.id.tv_search_o:
				loadDataFromSoft("o");
				break;
			case R.id.tv_search_p:
				loadDataFromSoft("p");
				break;
			case R.id.tv_search_q:
				loadDataFromSoft("q");
				break;
			case R.id.tv_search_r:
				loadDataFromSoft("r");
				break;
			case R.id.tv_search_s:
				loadDataFromSoft("s");
				break;
			case R.id.tv_search_t:
				loadDataFromSoft("t");
				break;
			case R.id.tv_search_u:
				loadDataFromSoft("u");
				break;
			case R.id.tv_search_v:
				loadDataFromSoft("v");
				break;
			case R.id.tv_search_w:
				loadDataFromSoft("w");
				break;
			case R.id.tv_search_x:
				loadDataFromSoft("x");
				break;
			case R.id.tv_search_y:
				loadDataFromSoft("y");
				break;
			case R.id.tv_search_z:
				loadDataFromSoft("z");
				break;

			default:
				break;
		}
	}
	
	/**
	 * Handles every reply: it first hides the progress bar, then parses by command. A singer reply
	 * goes into the current tab's response field. A parse error or nonzero result shows a network
	 * hint and does not refresh the grid. On success, the reply's page number is copied into
	 * page_code before the refresh so the refresh can tell page 1 from later pages.
	 */
	public void onHttpRespondContent(int what, int code, String content)
	{
		common_progress_bar.setVisibility(View.GONE);
		
		if(what == KalaOKProtocol.CMD_SEARCH_SINGER)
		{	
			// A reply for a tab that is no longer shown is dropped.
			if(!currentPageId.equals(m_singerRequestPage))
			{
				return;
			}
			if(currentPageId.equals(MALE_PAGE))
			{
				rspMaleStarData = new QuerySingerListResponsePackage();
				int error = JSONParser.parse(content, rspMaleStarData);
				
				if(error != 0)
				{	
					CommonUI.showHintShort(this, "网络加载失败");
					return;
				}
				else
				{
					if(rspMaleStarData.result != 0)
					{
						CommonUI.showHintShort(this, "网络加载失败");
						return;
					}
					else
					{
						// If the reply has no page response, page_code keeps the value from the
						// previous reply or from the scroll increment.
						if(rspMaleStarData.m_page_response != null)
						{
							page_code = rspMaleStarData.m_page_response.m_page_code;
						}
						refreshMaleSinger();
					}
				}
			}
			else if(currentPageId.equals(FEMALE_PAGE))
			{
				rspFemaleStarData = new QuerySingerListResponsePackage();
				int error = JSONParser.parse(content, rspFemaleStarData);
				
				if(error != 0)
				{	
					CommonUI.showHintShort(this, "网络加载失败");
					return;
				}
				else
				{
					if(rspFemaleStarData.result != 0)
					{
						CommonUI.showHintShort(this, "网络加载失败");
						return;
					}
					else
					{
						if(rspFemaleStarData.m_page_response != null)
						{	
							page_code = rspFemaleStarData.m_page_response.m_page_code;
						}
						refreshFemaleSinger();
					}
				}
			}
			else if(currentPageId.equals(COMPLEX_PAGE))
			{
				rspComplexStarData = new QuerySingerListResponsePackage();
				int error = JSONParser.parse(content, rspComplexStarData);
				
				if(error != 0)
				{	
					CommonUI.showHintShort(this, "网络加载失败");
					return;
				}
				else
				{
					if(rspComplexStarData.result != 0)
					{
						CommonUI.showHintShort(this, "网络加载失败");
						return;
					}
					else
					{
						if(rspComplexStarData.m_page_response != null)
						{	
							page_code = rspComplexStarData.m_page_response.m_page_code;
						}
						refreshComplexSinger();
					}
				}
			}
		}else if(what == KalaOKProtocol.CMD_QUERY_ALL_TOPIC){
			
			// Topic replies skip the tab check, so on success refreshPatternData replaces the
			// container content whatever tab is current.
			patternRsp = new QueryAllTopicListResponsePackage();
			int error = JSONParser.parse(content, patternRsp);
			
			if(error != 0)
			{	
				CommonUI.showHintShort(this, "网络加载失败");
				return;
			}
			else
			{
				if(patternRsp.result != 0)
				{
					CommonUI.showHintShort(this, "网络加载失败");
					return;
				}
				else
				{				
					refreshPatternData();
				}
			}
		}
		
	}
	
	/**
	 * Failures only hide the progress bar and show a hint; cached replies, adapters and page_code
	 * are left as they were.
	 */
	public void onException(int what, Exception e)
	{
		common_progress_bar.setVisibility(View.GONE);
		CommonUI.showHintShort(this, "网络异常!");
	}
	
}
