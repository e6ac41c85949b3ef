/*
 * Plays one recorded work with a lyric line under a rotating picture strip. onResume reads the
 * parameters saved for this screen, binds AudioPlayerService and starts playback once the service
 * connects. A Timer task posts to HandlerProgress every second, which polls the service and
 * updates the time label and lyric line. Work details come either from the bundle or, when
 * need_download is "true", from a chain of HTTP replies handled in onHttpRespondContent: works
 * info, user info, player info, song info, then the picture list. m_works_flag marks a mode that
 * skips that chain and blocks the social actions.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.AudioPlayerService;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.KSCParser;
import lorreren.kalaok.lutongnet.KSCParserItem;
import lorreren.kalaok.lutongnet.MusicPlayer;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.WeiboShare;
import lorreren.kalaok.lutongnet.comm.GeneralResponse;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.LoginRequestPackage;
import lorreren.kalaok.lutongnet.comm.LoginResponsePackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryPictureListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryPlayerInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.QuerySongInfoRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryUserInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryWorksInfoResponsePackage;
import lorreren.kalaok.lutongnet.model.EncourageInfo;
import lorreren.kalaok.lutongnet.model.LoginAccount;
import lorreren.kalaok.lutongnet.model.MediaFormat;
import lorreren.kalaok.lutongnet.model.PictureInfo;
import lorreren.kalaok.lutongnet.model.PlayerInfo;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;
import lorreren.kalaok.lutongnet.model.UserInfo;
import lorreren.kalaok.lutongnet.model.WorksInfo;

/**
 * 作品播放介面
 * 
 */
public class WorksPlayActivity extends Activity implements OnHttpPostListener{
	
	//页面切换延时(单位：毫秒)
	static final int DELAY_ACTIVITY_SCROLL_DURATION = 5000;
	//状态刷新间隔(单位：毫秒)
	public static final int UPDATE_STATUS_INTERVAL = 1000;
	/**翻页动画时长(单位：毫秒)*/
	static final int DELAY_DURATION = 500;
	/**触发页面翻页事件的最小移动距离*/
	static final int FLING_MIN_DISTANCE = 100;
	/**触发页面翻页事件的最小滑动速度值*/
	static final int FLING_MIN_VELOCITY = 200;
	/**页面标志高度*/
	static final int PAGE_INDI_HEIGHT = 15;
	/**未选中的页面表示*/
	static final int ID_PAGE_UNSELECT = R.drawable.page_indication;
	/**选中的页面表示*/
	static final int ID_PAGE_SELECTED = R.drawable.page_indication_s;
	
	/**上一个Activity的类名*/
	String m_back_classname = null;
	/**作品编号*/
	String m_works_id = null;
	/**作品作者编号*/
	String m_author_id = null;
	/**
	 * Shown in tvAhthorName and tvSongInfo, and placed in every share text; null until the bundle
	 * or the works-info reply supplies it.
	 */
	String m_author_nickname = null;
	/**歌曲编号*/
	String m_media_code =null;
	/**
	 * Becomes true only when the bundle's works_flag value is exactly "true". When set, onResume
	 * skips the server queries and the click handler refuses follow, comment, share, encourage and
	 * profile actions with a hint.
	 */
	boolean m_works_flag = false;
	/**歌曲试听数*/
	int m_listen_count = 0;
	/**评论数*/
	int m_comment_count = 0;
	/**鼓励数*/
	int m_encourage_count_type_1 = 0;
	/**
	 * Counts for encourage types 2 and 3, shown in tvPanel2 and tvPanel3; like type 1 they are
	 * taken from the bundle or rebuilt by refreshParameters.
	 */
	int m_encourage_count_type_2 = 0;
	int m_encourage_count_type_3 = 0;
	/**
	 * Raw string from the bundle; only the exact value "true" makes getParameters fetch the work
	 * from the server instead of reading the other bundle keys.
	 */
	String m_need_download = "";
	/**
	 * Last bundle read for this class by getParameters; onClick and loginFail use their own local
	 * bundles with the same name.
	 */
	Bundle bundle;
    //授权状态
	private String last_login_type = null;
	/**
	 * Expiry stored as a millisecond timestamp string; the share branches parse it with
	 * Long.valueOf and compare it with System.currentTimeMillis.
	 */
	private String expires_in = null;
    /**歌曲文件URL*/
	String m_media_url =null;
	/**接收服务发送的状态广播*/
	OnStatusReceiver m_receiver = null;
	/**
	 * Runs TaskProgress after a 1000 ms delay and then every 1000 ms; createTimer always cancels
	 * the previous timer first, so at most one is live.
	 */
	Timer m_timer = null;
	/**
	 * releaseTimer sets this to null so that a TaskProgress run already in flight on the timer
	 * thread posts nothing after release.
	 */
	HandlerProgress m_handler_progress = null;
	/**是否正在播放*/
	boolean m_is_playing = false;
	/**媒体状态*/
	int m_play_status = 0;
	/**当前播放位置*/
	int m_position = 0;
	/**歌曲总时长*/
	int m_duration = 0;
	
	/**
	 * Lyric parser rebuilt from m_ksc_content by createParser and fed again when the lyric
	 * download finishes; refreshShowWords does nothing while it is null.
	 */
	KSCParser m_kscParser = null;
	/**最后一个歌词编号*/
	int m_last_index_parser = -1;
	/**
	 * Lyric text currently in tvSongWords; null means the label was cleared or never set, which
	 * forces the next matching line to be drawn.
	 */
	String m_show_words = null;
	/**所选鼓励*/
	int m_encourage_count_type = 0;
	
	/**
	 * Set in onServiceConnected and cleared on disconnect; play, pause and continuePlay silently
	 * do nothing while it is null.
	 */
	AudioPlayerService m_play_service = null;
	AudioPlayServiceConnection m_service_connection = null;
	/**
	 * Sends the listen request at most once per activity instance; see HandlerListenWorks.
	 */
	HandlerListenWorks m_handlerListenWorks = null;
	/**是否发送试听请求*/
	boolean m_send_listener = false;
	/**
	 * Overlay whose background is swapped to one of three AnimationDrawables when an encourage
	 * panel is tapped, then hidden again by encourageHandler.
	 */
	ImageView encourageImage = null;
	
	/**
	 * Created in loadImage; the touch listener forwards events only after that, so flings before
	 * the first image load are ignored.
	 */
	private GestureDetector m_GestureDetector;
	
	/**
	 * Set by a fling so that one pending automatic page turn can be skipped.
	 */
	private boolean m_manualTouch = false;
	
	private AutoScrollPage m_scrollPage;
	
    /**
     * The picture strip; loadImage fills it with two default images, freshPictureList and
     * loadPictureTranslate replace its children.
     */
    private ViewFlipper m_flipper = null;
    /**
     * Picture list from the last picture-list reply; loadPictureTranslate cycles through it.
     */
    private ArrayList<PictureInfo> m_allPictureInfo;
    /**
     * Index into m_allPictureInfo of the picture most recently loaded; freshPictureList sets it to
     * 2 after loading the first three, and loadPictureTranslate advances it with wrap-around.
     */
    int m_flipper_index = 0;
    /**作品各类鼓励数*/
    public static final String KEY_NAME_ENCOURAGE_COUNT_TYPE_1 = "encourage_count_type_1";
    public static final String KEY_NAME_ENCOURAGE_COUNT_TYPE_2 = "encourage_count_type_2";
    public static final String KEY_NAME_ENCOURAGE_COUNT_TYPE_3 = "encourage_count_type_3";
    /**作品评论数*/
    public static final String KEY_NAME_COMMENT_COUNT = "comment_count";
    /**歌曲试听数*/
    public static final String KEY_NAME_LISTEN_COUNT = "listen_count";
    /**歌曲编号*/
    public static final String KEY_NAME_MEDIA_CODE = "media_code";
    /**作品作者昵称*/
    public static final String KEY_NAME_AUTHOR_NICKNAME = "author_nick_name";
    /**作品作者编号*/
    public static final String KEY_NAME_AUTHOR_ID = "author_id";
    /**返回的作品界面名字*/
    public static final String KEY_NAME_BACK_CLASSNAME = "back_class_name";
    /**作品编号*/
    public static final String KEY_NAME_WORKS_ID = "works_id";
    
    /**
     * The value is compared with the literal string "true"; any other value leaves m_works_flag
     * unchanged.
     */
    public static final String KEY_NAME_WORKS_FLAG = "works_flag";
    
    /**
     * Only the exact value "true" triggers a server fetch of the work.
     */
    public static final String KEY_NAME_NEED_DOWNLOAD = "need_download";
    
    /**
     * Read into m_media_url, which play() passes to the audio service.
     */
    public static final String KEY_NAME_WORKS_URL = "works_url";
    
    
	 /**
	  * Avatar loader, created once with the pixel bounds of the m82x82 resource so downloaded
	  * avatars match that size.
	  */
	 AsyncLoadImage m_image_thumb = null;
	  
