/*
 * Builds a singing hub screen with four navigation tiles and a search box. onCreate inflates the
 * layout and rescales the tiles when the screen is not 480x800, then wires the search-text watcher
 * and one shared click listener; onResume slides the tiles and search bar in each time the screen
 * returns. Every navigation click first calls stopConnect on the home interface and then asks the
 * home view to show the target screen, passing a Bundle where the target needs one. The activity
 * also receives HTTP callbacks and parses a recommendation response into recommendRsp.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryRecommendResponsePackage;

public class SingHomeActivity extends Activity implements OnHttpPostListener {

	/**
	 * Static, so it is shared by every instance: onCreate sets it true and onResume sets it false,
	 * which makes it true only between creation and the first resume.
	 */
	public static boolean isFirstCreate = true;

	final static int FLING_MIN_VELOCITY = 200;
	final static int FLING_MIN_DISTANCE = 100;
	final static int PAGE_INDI_HEIGHT = 15;
	final static int DELAY_ACTIVITY_SCROLL_DURATION = 5000;
	final static int DELAY_DURATION = 500;

	final static int ID_PAGE_UNSELECT = R.drawable.page_indication;
	final static int ID_PAGE_SELECTED = R.drawable.page_indication_s;

	QueryRecommendResponsePackage recommendRsp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sing_home);
		
		// Reset here because the static value survives from an earlier instance that has already
		// resumed.
		isFirstCreate = true;
		
		initView();
		
		CommonUI.setEditTextChangeListener(this, R.id.edtSearch, m_lOnSearchWatcher);
		
		loadAllButtonClick();
	}
	
	@Override
	public void onBackPressed()
	{
		// Replaces the default back behaviour: super is not called, and the home view shows
		// HomeActivity instead.
		Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);
	}
	
	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	protected void onResume() {
		super.onResume();	
		isFirstCreate = false;
		
		ImageButton radioLayout = (ImageButton) findViewById(R.id.btnMusicRadio);
		ImageButton challengLayout=(ImageButton) findViewById(R.id.btnChallenge);
		ImageButton kalaLayout = (ImageButton) findViewById(R.id.btnKalaShow);
		ImageButton hotLayout= (ImageButton) findViewById(R.id.btnHotBoard);
		RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.layoutSearch);
		// Loaded on each resume; the left and right animations are each shared by two tiles, so
		// those pairs move in step.
		Animation m_leftAnimation = AnimationUtils.loadAnimation(this, R.anim.view_left_in);
		Animation m_upAnimation = AnimationUtils.loadAnimation(this, R.anim.view_up_in);
		Animation m_rightAnimation = AnimationUtils.loadAnimation(this, R.anim.view_right_in);
		radioLayout.startAnimation(m_leftAnimation);
		challengLayout.startAnimation(m_rightAnimation);
		kalaLayout.startAnimation(m_leftAnimation);
		hotLayout.startAnimation(m_rightAnimation);
		searchLayout.startAnimation(m_upAnimation);
	}

	/**
	 * The sizes are in pixels and scale a 200x200 tile from the 480-wide by 800-high reference
	 * layout.
	 */
	protected void initView() {
		int[] screenDisplay = CommonTools.getScreenDisplay(this);
		int h = screenDisplay[0];
		int w = screenDisplay[1];
		// On a 480x800 screen the layout's own sizes are kept; any other size rescales all four
		// tiles.
		if(w!=480 || h!=800)
		{
			ImageButton radioLayout = (ImageButton) findViewById(R.id.btnMusicRadio);
			ImageButton challengLayout=(ImageButton) findViewById(R.id.btnChallenge);
			ImageButton kalaLayout = (ImageButton) findViewById(R.id.btnKalaShow);
			ImageButton hotLayout= (ImageButton) findViewById(R.id.btnHotBoard);
			RelativeLayout.LayoutParams radioLayoutParams = (RelativeLayout.LayoutParams) radioLayout.getLayoutParams();//取控件
			RelativeLayout.LayoutParams challengeLayoutParams = (RelativeLayout.LayoutParams) challengLayout.getLayoutParams();
			RelativeLayout.LayoutParams kalaLayoutParams = (RelativeLayout.LayoutParams) kalaLayout.getLayoutParams();
			RelativeLayout.LayoutParams hotLayoutParams = (RelativeLayout.LayoutParams) hotLayout.getLayoutParams(); 
			
			// Height scales by h/800 and width by w/480, e.g. h=1280, w=720 gives height 320 and
			// width 300; the cast to int truncates.
			radioLayoutParams.height = (int) (((double)h/(double)800)*200);  //高度设置
			radioLayoutParams.width = (int) (((double)w/(double)480)*200);  
			radioLayout.setLayoutParams(radioLayoutParams);                  //将设置好的属性set回去
			
			challengeLayoutParams.height = (int) (((double)h/(double)800)*200);  
			challengeLayoutParams.width = (int) (((double)w/(double)480)*200);  
			challengLayout.setLayoutParams(challengeLayoutParams);  
			
			kalaLayoutParams.height = (int) (((double)h/(double)800)*200);  
			kalaLayoutParams.width = (int) (((double)w/(double)480)*200);  
			kalaLayout.setLayoutParams(kalaLayoutParams);  
			
			hotLayoutParams.height = (int) (((double)h/(double)800)*200);  
			hotLayoutParams.width = (int) (((double)w/(double)480)*200);  
			hotLayout.setLayoutParams(hotLayoutParams);  			
		}
		System.gc();
	}

	/**
	 * Every button goes to the one listener below, which tells them apart by view id.
	 */
	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnBack,m_lOnButtonListener);
		CommonUI.setViewOnClick(this, R.id.btnSearch,m_lOnButtonListener); 
		CommonUI.setViewOnClick(this, R.id.btnMusicRadio, m_lOnButtonListener);
		CommonUI.setViewOnClick(this, R.id.btnChallenge, m_lOnButtonListener);
		CommonUI.setViewOnClick(this, R.id.btnKalaShow, m_lOnButtonListener);
		CommonUI.setViewOnClick(this, R.id.btnHotBoard, m_lOnButtonListener); 
	}
	
	protected View.OnClickListener m_lOnButtonListener= new View.OnClickListener() {
		public void onClick(View v) {	
			switch(v.getId())
			{
			case R.id.btnBack:
				onBackPressed();
				break;
			// Passes this class's name under "class_name" in the Bundle given to
			// FindSingerActivity.
			case R.id.btnMusicRadio:
			{
				Home.getInstance().getHomeInterface().stopConnect();   //停止连接
				Bundle bundle = new Bundle();
	 	           
				bundle.putString("class_name",SingHomeActivity.class.getName());
				Home.getInstance().getHomeView().showWindow(SingHomeActivity.this, FindSingerActivity.class,bundle);
				break;
			}
			case R.id.btnChallenge:
				Home.getInstance().getHomeInterface().stopConnect();    //停止连接
				// Unlike the other tiles, this one opens its screen through showWindowOnLogin.
				Home.getInstance().getHomeView().showWindowOnLogin(SingHomeActivity.this, ChallengeHomeActivity.class);
				break;
			case R.id.btnKalaShow:
				Home.getInstance().getHomeInterface().stopConnect();    //停止连接
				Home.getInstance().getHomeView().showWindow(SingHomeActivity.this, KaLaShowActivity.class);
				break;
			case R.id.btnHotBoard:
				Home.getInstance().getHomeInterface().stopConnect();    //停止连接
				Home.getInstance().getHomeView().showWindow(SingHomeActivity.this, HotBoardActivity.class);
				break;
			case R.id.btnSearch:       //当搜索按钮被单击时
	 		    {
					 Home.getInstance().getHomeInterface().stopConnect();    //停止连接
				 	 // The box text is sent as is, so an empty key can reach SongListActivity; the
				 	 // watcher hides the button while the box is empty.
				 	 String spell_key = CommonUI.getEditTextString(SingHomeActivity.this, R.id.edtSearch);
		 	         Bundle bundle = new Bundle();
		 	         // An empty "search_id" and the text as "search_key" make this a keyword
		 	         // search rather than a lookup by id.
		 	         bundle.putString("search_type", "song_type"); 
		 	         bundle.putString("search_id", "");
		 	         bundle.putString("search_key", spell_key);
		 	         bundle.putString("title", "搜索结果");
		 	         bundle.putString("class_name",SingHomeActivity.class.getName());
		 	         Home.getInstance().getHomeView().showWindow(SingHomeActivity.this,SongListActivity.class,bundle);
		 	         break;
	 	          } 
			}
		}
	};
	
	 //搜索框的监听事件
    protected TextWatcher m_lOnSearchWatcher = new TextWatcher() {
        public void  afterTextChanged(Editable s) {
			View btnSearch = findViewById(R.id.btnSearch);
			if(btnSearch != null)
			{
				if(s.length() > 0)
				{
					// Background and visibility change only when the state flips between empty and
					// non-empty, not on every keystroke.
					if(btnSearch.getVisibility()!=View.VISIBLE)
					{
						CommonUI.setViewBackground(SingHomeActivity.this, R.id.edtSearch, R.drawable.dsst);
						btnSearch.setVisibility(View.VISIBLE);
					}
				}else if(View.INVISIBLE != btnSearch.getVisibility()){	
					CommonUI.setViewBackground(SingHomeActivity.this, R.id.edtSearch, R.drawable.sst);
					
					btnSearch.setVisibility(View.INVISIBLE);
				}				
			}
        }
        
        public void  onTextChanged(CharSequence s, int  start, int  before, int  count){
        }
        
        public void  beforeTextChanged(CharSequence s, int  start, int  count, int  after){
        }
    };
	

	/**
	 * Values are fractions of the parent width, e.g. 1.0 to 0 slides a view in from one full
	 * parent width to the right; there is no vertical movement, it runs for DELAY_DURATION ms, and
	 * it speeds up as it goes.
	 */
	protected Animation getAnimation(float fromXValue, float toXValue)
	{		
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
	    		fromXValue, Animation.RELATIVE_TO_PARENT, 
	    		toXValue, Animation.RELATIVE_TO_PARENT, 
	    		0, Animation.RELATIVE_TO_PARENT, 0);   
		animation.setDuration(DELAY_DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
	
	/**
	 * Draws a full-width, 15-pixel strip of count dots over a translucent black fill, with the dot
	 * at position shown as selected.
	 */
	protected Bitmap getPageIndication(int position,int count){
		
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm); 
		 int widthPixels = dm.widthPixels;

		Bitmap bps = BitmapFactory.decodeResource(getResources(), ID_PAGE_SELECTED);
		Bitmap bpu = BitmapFactory.decodeResource(getResources(), ID_PAGE_UNSELECT);
		
		// Centres each dot vertically in the strip; a dot taller than PAGE_INDI_HEIGHT gets a
		// negative offset and is clipped.
		int top_s = (PAGE_INDI_HEIGHT - bps.getHeight())/2;
		int top_u = (PAGE_INDI_HEIGHT - bpu.getHeight())/2;

		
		Bitmap result = Bitmap.createBitmap(widthPixels, PAGE_INDI_HEIGHT,Bitmap.Config.ARGB_8888);

		Canvas cvs = new Canvas(result);
		Paint paint = new Paint();
		paint.setColor(0x40000000);
		cvs.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
		int	interval = 10;
		// Total row width counts the gaps between dots but not a trailing one, so the row is
		// centred: with a 20px selected dot, 10px others, count 3 and a 480px screen, total is 60
		// and drawing starts at 210.
		int total = bps.getWidth()+(count-1)*(bpu.getWidth()+interval);
		
		int left = (widthPixels-total)/2;
		for(int index =0;index<count;index++){
			if(index == position){
				cvs.drawBitmap(bps, left, top_s, null);
				left += bps.getWidth();
			}
			else{
				cvs.drawBitmap(bpu, left, top_u, null);
				left += bpu.getWidth();
			}
			// Each step advances by the width of the dot just drawn plus the 10px gap, e.g. 210,
			// then 230, then 260.
			left += interval;
		}
		return result;
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Only the recommendation command is handled; any other what value is ignored.
		switch (what) {
		case KalaOKProtocol.CMD_GET_RECOMMEND: {
			// Each response replaces recommendRsp with a fresh package, and that package is kept
			// whatever parse and result return.
			recommendRsp = new QueryRecommendResponsePackage();
			int error = JSONParser.parse(content, recommendRsp);
			if (error != 0 || recommendRsp.result == 0) {
			}
			break;
		}
		}
	}

	@Override
	public void onException(int what, Exception e) {
	}
}
