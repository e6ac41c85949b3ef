/*
 * Runs the MV search screen: on a resume with no reply yet it searches for one random lowercase
 * letter, and the search button sends the typed text instead. Both paths go through
 * loadDataFromSpellKey, which asks the shared home interface for the first page of "mv" matches
 * and routes the reply to loadDataFromSpellKeyListener. That listener parses the reply into rsp,
 * and refreshSearchData wraps rsp in a MvShowSearchAdapter bound to the grid. Tapping a cell opens
 * MvShowPatternSecondayActivity, with a bundle whose search type depends on whether the result is
 * a singer or a song.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.Random;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.SpellSearhGeneralResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.SpellSearchResult;

/**
 * 
 * 类名：MvShowSearchActivity 
 * 功能：MV秀搜索界面
 */
public class MvShowSearchActivity extends Activity 
{
	/**
	 * Assigned only when a reply has at least one entry; the item click listener reads it, and
	 * clicks can only come from a grid that already has this adapter.
	 */
	MvShowSearchAdapter adapter;
	/**
	 * Last parsed search reply, null until a spell-search response arrives; onResume uses that
	 * null to decide whether to fire the random first search.
	 */
	SpellSearhGeneralResponsePackage rsp;
	
	@Override   
    protected void onCreate(Bundle savedInstanceState) 
	{  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.mv_show_search);
        
        loadAllButtonClick();
        
        // 指定分辨率 搜索框加背景
        int[] height_width = CommonTools.getScreenDisplay(this);
		int h = height_width[0];
		int w = height_width[1];
		// Element 0 is taken as height and element 1 as width, so only a display reported as
		// exactly 1280 by 720 gets the extra background; every other size keeps the layout's own.
		if(h == 1280 && w == 720) CommonUI.setViewBackground(this, R.id.edtMvShowSearch, R.drawable.sskk_07_1280x720);
    }
   
    @Override
	protected void onResume()
    {
		super.onResume();
		
		// 搜索时随机第一个搜索内容
		if (rsp == null) {
			Random rand = new Random();
			// nextInt(26) yields 0 to 25, and adding 97 maps that onto the character codes of 'a'
			// to 'z'; for example 2 becomes 99, which is 'c'.
			int ch = rand.nextInt(26) + 97;
			char letter = (char) ch;
			String random_key_word = String.valueOf(letter);
			// This runs until a search has answered, so a later resume keeps the shown results.
			loadDataFromSpellKey(random_key_word);
		}
	}
	
	// 数据搜索成功后刷新GridView
	protected void refreshSearchData()
	{
		// An empty or missing list only shows a hint, so whatever adapter an earlier search put in
		// the grid stays on screen.
		if(rsp.m_spell_value_list == null || rsp.m_spell_value_list.size() == 0)
		{
			CommonUI.showHintShort(this, "没有查找到相关记录!");
		}
		else
		{
			// 每条记录可以单击进入子页
			adapter = new MvShowSearchAdapter(MvShowSearchActivity.this,R.layout.mv_show_search_detail,rsp);
			GridView mvShowSearchGridView = (GridView)findViewById(R.id.gvMvShowSearch);
			mvShowSearchGridView.setAdapter(adapter);
			mvShowSearchGridView.setOnItemClickListener(searchItemListener);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back does not finish this activity; it asks the home view to show MvShowActivity.
		Home.getInstance().getHomeView().showWindow(MvShowSearchActivity.this,MvShowActivity.class);
	}
	
	// 加载所有的单击事件
	protected void loadAllButtonClick()
	{
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnMvShowSearch, m_lOnButtonClickListener);
	}
	
	/*
	 * 通过拼音进行搜索
	 * param spell_key为搜索关键字
	 * 
	 */
	protected void loadDataFromSpellKey(String spell_key)
	{
		PageRequest nowPageRequest = new PageRequest();
		// Only the first page of 10 rows is ever requested; nothing here asks for later pages.
		nowPageRequest.m_page_code = 1;
		nowPageRequest.m_page_row = 10;
		
		Home.getInstance().getHomeInterface().searchGeneral(
				Home.getInstance().getHomeModel().getUserId(), 
				"mv", spell_key, nowPageRequest, 
				loadDataFromSpellKeyListener);
	}
	
	// 按钮的单击事件
	View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.btnMvShowSearch:
				String serch_key = CommonUI.getEditTextString(MvShowSearchActivity.this, R.id.edtMvShowSearch);
				// A null or empty box shows a hint and sends no request.
				if(serch_key != null && !"".equals(serch_key))
				{
					loadDataFromSpellKey(serch_key);
				}
				else
				{
					CommonUI.showHintShort(MvShowSearchActivity.this, "输入查询内容不能为空");
				}
				break;
			}
		}
	};
	
	// 处理GridView的单击事件
	AdapterView.OnItemClickListener searchItemListener=new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
			SpellSearchResult searchResult = (SpellSearchResult)adapter.getItem(position);
			// Entries without an id cannot be opened, so the click is ignored.
			if(searchResult==null||searchResult.m_id==null||"".equals(searchResult.m_id))
			{
				return;
			}
			else
			{
				Bundle bundle = new Bundle();
				// The bundle carries this activity's class name alongside the search details.
				bundle.putString("class_name", MvShowSearchActivity.class.getName());
				// 歌手按歌手查MV，歌名按MV编号查，然后进入子页
				if("singer".equals(searchResult.m_type))
				{
					bundle.putString("search_type", "singer_mv");
					bundle.putString("search_id", searchResult.m_id);
					bundle.putString("log_title", searchResult.m_name);
					Home.getInstance().getHomeView().showWindow(MvShowSearchActivity.this, MvShowPatternSecondayActivity.class,bundle);
				}
				else if("song".equals(searchResult.m_type))
				{
					bundle.putString("search_type", "mv_id");
					bundle.putString("search_id", searchResult.m_id);
					bundle.putString("log_title", searchResult.m_name);
					Home.getInstance().getHomeView().showWindow(MvShowSearchActivity.this, MvShowPatternSecondayActivity.class,bundle);
				}
				else return;
			}
		}
	};
	
	OnHttpPostListener loadDataFromSpellKeyListener = new OnHttpPostListener() 
	{
		@Override
		public void onHttpRespondContent(int what, int code, String content)
		{
			if (what == KalaOKProtocol.CMD_SPELL_SEARCH) 
			{
				// rsp is replaced before parsing, so even a reply that fails to parse leaves it
				// non-null.
				rsp = new SpellSearhGeneralResponsePackage();
				int errCode = JSONParser.parse(content, rsp);
				// Either failure check returns, so refreshSearchData runs only on a good
				// response.
				if (errCode != 0) 
				{
					CommonUI.showHintShort(MvShowSearchActivity.this,"数据加载失败了哦!");
					return;
				}
				if (rsp.result != 0)
				{
					CommonUI.showHintShort(MvShowSearchActivity.this,"网络加载失败");
					return;
				}
				
				refreshSearchData();
			}
		}
		@Override
		public void onException(int what, Exception e) 
		{
			// The exception text is shown as is, and rsp is untouched, so if no reply has arrived
			// yet the next resume retries the random search.
			CommonUI.showHintShort(MvShowSearchActivity.this,e.getMessage());
		}
	};
}
