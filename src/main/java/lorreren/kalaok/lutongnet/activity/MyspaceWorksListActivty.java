/*
 * Shows the current user's list of works together with the user's header image. onCreate starts
 * loading the header and posts a delayed message; the handler for that message requests page 1,
 * with 20 rows, through the home interface. A successful response is parsed into worksRsp and
 * bound to a new MyspaceWorksListAdapter, which also receives the header bitmap. The header comes
 * from a local file when it can be decoded, otherwise from the async image loader. Because the
 * loader may finish before or after the adapter exists, its callback either keeps the bitmap or
 * passes it to the adapter. The loader is released on pause.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryWorksDetailListResponsePackage;
import lorreren.kalaok.lutongnet.model.PageRequest;
import lorreren.kalaok.lutongnet.model.WorksDetail;

public class MyspaceWorksListActivty extends Activity implements OnHttpPostListener{
	
	/**
	 * The most recently parsed response, which refreshWorksList passes to the adapter.
	 */
	QueryWorksDetailListResponsePackage worksRsp;
	MyspaceWorksListAdapter worksListAdapter;
	HandlerCommand m_handler_command;
	WorksDetail nowWorksDetail;
	AsyncLoadImage m_image_loader = null;
	ProgressBar common_progress_bar = null;
	String mBackClass = null;

	/**
	 * Number of rows requested per page.
	 */
	static final int PAGE_ROW_COUNT = 20;
	
	protected class HandlerCommand extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Message what 1 means load a page, with arg1 carrying the page number.
			if(msg.what == 1) {
				loadWorksList((int)msg.arg1);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Returns to WorksRecordActivity with the bundle saved in the global params under its
		// class name; any other or missing back class goes to MyspaceHomeActivity.
		if(mBackClass != null && WorksRecordActivity.class.getName().equals(mBackClass)){
			Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(this, mBackClass);
			Home.getInstance().getHomeView().showWindow(this, WorksRecordActivity.class, bundle);
		}else{
			Home.getInstance().getHomeView().showWindow(this, MyspaceHomeActivity.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_works_list);
		common_progress_bar = (ProgressBar)findViewById(R.id.common_progress_bar);
		loadUserHeader();
		// load the first page after a short delay
		m_handler_command = new HandlerCommand();
		// what = 1 and arg1 = 1 request page 1 after a 1000 ms delay.
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = 1;
		m_handler_command.sendMessageDelayed(msg, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loader is released and cleared here. In the code shown, loadUserHeader runs only
		// from onCreate, so the loader is not rebuilt on resume.
		if(m_image_loader != null)
		{
			m_image_loader.release();
			m_image_loader = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// The "class_name" extra chooses the screen onBackPressed returns to.
			mBackClass = b.getString("class_name");
		}
		
		loadAllButtonClick();
	}
	
	View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnBack, m_allViewOnClickListener);
	}
	
	Bitmap m_headBitmap = null;
	/**
	 * The bitmap is kept in m_headBitmap if the list has no adapter yet, so refreshWorksList can
	 * use it later; otherwise it goes straight to the adapter. Null bitmaps are ignored.
	 */
	class ThumbLoadCallback implements AsyncLoadImage.CallBack {
		@Override
		public void onLoaded(Bitmap bitmap, Object object) {
			if(bitmap != null) {
			 	ListView lvShow_home = (ListView)findViewById(R.id.lvShow);
			 	if(lvShow_home != null)
			 	{
			 		MyspaceWorksListAdapter adapter = (MyspaceWorksListAdapter)lvShow_home.getAdapter();
			 		if(adapter == null) {
			 			m_headBitmap = bitmap;
			 		} else {
			 			adapter.setImageLogo(bitmap);
			 		}
			 	}
			}
		}
	};
	
	protected void loadWorksList(int page_code) {
		String user_id = Home.getInstance().getHomeModel().getUserId();
		// Nothing is requested without a user id. Otherwise the progress bar stays visible until
		// the response or an exception hides it.
		if(user_id != null) {
			PageRequest nowPageRequest = new PageRequest();
			nowPageRequest.m_page_code = page_code;
			nowPageRequest.m_page_row = PAGE_ROW_COUNT;
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance().getHomeInterface().queryWorksDetail(user_id, user_id, "", nowPageRequest, this);
		}
	}
	
	protected void loadUserHeader() {
		try {
			if(m_image_loader == null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// inJustDecodeBounds reads only the size of the m82x82 drawable, so the loader is
				// sized to that placeholder without decoding its pixels.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.m82x82, opt);
				m_image_loader = new AsyncLoadImage(this, opt.outWidth, opt.outHeight);
			}
			ThumbLoadCallback callback = new ThumbLoadCallback();
			String filename = HomeConstant.getHeadImagefilename();
			File file = new File(filename);
			// The local head image file is used first; the remote logo is fetched only when the
			// file is missing or cannot be decoded.
			if(file.exists()) {
				m_headBitmap = BitmapFactory.decodeFile(filename);
			}
			if(m_headBitmap == null) {
				m_image_loader.load(Home.getInstance().getHomeModel().m_user_info.m_logo, null, callback);
			}
		} catch (Exception e) {
			// Any failure, including a null user info, is shown as a short hint with the exception
			// message.
			CommonUI.showHintShort(this, e.getMessage());
		}
	}
	
	protected void refreshWorksList() {
		// A new adapter is built for every successful response, which replaces the list's previous
		// contents.
		worksListAdapter = new MyspaceWorksListAdapter(this, R.layout.myspace_works_list_item, m_headBitmap, worksRsp);
		ListView lvShow_home = (ListView)findViewById(R.id.lvShow);
		lvShow_home.setAdapter(worksListAdapter);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// The progress bar is hidden for every response, before the command type is checked.
		common_progress_bar.setVisibility(View.GONE);
		if(what == KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST) {
			worksRsp = new QueryWorksDetailListResponsePackage();
			int error = JSONParser.parse(content, worksRsp);
			if(error != 0) {
				CommonUI.showHintShort(this, "失败 : " + content);
			} else {
				if(worksRsp.result != 0) {
					CommonUI.showHintShort(this, "网络加载失败 ");
				} else {
					refreshWorksList();
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		common_progress_bar.setVisibility(View.GONE);
		CommonUI.showHintShort(this, e.getMessage());
	}
	
	protected AsyncLoadImage.CallBack m_loadImageComplexStarCallback = new AsyncLoadImage.CallBack() {
		@Override
		public void onLoaded(Bitmap bitmap, Object object) {
			ListView lvShow_home = (ListView)findViewById(R.id.lvShow);
			View view = null;
			// Finds the view by the tag passed as the load object, so only a row still showing
			// that item receives the bitmap, and only if it is an ImageView.
			if((view = lvShow_home.findViewWithTag(object)) != null) {
				if(view instanceof ImageView) {
					((ImageView)view).setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		}
	};
	
}
