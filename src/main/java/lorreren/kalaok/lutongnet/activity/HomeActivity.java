/*
 * Drives the app's home screen. It sizes the main buttons to the screen, fills two ViewFlippers
 * with hot works from a cache file or a network query, flips a news strip through the newest
 * messages, and handles version updates, suggestion feedback and reply popups. Requests go out
 * through Home's interface with this activity as the OnHttpPostListener, and onHttpRespondContent
 * routes each reply by command code to a refresh method. Two java.util.Timer tasks run off the
 * main thread: one re-queries newest messages every minute and one starts a news flip every five
 * seconds; the flip's view work is posted to mAdvHandler. The heavy setup runs only on the first
 * onResume after onCreate, guarded by the static isFirstCreate, and onPause cancels both timers,
 * which onResume then recreates.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.Rotate3dAnimation;
import lorreren.kalaok.lutongnet.comm.HttpComm;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryHotWorksListResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryNewestResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryResponseMessagePackage;
import lorreren.kalaok.lutongnet.comm.QueryUpdateVersionResponsePackage;
import lorreren.kalaok.lutongnet.comm.QueryWorksInfoResponsePackage;
import lorreren.kalaok.lutongnet.model.EncourageInfo;
import lorreren.kalaok.lutongnet.model.HotWorksInfo;
import lorreren.kalaok.lutongnet.model.MessageInfo;
import lorreren.kalaok.lutongnet.model.ResponseMessageInfo;
import lorreren.kalaok.lutongnet.model.WorksInfo;

public class HomeActivity extends Activity implements OnHttpPostListener, GestureDetector.OnGestureListener 
{
	/**
	 * Delay and period, in milliseconds, of the newest-message timer: the first query runs 60 s
	 * after createTimer, then every 60 s.
	 */
	static final int NEWEST_INTERVAL = 60 * 1000;
	
	/**
	 * Delay and period, in milliseconds, of the news flip timer; every 5 s TaskNewsTimer starts
	 * applyRotation.
	 */
	static final int NEWS_ROLLING = 5 * 1000;
	
	public static String current_recommend;
	
	/**
	 * Static, so every instance shares it. onCreate sets it true, the next onResume runs the
	 * one-time setup and clears it, and later resumes only restart the timers.
	 */
	public static boolean isFirstCreate = true;
	
	/**
	 * When true, a works-info reply opens the player through initDataToPlayMusic; a failed reply
	 * resets it to false. Nothing in this class sets it to true.
	 */
	public static boolean isToWorksPlay = false;
	
	GestureDetector mGestureDetector;
	
	TextView m_adv_text1;
	
	ProgressDialog m_dialogProgress;
	
	Timer m_timer;
	
	Timer m_newsTimer;
	
	/**
	 * Handler that sends the first batch of requests; it is created and triggered once in the
	 * first onResume and dropped in onPause.
	 */
	HandlerQuery m_handler_query;
	
	int screenHeight;
	
	int screenWidth;
	
	ViewFlipper vf_1;
	
	ViewFlipper vf_2;
	
	ArrayList<Bitmap> m_image;
	
	ArrayList<HotWorksInfo> m_hot_works_list;
	
	HomeShowAdapter homeAdapter;
	
	AsyncLoadImage m_load;

	String old_file_string;
	
	String m_newest_message = "正在获取....";
	
	QueryHotWorksListResponsePackage hotRsp;
	
	QueryWorksInfoResponsePackage worksInfoRsp;
	
	int image_path_index = 1;
	
	/**
	 * Works and author ids of the last grid item tapped; the ivPop button in the info popup opens
	 * the player with them.
	 */
	String now_work_id = "";
	
	String now_author_id = "";
	
	/**
	 * Flip-in turn from -90 to 0 degrees, rebuilt at the end of each flip-out and started by
	 * mAdvHandler message 2.
	 */
	Rotate3dAnimation rotatiomAnimation;
	
	/**
	 * Flip-out turn from 0 to 90 degrees, built by applyRotation and started by mAdvHandler
	 * message 3.
	 */
	Rotate3dAnimation rotation;
	
	AppFileDownUtils downUtils;
	
	AlertDialog updateDialog;
	
	/**
	 * Download address and ';'-separated change list taken from the update-version JSON in the
	 * launch intent; showDialog and its download button read them.
	 */
	String version_url;
	String version_data;
	
	/**
	 * Main-thread handler handed to AppFileDownUtils in updateVersion. Message what 0 hides the
	 * progress dialog, 1 moves it to arg1, 2 carries the downloaded file path in obj, and 3
	 * reports failure.
	 */
	Handler handler = new Handler() 
	{    
         public void handleMessage(Message msg) 
         {   
        	 switch (msg.what) 
        	 {   
	             case 0:
	            	 hideProgress();
	            	 break;
	             case 1:
	            	 // A progress of 0 is skipped because showProgress already starts the bar at
	            	 // 0.
	            	 if(msg.arg1!=0) 
	            	 {  
	            		 onProgressChange(msg.arg1);  
		             }  
		             break;  
	             case 2 :
            	 	// The file is installed only if it exists and the package manager reads it as
            	 	// an archive whose package name equals this app's. Any other outcome hides the
            	 	// dialog and shows the same update-failed message.
            	 	String filePath = msg.obj.toString();
            	 	if(filePath==null||"".equals(filePath))
            	 	{
            	 		hideProgress();
            	 		CommonUI.showMessage(HomeActivity.this,"更新失败,请退出重试...");
            	 		break;
            	 	}
            	 	File saveFilePath = new File(filePath);
            	 	 if (!saveFilePath.exists())
            	 	 { 
            	 		hideProgress();  
            	 		CommonUI.showMessage(HomeActivity.this,"更新失败,请退出重试...");
         	            break; 
         	         } 
            	 	 PackageInfo archiveInfo = HomeActivity.this.getPackageManager().getPackageArchiveInfo(saveFilePath.getAbsolutePath(), 0);
            	 	 if (archiveInfo == null || !HomeActivity.this.getPackageName().equals(archiveInfo.packageName))
            	 	 {
            	 		hideProgress();
            	 		CommonUI.showMessage(HomeActivity.this,"更新失败,请退出重试...");
            	 		break;
            	 	 }
            	 	 // Hands the archive to the system package installer; FLAG_ACTIVITY_NEW_TASK
            	 	 // lets it start in its own task.
            	 	 Intent intent = new Intent(Intent.ACTION_VIEW);    
		             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		             intent.setDataAndType(Uri.fromFile(saveFilePath),    
		                     "application/vnd.android.package-archive");    
		             startActivity(intent); 
		             hideProgress();	 
		             break;
	             case 3:
	            	 hideProgress();
	            	 CommonUI.showMessage(HomeActivity.this,"更新失败,请退出重试...");
	            	 break;
             }    
        	      
         }    
    }; 
	
	AlertDialog dialog;
	
	/**
	 * Closes the update choice dialog if it is showing; called before a download starts and from
	 * the dialog's cancel button.
	 */
	protected void dialogDismiss()
	{
		if(updateDialog != null && updateDialog.isShowing())
		{
			updateDialog.dismiss();
		}
	}
	
	/**
	 * The choice dialog is closed first, then a new progress dialog is shown so the handler's
	 * progress messages have a target. Only then is the downloader started with this activity's
	 * handler and the file name "mobile.zip".
	 */
	protected void updateVersion(String url)
	{
		dialogDismiss();
		showProgress();
		downUtils = new AppFileDownUtils(HomeActivity.this, handler, url, "mobile.zip");
		downUtils.start();
	}
	
	/**
	 * Creates a new non-cancelable horizontal progress dialog on each call, running 0 to 100, and
	 * replaces the reference held in m_dialogProgress.
	 */
	public void showProgress()
    {
       	m_dialogProgress = new ProgressDialog(this);
      	m_dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  // 设置进度条的形式为水平进度条
      	m_dialogProgress.setTitle("更新版本");
      	m_dialogProgress.setIcon(R.drawable.logo_notification);
      	m_dialogProgress.setMessage("正在为您更新,请稍后...");
      	m_dialogProgress.setMax(100);
      	m_dialogProgress.setProgress(0);
      	m_dialogProgress.setIndeterminate(false);        // 设置ProgressDialog 的进度条是否不明确  
      	m_dialogProgress.setCancelable(false);            // 设置ProgressDialog 是否可以按退回按键取消    
      	m_dialogProgress.show();
    }
	
    /**
     * The field is nulled after dismissing, so a second call does nothing.
     */
    public void hideProgress()
    {
    	if (m_dialogProgress !=null) 
    	{
    		m_dialogProgress.dismiss();
    		m_dialogProgress =null;
      	}
    }
	 
    /**
     * Ignored once the dialog is gone, so progress messages that arrive after a failure or an
     * install have no effect; position is a percentage on the 0 to 100 scale.
     */
    public void onProgressChange(int position)
    {
    	if (m_dialogProgress ==null||!m_dialogProgress.isShowing()) 
    	{
    		return;
    	}
    	m_dialogProgress.setMax(100);
    	m_dialogProgress.setProgress(position);
    }
    
    /**
     * Shared click listener for the home buttons, the info popup's ivPop and the two feedback
     * popups; the view id selects the action.
     */
    protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId()) 
			{
				case R.id.ivSuggestion:
					// The suggestion needs at least 20 characters. Empty text gets a short hint
					// and shorter text a longer message, and the popup stays open in both cases.
					Editable str = etSuggestion.getText();
					if(str == null || "".equals(str.toString()))
					{
						CommonUI.showHintShort(HomeActivity.this, "请输入您要反馈的信息!");
						return;
					}
					if(str.toString().length()<20)
					{
						CommonUI.showMessage(HomeActivity.this, "输入内容信息不足二十字,请详细描述您所遇到的问题!");
						return;
					}
					// Sends the user id, the app's version name, the text and the platform
					// "android". Any exception, including a missing package from getVersionName,
					// keeps the popup open and shows a failure message. The upload's reply is not
					// checked here, so success is shown as soon as the call returns.
					try {
						Home.getInstance().getHomeInterface().upSuggestion(Home.getInstance().getHomeModel().getUserId(),getVersionName(),str.toString(),"android",HomeActivity.this);
					} catch (Exception e) {
						CommonUI.showMessage(HomeActivity.this, "请求失败,请重试...");
						return;
					}
					
					CommonUI.showMessage(HomeActivity.this, "提交成功,谢谢您的建议!");
					etSuggestion.setText("");
					m_popSpecalWindow.dismiss();
					break;
				case R.id.btnMySpace:
					Home.getInstance().getHomeView().showWindowOnLogin(HomeActivity.this,MyspaceHomeActivity.class);
					break;
				// Opens the player for the grid item last tapped, using now_work_id and
				// now_author_id set by m_lOnGridItemOnClick.
				case R.id.ivPop:
					Bundle bundle = new Bundle();
    				String back_classname = HomeActivity.class.getName();
    				bundle.putString("back_class_name", back_classname);
    				bundle.putString("works_id", now_work_id);
    				bundle.putString("need_download","true");
    				bundle.putString("author_id", now_author_id);
    				Home.getInstance().getHomeView().showWindow(HomeActivity.this, WorksPlayActivity.class, bundle);
					break;
				case R.id.btnHelp:
					// HelpAndAboutActivity picks its page from the HelpOrAbout extra: 2 here for
					// help, 1 below for about.
					Intent helpIntent = new Intent(HomeActivity.this,HelpAndAboutActivity.class);
					helpIntent.putExtra("HelpOrAbout", 2);
					startActivity(helpIntent);
					break;
				case R.id.btnAbout:
					Intent aboutIntent = new Intent(HomeActivity.this,HelpAndAboutActivity.class);
					aboutIntent.putExtra("HelpOrAbout", 1);
					startActivity(aboutIntent);
					break;
				case R.id.btnSing:
					Home.getInstance().getHomeView().showWindow(HomeActivity.this, SingHomeActivity.class);
					break;
				case R.id.btnListen:
					Home.getInstance().getHomeView().showWindow(HomeActivity.this, MvShowActivity.class);
					break;
				case R.id.btnActivity:
					Home.getInstance().getHomeView().showWindow(HomeActivity.this, ActivityHomeActivity.class);
					break;
				// Closes the reply popup and clears the reference. The more-question button
				// instead closes it and opens the suggestion form, which reuses the same field.
				case R.id.ib_sure:
					m_popSpecalWindow.dismiss();
					m_popSpecalWindow = null;
					break;
				case R.id.ib_more_question:
					m_popSpecalWindow.dismiss();
					showSuggesionDialog();
					break;
			}
		}
	};
	
    /**
     * Position in mCurrentMessages of the next message to show in the news strip. refreshNewest
     * sets it to 1 after showing the first message, and the flip wraps it back to 0.
     */
    int index = 0;
    
    /**
     * Does the news strip's view work on the main thread for the timer thread: what 1 shows the
     * message at index and advances it, 2 starts the flip-in, and 3 starts the flip-out.
     */
    Handler mAdvHandler = new Handler() 
    {
    	@Override
		public void handleMessage(Message msg) 
    	{
			if(msg.what == 1) 
			{
				MessageInfo msi = mCurrentMessages.get(index);
				m_adv_text1.setText(msi.m_msg);
				// The shown message is stored as the bar's tag so the click listener set in
				// onResume can open the matching screen.
				topText.setTag(msi);
				index++;
			} 
			else if(msg.what == 2) 
			{
				m_adv_text1.startAnimation(rotatiomAnimation);
			} 
			else if(msg.what == 3) 
			{
				m_adv_text1.startAnimation(rotation);
			} 
		}
    };
    
    AlertDialog suggestionDialog;
    
    /**
     * Grid item tap: shows the info popup beside the cell and remembers the item for the ivPop
     * button. Columns 0 and 1 of a four-wide row get the left-hand layout, so positions 0, 1, 4
     * and 5 open left and 2, 3, 6 and 7 open right. The popup width is the grid width less 4.
     */
    protected AdapterView.OnItemClickListener m_lOnGridItemOnClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> perent, View view, int position,long id) 
		{
			HotWorksInfo nowHotWorksInfo = homeAdapter.getItem(position);
			int width = perent.getWidth() - 4;
			showPopwindow(view,width,(position%4)<2?true:false,nowHotWorksInfo);
			
			now_work_id = nowHotWorksInfo.m_works_id;
			now_author_id = nowHotWorksInfo.m_author_id;
		}	
	};
	
	/**
	 * Info popup from showPopwindow; it is dismissed on pause and replaced on each new tap.
	 */
	PopupWindow m_popWindow = null;;
	
    /**
     * Only sets the layout and arms isFirstCreate; views are wired and data requested in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        isFirstCreate = true;
    }
    
    /**
     * Resizes the three main buttons, the top news bar and the bottom bar from the screen size; a
     * 480x800 screen keeps the sizes from the XML layout.
     */
    protected void loadScreenDisplay()
    {
    	// Index 0 holds the height and index 1 the width.
    	int[] screenDisplay = CommonTools.getScreenDisplay(this);
        screenHeight = screenDisplay[0];
        screenWidth = screenDisplay[1];
        
        if(screenWidth == 480 && screenHeight == 800)
        {
        	
        }
        else
        {
        	// Screens with a width-to-height ratio above 0.6 use the 960 background images on the
        	// three buttons.
        	if(((screenWidth*1.0)/screenHeight)>0.6)
            {
            	CommonUI.setViewBackground(this, R.id.btnSing, R.drawable.chang960);
            	CommonUI.setViewBackground(this, R.id.btnListen, R.drawable.shang960);
            	CommonUI.setViewBackground(this, R.id.btnActivity, R.drawable.huo960);
            }
        	ImageButton changLayout = (ImageButton)findViewById(R.id.btnSing);
            ImageButton shangLayout = (ImageButton)findViewById(R.id.btnListen);
            ImageButton activityLayout = (ImageButton)findViewById(R.id.btnActivity);
            // onResume may already have found topText.
            if(topText==null)
            	topText = (RelativeLayout)findViewById(R.id.layoutTopText);
            RelativeLayout bottomLayout = (RelativeLayout)findViewById(R.id.layoutBottomButton);
            
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)topText.getLayoutParams();
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
            RelativeLayout.LayoutParams changLayoutParams = (RelativeLayout.LayoutParams)changLayout.getLayoutParams();
            RelativeLayout.LayoutParams shangLayoutParams = (RelativeLayout.LayoutParams)shangLayout.getLayoutParams();
            RelativeLayout.LayoutParams activityLayoutParams = (RelativeLayout.LayoutParams)activityLayout.getLayoutParams();
            // Height left for the Sing button. It is the screen height less the top and bottom bar
            // shares (52 + 89 = 141 of 800), two 8 px gaps, the upper flipper row height
            // ((screenWidth-4)/2 times 101/119, written as 101/238) and the lower square tile
            // ((screenWidth-8)/3). For 540x960: 960 - 169.2 - 16 - 227.46 - 177.33 gives about
            // 370.
            int chang_height = (int)Math.round((screenHeight-((screenHeight*141.0)/800)-8-8-((screenWidth-4)*101.0)/238-(screenWidth-8)/3.0));
            // Per-device pixel corrections to the rounded result. For 540x960, chang_height
            // becomes 371 while the Sing button gets 370, and the right-hand buttons are sized
            // from 371.
            if(screenHeight == 480)
            {
            	changLayoutParams.height = chang_height + 2;
            }
            else if(screenHeight == 854)
            {
            	changLayoutParams.height = chang_height - 1;
            }
            else if(screenHeight == 960 && screenWidth == 540)
            {
            	chang_height = chang_height + 1;
            	changLayoutParams.height = chang_height - 1;
            }
            else if(screenHeight == 1280 && screenWidth == 700)
            {
            	chang_height = chang_height + 2;
            	changLayoutParams.height = chang_height - 2;
            }
            else if(screenHeight == 1280 && screenWidth == 800)
            {
            	changLayoutParams.height = chang_height - 1;
            }
            else
            {
            	changLayoutParams.height = chang_height;
            }
            // The Sing button takes 264 of 480 width parts and the other two take 212, so together
            // they span the width less about 4 px; a 540 wide screen gives 297 + 239 = 536.
            changLayoutParams.width = (int)Math.round(((screenWidth*264.0)/480));
            changLayout.setLayoutParams(changLayoutParams);
            // The Listen and Activity buttons split chang_height 163 to 117 out of 284; for
            // chang_height 371 that is 213 and 153.
            shangLayoutParams.height = (int)Math.round(((chang_height*163.0)/284));
            shangLayoutParams.width = (int)Math.round(screenWidth*212.0/480);
            shangLayout.setLayoutParams(shangLayoutParams);
            activityLayoutParams.height = (int)Math.round(((chang_height*117.0)/284));
            activityLayoutParams.width = (int)Math.round(screenWidth*212.0/480);
            activityLayout.setLayoutParams(activityLayoutParams);
            // Top bar 52/800 and bottom bar 89/800 of the height, the same shares subtracted in
            // chang_height.
            topLayoutParams.height = (int)Math.round((screenHeight*52.0)/800);
            topText.setLayoutParams(topLayoutParams);
            bottomLayoutParams.height = (int)Math.round((screenHeight*89.0)/800);
            bottomLayout.setLayoutParams(bottomLayoutParams);
        }
    }
    
	/**
	 * Stops the background work. The news text loses touch focus, the info popup closes, both
	 * timers are cancelled and the first-load handler is dropped; onResume restarts the timers.
	 */
	@Override
	protected void onPause() 
	{
		if (m_adv_text1 != null) 
		{
			m_adv_text1.setFocusableInTouchMode(false);
			m_adv_text1.clearFocus();
		}
		super.onPause();
		if(m_popWindow != null)
		{
			m_popWindow.dismiss();
			m_popWindow = null;
		}
		killTimer();
		killNewsTimer();
		m_handler_query = null;
		System.gc();
	}
    
    /**
     * Builds the update choice dialog from version_data, numbering each ';'-separated item: "a;b"
     * becomes "1、a" and "2、b". Download calls updateVersion with version_url, and cancel only
     * closes the dialog. version_data must be non-null when this runs.
     */
    protected void showDialog()
    {
    	AlertDialog.Builder b = new AlertDialog.Builder(this);
    	ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(this, R.layout.update_dialog_item);
		
		String[] versions = version_data.split(";");
		for(int i=0,j=versions.length;i<j;i++)
		{
			dialogAdapter.add((i+1)+"、"+versions[i]);
		}
		ListView dialogListView = (ListView) LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
		dialogListView.setAdapter(dialogAdapter);
		updateDialog = b.setTitle("版本更新:").setView(dialogListView).setPositiveButton("下载", new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog,int which) 
			{
				updateVersion(version_url);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,
				int which)
			{
				dialogDismiss();
			}
		}).create();
	
		updateDialog.show();
    }
    
    /**
     * Touches that the child views do not consume reach the gesture detector here. The detector is
     * created lazily because onCreate does not build it.
     */
    @Override
   	public boolean onTouchEvent(MotionEvent event) 
       {
       	
       	if( mGestureDetector == null )
       	{
       		mGestureDetector = new GestureDetector(this);
       	}
       	return mGestureDetector.onTouchEvent(event);
   	}
   	
       
    
    /**
     * Every touch passes through the gesture detector before the views see it. When the detector
     * reports a handled gesture, such as a fling that paged a flipper, the event becomes
     * ACTION_CANCEL so the child under the finger does not also treat it as a click.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
        if( mGestureDetector == null )
        {
        	mGestureDetector = new GestureDetector(this);
        }
        if (mGestureDetector.onTouchEvent(ev))
        {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
 
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * News bar that holds m_adv_text1; its tag is the MessageInfo currently shown.
     */
    RelativeLayout topText;
    
    @Override
    protected void onResume() 
    {
		super.onResume();
		// The news view and the bar's click handler are set up once per activity instance, not on
		// every resume.
		if (m_adv_text1 ==null) 
		{
			m_adv_text1 = (TextView)findViewById(R.id.tvAdv);
			if(topText==null)
				topText = (RelativeLayout)findViewById(R.id.layoutTopText);
			topText.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Opens a screen chosen by the message type. comment opens the comments of
					// work param, works opens the player for work param, and honour opens the
					// profile of user param; system messages and unknown types open nothing.
					MessageInfo msi = (MessageInfo)v.getTag();
					if(msi != null) 
					{
						String type = msi.m_type;
						String param = msi.m_param;
						Bundle bundle = null;
						Class mClass = null;
						if("comment".equals(type)) 
						{
		    				bundle = new Bundle();
		    				mClass = WorksCommentActivity.class;
		    				bundle.putString("class_name",HomeActivity.class.getName());
		    				bundle.putString("work_id",param);
						} 
						else if("system".equals(type)) 
						{
							
							return;
						} 
						else if("works".equals(type)) 
						{
							bundle = new Bundle();
			    			mClass = WorksPlayActivity.class;
			    			bundle.putString("need_download","true");
			    			bundle.putString("class_name",HomeActivity.class.getName());
			    			bundle.putString("works_id",param);
						}
						else if("honour".equals(type)) 
						{
							bundle = new Bundle();
			    			mClass = MyspacePersonInfoActivity.class;
			    			bundle.putString("m_user_id",param);
			    			bundle.putString("m_is_need_download","true");
			    			bundle.putString("class_name",HomeActivity.class.getName());
						}
						if(bundle != null) 
							Home.getInstance().getHomeView().showWindow(HomeActivity.this, mClass,bundle);
					}
				}
			});
		}
		// Restored on every resume because onPause turns touch focus off.
		m_adv_text1.setFocusable(true);
		m_adv_text1.setTextColor(Color.argb(155, 255, 255, 255));
		m_adv_text1.setFocusableInTouchMode(true);
		m_adv_text1.setSelected(true);
		image_path_index = 1;
		
		// One-time setup after onCreate. The buttons, layout sizes and flippers must be ready
		// before the first data request, because refreshHomeData uses vf_1 and vf_2.
		if (isFirstCreate)
		{
			loadButtonOnClick();
			loadScreenDisplay();
	        vf_1 = (ViewFlipper) findViewById(R.id.vf_1);
	        vf_2 = (ViewFlipper)findViewById(R.id.vf_2);

			Intent intent = getIntent();
			if(intent!=null)
			{
				String content = intent.getStringExtra("version_data");
				old_file_string = intent.getStringExtra("old_file_string");
				long response_time = intent.getLongExtra("response_time", 0);
				// A response time above 1500, passed by the launching screen, triggers a
				// slow-network notice.
				if(response_time > 0 && response_time > 1500)
				{
					CommonUI.showMessage(this, "您当前处在较慢网速的状态,在使用某些功能时,可能会出现加载缓慢的问题,请您耐心等待...");
				}
				if(content !=null)
				{
					QueryUpdateVersionResponsePackage rsp = new QueryUpdateVersionResponsePackage();
					int error = JSONParser.parse(content, rsp);
					// Update flag 1 shows the choice dialog and flag 2 downloads at once without
					// asking. Any other flag, a parse error or a nonzero result skips the update.
					if(error ==0 && rsp.result == 0)
					{
					
					version_url = rsp.m_versionInfo.version_url;
					version_data = rsp.m_versionInfo.version_description;
					if(rsp.update_flag == 1)
					{
						showDialog();
					}
					else if(rsp.update_flag == 2)
					{
						updateVersion(version_url);
					}
					}
				}
				
		        if( mGestureDetector == null )
		       	{
		       		mGestureDetector = new GestureDetector(this);
		       	}
		        
		        // The first requests are queued on the main thread, so they run after onResume
		        // returns, and only when a launch intent is present.
		        m_handler_query = new HandlerQuery();
		        m_handler_query.sendEmptyMessage(0);
		        
			}
			isFirstCreate = false;
		}
		
		// Both timers are rebuilt on every resume. Each create call cancels any old timer first,
		// so repeated resumes do not stack timers.
		createTimer();
		createNewsTimer();
	}

    /**
     * While the update progress dialog is showing, the first back press only cancels that dialog;
     * otherwise leaving the app is handed to Home.terminateSysEx.
     */
    @Override  
	public void onBackPressed() 
    {
    	if( m_dialogProgress !=null&&m_dialogProgress.isShowing())
    	{
    		m_dialogProgress.cancel();
    		return ;
    	}
    	
    	Home.getInstance().terminateSysEx(this);
	}  
    
    
    

    /**
     * Wires the shared listener to each id it handles; the popup layouts wire their own inflated
     * copies separately.
     */
    protected void loadButtonOnClick()
	{
		CommonUI.setViewOnClick(this, R.id.btnHelp, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnMySpace, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnAbout, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnSing, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnListen, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivPop, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.btnActivity, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ib_sure, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ib_more_question, m_lOnButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.ivSuggestion, m_lOnButtonClickListener);
	}
    
    /**
     * Asks for replies to earlier suggestions only when a user id is known; the reply comes back
     * as CMD_GET_RESPONSE_MESSAGE.
     */
    protected void loadResponseMessageInfo()
    {
    	String user_id = Home.getInstance().getHomeModel().getUserId();
    	if(user_id != null && !"".equals(user_id))
    	{
    		Home.getInstance().getHomeInterface().getSuggestionResponse(user_id, HomeActivity.this);
    	}
    }
    
    /**
     * Text box of the suggestion form, found again each time the form is inflated.
     */
    EditText etSuggestion;
    
    /**
     * Current full-screen popup, either the reply list or the suggestion form; both share this
     * field.
     */
    PopupWindow m_popSpecalWindow;
    
    /**
     * Shows the suggestion form as a focusable full-screen popup so the text box can take keyboard
     * input; its submit button uses the shared listener.
     */
    protected void showSuggesionDialog()
    {
    	RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.more_quesiton_submit, null);
    	
    	etSuggestion =(EditText)mainLayout.findViewById(R.id.et_more_suggestion);
    	CommonUI.setupViewOnClick(mainLayout, R.id.ivSuggestion, m_lOnButtonClickListener);
    	
    	m_popSpecalWindow = new PopupWindow(mainLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		m_popSpecalWindow.setFocusable(true);
		m_popSpecalWindow.setTouchable(true);
		// A PopupWindow needs a background drawable to react to outside touches and the back key,
		// so an empty one is set.
		m_popSpecalWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popSpecalWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    
    /**
     * Reads versionName from the package manager. It throws NameNotFoundException if this package
     * cannot be found, and the suggestion submit catches that.
     */
    protected String getVersionName() throws Exception
	{
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}
    
    /**
     * Shows each reply as a "Question:" line followed by an "Answer:" line in a full-screen popup;
     * a null or empty list shows nothing. The popup's sure button closes it and its more-question
     * button opens the suggestion form.
     */
    protected void refreshResponseMessage(ArrayList<ResponseMessageInfo> responseMessageInfos)
    {
    	if(responseMessageInfos == null || responseMessageInfos.size()==0)
    	{
    		return;
    	}
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.response_message, null);
    	
    	LinearLayout contentLayout = (LinearLayout)mainLayout.findViewById(R.id.content_layout);
    	
    	int size = responseMessageInfos.size();
    	
    	for(int i = 0 ;i < size ;i++)
    	{
    		ResponseMessageInfo mResponseMessageInfo = responseMessageInfos.get(i);
    		
    		TextView mTextViewQuestion = new TextView(this);
    		
    		mTextViewQuestion.setText("Question: "+mResponseMessageInfo.mQuestion);
    		
    		mTextViewQuestion.setTextSize(13);
    		
    		mTextViewQuestion.setTextColor(getResources().getColor(R.color.COLOR_KALA_SHOW_ITEM_COLOR));
    		
    		TextView mTextViewAnswer = new TextView(this);
    		
    		mTextViewAnswer.setText("Answer: "+mResponseMessageInfo.mAnswer);
    		
    		mTextViewAnswer.setTextSize(13);
    		
    		mTextViewAnswer.setTextColor(0xff888888);
    		
    		contentLayout.addView(mTextViewQuestion);
    		contentLayout.addView(mTextViewAnswer);
    	}
    	CommonUI.setupViewOnClick(mainLayout, R.id.ib_sure, this.m_lOnButtonClickListener);
    	CommonUI.setupViewOnClick(mainLayout, R.id.ib_more_question, this.m_lOnButtonClickListener);
    	
    	m_popSpecalWindow = new PopupWindow(mainLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		m_popSpecalWindow.setFocusable(true);
		m_popSpecalWindow.setTouchable(true);
		m_popSpecalWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popSpecalWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    
    /**
     * Handles the one message sent in the first onResume. It puts a placeholder slogan in the news
     * strip, then requests the newest messages, loads the hot works and asks for suggestion
     * replies.
     */
    protected class HandlerQuery extends Handler
    {
		@Override
		public void handleMessage(Message msg) 
		{
			if (m_adv_text1 == null)
			{
				m_adv_text1 = (TextView)findViewById(R.id.tvAdv);
			}
			m_adv_text1.setText("最时尚的手机卡拉OK火热体验中....");
			loadNewest();
			loadHomeData();
			loadResponseMessageInfo();
		}
    }
    
    /**
     * Requests messages for the home position; the reply arrives in onHttpRespondContent as
     * CMD_QUERY_NEWEST and refreshes the strip. TaskNewest calls this from the timer thread.
     */
    protected void loadNewest()
    {
    	Home.getInstance().getHomeInterface().queryNewest(Home.getInstance().getHomeModel().getUserId(),"home_position",HomeActivity.this);
    }
    
  
    /**
     * Replaces any running newest-message timer with a new one.
     */
    protected void createTimer()
    {
    	killTimer();
    	m_timer = new Timer();
    	TaskNewest task = new TaskNewest();
    	m_timer.schedule(task, NEWEST_INTERVAL, NEWEST_INTERVAL);
    }
    
    protected void killTimer()
    {
    	if (m_timer != null)
    	{
    		m_timer.cancel();
    		m_timer =null;
    	}
    }
    
  	/**
  	 * Runs on the Timer's own thread, not the main thread.
  	 */
  	protected class TaskNewest extends TimerTask
  	{
  		@Override
  		public void run()
  		{
  			loadNewest();
  		}	
  	}
  	
  	/**
  	 * Starts one flip of the news strip. It builds a 500 ms turn from 0 to 90 degrees about the
  	 * text's centre and posts message 3 so the turn starts on the main thread. When the turn ends,
  	 * message 1 swaps in the next message and message 2 starts the -90 to 0 turn; because they are
  	 * queued in that order, the text changes before the flip-in begins.
  	 */
  	private void applyRotation(float start, float end) 
  	{  
  		
  		float centerX = ((View)m_adv_text1).getWidth() / 2.0f;
		float centerY = ((View)m_adv_text1).getHeight() / 2.0f;
		rotation = new Rotate3dAnimation(start, end, centerX, centerY, 200.0f, true);
		rotation.setDuration(500);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
		   	public void onAnimationEnd(Animation arg0) 
			{
		   		// Without messages, nothing is swapped in or flipped back.
		   		if(mCurrentMessages != null) {
					// Wraps past the end: with 3 messages, index goes 1, 2, then 3 is reset to 0.
					if (index >= mCurrentMessages.size())
					{
						index = 0;
					}
					Message msg_1 = new Message();
					msg_1.what = 1;
					mAdvHandler.sendMessage(msg_1);
		   				
		   			rotatiomAnimation = new Rotate3dAnimation(-90, 0, centerX, centerY, 200.0f, false);
		  			rotatiomAnimation.setDuration(500);
		  			rotatiomAnimation.setInterpolator(new DecelerateInterpolator());
		  			
		  		Message msg_11 = new Message();
				   msg_11.what = 2;
				   mAdvHandler.sendMessage(msg_11);
				   
		   		}
		   	} 
		   	@Override
		   	public void onAnimationRepeat(Animation arg0) 
		   	{
		
		   	} 
		   	@Override
		   	public void onAnimationStart(Animation arg0) 
		   	{
		   	} 
		}); 
		Message msg = new Message();
		msg.what = 3;
		mAdvHandler.sendMessage(msg);
  	}

  	
  	
  	/**
  	 * Messages from the last successful newest query; set in onHttpRespondContent and read by the
  	 * flip.
  	 */
  	ArrayList<MessageInfo> mCurrentMessages;
  	
  	/**
  	 * Replaces any running news flip timer; the first flip comes after 5 s.
  	 */
  	protected void createNewsTimer()
    {
    	killNewsTimer();
    	m_newsTimer = new Timer();
    	TaskNewsTimer task = new TaskNewsTimer();
    	m_newsTimer.schedule(task, NEWS_ROLLING, NEWS_ROLLING);
    }
    
    protected void killNewsTimer()
    {
    	if (m_newsTimer != null)
    	{
    		m_newsTimer.cancel();
    		m_newsTimer =null;
    	}
    }
    
    /**
     * Timer-thread task that starts one news flip every NEWS_ROLLING ms.
     */
    protected class TaskNewsTimer extends TimerTask
    {
    	@Override
		public void run() 
    	{
    		applyRotation(0, 90);
		}
    }
    
    /**
     * Shows the first message at once and sets index to 1 so the next flip shows the second; a
     * null or empty list leaves the strip as it is.
     */
    protected void refreshNewest(ArrayList<MessageInfo> lst)
    {
    	if( lst == null || lst.size() == 0)
    		return;
    	MessageInfo msi = lst.get(0);
		m_adv_text1.setText(msi.m_msg);
		topText.setTag(msi);
		index = 1;
    }
    
    
    /**
     * Rebuilds the flipper pages from hotRsp and starts both flippers, so hotRsp must be parsed
     * before this is called; a null list does nothing. flag is passed on to createImageView to
     * choose how avatars load.
     */
    protected void refreshHomeData(int flag)
    {
    	if (hotRsp.m_hot_works_list !=null) 
    	{
    		m_hot_works_list= hotRsp.m_hot_works_list;
    		createImageView(m_hot_works_list,flag);
    		vf_1.startFlipping();
    		vf_2.startFlipping();
    	}
    }
    
    /**
     * Loads hot works from hot_works.txt in HomeConstant.getCacheDir(). Without the file it
     * queries the network when one is available and otherwise shows nothing. With the file, its
     * lines are joined without line breaks, parsed, and compared with old_file_string from the
     * launch intent.
     */
    protected void loadHomeData()
    {
		String FILE_NAME = "hot_works.txt";
		String filename = String.format("%s/%s", HomeConstant.getCacheDir(), FILE_NAME);
		File file = new File(filename);
		if(!file.exists())
		{
			if(HttpComm.isNetworkAvailable(this))
			{
				Home.getInstance().getHomeInterface().queryHotWorksList(Home.getInstance().getHomeModel().getUserId(),"hot_on_week",HomeActivity.this);
			}
		}
		else
		{
			// try-with-resources closes the reader on every path, including the early returns.
			try (BufferedReader reader1 = new BufferedReader(new FileReader(file)))
			{
				StringBuffer sb1 = new StringBuffer();
				String tmp1="";
				while(true)
				{
					tmp1 =reader1.readLine();
					if (tmp1==null) 
						break;
					sb1.append(tmp1);
				}
    			String sbString = sb1.toString();
    			hotRsp = new QueryHotWorksListResponsePackage();
				int error = JSONParser.parse(sbString,hotRsp);
				// A cache file that fails to parse or holds a nonzero result shows nothing and
				// sends no request.
				if(error==0 && hotRsp.result ==0)
				{
					if(sbString != null)
					{
						// If the cache equals the old copy, flag 0 is used; an empty old copy
						// fetches fresh data from the network; a missing old copy uses flag 2,
						// showing default avatars first. Otherwise the old copy is parsed into
						// oldhotRsp so flag 1 can pass old logos to the loader, and if it does not
						// parse, flag 0 is used.
						if(sbString.equals(old_file_string))
						{
							refreshHomeData(0);
							return;
						}
						else if ("".equals(old_file_string)) 
		    			{
		    				Home.getInstance().getHomeInterface().queryHotWorksList(Home.getInstance().getHomeModel().getUserId(),"hot_on_week", HomeActivity.this);
		    				return;
		    			}
		    			else if(old_file_string == null)
		    			{
		    				refreshHomeData(2);
		    				return;
		    			}
						oldhotRsp = new QueryHotWorksListResponsePackage();
						int old_error = JSONParser.parse(old_file_string, oldhotRsp);
						if(old_error ==0 && oldhotRsp.result ==0)
						{
							if ("".equals(old_file_string)) 
			    			{
			    				refreshHomeData(2);
			    			}
							refreshHomeData(1);
						}
						else
						{
							refreshHomeData(0);
						}
						
					}
				} 
			}
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Queries one work's details; the reply opens the player only while isToWorksPlay is set.
     */
    protected void loadWorkInfo(String work_id)
    {
    	Home.getInstance().getHomeInterface().queryWorksInfo(
				Home.getInstance().getHomeModel().getUserId(), work_id,HomeActivity.this); 
    }
    
    /**
     * Packs a work's details into a bundle and opens WorksPlayActivity; a null info gives null
     * strings and zero counts.
     */
    protected void initDataToPlayMusic(WorksInfo nowInfo)
	{
		Bundle bundle = new Bundle();
		String back_classname = HomeActivity.class.getName();
		String works_id = nowInfo==null?null:nowInfo.m_works_id;
		String author_id = nowInfo==null?null:nowInfo.m_user_id;
		String author_nickname = nowInfo==null?null:nowInfo.m_user_nick_name;
		String media_code = nowInfo==null?null:nowInfo.m_media_code;
		
		int listen_count = nowInfo==null?0:nowInfo.m_listen_count;
		int comment_count = nowInfo==null?0:nowInfo.m_comment_count;
		
		String media_url = nowInfo==null?null:nowInfo.m_works_media_url;
		
		int count_type_1 = 0;
		int count_type_2 = 0;
		int count_type_3 = 0;
		
		
		// Collects counts for encourage types 1 to 3. Negative counts become 0, other types are
		// skipped, and a later entry of the same type overwrites an earlier one.
		if(nowInfo != null && nowInfo.m_list_encourage != null)
		{
			for(EncourageInfo info2 : nowInfo.m_list_encourage)
			{
				if(info2 == null) continue;
				if(info2.encourage_type == 1)
				{
					count_type_1 = info2.encourage_count>0?info2.encourage_count:0;
				}
				else if(info2.encourage_type == 2)
				{
					count_type_2 = info2.encourage_count>0?info2.encourage_count:0;
				}
				else if(info2.encourage_type == 3)
				{
					count_type_3 = info2.encourage_count>0?info2.encourage_count:0;
				}
			}
		}
		
		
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
		
		bundle.putString("works_url",media_url);
		
		Home.getInstance().getHomeView().showWindow(this, WorksPlayActivity.class, bundle);
	}
    /*0：表示加载网络数据,1:为缓存数据,2：为既没有网络连接和请求失败*/
    QueryHotWorksListResponsePackage oldhotRsp;
    
    /**
     * Builds the flipper pages: items 0 to 5 go to vf_1 as pages of two and items 6 to 14 to vf_2
     * as pages of three, and only full pages are built. With 10 items, vf_1 gets pages 0-1, 2-3
     * and 4-5, vf_2 gets one page 6-8, and item 9 is left out. Each image is tagged with its
     * HotWorksInfo so the load callback can find it, and a tap on it opens the player.
     */
    protected void createImageView(ArrayList<HotWorksInfo> m_HotWorksInfos,int flag)
    {
    	final int size = m_HotWorksInfos.size();
        LayoutInflater mInflater = LayoutInflater.from(this);

        // The loader is created once, with the half-width tile size for both dimensions.
        if (m_load ==null) 
        {
        	m_load = new AsyncLoadImage(this, (screenWidth - 4) / 2,((screenWidth - 4) / 2));
        }	

	    // i steps 0, 2, 4, so (6-i)%2 is always 0 and every step builds a page.
	    for (int i = 0; i + 1 < size&& i <6;) 
	    {
	    	// Tile height is the half width times the same 0.8487 fraction the load callback uses
	    	// for its crop, so the cropped image fits the tile; a 480 wide screen gives 238 times
	    	// 0.8487, about 202.
	    	int works_height = (int)Math.round((((screenWidth - 4) / 2.0)*0.8487394957983193));
	    	if((6-i)%2==0)
	    	{
	    		final HotWorksInfo nowHotWorksInfo_1 = m_HotWorksInfos.get(i);
	    		final HotWorksInfo nowHotWorksInfo_2 = m_HotWorksInfos.get(i+1);
	    		LinearLayout mLinearLayout = (LinearLayout)mInflater.inflate(R.layout.main_vf_item_1,null);
		    	RelativeLayout mlayout_1 = (RelativeLayout)mLinearLayout.findViewById(R.id.main_vf1_1);
		    	LinearLayout.LayoutParams mlayout_1LayoutParams = (LinearLayout.LayoutParams)mlayout_1.getLayoutParams();
				mlayout_1LayoutParams.height = works_height;
				mlayout_1LayoutParams.width = (screenWidth - 4) / 2;
		    	mlayout_1.setLayoutParams(mlayout_1LayoutParams);
				RelativeLayout mlayout_2 = (RelativeLayout)mLinearLayout.findViewById(R.id.main_vf1_2);
				LinearLayout.LayoutParams mlayout_2LayoutParams = (LinearLayout.LayoutParams)mlayout_2.getLayoutParams();
				mlayout_2LayoutParams.height = works_height;
		    	mlayout_2LayoutParams.width = (screenWidth - 4) / 2;
				mlayout_2.setLayoutParams(mlayout_2LayoutParams);
				
				ImageView mImageView_1 = (ImageView)mlayout_1.findViewById(R.id.image_vf1_1);
				ImageView mImageView_2 = (ImageView)mlayout_2.findViewById(R.id.image_vf1_2);
			
				CommonUI.setTextViewString(mlayout_1,R.id.text_vf1_name1,nowHotWorksInfo_1.m_author_nick_name);
				CommonUI.setTextViewString(mlayout_2, R.id.text_vf1_name2,nowHotWorksInfo_2.m_author_nick_name);
				CommonUI.setTextViewString(mlayout_1, R.id.text_vf1_songname1,nowHotWorksInfo_1.m_song_name);
				CommonUI.setTextViewString(mlayout_2, R.id.text_vf1_songname2,nowHotWorksInfo_2.m_song_name);

				RelativeLayout.LayoutParams mImageParams_1 = (RelativeLayout.LayoutParams)mImageView_1.getLayoutParams();
				RelativeLayout.LayoutParams mImageParams_2 = (RelativeLayout.LayoutParams)mImageView_2.getLayoutParams();
				
				mImageParams_1.height = works_height;
				mImageParams_1.width = (screenWidth - 4) / 2;
		    	mImageView_1.setLayoutParams(mImageParams_1);
		    	mImageView_1.setTag(nowHotWorksInfo_1);
		    	mImageView_1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bundle bundle = new Bundle();
	    				String back_classname = HomeActivity.class.getName();
	    				bundle.putString("back_class_name", back_classname);
	    				bundle.putString("works_id", nowHotWorksInfo_1.m_works_id);
	    				bundle.putString("need_download","true");
	    				bundle.putString("author_id", nowHotWorksInfo_1.m_author_id);
	    				Home.getInstance().getHomeView().showWindow(HomeActivity.this, WorksPlayActivity.class, bundle);
	    				
					}
				});
		    	// Flag 0 loads the new logo directly, and flag 2 shows the default avatar while
		    	// loading. Any other value also passes the old list's logo at the same index when
		    	// the old list has one, and otherwise falls back to the default avatar.
		    	if(flag == 0)
		    	{		
		    		m_load.load(nowHotWorksInfo_1.m_author_logo, nowHotWorksInfo_1, this.m_loadImageComplexStarCallback);
		    	}
		    	else if(2 == flag)
		    	{
		    		mImageView_1.setBackgroundResource(R.drawable.touxiang1);
		    		m_load.load(nowHotWorksInfo_1.m_author_logo, nowHotWorksInfo_1, this.m_loadImageComplexStarCallback);
		    	}
		    	else
		    	{
		    		if(oldhotRsp != null && oldhotRsp.m_hot_works_list != null && oldhotRsp.m_hot_works_list.size() > i)
		    		{
		    			HotWorksInfo oldHotWorksInfo_1 = oldhotRsp.m_hot_works_list.get(i);
		    			m_load.load(nowHotWorksInfo_1.m_author_logo,oldHotWorksInfo_1.m_author_logo, nowHotWorksInfo_1, this.m_loadImageComplexStarCallback);
		    		}
		    		else
		    		{
		    			mImageView_1.setBackgroundResource(R.drawable.touxiang1);
			    		m_load.load(nowHotWorksInfo_1.m_author_logo, nowHotWorksInfo_1, this.m_loadImageComplexStarCallback);
		    		}
		    	}
				mImageParams_2.height = works_height;
		    	mImageParams_2.width = (screenWidth - 4) / 2;
				mImageView_2.setLayoutParams(mImageParams_2);
				mImageView_2.setTag(nowHotWorksInfo_2);
				mImageView_2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bundle bundle = new Bundle();
			    		String back_classname = HomeActivity.class.getName();
			    		bundle.putString("back_class_name", back_classname);
			    		bundle.putString("works_id", nowHotWorksInfo_2.m_works_id);
			    		bundle.putString("need_download","true");
			    		bundle.putString("author_id", nowHotWorksInfo_2.m_author_id);
			    		Home.getInstance().getHomeView().showWindow(HomeActivity.this, WorksPlayActivity.class, bundle);
					}
				});	
				
				if(flag == 0)
		    	{
					m_load.load(nowHotWorksInfo_2.m_author_logo, nowHotWorksInfo_2, this.m_loadImageComplexStarCallback);
		    	}
		    	else if(2 == flag)
		    	{
		    		mImageView_2.setBackgroundResource(R.drawable.touxiang1);
					m_load.load(nowHotWorksInfo_2.m_author_logo, nowHotWorksInfo_2, this.m_loadImageComplexStarCallback);
		    	}
				else
		    	{
					if(oldhotRsp != null && oldhotRsp.m_hot_works_list != null && oldhotRsp.m_hot_works_list.size() > i+1)
					{
						HotWorksInfo oldHotWorksInfo_2 = oldhotRsp.m_hot_works_list.get(i+1);
						m_load.load(nowHotWorksInfo_2.m_author_logo, oldHotWorksInfo_2.m_author_logo,nowHotWorksInfo_2, this.m_loadImageComplexStarCallback);
					}
					else
					{
						mImageView_2.setBackgroundResource(R.drawable.touxiang1);
						m_load.load(nowHotWorksInfo_2.m_author_logo, nowHotWorksInfo_2, this.m_loadImageComplexStarCallback);
					}
		    	}
		    	// Each page of two is added to the upper flipper in list order.
		    	vf_1.addView(mLinearLayout);
	    	}
	    	i=i+2;
	    }

		// i steps 6, 9, 12, so each step builds a page of three square tiles (screenWidth-8)/3
		// wide; no page is built once fewer than three items remain.
		for (int i = 6; i + 2 < size && i < 15;) 
	    {
			if((15-i)%3==0)
	    	{
				final HotWorksInfo nowHotWorksInfo_1 = m_HotWorksInfos.get(i);
	    		final HotWorksInfo nowHotWorksInfo_2 = m_HotWorksInfos.get(i+1);
	    		final HotWorksInfo nowHotWorksInfo_3 = m_HotWorksInfos.get(i+2);
	    		LinearLayout mLinearLayout = (LinearLayout)mInflater.inflate(R.layout.main_vf_item_2,null);
		    	RelativeLayout mlayout_1 = (RelativeLayout)mLinearLayout.findViewById(R.id.main_vf2_1);
		    	LinearLayout.LayoutParams mlayout_1LayoutParams = (LinearLayout.LayoutParams)mlayout_1.getLayoutParams();
		    	mlayout_1LayoutParams.height = (screenWidth - 8) / 3;
		    	mlayout_1LayoutParams.width = (screenWidth - 8) / 3;
				mlayout_1.setLayoutParams(mlayout_1LayoutParams);
				RelativeLayout mlayout_2 = (RelativeLayout)mLinearLayout.findViewById(R.id.main_vf2_2);
				LinearLayout.LayoutParams mlayout_2LayoutParams = (LinearLayout.LayoutParams)mlayout_2.getLayoutParams();
		    	mlayout_2LayoutParams.height = (screenWidth - 8) / 3;
		    	mlayout_2LayoutParams.width = (screenWidth - 8) / 3;
				mlayout_2.setLayoutParams(mlayout_1LayoutParams);
				RelativeLayout mlayout_3 = (RelativeLayout)mLinearLayout.findViewById(R.id.main_vf2_3);
				LinearLayout.LayoutParams mlayout_3LayoutParams = (LinearLayout.LayoutParams)mlayout_3.getLayoutParams();
		    	mlayout_3LayoutParams.height = (screenWidth - 8) / 3;
		    	mlayout_3LayoutParams.width = (screenWidth - 8) / 3;
				mlayout_3.setLayoutParams(mlayout_1LayoutParams);
				ImageView mImageView_1 = (ImageView)mlayout_1.findViewById(R.id.image_vf2_1);
				ImageView mImageView_2 = (ImageView)mlayout_2.findViewById(R.id.image_vf2_2);
				ImageView mImageView_3 = (ImageView)mlayout_3.findViewById(R.id.image_vf2_3);
				
				CommonUI.setTextViewString(mlayout_1,R.id.text_vf2_name1,nowHotWorksInfo_1.m_author_nick_name);
				CommonUI.setTextViewString(mlayout_2, R.id.text_vf2_name2,nowHotWorksInfo_2.m_author_nick_name);
				CommonUI.setTextViewString(mlayout_3, R.id.text_vf2_name3,nowHotWorksInfo_3.m_author_nick_name);
				CommonUI.setTextViewString(mlayout_1, R.id.text_vf2_songname1,nowHotWorksInfo_1.m_song_name);
				CommonUI.setTextViewString(mlayout_2, R.id.text_vf2_songname2,nowHotWorksInfo_2.m_song_name);
				CommonUI.setTextViewString(mlayout_3, R.id.text_vf2_songname3,nowHotWorksInfo_3.m_song_name);

				RelativeLayout.LayoutParams mImageParams_1 = (RelativeLayout.LayoutParams)mImageView_1.getLayoutParams();
				RelativeLayout.LayoutParams mImageParams_2 = (RelativeLayout.LayoutParams)mImageView_2.getLayoutParams();
				RelativeLayout.LayoutParams mImageParams_3 = (RelativeLayout.LayoutParams)mImageView_3.getLayoutParams();
				
				mImageParams_1.height = (screenWidth - 8) / 3;
		    	mImageParams_1.width = (screenWidth - 8) / 3;
		    	mImageView_1.setLayoutParams(mImageParams_1);
		    	mImageView_1.setTag(nowHotWorksInfo_1);
		    	mImageView_1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bundle bundle = new Bundle();
    					String back_classname = HomeActivity.class.getName();
    					bundle.putString("back_class_name", back_classname);
    					bundle.putString("works_id", nowHotWorksInfo_1.m_works_id);
    					bundle.putString("need_download","true");
    					bundle.putString("author_id", nowHotWorksInfo_1.m_author_id);
    					Home.getInstance().getHomeView().showWindow(HomeActivity.this, WorksPlayActivity.class, bundle);
					}
				});
		    	if(flag == 0)
		    	{
		    		m_load.load(nowHotWorksInfo_1.m_author_logo, nowHotWorksInfo_1, this.m_loadImageComplexStarCallback);
		    	}
		    	else if(2 == flag)
		    	{
		    		mImageView_1.setBackgroundResource(R.drawable.touxiang1);
		    		m_load.load(nowHotWorksInfo_1.m_author_logo, nowHotWorksInfo_1, this.m_loadImageComplexStarCallback);
		    	}
		    	else
		    	{
		    		if(oldhotRsp != null && oldhotRsp.m_hot_works_list != null && oldhotRsp.m_hot_works_list.size() > i)
		    		{
		    			HotWorksInfo oldHotWorksInfo_1 = oldhotRsp.m_hot_works_list.get(i);
		    			m_load.load(nowHotWorksInfo_1.m_author_logo,oldHotWorksInfo_1.m_author_logo, nowHotWorksInfo_1, this.m_loadImageComplexStarCallback);
		    		}
		    		else
		    		{
		    			mImageView_1.setBackgroundResource(R.drawable.touxiang1);
			    		m_load.load(nowHotWorksInfo_1.m_author_logo, nowHotWorksInfo_1, this.m_loadImageComplexStarCallback);
		    		}
		    	}
				
				mImageParams_2.height = (screenWidth - 8) / 3;
		    	mImageParams_2.width = (screenWidth - 8) / 3;
				mImageView_2.setLayoutParams(mImageParams_2);
				mImageView_2.setTag(nowHotWorksInfo_2);
				mImageView_2.setOnClickListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(View v) 
					{
						Bundle bundle = new Bundle();
		    			String back_classname = HomeActivity.class.getName();
		    			bundle.putString("back_class_name", back_classname);
		    			bundle.putString("works_id", nowHotWorksInfo_2.m_works_id);
		    			bundle.putString("need_download","true");
		    			bundle.putString("author_id", nowHotWorksInfo_2.m_author_id);
		    			Home.getInstance().getHomeView().showWindow(HomeActivity.this, WorksPlayActivity.class, bundle);
					}
				});
				
				if(flag == 0)
		    	{
		    		m_load.load(nowHotWorksInfo_2.m_author_logo, nowHotWorksInfo_2, this.m_loadImageComplexStarCallback);
		    	}
				else if(2 == flag)
		    	{
					mImageView_2.setBackgroundResource(R.drawable.touxiang1);
		    		m_load.load(nowHotWorksInfo_2.m_author_logo, nowHotWorksInfo_2, this.m_loadImageComplexStarCallback);
		    	}
				else
		    	{
					if(oldhotRsp != null && oldhotRsp.m_hot_works_list != null && oldhotRsp.m_hot_works_list.size() > i+1)
					{
						HotWorksInfo oldHotWorksInfo_2 = oldhotRsp.m_hot_works_list.get(i+1);
						m_load.load(nowHotWorksInfo_2.m_author_logo, oldHotWorksInfo_2.m_author_logo,nowHotWorksInfo_2, this.m_loadImageComplexStarCallback);
					}
					else
					{
						mImageView_2.setBackgroundResource(R.drawable.touxiang1);
						m_load.load(nowHotWorksInfo_2.m_author_logo, nowHotWorksInfo_2, this.m_loadImageComplexStarCallback);
					}
		    	}
				mImageParams_3.height=(screenWidth-8)/3;
				mImageParams_3.width=(screenWidth-8)/3;
				mImageView_3.setLayoutParams(mImageParams_3);
				mImageView_3.setTag(nowHotWorksInfo_3);
				mImageView_3.setOnClickListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(View v) 
					{	
						Bundle bundle = new Bundle();
		    			String back_classname = HomeActivity.class.getName();
		    			bundle.putString("back_class_name", back_classname);
		    			bundle.putString("works_id", nowHotWorksInfo_3.m_works_id);
		    			bundle.putString("need_download","true");
		    			bundle.putString("author_id", nowHotWorksInfo_3.m_author_id);
		    			Home.getInstance().getHomeView().showWindow(HomeActivity.this, WorksPlayActivity.class, bundle);
					}
				});
				if(flag == 0)
		    	{
		    		m_load.load(nowHotWorksInfo_3.m_author_logo, nowHotWorksInfo_3, this.m_loadImageComplexStarCallback);
		    	}
				else if(2 == flag)
		    	{
		    		mImageView_3.setBackgroundResource(R.drawable.touxiang1);
		    		m_load.load(nowHotWorksInfo_3.m_author_logo, nowHotWorksInfo_3, this.m_loadImageComplexStarCallback);
		    	}
				else
		    	{
					if(oldhotRsp != null && oldhotRsp.m_hot_works_list != null && oldhotRsp.m_hot_works_list.size() > i+2)
					{
						HotWorksInfo oldHotWorksInfo_3 = oldhotRsp.m_hot_works_list.get(i+2);
						m_load.load(nowHotWorksInfo_3.m_author_logo, oldHotWorksInfo_3.m_author_logo, nowHotWorksInfo_3, this.m_loadImageComplexStarCallback);
					}
					else
					{
						mImageView_3.setBackgroundResource(R.drawable.touxiang1);
						m_load.load(nowHotWorksInfo_3.m_author_logo, nowHotWorksInfo_3, this.m_loadImageComplexStarCallback);
					}
		    	}
		    	vf_2.addView(mLinearLayout);
	    	}
	    	i=i+3;
	    }
	    // Both loops finish by sliding the buttons and bars in: Sing from the left, Listen and
	    // Activity from the right, the news bar from above and the bottom bar from below.
	    Animation m_leftAnimation = AnimationUtils.loadAnimation(this, R.anim.view_left_in);
		Animation m_upAnimation = AnimationUtils.loadAnimation(this, R.anim.view_up_in);
		Animation m_rightAnimation = AnimationUtils.loadAnimation(this, R.anim.view_right_in);
		Animation m_downAnimation = AnimationUtils.loadAnimation(this, R.anim.view_down_in);
		ImageButton changLayout = (ImageButton)findViewById(R.id.btnSing);
        ImageButton shangLayout = (ImageButton)findViewById(R.id.btnListen);
        ImageButton activityLayout = (ImageButton)findViewById(R.id.btnActivity);
        RelativeLayout bottomLayout = (RelativeLayout)findViewById(R.id.layoutBottomButton);
        changLayout.startAnimation(m_leftAnimation);
        topText.startAnimation(m_upAnimation);
        bottomLayout.startAnimation(m_downAnimation);
        shangLayout.startAnimation(m_rightAnimation);
        activityLayout.startAnimation(m_rightAnimation);
    }
    
    /**
     * Shows an info popup for a grid cell: a play button of side screenWidth times 118/480, plus
     * song, singer, listen count and comment count. For a 480 screen and width 400, the button is
     * 118, the info area 164 and the popup 282 by 118. The popup is lifted by the button size so
     * it covers the bottom of the cell, and on the right side it is also shifted left by the info
     * width.
     */
    public void showPopwindow(View view,int width,boolean left, HotWorksInfo nowHotWorksInfo)
	{
		// Only one popup is kept, so the previous one is dismissed first.
		if(m_popWindow !=null)
		{
			m_popWindow.dismiss();
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xzbf);
		View child;
		if(left)
		{
			child = LayoutInflater.from(this).inflate(R.layout.kala_show_pop,null);
		}
		else
		{
			child = LayoutInflater.from(this).inflate(R.layout.kala_show_pop2,null);
		}
		ImageView iView = (ImageView)child.findViewById(R.id.ivPop);
		LinearLayout.LayoutParams iViewLayoutParams = (LinearLayout.LayoutParams)iView.getLayoutParams();
		int nowSize = (int)((screenWidth*118.0)/480);
    	iViewLayoutParams.width = nowSize;
    	iViewLayoutParams.height = nowSize;
		iView.setImageBitmap(bitmap);
		iView.setLayoutParams(iViewLayoutParams);
		iView.setOnClickListener(m_lOnButtonClickListener);
		
		View layout = child.findViewById(R.id.layoutInformation);
		CommonUI.setTextViewString(layout, R.id.tvMusicName,nowHotWorksInfo.m_song_name);
		CommonUI.setTextViewString(layout, R.id.tvSongerNmae,nowHotWorksInfo.m_author_nick_name);
		CommonUI.setTextViewString(layout, R.id.tvStar,(nowHotWorksInfo.m_listen_count)+"");
		CommonUI.setTextViewString(layout, R.id.tvComment,(nowHotWorksInfo.m_comment_count)+"");
	 	ViewGroup.LayoutParams lParams=layout.getLayoutParams();
	 	lParams.width=width-nowSize*2;
	 	layout.setLayoutParams(lParams);
	 	
		m_popWindow = new PopupWindow(child,width-nowSize,nowSize);
		m_popWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popWindow.setOutsideTouchable(true);
		m_popWindow.setAnimationStyle(R.style.kala_show_pop_anim_style);
		if(left)
			m_popWindow.showAsDropDown(view,0,-nowSize);
		else
			m_popWindow.showAsDropDown(view,-lParams.width,-nowSize);
		
	}

      /**
     * 在上下两个ViewFlipper区域内左右滑动时切换显示
     * @param e1 按下事件
     * @param e2 当前的移动事件
     */
    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{
    	// A horizontal fling that starts in the upper flipper's band (60 to 261 of 800 height
    	// units) or the lower one (265 to 427) pages that flipper: right-to-left shows the next
    	// page and left-to-right the previous one. Any horizontal fling returns true, even outside
    	// the bands, so dispatchTouchEvent cancels it for the child views; null events return
    	// false.
    	if(e1 == null || e2 == null)
    	{
    		return false;
    	}
    	boolean flag = false;
		if(e1.getX() > e2.getX())
		{
			// Integer arithmetic truncates; a 960 tall screen gives 72 to 313 for the upper band.
			if(e1.getY() > screenHeight*60/800 && e1.getY() < screenHeight*261/800)
			{
				vf_1.setInAnimation(getApplicationContext(), R.anim.push_left_in);
				vf_1.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
				vf_1.showNext();
			}else if(e1.getY() > screenHeight*265/800 && e1.getY() < screenHeight*427/800)
			{
				vf_2.setInAnimation(getApplicationContext(), R.anim.push_left_in);
				vf_2.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
				vf_2.showNext();
			}
			flag = true;
		}else if(e1.getX() < e2.getX())
		{
			if(e1.getY() > screenHeight*60/800 && e1.getY() < screenHeight*261/800)
			{
				vf_1.setInAnimation(getApplicationContext(), R.anim.push_right_in);
				vf_1.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
				vf_1.showPrevious();
			}else if(e1.getY() > screenHeight*265/800 && e1.getY() < screenHeight*427/800)
			{
				vf_2.setInAnimation(getApplicationContext(), R.anim.push_right_in);
				vf_2.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
				vf_2.showPrevious();
			}
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Callback for loaded avatars. The tag is the HotWorksInfo set on the image view, so
	 * findViewWithTag locates the tile. Upper-flipper tiles get a crop and lower ones the full
	 * bitmap, and a null bitmap leaves the placeholder in place.
	 */
	protected AsyncLoadImage.CallBack m_loadImageComplexStarCallback = new AsyncLoadImage.CallBack()
	{

		@Override
		public void onLoaded(Bitmap bitmap, Object tag)
		{
			if (bitmap != null)
			{
				View child_1 = vf_1.findViewWithTag(tag);
				View child_2 = vf_2.findViewWithTag(tag);
				if (child_1 != null && child_1 instanceof ImageView)
				{
					int width = bitmap.getWidth();
					// The crop starts 0.1513 of the width down and is 0.8487 of the width tall,
					// and the two fractions add to 1, so the bitmap must be at least as tall as it
					// is wide. A 238 wide bitmap is cropped from about row 36, about 202 rows
					// tall, matching the tile height in createImageView.
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, (int)(width*0.1512605042016807), width, (int)(width*0.8487394957983193));
					child_1.setBackgroundDrawable(new BitmapDrawable(newBitmap));
				}
				else if(child_2 != null && child_2 instanceof ImageView)
				{
					child_2.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		}
	};
	
	/**
	 * Routes each reply by command code: hot works refresh the flippers with flag 0, works info
	 * may open the player, newest messages refresh the strip, and suggestion replies open the
	 * reply popup.
	 */
	@Override 
    public void onHttpRespondContent(int what, int code, String content) 
    {
		if (what == KalaOKProtocol.CMD_QUERY_HOT_WORKS) 
    	{
    		hotRsp = new QueryHotWorksListResponsePackage();
    		int error = JSONParser.parse(content,hotRsp);
    		if (error==0 &&hotRsp.result ==0)
			{
				refreshHomeData(0);
			} 
			else
			{
				CommonUI.showHintShort(this,"网络异常!");
			} 
    	}
    	else if (what == KalaOKProtocol.CMD_QUERY_WORKS_INFO)
    	{
    		worksInfoRsp = new QueryWorksInfoResponsePackage();
    		int error = JSONParser.parse(content,worksInfoRsp);
    		// The static isToWorksPlay decides whether a successful reply leads anywhere.
    		if(isToWorksPlay)
    		{
    			if (error==0 && worksInfoRsp.result ==0) 
        		{
        			initDataToPlayMusic(worksInfoRsp.m_works_info);
        		}
        		else
        		{
        			CommonUI.showHintShort(this, "网络加载失败!");
        			isToWorksPlay = false;
        		}
    		}
    		else
    		{
    			// Without isToWorksPlay, a successful reply is not used and only failures are
    			// reported.
    			if(error !=0 || worksInfoRsp.result != 0)
        		{
        			CommonUI.showHintShort(this, "网络加载失败!");
        		}
    		}
    	}
    	else if (KalaOKProtocol.CMD_QUERY_NEWEST == what) 
    	{
    		QueryNewestResponsePackage rsp = new QueryNewestResponsePackage();
    		int error = JSONParser.parse(content,rsp);
    		// A parse error is logged; a parsed reply with a nonzero result is ignored.
    		if (error !=0) 
    		{
    			Log.e(getClass().getName(), "query newest fail!");
    		} 
    		else if (rsp.result ==0) 
    		{
    			mCurrentMessages = rsp.m_list_message;
    			refreshNewest(mCurrentMessages);
    		}
    	}
    	else if (KalaOKProtocol.CMD_GET_RESPONSE_MESSAGE == what) 
    	{
    		QueryResponseMessagePackage rsp = new QueryResponseMessagePackage();
    		int error = JSONParser.parse(content, rsp);
    		if (error==0 &&rsp.result ==0) 
    		{
    			ArrayList<ResponseMessageInfo> messages = rsp.mResponseMessageInfo;
    			refreshResponseMessage(messages);
    		}
    	}
    }
	
	/**
	 * Every failed request, whatever its command, shows the same network-error hint.
	 */
	@Override  
    public void onException(int what,Exception e)
    {
		CommonUI.showHintShort(this,"网络异常");
    }
	
	/**
	 * Returning false here does not stop fling detection, because dispatchTouchEvent feeds the
	 * detector every event.
	 */
	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}
    
	@Override
	public void onLongPress(MotionEvent e) 
	{
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		return false;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}
}