	 /**
	  * Picture loader created by freshPictureList; onPause sets it to null, after which
	  * loadPictureTranslate skips loading until a new picture list arrives.
	  */
	 AsyncLoadImage m_image_loader = null;
	 
	 /**
	  * Screen size from CommonTools.getScreenDisplay, whose element 1 is used as width and element
	  * 0 as height; every picture view is made width by width, so the strip is square.
	  */
	 int width = 0;
	 int height= 0;
	 
    /**分享操作*/
    WeiboShare m_share = null;
    
    String m_song_url = null;
    /**
     * Song name from the song-info reply, used in tvSongInfo and in the share text.
     */
    String m_song_name = null;
    /**
     * Lyric file text downloaded in freshSongInfo; createParser builds each new parser from it, so
     * a timer restart keeps the lyrics.
     */
    String m_ksc_content = null;
    
    /**
     * Share popup built once in onCreate from works_play_popup; shown from the layoutPanel6 click
     * and dismissed by each of its buttons.
     */
    PopupWindow m_popSpecalWindow = null;
    /**
     * True after a share button had to start an authorization; the next player-info reply then
     * posts the share instead of refreshing the author's figures.
     */
    boolean m_is_myInfo = false;
    
    /**
     * Kept responses: userRsp and playRsp feed the profile button and the follow result, m_req
     * supplies the account fields when the login reply arrives.
     */
    QueryWorksInfoResponsePackage worksInfoRsp;
    QueryUserInfoResponsePackage userRsp;
    QueryPlayerInfoResponsePackage playRsp;
    LoginRequestPackage m_req;
    
    protected GestureDetector.OnGestureListener m_lOnGestureListener = new GestureDetector.OnGestureListener() {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		// Only horizontal speed is tested. For example, velocityX of -350 passes because its
		// absolute value 350 is at least 200, and start x 300 minus end x 150 gives 150 > 0, so
		// the strip pages forward with onLeftFlipper.
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(velocityX) < FLING_MIN_VELOCITY) {
				return false;
			}
			
			m_manualTouch = true;

