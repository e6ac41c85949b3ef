/*
 * Shows the score page after a recording and offers upload, playback and another recording. The
 * first onResume reads the song, singer, media code, return class, score and transform flag from
 * the intent extras, shows the title and a score badge, and starts a thread. Every two seconds
 * that thread posts to the main-thread Handler to animate the three buttons in turn, until
 * onDestroy sets m_exit. When the flag is set, AutoTransformService is started; the listen button
 * opens WorksPlayActivity once that service's static percent reaches 100, and before that it shows
 * a progress dialog polled once a second. Back and record-again return to the caller class or to
 * WorksRecordActivity.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import lorreren.kalaok.lutongnet.AutoTransformService;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;

/**
 * 录唱完成，得分页面
 *
 *
 */
public class WorksRecordCompleteActivity extends Activity 
{
	ImageView m_upWorks;
	ImageView m_recordListen;
	ImageView m_recordAgain;
	Animation m_animation;
	ProgressDialog m_dialogProgress;
	String m_singer_name;
	String m_song_name;
	String m_media_code;
	String m_back_class;
	String m_record_score;
	
	public static final String WORKS_RECORD_SCORE = "works_record_score";
	public static final String WORKS_NEED_TRANSFOR = "works_need_transfor";
	
	/**
	 * Set in onCreate and cleared by the first onResume, so the extras are read and the animation
	 * thread started once per creation.
	 */
	boolean isFirstCreate=false;
	boolean needTransfor=false;
	
	private int m_anim_step = 0;
	/**
	 * Written on the main thread by onDestroy and polled by RecordRunnable to end its loop.
	 */
	boolean m_exit = false;
	
	Intent transformService;
	/**
	 * 在主线程中依次播放按钮动画
	 */
	Handler m_RunnableHandler = new Handler()
	{	
		@Override
		public void handleMessage(final Message msg)
		{
			// Runs on the main thread, where the handler was created, because views may only be
			// animated there; msg.what 0, 1 and 2 pick the upload, listen and record-again
			// buttons.
			switch(msg.what)
			{
				case 0:
					m_upWorks.startAnimation(m_animation);
					break;
					
				case 1:
					m_recordListen.startAnimation(m_animation);
					break;
					
				case 2:
					m_recordAgain.startAnimation(m_animation);
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on while this page is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.works_record_complete);
		
		isFirstCreate = true;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(isFirstCreate){
			isFirstCreate = false;
			//获取传递值
			Bundle bundle = getIntent().getExtras();
			// Without extras the page has no score to show, so it leaves and returns before the
			// setup below.
			if(bundle != null){
				m_singer_name = bundle.getString("singer_name");
				m_song_name = bundle.getString("media_name");
				m_media_code = bundle.getString("media_code");
				m_back_class = bundle.getString("class_name");
				needTransfor = bundle.getBoolean(WORKS_NEED_TRANSFOR);
				m_record_score = bundle.getString(WORKS_RECORD_SCORE);
			}else{
				onBackPressed();
				return;
			}
			
			//初始化控件
			initView();
			//加载监听器
			loadAllViewOnClick();
		}
		
	}
	
	/**
	 * 初始化界面
	 */
	protected void initView(){
		
		CommonUI.setTextViewString(this, R.id.textWorksInfo, (m_song_name + " / " + m_singer_name));
		CommonUI.setTextViewString(this, R.id.textWorkScore, (m_record_score + " 分"));
		//设置评分图片
		ImageView recordView = (ImageView)findViewById(R.id.ivWorksScore);
		// The score arrives as a string extra; with these thresholds 999 shows the bad badge, 1800
		// shows good, and 2500 or more shows great.
		int score = Integer.valueOf(m_record_score);
		if(score < 1000){
			recordView.setBackgroundResource(R.drawable.bad);
		}else if(score < 2500){
			recordView.setBackgroundResource(R.drawable.good);
		}else{
			recordView.setBackgroundResource(R.drawable.great);
		}
		//成绩动画
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.record_score);
		recordView.startAnimation(animation);
		
		//按钮动画
		m_animation = AnimationUtils.loadAnimation(this, R.anim.record_btn);
		
		m_upWorks = (ImageView)findViewById(R.id.ivUpWork);
		m_recordListen = (ImageView)findViewById(R.id.ivRecordListen);
		m_recordAgain = (ImageView)findViewById(R.id.ivRecordAgain);
		//启动线程
		Thread thread = new Thread(new RecordRunnable());
		// The button-animation thread runs until onDestroy sets m_exit.
		thread.start();
	}

	
	@Override
	public void onBackPressed() {
		// Return to the recorded caller with the parameters stored under its name; no caller, or a
		// name that cannot be resolved, falls back to WorksRecordActivity with its own stored
		// parameters.
		if(m_back_class != null){
			try {
				Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(this, m_back_class);
				Home.getInstance().getHomeView().showWindow(this, Class.forName(m_back_class),bundle);
			} catch (ClassNotFoundException e) {
				Home.getInstance().getHomeView().showWindow(this, WorksRecordActivity.class,
						Home.getInstance().getHomeModel().readGrobalParam(this, WorksRecordActivity.class.getName()));
			}
		}else{
			Home.getInstance().getHomeView().showWindow(this, WorksRecordActivity.class,
					Home.getInstance().getHomeModel().readGrobalParam(this, WorksRecordActivity.class.getName()));
		}
		
	}
	
