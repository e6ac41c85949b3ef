/*
 * Searches for MP3 topics and lists the hits in a grid. Each onResume rebinds the buttons, copies
 * the text of the SEARCH_MP3_CONTENT extra into the search box and requests the first page. The
 * search button repeats the request with whatever was typed. onHttpRespondContent parses the reply
 * into rsp, and only a successful parse with result 0 rebuilds the adapter. Tapping a hit opens
 * SongListActivity for that topic and finishes this activity.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.SpellSearhGeneralResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.SpellSearchResult;

public class MP3SearchActivity extends Activity implements OnHttpPostListener {
	public static final String SEARCH_MP3_CONTENT = "search_mp3_content";
	SpellSearhGeneralResponsePackage rsp;
	MP3SearchAdapter adapter;

	AdapterView.OnItemClickListener searchItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is read from the adapter rather than from rsp, so a later failed search
			// that replaced rsp does not change what the visible items refer to. Items without an
			// id are ignored.
			SpellSearchResult songInfo = (SpellSearchResult)adapter.getItem(position);
			if( songInfo != null && songInfo.m_id != null && !"".equals(songInfo.m_id) ){
				Intent mp3DetailIntent = new Intent(MP3SearchActivity.this, SongListActivity.class);
				// SongListActivity receives the topic id with an empty search key and uses the
				// item's name as its title.
				mp3DetailIntent.putExtra("search_type", "topic_song");
				mp3DetailIntent.putExtra("search_id", songInfo.m_id);
				mp3DetailIntent.putExtra("search_key", "");
				mp3DetailIntent.putExtra("title", songInfo.m_name);
				startActivity(mp3DetailIntent);
				finish();
			}
		}
		
	};
	
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack: // 返回
				MP3SearchActivity.this.onBackPressed();
				break;
			case R.id.btnMvShowSearch: { 
				String search = CommonUI.getEditTextString(MP3SearchActivity.this, R.id.edtMvShowSearch);
				if( search == null || "".equals(search) ) {
					CommonUI.showHintShort(MP3SearchActivity.this, "输入查询内容不能为空");
				} else {
					loadDataFromSpellKey( search );
				}
			}
				break;
			}
		}
	};
	
	protected void refreshSearchData(){
		// A new adapter is built for each successful reply and replaces the whole grid content.
		adapter = new MP3SearchAdapter(this, R.layout.mv_show_search_detail, rsp);
		GridView gvMp3ShowSearchList = (GridView) findViewById(R.id.gvMvShowSearch);
		gvMp3ShowSearchList.setAdapter(adapter);
		gvMp3ShowSearchList.setOnItemClickListener( searchItemListener );
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mv_show_search);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		loadAllButtonClick();//加载所有按钮点击事件
	
		String m_content = this.getIntent().getStringExtra(SEARCH_MP3_CONTENT);
		CommonUI.setEditTextString(this, R.id.edtMvShowSearch, m_content);
		// The search runs again on every resume, not only when the activity is created.
		this.loadDataFromSpellKey( m_content );
	}

	@Override
	public void onBackPressed() {
		Home.getInstance().getHomeView()
				.showWindow(this, SingHomeActivity.class);
	}
	
	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);//返回
		CommonUI.setViewOnClick(this, R.id.btnMvShowSearch, m_lOnButtonClickListener);//查询
	}
	 
	protected void loadDataFromSpellKey( String spellKey ){
		PageRequest nowPageRequest = new PageRequest();
		// Always asks for the first page of 10 rows; no further pages are requested here.
		nowPageRequest.m_page_code = 1;
		nowPageRequest.m_page_row = 10;
		
		Home.getInstance().getHomeInterface().searchGeneral(Home.getInstance().getHomeModel().getUserId(), "mp3", spellKey, nowPageRequest, this);
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		if( what == KalaOKProtocol.CMD_SPELL_SEARCH){//搜索返回信息
			rsp = new SpellSearhGeneralResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// Both failure paths return before refreshSearchData, so the grid keeps the previous
			// hits.
			if( error != 0){//解析失败
				CommonUI.showHintShort(this, "失败："+content);
				return;
			}
			
			if( rsp.result != 0 ){
				CommonUI.showHintShort(this, "网络加载失败");
				return;
			}
			
			refreshSearchData();
		}
	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.showHintShort(this, e.getMessage());
	}
}