			// 向左滑动
			if (e1.getX() - e2.getX() > 0) {
				onLeftFlipper();
			}
			// 向右滑动
			else {
				onRightFlipper();
			}
			// Returning false leaves the event unconsumed; the page turn has already happened.
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}};
	 
	protected View.OnTouchListener m_lOnTouchListener = new View.OnTouchListener() {
		
		// Feeds every touch to the detector and returns false, so the view's own handling still
		// runs; together with setLongClickable in loadImage this keeps the move and up events
		// coming, which the detector needs to see a fling.
		public boolean onTouch(View v, MotionEvent event) {
			if (m_GestureDetector != null) {
				m_GestureDetector.onTouchEvent(event);
			}
			return false;
		}
	};
	
	class AutoScrollPage implements Runnable
    {
    	private boolean m_run = true;
    	
    	public void terminate()
    	{
    		m_run = false;
    	}
    	
		public void run() {
			try {
				while(m_run)
				{
					Thread.sleep(DELAY_ACTIVITY_SCROLL_DURATION);
					
					if(m_manualTouch)
					{
						m_manualTouch = false;
						continue;
					}
					
					m_handler.sendEmptyMessage(0);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }
	
	protected Handler m_handler = new Handler(){
		public void handleMessage(Message msg) {
			onLeftFlipper();
		}};
	
	@Override
	public void onBackPressed() {
		//返回按钮
		if(null!=m_back_classname && !"".equals(m_back_classname)){
			try {
				// Reopens the screen named by m_back_classname with the parameters saved under
				// that class name; an unknown class name falls back to HomeActivity.
				Home.getInstance().getHomeView().showWindow(WorksPlayActivity.this, Class.forName(m_back_classname),Home.getInstance().getHomeModel().readGrobalParam(this, m_back_classname));
			} catch (ClassNotFoundException e) {
				Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);
			}
			System.gc();
		}else{
			Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);
		}		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//保证唱歌时屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.works_play);
		m_handlerListenWorks = new HandlerListenWorks();
		encourageImage = (ImageView)findViewById(R.id.ivEncourageFlash);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The popup view is inflated separately from the content view, so its buttons must be
		// wired here; loadAllButtonClick searches only the activity's own views.
		View popView = inflater.inflate(R.layout.works_play_popup, null);
		
		OnAllButtonClickListener l = new OnAllButtonClickListener();
		CommonUI.setupViewOnClick(popView, R.id.btnSinaShare, l);
		CommonUI.setupViewOnClick(popView, R.id.btnRenrenShare, l);
		CommonUI.setupViewOnClick(popView, R.id.btnTencentShare, l);
		CommonUI.setupViewOnClick(popView, R.id.btnMessageShare, l);
		CommonUI.setupViewOnClick(popView, R.id.btnCancel, l);
		
		// Full-screen and focusable, so while it is shown it takes key and touch input until one
		// of its buttons dismisses it.
		m_popSpecalWindow = new PopupWindow(popView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT, true);
		m_popSpecalWindow.setFocusable(true);
		m_popSpecalWindow.setTouchable(true);
		m_popSpecalWindow.setAnimationStyle(R.style.work_play_anim_style);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Teardown mirrors onResume: the progress timer and parser are released, the service is
		// unbound and the share object is dropped, so onResume rebuilds all of them.
		releaseTimer();
		stopScroll();
		if(null != m_image_loader){
			m_image_loader = null;
		}
		// The service was bound with BIND_AUTO_CREATE; unbinding here lets the platform destroy it
		// when no other client holds it, and nulling the field avoids a second unbind.
		if(null != m_service_connection){
			unbindService(m_service_connection);
			m_service_connection = null;
		}
		releaseParser();
		m_share = null;
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// May only start a works-info request; in that case the fields are filled later by
		// refreshParameters when the reply arrives.
		getParameters();
        
		//绑定音频服务
		Intent service = new Intent(this, AudioPlayerService.class);
  		CommonUI.showProgressView(this);
		m_service_connection = new AudioPlayServiceConnection();
		// Binding is asynchronous; playback starts in
		// AudioPlayServiceConnection.onServiceConnected, using whatever m_media_url holds at that
		// time.
		bindService(service, m_service_connection, Context.BIND_AUTO_CREATE);

		int dispayResult[] = CommonTools.getScreenDisplay(this);
		width = dispayResult[1];
		height= dispayResult[0];
		// Layout is rescaled for any screen other than exactly 480 wide and 800 high. For example,
		// width 720 and height 1280 give a 720 by 720 picture strip and panels (720-10)/3 = 236
		// wide and (1280-720-14)/2 = 273 high, two rows of three below the strip.
		if(480!=width || 800!=height){
			// m_flipper is only set by loadImage, which runs later in this method, so on the first
			// resume only the panels are resized here.
			if(null != m_flipper){
				ViewGroup.LayoutParams lp = m_flipper.getLayoutParams();
				lp.width = width;
				lp.height = width;
				m_flipper.setLayoutParams(lp);//设置高度和宽度//
			}
			RelativeLayout layoutPanel1 = (RelativeLayout) findViewById(R.id.layoutPanel1);
			RelativeLayout layoutPanel2 = (RelativeLayout) findViewById(R.id.layoutPanel2);
			RelativeLayout layoutPanel3 = (RelativeLayout) findViewById(R.id.layoutPanel3);
			RelativeLayout layoutPanel4 = (RelativeLayout) findViewById(R.id.layoutPanel4);
			RelativeLayout layoutPanel5 = (RelativeLayout) findViewById(R.id.layoutPanel5);
			RelativeLayout layoutPanel6 = (RelativeLayout) findViewById(R.id.layoutPanel6);

			RelativeLayout.LayoutParams panel1LayoutParams = (RelativeLayout.LayoutParams) layoutPanel1.getLayoutParams();
			RelativeLayout.LayoutParams panel2LayoutParams = (RelativeLayout.LayoutParams) layoutPanel2.getLayoutParams();
			RelativeLayout.LayoutParams panel3LayoutParams = (RelativeLayout.LayoutParams) layoutPanel3.getLayoutParams();
			RelativeLayout.LayoutParams panel4LayoutParams = (RelativeLayout.LayoutParams) layoutPanel4.getLayoutParams();
			RelativeLayout.LayoutParams panel5LayoutParams = (RelativeLayout.LayoutParams) layoutPanel5.getLayoutParams();
			RelativeLayout.LayoutParams panel6LayoutParams = (RelativeLayout.LayoutParams) layoutPanel6.getLayoutParams();
			
			panel1LayoutParams.width = (width-10)/3;
			panel1LayoutParams.height = (height-width-14)/2;
			
			panel2LayoutParams.width = (width-10)/3;
			panel2LayoutParams.height = (height-width-14)/2;
			
			panel3LayoutParams.width = (width-10)/3;
			panel3LayoutParams.height = (height-width-14)/2;
			
			panel4LayoutParams.width = (width-10)/3;
			panel4LayoutParams.height = (height-width-14)/2;
			
			panel5LayoutParams.width = (width-10)/3;
			panel5LayoutParams.height = (height-width-14)/2;
			
			panel6LayoutParams.width = (width-10)/3;
			panel6LayoutParams.height = (height-width-14)/2;
			layoutPanel1.setLayoutParams(panel1LayoutParams);
			layoutPanel2.setLayoutParams(panel2LayoutParams);
			layoutPanel3.setLayoutParams(panel3LayoutParams);
			layoutPanel4.setLayoutParams(panel4LayoutParams);
			layoutPanel5.setLayoutParams(panel5LayoutParams);
			layoutPanel6.setLayoutParams(panel6LayoutParams);
		}
		// In works_flag mode no server chain runs: the parser and timer start from the local state
		// and the avatar comes from the local head-image file.
		if(this.m_works_flag){
			loadImage();//load image
			createParser();
			createTimer();
			startScroll();
			loadAllButtonClick();
			freshMyInfo();
		}else{
			// With need_download the author id may still be unknown here; refreshParameters then
			// calls worksLoadInfo once the works-info reply arrives.
			if(null != m_author_id)
				worksLoadInfo();
		}
	}
	
	/**用户作品作品播放加载*/
	protected void worksLoadInfo(){
		//查询用户信息//
		queryUserInfo(this.m_author_id);
		createTimer();
		//试听加1//
		Message msg = m_handlerListenWorks.obtainMessage();
		msg.obj = this.m_works_id;
		m_handlerListenWorks.sendMessage(msg );
		m_share = new WeiboShare();
		loadImage();//load image
		startScroll();
		loadAllButtonClick();
	}
	
	/**
	 * Wires the buttons of the main layout; the popup's buttons were wired in onCreate. Calling it
	 * again replaces the listeners with a new instance.
	 */
	protected void loadAllButtonClick(){
		//设置点击事件
		OnAllButtonClickListener l = new OnAllButtonClickListener();
		CommonUI.setViewOnClick(this, R.id.btnBack, l);
		CommonUI.setViewOnClick(this, R.id.btnControl, l);
		CommonUI.setViewOnClick(this, R.id.layoutPanel1, l);
		CommonUI.setViewOnClick(this, R.id.layoutPanel2, l);
		CommonUI.setViewOnClick(this, R.id.layoutPanel3, l);
		CommonUI.setViewOnClick(this, R.id.layoutPanel4, l);
		CommonUI.setViewOnClick(this, R.id.layoutPanel5, l);
		CommonUI.setViewOnClick(this, R.id.layoutPanel6, l);
		CommonUI.setViewOnClick(this, R.id.ivUserImage, l);//ivUserImage
	}
	
    /**
     * Returns 16 characters of the hex MD5 of str: toHexString builds the digest text and
     * characters 7 through 22 are kept. On NoSuchAlgorithmException the input string itself is
     * returned.
     */
    protected String getMD5String(String str) {  
    	try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes());
			byte byteArray[] = messageDigest.digest();
			str = toHexString(byteArray,"");
			// The hex text has no zero padding, so its length varies with the digest bytes and the
			// kept slice shifts accordingly.
			str = str.substring(7, 23);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
    }
    
    /** 
     * Convert byte[] to hex string.这里我们可以将byte转换成int，然后利用Integer.toHexString(int)来转换成16进制字符串。 
     *  
     * @param b byte array to convert to string format 
     * @param separator some string to separate it,it can be empty
     *  
     * @return hex string 
     */  
    private String toHexString(byte[] b,String separator) {
        // Each byte is masked to 0 to 255 and written without padding, for example 0x05 becomes
        // "5" and 0xAB becomes "ab", each followed by separator.
        StringBuilder hexString = new StringBuilder();  
        for (byte byteValue : b) {  
            hexString.append(Integer.toHexString(0x00FF & byteValue)).append(separator);  
        }  
  
        return hexString.toString();  
    }  
	
	protected void encourage(int encourage_type){
		// m_encourage_count_type is nonzero while a request is outstanding, so further taps are
		// ignored until the CMD_ENCOURAGE_WORKS reply clears it; the chosen type is remembered so
		// the reply knows which panel to bump.
		if(m_encourage_count_type==0 && m_works_id!=null){
			String user_id = Home.getInstance().getHomeModel().getUserId();
			if(null ==user_id || "".equals(user_id)){
				CommonUI.showMessage(WorksPlayActivity.this, "您还没有登录,请先登录...");
				return;
			}
			
			m_encourage_count_type = encourage_type;
			Home.getInstance().getHomeInterface().encourageWorks(Home.getInstance().getHomeModel().getUserId(),m_works_id, encourage_type, this);
		}
	}
	
	
	protected void playAnimation(final int duration){
		// Runs off the UI thread only to wait: the drawable is started through post on the view,
		// the thread sleeps for duration milliseconds, then encourageHandler stops and hides it on
		// the UI thread. If the drawable is already running it is stopped at once.
		new Thread(new Runnable() {
            @Override
            public void run() {
                final AnimationDrawable animationDrawable = (AnimationDrawable) encourageImage.getBackground();
                if (animationDrawable.isRunning()) {
                    encourageHandler.sendEmptyMessage(0);
                } else {
                    encourageImage.post(new Runnable() {
                        @Override
                        public void run() {
                            animationDrawable.start();
                        }
                    });
                    try {
                        Thread.sleep(duration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    encourageHandler.sendEmptyMessage(0);
                }
 
            }
        }).start();
	}
	
	boolean m_load_picture = false;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
	 * may touch encourageImage.
	 */
	Handler encourageHandler = new Handler(){
		 public void handleMessage(android.os.Message msg) {
			 ((AnimationDrawable) encourageImage.getBackground()).stop();
			 encourageImage.setVisibility(View.GONE);
		 };
	 };
	 
	protected void followUser(){
		if(null!=m_author_id){
			// Follows the author as the current user with type 1; the result arrives as
			// CMD_FOLLOW_USER.
			Home.getInstance().getHomeInterface().followUser(Home.getInstance().getHomeModel().getUserId(), m_author_id, 1, this);
		}
	}
	
	protected void loadWorkInfo(String work_id){
		Home.getInstance().getHomeInterface().queryWorksInfo(Home.getInstance().getHomeModel().getUserId(), work_id, this);
	}
	
	protected void getParameters(){
		// Parameters are read from the model's global store under this class name, not from the
		// launching intent.
		bundle = Home.getInstance().getHomeModel().readGrobalParam(this, this.getClass().getName());//获取通过活动传进来的数据
		if(null !=bundle){	
			m_need_download = bundle.getString(WorksPlayActivity.KEY_NAME_NEED_DOWNLOAD);
			m_works_id = bundle.getString(WorksPlayActivity.KEY_NAME_WORKS_ID);//作品编号
			m_author_id = bundle.getString(WorksPlayActivity.KEY_NAME_AUTHOR_ID);//作者编号
			String flag = bundle.getString(WorksPlayActivity.KEY_NAME_WORKS_FLAG);
			if("true".equals(flag)){
				m_works_flag = true;
			}
			// On the download path only the works id, author id and flags are read here; the
			// counts, URL and back class come later from the works-info reply.
			if("true".equals(m_need_download)){//如果是true需要从网络加载作品信息
				loadWorkInfo(m_works_id);
			}else{//否则直接读取传入的参数//
				m_back_classname = bundle.getString(WorksPlayActivity.KEY_NAME_BACK_CLASSNAME);
				m_author_id = bundle.getString(WorksPlayActivity.KEY_NAME_AUTHOR_ID);//作者id
				m_author_nickname = bundle.getString(WorksPlayActivity.KEY_NAME_AUTHOR_NICKNAME);//作者昵称
				m_media_code = bundle.getString(WorksPlayActivity.KEY_NAME_MEDIA_CODE);//歌曲编号
				m_listen_count = bundle.getInt(WorksPlayActivity.KEY_NAME_LISTEN_COUNT);//试听数
				m_comment_count = bundle.getInt(WorksPlayActivity.KEY_NAME_COMMENT_COUNT);
				m_encourage_count_type_1 = bundle.getInt(WorksPlayActivity.KEY_NAME_ENCOURAGE_COUNT_TYPE_1);
				m_encourage_count_type_2 = bundle.getInt(WorksPlayActivity.KEY_NAME_ENCOURAGE_COUNT_TYPE_2);
				m_encourage_count_type_3 = bundle.getInt(WorksPlayActivity.KEY_NAME_ENCOURAGE_COUNT_TYPE_3);
				m_media_url = bundle.getString(WorksPlayActivity.KEY_NAME_WORKS_URL);//作品地址
				refreshData();
			}
			Bundle m_bundle = this.getIntent().getExtras();
			// When there are no intent extras and the back class is MyspacePersonInfoActivity, the
			// back target is dropped, so onBackPressed returns to HomeActivity.
			if(null == m_bundle && MyspacePersonInfoActivity.class.getName().equals(m_back_classname)){
				m_back_classname = null;
			}
		}
	}
	
	protected void refreshParameters(WorksInfo nowInfo){
		if(null!= nowInfo){
			m_works_id = (null==nowInfo)?null:nowInfo.m_works_id;
			m_author_id = (null==nowInfo)?null:nowInfo.m_user_id;
			m_author_nickname = (null==nowInfo)?null:nowInfo.m_user_nick_name;
			m_media_code = (null==nowInfo)?null:nowInfo.m_media_code;
			m_listen_count = (null==nowInfo)?0:nowInfo.m_listen_count;
			m_comment_count = (null==nowInfo)?0:nowInfo.m_comment_count;
			int temp_type_1 = 0;
			int temp_type_2= 0;
			int temp_type_3 = 0;
			// For each encourage type the last entry in the list wins and negative counts become
			// 0; for example entries of type 1 with count 4 and type 3 with count -2 give 4, 0 and
			// 0 for types 1, 2 and 3.
			if(null!=nowInfo && null!=nowInfo.m_list_encourage){
				for(EncourageInfo info : nowInfo.m_list_encourage){
					if(null!=info){
						if(info.encourage_type==1){
							temp_type_1 = (info.encourage_count > 0)?info.encourage_count:0;
						}else if(info.encourage_type==2){
							temp_type_2 = (info.encourage_count > 0)?info.encourage_count:0;
						}else if(info.encourage_type==3){
							temp_type_3 = (info.encourage_count > 0)?info.encourage_count:0;
						}
					}
				}
			}
			m_encourage_count_type_1 = temp_type_1;
			m_encourage_count_type_2 = temp_type_2;
			m_encourage_count_type_3 = temp_type_3;
			m_media_url = (null==nowInfo)?null:nowInfo.m_works_media_url;
			//刷新信息信息////
			refreshData();
			//作者信息
			worksLoadInfo();
			// If nothing is playing, the service is rebound so that onServiceConnected calls play
			// with the newly received media URL.
			if(!m_is_playing){
				//绑定音频服务
				Intent service = new Intent(this, AudioPlayerService.class);
				if(null != m_service_connection){
					unbindService(m_service_connection);
				}
				m_service_connection = new AudioPlayServiceConnection();
				bindService(service, m_service_connection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	protected void refreshData(){
		//显示收听信息//
		CommonUI.setTextViewString(this, R.id.tvListenInfo, new StringBuilder().append((m_listen_count > 0)?m_listen_count:0).append("人已收听").toString());
		CommonUI.setTextViewString(this, R.id.tvPanel5,new StringBuilder().append((m_comment_count > 0)?m_comment_count:0).toString());
		CommonUI.setTextViewString(this, R.id.tvPanel1,new StringBuilder().append((m_encourage_count_type_1 > 0)?m_encourage_count_type_1:0).toString());
		CommonUI.setTextViewString(this, R.id.tvPanel2,new StringBuilder().append((m_encourage_count_type_2 > 0)?m_encourage_count_type_2:0).toString());
		CommonUI.setTextViewString(this, R.id.tvPanel3,new StringBuilder().append((m_encourage_count_type_3 > 0)?m_encourage_count_type_3:0).toString());
		CommonUI.setTextViewString(this, R.id.tvAhthorName, m_author_nickname);
	}
	
	protected void queryUserInfo(String query_user_id){
		Home.getInstance().getHomeInterface().queryUserInfo(query_user_id, this);
	}
	protected void queryPlayerinfo(String query_user_id){
		Home.getInstance().getHomeInterface().queryPlayerInfo(query_user_id, this);
	}
	protected void querySongInfo(String media_code){
		QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
		req.m_user_id = Home.getInstance().getHomeModel().getUserId();
		req.m_media_code = media_code;
		req.m_media_format = new MediaFormat();
		// Asks for mp3 with the code-speed value written as it stands; the reply arrives as
		// CMD_QUERY_SONG_INFO.
		req.m_media_format.m_code_speed = "hight";
		req.m_media_format.m_format = "mp3";
		Home.getInstance().getHomeInterface().querySongInfo(req, this);
	}
	
	protected void queryPictureList(String query_user_id){
		// Requests the author's pictures of kind "background"; the reply fills the strip through
		// freshPictureList.
		Home.getInstance().getHomeInterface().queryPictureList(Home.getInstance().getHomeModel().getUserId(), "background",query_user_id,this);
	}
	
	protected void freshMyInfo(){
		//更新画面//
		BitmapFactory.Options options = new BitmapFactory.Options();   
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(getResources(), R.drawable.m82x82,options);
	    // Uses the local head-image file; when it cannot be decoded the view keeps its current
	    // image.
	    Bitmap newBitmap = BitmapFactory.decodeFile(HomeConstant.getHeadImagefilename());
        if(null!= newBitmap){
        	ImageView ivUserImage = (ImageView) this.findViewById(R.id.ivUserImage);
        	if(null != ivUserImage){
        		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivUserImage.getLayoutParams();
    			params.height = options.outHeight;
    			params.width = options.outWidth;
    			ivUserImage.setLayoutParams(params);
        		ivUserImage.setBackgroundDrawable(new BitmapDrawable(newBitmap));
        	}
        }
	}
	
	
	protected void freshUserInfo(UserInfo userInfo){
		if(userInfo !=null){
			//读取该图片的头信息//
			BitmapFactory.Options options = new BitmapFactory.Options();   
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(getResources(), R.drawable.m82x82,options);
	        if(null == m_image_thumb){
	        	m_image_thumb = new AsyncLoadImage(this,options.outWidth,options.outHeight);
	        }
	        OnThumbLoadListener l = new OnThumbLoadListener();
			// A non-null return is applied at once; the listener applies a bitmap handed to the
			// callback, with the same sizing.
			Bitmap newBitmap = m_image_thumb.load(userInfo.m_logo, userInfo, l);
			if(null!= newBitmap){
	        	ImageView ivUserImage = (ImageView) this.findViewById(R.id.ivUserImage);
	        	if(null != ivUserImage){
        			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivUserImage.getLayoutParams();
        			params.height = options.outHeight;
        			params.width = options.outWidth;
        			ivUserImage.setLayoutParams(params);
        			ivUserImage.setBackgroundDrawable(new BitmapDrawable(newBitmap));
	        	}
	        }
		}
	}
	
	protected void freshPlayerInfo(PlayerInfo playerInfo){
		//用户信息//
		if(playerInfo !=null){
			CommonUI.setTextViewString(this, R.id.tvGradeText, playerInfo.m_grade_name);
			// Fan count is written twice: with a label in tvFans and as a bare number in panel 4,
			// which the follow reply later bumps by one.
			CommonUI.setTextViewString(this, R.id.tvFans, "粉丝:"+playerInfo.m_fans_count);
			CommonUI.setTextViewString(this, R.id.tvExper, String.format("经验:%d  K币:%d", playerInfo.m_exp_val,playerInfo.m_k_money));
			CommonUI.setTextViewString(this, R.id.tvPanel4, new StringBuilder().append(playerInfo.m_fans_count).toString());
		}
	}
	
	protected void freshSongInfo(SongMediaInfo songInfo){
		if(null!=songInfo){
			m_song_name = songInfo.m_media_name;
			// The song title appears together with the author nickname, separated by a slash.
			CommonUI.setTextViewString(this, R.id.tvSongInfo, new StringBuilder().append(m_song_name).append("/").append(m_author_nickname).toString());
			//获取歌词//
			final String word_url = songInfo.m_song_word_url;
			// The lyric download runs on its own thread because httpGetText blocks; the result is
			// applied on the UI thread, where the timer's HandlerProgress also reads the parser.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String ksc_content = CommonTools.httpGetText(word_url);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_ksc_content = ksc_content;
							if(null == m_kscParser){
								m_kscParser = new KSCParser(m_ksc_content);
							}
							m_kscParser.load(m_ksc_content);
							// Resetting the last index to -1 forces the next progress tick to
							// redraw the current line from the new lyrics.
							m_last_index_parser = -1;
						}
					});
				}
			}).start();
			//获取背景图//
			queryPictureList(this.m_author_id);
		}
	}
	
	protected void freshPictureList(ArrayList<PictureInfo> lst){
		// An empty or null list leaves the strip as it is, with the default images from loadImage.
		if(null==lst || lst.size() ==0){
			 return;
		}
        //清空之前所有的图片//////////
		ViewFlipper vflipper = (ViewFlipper) this.findViewById(R.id.vfImage);
		if(null!= vflipper)
			vflipper.removeAllViews();
		System.gc();
	    if(null == m_image_loader){
        	m_image_loader = new AsyncLoadImage(this);
        }
        OnPictureLoadListener l = new OnPictureLoadListener();
        int index = 0;
        m_allPictureInfo = lst;
        
        // Extra children are trimmed to the list size; for example a one-picture list and two
        // default images leave one child.
        while(lst.size() < vflipper.getChildCount()){
        	vflipper.removeViewAt(vflipper.getChildCount()-1);
        }
        //加载前3个背景//
        for(;index < lst.size() && index <3; index++){
        	PictureInfo pic = lst.get(index);
        	m_image_loader.load(pic.m_picture_url, index, l);
        	if(index>=vflipper.getChildCount()){
        		ImageView vImage = new ImageView(this);
        		RelativeLayout.LayoutParams vImageLayoutParams = new RelativeLayout.LayoutParams(width,width);
        		vImage.setLayoutParams(vImageLayoutParams);
        		vImage.setBackgroundResource((index % 2 > 0) ? R.drawable.mrtp_default : R.drawable.mrtp_default2);
        		vflipper.addView(vImage);
        	}
        }
        // Set to 2 even when fewer pictures were loaded; loadPictureTranslate wraps it, for
        // example with two pictures 2 >= 1 gives 0.
        m_flipper_index = 2;
	}
	
	protected void loadPictureTranslate(){
		if(null== m_allPictureInfo || m_allPictureInfo.size() ==0 ){
			return;
		}
		
		// Advances through the list with wrap-around: with five pictures, index 2 becomes 3 and
		// index 4 becomes 0.
		if(m_flipper_index >= (m_allPictureInfo.size()-1)){
			m_flipper_index = 0;
		}else{
			m_flipper_index++;
		}
		final String m_url =m_allPictureInfo.get(m_flipper_index).m_picture_url;
		if(null!= m_url && !"".equals(m_url) && null !=m_image_loader){
			//判定起始位置是否相同//
			final int index = m_flipper.getDisplayedChild();
			// Nothing is swapped while the first child is displayed. Otherwise a new view is
			// appended and loaded with tag 2, then the oldest child is removed, keeping the child
			// count steady; with three children the new view ends up at position 2.
			if(index!=0){
				OnPictureLoadListener l = new OnPictureLoadListener();
				ImageView vImage = new ImageView(this);
        		RelativeLayout.LayoutParams vImageLayoutParams = new RelativeLayout.LayoutParams(width,width);
        		vImage.setLayoutParams(vImageLayoutParams);
        		m_flipper.addView(vImage);
        		//加载新图片//
            	m_image_loader.load(m_url, 2, l);
            	//移除老的图标//
            	m_flipper.removeViewAt(0);
			}
		}
		
	}


	/**开始播放*/
	protected void play(){
		if(null != m_play_service){
			// Each call restarts from m_media_url; resuming a paused track uses continuePlay
			// instead.
			m_play_service.play(m_media_url);
		}
	}
	
	/**暂停播放*/
	protected void pause(){
		if(null != m_play_service){
			m_play_service.pause();
		}
	}
	
	/**继续播放*/
	protected void continuePlay(){
		if(null != m_play_service){
			m_play_service.continuePlay();
		}
	}
	
	/**发送广播获取媒体状态*/
	protected void sendGetStatus(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("command_in", 6);
		
		intent.putExtras(bundle);
		intent.setAction(AudioPlayerService.getBroadcastReceiverAction());

		sendBroadcast(intent);
	}
	
	/**刷新媒体状态*/
	protected void refreshStatus(Bundle bundle){
		// Example: position 83500 ms and duration 245000 ms become 83 and 245 seconds, shown as
		// "01:23/04:05". The button shows the pause image while playing and the play image
		// otherwise.
		if(null != bundle){
			m_is_playing = bundle.getBoolean("is_playing", false);
			m_play_status = bundle.getInt("status");
			m_position = bundle.getInt("position");
			m_duration = bundle.getInt("duration");
			
			if(m_is_playing){
				CommonUI.setViewBackground(WorksPlayActivity.this, R.id.btnControl, R.drawable.zhanting);
			}else{
				CommonUI.setViewBackground(WorksPlayActivity.this, R.id.btnControl, R.drawable.bfan1);
			}
			
			int pos = m_position / 1000;
			int total = m_duration / 1000;
			CommonUI.setTextViewString(WorksPlayActivity.this, R.id.tvTime, 
					String.format("%02d:%02d/%02d:%02d", pos / 60, pos % 60, total / 60, total % 60));
		}
	}
	
	protected void createTimer(){
		// Releasing first guarantees a single timer; the parser is then rebuilt from the lyrics
		// already downloaded.
		releaseTimer();
		createParser();
		
		m_handler_progress = new HandlerProgress();
		m_timer = new Timer();
		
		TaskProgress task = new TaskProgress();
		// First tick after 1000 ms, then every 1000 ms, the same value as UPDATE_STATUS_INTERVAL.
		m_timer.schedule(task, 1000, 1000);
	}
	
	protected void releaseTimer(){
		if(null != m_timer){
			m_timer.cancel();
			m_timer = null;
		}
		// Also releases the parser, so lyrics stop updating until createTimer or a finished lyric
		// download builds a new one.
		m_handler_progress = null;
		
		releaseParser();
	}
	
	protected void createParser(){
		m_kscParser = new KSCParser(m_ksc_content);
	}
	
	protected void releaseParser(){
		if(null != m_kscParser){
			m_kscParser.release();
			m_kscParser = null;
		}
	}
	
	protected void refreshShowWords(){
		if(null != m_kscParser){
			// While stopped the label is cleared once, and not on every tick, because m_show_words
			// is then null.
			if(!m_is_playing){	// 没有播放
				if(null != m_show_words){
					m_show_words = null;
					CommonUI.setTextViewString(WorksPlayActivity.this, R.id.tvSongWords, "");
				}
			}else{				// 正在播放
				int index = m_kscParser.getPosition(m_position);
				
				// Index -1 means the parser has no line for this position, so the searching text
				// is shown instead.
				if(-1 == index){				// 没有找到歌词
					CommonUI.setTextViewString(WorksPlayActivity.this, R.id.tvSongWords, "该歌曲正在搜索中......");
				}else{
					// The label is only rewritten when the line index changes or nothing is shown,
					// not on every tick.
					if(null == m_show_words || m_last_index_parser != index){	// 上次没有歌词或者歌词和上次不同
						KSCParserItem item = m_kscParser.getObject(index);
						if(null != item){
							m_show_words = item.getWords();
							m_last_index_parser = index;
							
							CommonUI.setTextViewString(WorksPlayActivity.this, R.id.tvSongWords, m_show_words);
						}
					}
				}
			}
		}
	}
	
	public void onHttpRespondContent(int what, int code, String content) {
		// Replies are dispatched on the command id. A parse error ends the chain at that step,
		// except for player info, where the song query is sent whatever the parse result.
		if(KalaOKProtocol.CMD_QUERY_USER_INFO == what){//加载用户信息
			userRsp = new QueryUserInfoResponsePackage();
			int error = JSONParser.parse(content, userRsp);
			if (error == 0) {
				if(0 != userRsp.result){
					CommonUI.showHintShort(this, "没有用户信息");
				}else{
					freshUserInfo(userRsp.m_user_info);
				}
	    		//加载用户的PlayerInfo
				queryPlayerinfo(m_author_id);
			}
		}else if(what == KalaOKProtocol.CMD_QUERY_WORKS_INFO){
			worksInfoRsp = new QueryWorksInfoResponsePackage();
			int error = JSONParser.parse(content, worksInfoRsp);
			if (error == 0 && 0 == worksInfoRsp.result) {
				refreshParameters(worksInfoRsp.m_works_info);
			}else{
				CommonUI.showHintShort(this, "网络加载失败!");
			}
		}else if(KalaOKProtocol.CMD_QUERY_PLAYER_INFO ==what){
			QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			
			// After an authorization the player-info reply is for the logged-in user: it is stored
			// in the model and the share is posted. The hash binds author id, "0", works id and
			// current user id, and setWorksShare registers it with the server.
			if(m_is_myInfo){
				m_is_myInfo = false;
				Home.getInstance().getHomeModel().m_player_info = rsp.m_player_info;
				//发完整分享信息//
				String md5Values = getMD5String(new StringBuilder().append(m_author_id).append("0").append(m_works_id).append(Home.getInstance().getHomeModel().getUserId()).toString());
				String cotent =new StringBuilder().append("来听听").append(m_author_nickname).append(" 唱的《").append(m_song_name).append("》,唱的不错哟!").append(KalaOKProtocol.getFullURL("us")).append("/").append(md5Values).toString();
				//绑定分享
				Home.getInstance().getHomeInterface().setWorksShare(Home.getInstance().getHomeModel().getUserId(), m_works_id, md5Values, this);
				if(null == m_share){
					m_share = new WeiboShare();
				}
				m_share.share(this, cotent);
			}else{
				playRsp = rsp;
				if(m_is_myInfo){
					m_is_myInfo =false;
				}else{
					if(error == 0){
						freshPlayerInfo(playRsp.m_player_info);
					}
				}
				// Continues the chain with the song query even when the player info failed to
				// parse.
				querySongInfo(m_media_code);
			}
		}else if(KalaOKProtocol.CMD_QUERY_SONG_INFO ==what){
			QuerySongInfoResponsePackage rsp = new QuerySongInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0) {
				if (rsp.result != 0) {
					CommonUI.showHintShort(this, "查询歌曲信息失败");
				} else {
					freshSongInfo(rsp.m_song_info);
				}
			}
		}else if(KalaOKProtocol.CMD_QUERY_PICTURE_LIST == what){
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0) {
				if (rsp.result != 0) {
					CommonUI.showHintShort(this, "查询图片信息失败");
				} else {
					freshPictureList(rsp.m_picture_list);
				}
			}
		}else if(KalaOKProtocol.CMD_ENCOURAGE_WORKS == what){
			// The pending type is captured and cleared before parsing, so another tap is allowed
			// whatever the outcome. Result 2 is treated as a repeated encouragement; on success
			// the panel shows the stored count plus one, for example 7 becomes "8", while the
			// field itself stays 7.
			int type = m_encourage_count_type;
			m_encourage_count_type = 0;
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && (rsp.result == 0 || rsp.result == 2)) {
				if(rsp.result ==2){
					CommonUI.showHintShort(this, "不能重复鼓励!");
				}else{
					if(type == 1){
						CommonUI.setTextViewString(WorksPlayActivity.this, R.id.tvPanel1,new StringBuilder().append((m_encourage_count_type_1 >= 0)?m_encourage_count_type_1+1:0).toString());
					}else if(type == 2){
						CommonUI.setTextViewString(WorksPlayActivity.this, R.id.tvPanel2,new StringBuilder().append((m_encourage_count_type_2 >= 0)?m_encourage_count_type_2+1:0).toString());
					}else{
						CommonUI.setTextViewString(WorksPlayActivity.this, R.id.tvPanel3,new StringBuilder().append((m_encourage_count_type_3 >= 0)?m_encourage_count_type_3+1:0).toString());
					}
				}
			}
		}else if(KalaOKProtocol.CMD_FOLLOW_USER == what){//粉丝+1
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			// Result 2 means the author is already followed. On success both fan labels show the
			// reply count plus one and the user's follow count in the model is incremented;
			// playRsp is non-null here because the click handler checks it before following.
			if (error == 0 && (rsp.result == 0 || rsp.result == 2)) {
				if(rsp.result ==2){
					CommonUI.showHintShort(this, "Ta已经是你的关注对象 !");
				}else{
					CommonUI.setTextViewString(WorksPlayActivity.this, R.id.tvFans, "粉丝:"+(playRsp.m_player_info.m_fans_count+1));
					CommonUI.setTextViewString(WorksPlayActivity.this, R.id.tvPanel4,new StringBuilder().append(playRsp.m_player_info.m_fans_count+1).toString());
					Home.getInstance().getHomeModel().getPlayerInfo().m_follow_count++;
					CommonUI.showHintShort(this, "成功关注");
				}
			}
		}else if(KalaOKProtocol.CMD_SET_WORKS_SHARE == what){
			GeneralResponse shareRsp = new GeneralResponse();
			int error = JSONParser.parse(content, shareRsp);
			if (error == 0) {
				// Result 1 and 0 each show their own hint; any other result shows nothing.
				if(shareRsp.result == 1){
					CommonUI.showHintShort(this, "您已经分享该作品!");
				}
				if(shareRsp.result == 0){
					CommonUI.showHintShort(this, "分享成功!");
				}
			}
		}else if(what == KalaOKProtocol.CMD_USER_LOGIN){
			LoginResponsePackage rsp = new LoginResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// On success the account is rebuilt from m_req, whose password is the MD5 of the
			// access token, the names are stored in config.dat, the model's user is replaced, and
			// the player-info query that follows lets the pending share go out.
			if (error == 0) {
				if (rsp.result != 0) {
					loginFail(rsp.result);
				} else {
					LoginAccount login_account = new LoginAccount();
					login_account.m_uuid = m_req.m_login_name;
					login_account.m_pwd = m_req.m_login_pwd;
					login_account.m_login_type = m_req.m_login_type;
					login_account.m_is_login = true;

					if ("phone_number".equals(login_account.m_login_type)) {
						writePhonePreference(login_account.m_uuid,login_account.m_pwd, "", WorksPlayActivity.this, "phone_number");
					}
					CommonTools.writePreference("login_name",rsp.m_user_info.m_user_name,WorksPlayActivity.this, "config.dat");
					CommonTools.writePreference("login_password",rsp.m_user_info.m_user_pwd,WorksPlayActivity.this, "config.dat");
					Home.getInstance().getHomeModel().m_login_account = login_account;
					Home.getInstance().getHomeModel().m_user_info = new UserInfo(rsp.m_user_info);
					queryPlayerInfo();	/**查询玩家信息*/
				}
			}
		}
	}
	

	public void onException(int what, Exception e) {
		// Any request failure only hides the progress view; the reply chain stops at that step.
		CommonUI.hideProgressView();
	}
	
	
	/**加载图片*/
	protected void loadImage(){
		// Resets the strip to two default images sized width by width, with ids 1 and 2, and
		// installs the fling detector.
		m_flipper = (ViewFlipper) findViewById(R.id.vfImage);
		
		if(m_flipper != null){
			int id = 1;
			m_flipper.removeAllViews();
			
			ImageView imageView = new ImageView(this);//创建图片内容
			imageView.setId(id++);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,width);
			
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mrtp_default);
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			
			imageView.setLayoutParams(layoutParams);
			m_flipper.addView(imageView);
			
			imageView = new ImageView(this);
			imageView.setId(id++);
			
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mrtp_default2);
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			
			imageView.setLayoutParams(layoutParams);
			m_flipper.addView(imageView);
			
			m_GestureDetector = new GestureDetector(m_lOnGestureListener);
			
			if (m_flipper != null)
			{
				m_flipper.setOnTouchListener(m_lOnTouchListener);
				
				// Long-clickable makes the view accept the touch stream after the down event,
				// which the detector needs to recognise a fling.
				m_flipper.setLongClickable(true);
			}
		}
	}
	
	protected Animation getAnimation(float fromXValue, float toXValue)
	{
		// Values are fractions of the parent width: 1.0 to 0.0 slides a view in from the right,
		// 0.0 to -1.0 slides it out to the left. Vertical position stays fixed.
		Animation result = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, fromXValue,	// 开始位置
				Animation.RELATIVE_TO_PARENT, toXValue,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		
		result.setDuration(DELAY_DURATION);
		result.setInterpolator(new AccelerateInterpolator());
		
		return result;
	}

	protected void onLeftFlipper()
	{
		// The next picture enters from the right while the current one leaves to the left;
		// loadPictureTranslate then swaps in the next picture from the list.
		Animation animation = getAnimation(1.0f, 0.0f);
		m_flipper.setInAnimation(animation);
		animation = getAnimation(0.0f, -1.0f);
		m_flipper.setOutAnimation(animation);
		
		m_flipper.showNext();
		loadPictureTranslate();
	}

	protected void onRightFlipper()
	{
		// Mirror of onLeftFlipper: the previous picture enters from the left and the current one
		// leaves to the right, followed by the same picture swap.
		Animation animation = getAnimation(-1.0f, 0.0f);
		m_flipper.setInAnimation(animation);
		animation = getAnimation(0.0f, 1.0f);
		m_flipper.setOutAnimation(animation);
		
		m_flipper.showPrevious();
		loadPictureTranslate();
	}
	
	protected void startScroll()
	{
		ViewFlipper vFlipper = (ViewFlipper)findViewById(R.id.vfImage);
		
		if(vFlipper != null)
		{
			// Uses the ViewFlipper's own interval and auto-start flag; those flips call showNext
			// directly and do not load new pictures.
			vFlipper.setFlipInterval(DELAY_ACTIVITY_SCROLL_DURATION);
			vFlipper.setAutoStart(true);
		}
	}
	
	protected void stopScroll()
	{
		if(m_scrollPage != null)
		{
			m_scrollPage.terminate();
		}
	}
	
	/**分享成功保存或读取登陆信息*/
	protected void writePhonePreference(String uuid, String access_token,String expires_in, Context context,String login_type) {
		// Keys are prefixed with login_type in weibo_info.dat, and last_login records the type;
		// the share branches read these to check whether the stored login has expired.
		CommonTools.writePreference(login_type + "_uid", uuid, context, "weibo_info.dat");
		CommonTools.writePreference(login_type + "_access_token", access_token,context, "weibo_info.dat");
		CommonTools.writePreference(login_type + "_expires_in", expires_in, context,"weibo_info.dat");
		CommonTools.writePreference(login_type + "_login_type", login_type, context,"weibo_info.dat");
		CommonTools.writePreference("last_login", login_type, context,"weibo_info.dat");
	}
	
	 /**
     * 授权回调
     * 接收认证后的结果
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 2 matches the startQQAuth call in the btnTencentShare branch. The expiry is
    	// stored as milliseconds: an expiry of "3600" seconds gives now plus 3,600,000.
    	if (requestCode == 2 && resultCode == 2) {
			Bundle extras = data.getExtras();
			OAuthV2 oAuth = (OAuthV2) extras.getSerializable("oauth");
			if (oAuth.getStatus() == 0) {
				Bundle values = new Bundle();
				String uuid = oAuth.getOpenid();
				String access_token = oAuth.getAccessToken();
				String expires_in = System.currentTimeMillis() + 1000 * Long.valueOf((oAuth.getExpiresIn())) + "";
				values.putString("uid", uuid);
				values.putString("access_token", access_token);
				values.putString("expires_in", expires_in);
				values.putString("login_type", "qq_weibo");
				if(null == m_share){
					m_share = new WeiboShare();
				}
				//保存刚授权的腾讯微博
				m_share.writeAuthInfo(this, "qq_weibo", values);
				//登陆//
				userLogin(uuid,access_token,"qq_weibo");
				// The toast is shown as soon as the login request is sent, before the server reply
				// is known.
				Toast.makeText(getApplicationContext(), "登陆成功",Toast.LENGTH_SHORT).show();
			}
		}
	}
    
   public class WeiboShareListener implements WeiboShare.IAuthListener{
	/**
	 * Called after a successful authorization started by the btnSinaShare or btnRenrenShare
	 * branch; the uid and access token are used as login name and password.
	 */
	public void onComplete(Bundle values) {
		String uuid = values.getString("uid");
		String access_token = values.getString("access_token");
		String login_type = values.getString("login_type");
		userLogin(uuid,access_token,login_type);
	}
	public void onFail(Bundle values) {
		
	}
   }
   
  /**用户登陆，就是绑定用户*/
  protected void userLogin(String usrName,String usrPwd,String loginType){
		// The access token is hashed with CommonTools.md5 before sending; m_req is kept so the
		// reply handler and loginFail can read the account fields.
		String md5Pwd = CommonTools.md5(usrPwd);
		m_req = new LoginRequestPackage();
		m_req.m_login_name = usrName;
		m_req.m_login_pwd = md5Pwd;
		m_req.m_login_type = loginType;
		Home.getInstance().getHomeInterface().login(m_req, this);
	}
  
  
 	protected void loginFail(int result) {
 		// Result 1 opens FillInfoActivity with this class as both target and return; result 2 and
 		// any other value only show a hint.
 		if (1 == result) {
 			// 跳转到填写用户信息界面 /////////////////
 			Bundle bundle = new Bundle();
 			bundle.putString("go_class", WorksPlayActivity.class.getName());// 当前类
 			bundle.putString("back_class", WorksPlayActivity.class.getName());// 返回类
 			bundle.putString("uu_id", m_req.m_login_name);
 			bundle.putString("token", m_req.m_login_pwd);
 			bundle.putString("account_type",m_req.m_login_type);
 			Home.getInstance().getHomeView().showWindow(this,FillInfoActivity.class, bundle);

 		} else if (2 == result) {
 			CommonUI.showHintShort(this, "登录名或密码错误!");
 		} else {
 			CommonUI.showHintShort(this, "系统异常错误!");
 		}
 	}
  
 	protected void queryPlayerInfo() {
 		//查询玩家信息
 		if (null != Home.getInstance().getHomeModel().getUserInfo()) {
 			// Asks for the logged-in user's player info; with m_is_myInfo set, the reply posts the
 			// pending share.
 			Home.getInstance().getHomeInterface().queryPlayerInfo(Home.getInstance().getHomeModel().getUserInfo().m_user_id, this);
 		}
 	}
	/**
	 * Bound to the looper of the thread that called createTimer; each tick polls the service
	 * directly, so the display can lag by up to one second.
	 */
	public class HandlerProgress extends Handler
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			//取得媒体的播放状态
			if(null != m_play_service){
				Bundle bundle = m_play_service.getPlayStatus();
				refreshStatus(bundle);
			}
			
			//刷新歌词
			refreshShowWords();
		}
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves all view work to
	 * HandlerProgress.
	 */
	public class TaskProgress extends TimerTask
	{
	
		public void run()
		{
			if(null != m_handler_progress){
				m_handler_progress.sendEmptyMessage(0);
			}
		}
		
	}
	
	public class OnStatusReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
			if(null != bundle){
				int command = bundle.getInt("command_out");
				if(-2147483647 == command){
					refreshStatus(bundle);
				}
			}
		}
		
	}
	
	protected class AudioPlayServiceConnection implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			System.out.println("AudioPlayServiceConnection name:" + name + " service:" + service.getClass().getName());
			// Any other binder is ignored, so playback starts only when the service returns its
			// PlayBinder; every successful bind starts playback at once.
			if(service instanceof AudioPlayerService.PlayBinder){
				m_play_service = ((AudioPlayerService.PlayBinder) service).getService();
				
				//开始播放
				play();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			m_play_service = null;
		}
		
	}
	
	protected class HandlerListenWorks extends Handler{
    	@Override
    	public void handleMessage(Message msg){
    		// m_send_listener is never cleared, so only the first listen request of this activity
    		// instance is sent.
    		if(msg.obj instanceof String && !m_send_listener){
    			m_send_listener = true;
    			Home.getInstance().getHomeInterface().listenWorks(Home.getInstance().getHomeModel().getUserId(), msg.obj.toString(), WorksPlayActivity.this);
    		}	
    	}
    }
	
	/**按钮事件*/
	protected class OnAllButtonClickListener implements View.OnClickListener{

		public void onClick(View view) {
			switch(view.getId()){
				case R.id.btnBack:
					onBackPressed();
					break;
				case R.id.layoutPanel4:
					if(m_works_flag){
						CommonUI.showMessage(WorksPlayActivity.this, "关注无罪,但您得上传那不是...");
						break;
					}
					// Following needs the author's player info, because the follow reply computes
					// the new fan count from it.
					if(null == playRsp || null == playRsp.m_player_info){break;//为空直接返回
					}
					// Without a logged-in user, the screen's parameters are written back under
					// this class name and the login screen opens with this class as both target
					// and return.
					if(null!=Home.getInstance().getHomeModel() && null!=Home.getInstance().getHomeModel().getUserId() && !"".equals(Home.getInstance().getHomeModel().getUserId())){
						followUser();
					}else{
						//未登录,跳转到登陆界面
						Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(WorksPlayActivity.this, WorksPlayActivity.class.getName());
						Home.getInstance().getHomeModel().writeGrobalParam(WorksPlayActivity.this, WorksPlayActivity.class.getName(), bundle);
						Bundle param_bundle = new Bundle();
						param_bundle.putString("class_go", WorksPlayActivity.class.getName());
						param_bundle.putString("class_back", WorksPlayActivity.class.getName());
						Home.getInstance().getHomeView().showWindow(WorksPlayActivity.this, LoginActivity.class, param_bundle);
						break;
					}
					break;
				case R.id.layoutPanel5:
					if(m_works_flag){
						CommonUI.showMessage(WorksPlayActivity.this, "汗...拒绝水军!");
						break;
					}
					if(null != m_works_id){
						Bundle bundle = new Bundle();
						bundle.putString("work_id", m_works_id);
						bundle.putString("class_name", WorksPlayActivity.class.getName());
						Home.getInstance().getHomeView().showWindowOnLogin(WorksPlayActivity.this, WorksCommentActivity.class, bundle);
					}
					break;
				case R.id.layoutPanel6://分享
					if(m_works_flag){
						CommonUI.showMessage(WorksPlayActivity.this, "上传之后分享更多...");
						break;
					}
					FrameLayout layoutPlay = (FrameLayout) WorksPlayActivity.this.findViewById(R.id.works_play);
					m_popSpecalWindow.showAtLocation(layoutPlay, Gravity.BOTTOM, 0, 0);
					// The stored login type and expiry are read when the popup opens, and the
					// share buttons decide from them whether to authorize first.
					last_login_type = WeiboShare.readLastLoginType(WorksPlayActivity.this);
					expires_in = CommonTools.readPreference(WorksPlayActivity.this.last_login_type + "_" + "expires_in","", WorksPlayActivity.this, "weibo_info.dat");
					break;
				case R.id.layoutPanel1:
					if(m_works_flag){
						CommonUI.showMessage(WorksPlayActivity.this, "上传之后,可得到更多的掌声哦!");
						break;
					}
					//鼓励加1
					encourage(1);
					// The encourage request is sent on every tap, but the animation only starts if
					// none is showing.
					if (encourageImage.getVisibility() != View.VISIBLE) {
                        encourageImage.setVisibility(View.VISIBLE);
                        encourageImage.setBackgroundResource(R.drawable.animation_cheer);
                        playAnimation(2400);
                    }
					break;
				case R.id.layoutPanel2:
					if(m_works_flag){
						CommonUI.showMessage(WorksPlayActivity.this, "想给自己一个拥抱,那就赶快上传吧!");
						break;
					}
					encourage(2);
					if (encourageImage.getVisibility() != View.VISIBLE) {
                        encourageImage.setVisibility(View.VISIBLE);
                        encourageImage.setBackgroundResource(R.drawable.animation_hang);
                        playAnimation(2800);
                    }
					break;
				case R.id.layoutPanel3:
					if(m_works_flag){
						CommonUI.showMessage(WorksPlayActivity.this, "...上传作品之后才能获得!");
						break;
					}
					encourage(3);
					if (encourageImage.getVisibility() != View.VISIBLE) {
                        encourageImage.setVisibility(View.VISIBLE);
                        encourageImage.setBackgroundResource(R.drawable.animation_kiss);
                        playAnimation(2400);
                    }
					break;
				case R.id.ivUserImage://个人信息界面//
					if(m_works_flag){
						break;//什么也不要
					}
					// The profile screen needs both the user and the player reply; when the player
					// info is missing, fixed defaults such as zero counts are sent instead.
					if(null!=userRsp && null !=userRsp.m_user_info && null!=playRsp){
						UserInfo mUserInfo  = userRsp.m_user_info;
						Bundle bundle = new Bundle();
						bundle.putString("m_user_id", mUserInfo.m_user_id);
						bundle.putString("m_user_name", mUserInfo.m_user_name);
						bundle.putString("m_user_pwd",  mUserInfo.m_user_pwd);
						bundle.putString("m_sex", 		mUserInfo.m_sex);
						bundle.putString("m_nick_name", mUserInfo.m_nick_name);
						bundle.putString("m_birth_date",mUserInfo.m_birth_date);
						bundle.putString("m_loacl_city",mUserInfo.m_local_city);
						bundle.putString("m_sign_text", mUserInfo.m_sign_text);
						bundle.putString("m_logo", 		mUserInfo.m_logo);
						bundle.putString("m_private_dir",mUserInfo.m_private_dir);
						//玩家数据//
						if(null == playRsp.m_player_info){
							bundle.putInt("m_exp_val", 0);
							bundle.putInt("m_k_money", 0);
							bundle.putString("m_grade_name", "流浪歌手");
							bundle.putInt("m_follow_count", 0);
							bundle.putInt("m_fans_count", 0);
							bundle.putInt("m_my_achieve_count", 0);
							bundle.putInt("m_my_works_count", 0);
							bundle.putInt("m_listen_count", 0);
						}else{
							PlayerInfo mPlayInfo = playRsp.m_player_info;
							bundle.putInt("m_exp_val", mPlayInfo.m_exp_val);
							bundle.putInt("m_k_money", mPlayInfo.m_k_money);
							bundle.putString("m_grade_name", mPlayInfo.m_grade_name);
							bundle.putInt("m_follow_count", mPlayInfo.m_follow_count);
							bundle.putInt("m_fans_count", mPlayInfo.m_fans_count);
							bundle.putInt("m_my_achieve_count", mPlayInfo.m_my_achieve_count);
							bundle.putInt("m_my_works_count", mPlayInfo.m_my_works_count);
							bundle.putInt("m_listen_count",mPlayInfo.m_listen_count);
						}
						bundle.putString("class_name", WorksPlayActivity.class.getName());
						bundle.putString(KEY_NAME_WORKS_ID, m_works_id);
						Home.getInstance().getHomeView().showWindow(WorksPlayActivity.this, MyspacePersonInfoActivity.class,bundle);
					}
					break;
				case R.id.btnControl:
					
					// m_is_playing comes from the last timer poll; the button image is changed
					// here at once instead of waiting for the next refreshStatus.
					if(m_is_playing){
						CommonUI.setViewBackground(WorksPlayActivity.this, R.id.btnControl, R.drawable.bfan1);
						pause();
					}else{
						//暂停状态则继续播放
						if(m_play_status == MusicPlayer.STATUS_PAUSE){
							
							CommonUI.setViewBackground(WorksPlayActivity.this, R.id.btnControl, R.drawable.zhanting);
							continuePlay();
						}else{
							CommonUI.setViewBackground(WorksPlayActivity.this, R.id.btnControl, R.drawable.zhanting);
							play();
						}
					}
					
					break;
				case R.id.btnSinaShare:
					m_popSpecalWindow.dismiss();
					String md5ValuesSina = getMD5String(new StringBuilder().append(m_author_id).append("0").append(m_works_id).append(Home.getInstance().getHomeModel().getUserId()).toString());
					String cotentSina = new StringBuilder().append("来听听").append(m_author_nickname).append(" 唱的《").append(m_song_name).append("》,唱的不错哟!").append(KalaOKProtocol.getFullURL("us")).append("/").append(md5ValuesSina).toString();
					// Authorization is needed if the expiry is missing, empty or past, or if the
					// last login used another service; then the share is deferred until login and
					// the player-info reply, otherwise it is posted at once.
					if(null == expires_in || "".equals(expires_in) || Long.valueOf(expires_in) < System.currentTimeMillis() || !"sina_weibo".equals(last_login_type)){
						m_share.startSina(WorksPlayActivity.this, new WeiboShareListener());
						m_is_myInfo =true;
					}else{
						m_is_myInfo =false;
						m_share.share(WorksPlayActivity.this, cotentSina);
					}
					break;
				case R.id.btnRenrenShare:
					m_popSpecalWindow.dismiss();
					String md5ValuesRenren = getMD5String(new StringBuilder().append(m_author_id).append("0").append(m_works_id).append(Home.getInstance().getHomeModel().getUserId()).toString());
					String cotentRenren = new StringBuilder().append("来听听").append(m_author_nickname).append(" 唱的《").append(m_song_name).append("》,唱的不错哟!").append(KalaOKProtocol.getFullURL("us")).append("/").append(md5ValuesRenren).toString();
					if(null == expires_in || "".equals(expires_in) || Long.valueOf(expires_in) < System.currentTimeMillis() || !"renren_weibo".equals(last_login_type)){
						m_share.startRenren(WorksPlayActivity.this, new WeiboShareListener());
						m_is_myInfo =true;
					}else{
						m_is_myInfo =false;
						m_share.share(WorksPlayActivity.this, cotentRenren);
					}
					break;
				case R.id.btnTencentShare:
					m_popSpecalWindow.dismiss();
					String md5ValuesTenc = getMD5String(new StringBuilder().append(m_author_id).append("0").append(m_works_id).append(Home.getInstance().getHomeModel().getUserId()).toString());
					String cotentTenc = new StringBuilder().append("来听听").append(m_author_nickname).append(" 唱的《").append(m_song_name).append("》,唱的不错哟!").append(KalaOKProtocol.getFullURL("us")).append("/").append(md5ValuesTenc).toString();
					if(null == expires_in || "".equals(expires_in) || Long.valueOf(expires_in) < System.currentTimeMillis() || !"qq_weibo".equals(last_login_type)){
						// Starts authorization with request code 2, completed in onActivityResult,
						// which logs in and leads to the deferred share.
						m_share.startQQAuth(WorksPlayActivity.this, 2);
						m_is_myInfo =true;
					}else{
						m_is_myInfo =false;
						m_share.share(WorksPlayActivity.this, cotentTenc);
					}
					break;
				case R.id.btnMessageShare:
					m_popSpecalWindow.dismiss();
					m_is_myInfo =false;
					//发完整分享信息//
					String md5Values = getMD5String(new StringBuilder().append(m_author_id).append("0").append(m_works_id).append(Home.getInstance().getHomeModel().getUserId()).toString());
					String cotent =new StringBuilder().append("来听听").append(m_author_nickname).append(" 唱的《").append(m_song_name).append("》,唱的不错哟!").append(KalaOKProtocol.getFullURL("us")).append("/").append(md5Values).toString();
					// Opens the platform messaging screen with an empty address and the share text
					// as body; nothing is sent to the server for this path.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("address", "");
					intent.putExtra("sms_body", cotent);
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
					break;
				case R.id.btnCancel:
					m_popSpecalWindow.dismiss();
					m_is_myInfo =false;
					break;
				default:
					break;
			}
		}
		
	}
	
	protected class OnThumbLoadListener implements AsyncLoadImage.CallBack{

		/**
		 * Applies the downloaded avatar with the same m82x82 sizing as freshUserInfo, reading the
		 * resource bounds again on each callback.
		 */
		public void onLoaded(Bitmap bitmap, Object tag) {
			if(bitmap != null){
				//读取该图片的头信息
				BitmapFactory.Options options = new BitmapFactory.Options();   
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.m82x82,options);
			 
				ImageView ivUserImage = (ImageView) WorksPlayActivity.this.findViewById(R.id.ivUserImage);
	        	if(null != ivUserImage){
	        		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivUserImage.getLayoutParams();
	    			params.height = options.outHeight;
	    			params.width = options.outWidth;
	    			ivUserImage.setLayoutParams(params);
	    			ivUserImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
	        	}
			}
		}
	}
	
	protected class OnPictureLoadListener implements AsyncLoadImage.CallBack{
		public void onLoaded(Bitmap bitmap, Object tag) {
		    // The tag is the child index chosen at load time; a bitmap for a child that no longer
		    // exists, for example after the list was trimmed, is dropped.
		    if(tag instanceof Integer){
		    	Integer index = (Integer)tag;
		    	if(null != m_flipper && index.intValue() < m_flipper.getChildCount()){
		    		ImageView vImage = (ImageView) m_flipper.getChildAt(index);
		    		vImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
		    	}
		    }
		}		
	}
}