	/**
	 * 加载按钮监听事件
	 */
	protected void loadAllViewOnClick()
	{
		CommonUI.setViewOnClick(this, R.id.btnBack, m_onClickListener);
		CommonUI.setViewOnClick(this, R.id.layoutUpWork, m_onClickListener);
		CommonUI.setViewOnClick(this, R.id.layoutRecordAgain, m_onClickListener);
		CommonUI.setViewOnClick(this, R.id.layoutRecordListen, m_onClickListener);
		
		// The transform service is started only when the extras ask for it; the listen button
		// checks its static percent.
		if(needTransfor){
			transformService = new Intent(this,AutoTransformService.class);
			startService(transformService);
		}
		
	}
	
	/**
	 * 监听事件
	 */
	protected View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			switch(v.getId())
			{
				case R.id.btnBack:
					onBackPressed();
					break;
					
				case R.id.layoutUpWork:
					Bundle bundle = new Bundle();
					
					bundle.putString("media_code", m_media_code);
					bundle.putString("media_name", m_song_name);
					bundle.putString("class_name", WorksRecordCompleteActivity.class.getName());
					Home.getInstance().getHomeView().showWindowOnLogin(WorksRecordCompleteActivity.this, 
							WorksUpWorksActivity.class,
							bundle);
					break;
					
				case R.id.layoutRecordAgain:
					onBackPressed();
					break;
					
				case R.id.layoutRecordListen:
					// At 100 the recording is ready and the player opens at once; otherwise a
					// progress dialog is shown and transformRunnable polls until processing is
					// done.
					if(AutoTransformService.percent >= 100){
						initDataToPlayMusic();
					}else{
						// The dialog is created before the polling thread starts, because that
						// thread writes progress into m_dialogProgress.
						showProgress("正在为您处理录音...");
						Thread thread = new Thread(transformRunnable);
						thread.start();
					}
					break;
					
			}
		}
	};
	
	@Override
	protected void onDestroy() 
	{
		m_exit = true;
		super.onDestroy();
	}
	
	/**
	 * 每隔两秒轮流触发一个按钮动画的线程
	 *
	 */
	class RecordRunnable implements Runnable
	{
		@Override
		public void run()
		{
			while(!m_exit)
			{
				try
				{
					// One step every two seconds: at 2 s the upload button animates, at 4 s the
					// listen button, at 6 s record again, and then the cycle restarts.
					Thread.sleep(2000);
				}
				catch(InterruptedException e)
				{
					// An interrupt ends the loop after this pass finishes.
					m_exit = true;
				}
				
				// Dividing by 1 leaves the step unchanged, so the cases run 0, 1, 2 and then back
				// to 0.
				switch(m_anim_step / 1)
				{
				case 0:
					m_anim_step++;
					
					Message msg0 = new Message();
					
					msg0.what = 0;
					m_RunnableHandler.sendMessage(msg0);
					
					break;
					
				case 1:
					m_anim_step++;
					
					Message msg1 = new Message();
					
					msg1.what = 1;
					m_RunnableHandler.sendMessage(msg1);
					
					break;
				case 2:
					m_anim_step = 0;
					
					Message msg2 = new Message();
					
					msg2.what = 2;
					m_RunnableHandler.sendMessage(msg2);
					
					break;
				}
			}
		}
	}
	

	/**
	 * A horizontal bar from 0 to 100 matches the service's percent, and it cannot be cancelled, so
	 * the user waits for processing to finish.
	 */
	public void showProgress(String text) {
	        m_dialogProgress = new ProgressDialog(this);
	        m_dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        m_dialogProgress.setTitle("提示");
	        m_dialogProgress.setIcon(R.drawable.image136);
	        m_dialogProgress.setMessage(text);
	        m_dialogProgress.setMax(100);
	        m_dialogProgress.setProgress(0);
	        m_dialogProgress.setIndeterminate(false);
	        m_dialogProgress.setCancelable(false);
	        m_dialogProgress.show();
		}
	
	public void hideProgress() {
		 // A second call finds the field null and does nothing.
		 if(m_dialogProgress != null) {
		        m_dialogProgress.dismiss();
		        m_dialogProgress = null;
		    }
	}
	
	/**
	 * Once set true it stays true, so the polling loop below does not run again in this activity.
	 */
	boolean dismiss = false;
	int transformPercent = 0;
	protected Runnable transformRunnable = new Runnable(){
		@Override
		public void run() {
			while(dismiss == false){
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e){
						Thread.currentThread().interrupt();
				}
				// The service's static percent is sampled once a second and copied into the
				// dialog.
				transformPercent = AutoTransformService.percent;
				m_dialogProgress.setProgress(transformPercent);
				if(transformPercent >= 100){
					dismiss = true;
					hideProgress();
				}
			}
			// The player opens from this polling thread once the loop ends.
			initDataToPlayMusic();
		}
	};

	/**
	 * Builds the extras for WorksPlayActivity describing the local recording: no works or author
	 * id, zero counts, the recorded MP3 path from HomeConstant as the URL, works_flag "true", and
	 * this class as the page to return to.
	 */
	protected void initDataToPlayMusic(){
		String back_classname = WorksRecordCompleteActivity.class.getName();
		
		String works_id = null;
		String author_id = null;
		// The nickname is null when no user info is held.
		String author_nickname = Home.getInstance().getHomeModel().getUserInfo() == null ? null
				: Home.getInstance().getHomeModel().getUserInfo().m_nick_name;
		String media_code = m_media_code;
		int listen_count = 0;
		int comment_count = 0;
		String media_url =HomeConstant.getRecordMp3filename();
		int count_type_1=0;
		int count_type_2=0;
		int count_type_3=0;
		
		Bundle bundle = new Bundle();
		bundle.putString("back_class_name", back_classname);
		bundle.putString("works_id", works_id);
		bundle.putString("author_id", author_id);
		bundle.putString("author_nick_name",author_nickname);
		bundle.putString("media_code", media_code);
		bundle.putInt("listen_count", listen_count);
		bundle.putInt("comment_count", comment_count);
		bundle.putInt("encourage_count_type_1", count_type_1);
		bundle.putInt("encourage_count_type_2", count_type_2);
		bundle.putInt("encourage_count_type_3", count_type_3);
		bundle.putString("works_url",media_url);
		bundle.putString("works_flag", "true");
		
		Home.getInstance().getHomeView().showWindow(this, WorksPlayActivity.class,bundle);
		
	}
}
