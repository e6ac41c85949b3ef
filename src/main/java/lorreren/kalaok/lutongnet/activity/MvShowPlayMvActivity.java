/*
 * Plays a streamed video, whose URL, names and back target arrive in the launching intent's
 * extras, through MusicPlayer onto the svShow surface. onResume reads the extras, creates the
 * player, wires the buttons and starts two threads. One thread ticks every second into
 * ServiceHanler, which hides the controls after 10 s without a click and otherwise refreshes the
 * play button and the time display. The other toggles the ring-setting icon every 500 ms. Playback
 * starts when the surface is created. onPause stops the ticker, releases the player and stops the
 * icon thread. The ring-setting button queries a ring ID over HTTP, and the answer flows through
 * onHttpRespondContent into orderRing.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.MusicPlayer;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryRingIDResponsePackage;

public class MvShowPlayMvActivity extends Activity implements
		SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener ,OnHttpPostListener{
	public MusicPlayer m_mPlayer = null;
	private SurfaceView m_sSurfaceView = null;
	private SurfaceHolder m_sHolder = null;
	private String m_strMediaURL = null;
	private String m_strBackClassName = null;

	private String m_musicName = null;
	private String m_singerName = null;

	// 用于初始化流媒体数据的参数
	public static final String KEY_URL = "key_url";
	public static final String KEY_MUSIC_NAME = "key_music_name";
	public static final String KEY_SINGER_NAME = "key_singer_name";
	public static final String KEY_BACK_CLASS_NAME = "back_activity_class";

	/**
	 * Time of the last user action in milliseconds; refreshControlVisable hides the controls once
	 * it is more than IDLE_HIDE_CONTROL (10,000 ms) in the past.
	 */
	private long m_lLastClickTime = 0;
	private boolean m_bShowControl = true;
	private static final int IDLE_HIDE_CONTROL = 1000*10;
	
	private ImageView m_musicSettingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mv_show_play_mv);
		m_musicSettingImage = (ImageView) findViewById(R.id.ivMusicSetting);
	}

	boolean m_isChange = false;
	/**
	 * Created with the activity, so it runs on the creating thread's looper and may touch views.
	 * Each message flips m_isChange, alternating the icon between two drawables.
	 */
	Handler m_settingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 每0.5秒 执行一次
			if ( !m_isChange ) {
				m_isChange = true;
				changeSettingColor(m_isChange);
			} else {
				m_isChange = false;
				changeSettingColor(m_isChange);
			}
		}
	};
	
	private void changeSettingColor(boolean isChange) {
		if ( isChange ) {
			m_musicSettingImage.setImageResource(R.drawable.cailingcs_17);
		} else {
			m_musicSettingImage.setImageResource(R.drawable.clbse_17);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The target screen is built from its class name and given the parameters Home's model
		// holds under that name. An unknown name or a missing extra falls back to MvShowActivity.
		if ( m_strBackClassName != null ){
			try {
				Class<?> cls = Class.forName(m_strBackClassName);
				Home.getInstance()
						.getHomeView()
						.showWindow(
								this,
								cls, Home.getInstance()
								.getHomeModel()
								.readGrobalParam(this, m_strBackClassName));
			} catch (ClassNotFoundException e) {
				Home.getInstance()
						.getHomeView()
						.showWindow(this, MvShowActivity.class);
			}
			 
		}else{
			Home.getInstance()
					.getHomeView()
					.showWindow(this, MvShowActivity.class);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The ticker stops first so no refresh touches the player while releasePlayer stops it and
		// sets it to null.
		stopService();
		releasePlayer();
		stopMusicSetting();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Extras are reread on every resume, and a new player is created each time because onPause
		// released the previous one.
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();

			if (null != bundle) {
				m_strMediaURL = bundle.getString(KEY_URL);
				m_musicName = bundle.getString(KEY_MUSIC_NAME);
				m_singerName = bundle.getString(KEY_SINGER_NAME);
				m_strBackClassName = bundle.getString(KEY_BACK_CLASS_NAME);
			}
		}

		createPlayer();
		loadAllButtonClick();
		startService();

		// Starting the idle clock here keeps the controls visible for the first 10 seconds after
		// resuming.
		m_lLastClickTime = System.currentTimeMillis();
		
		startMusicSetting();
		
	}

	boolean m_isCancle = false;
	private volatile Thread m_settingThread = null;
	protected void startMusicSetting() {
		m_isCancle = false;
		m_settingThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Posts a tick every 500 ms until stopMusicSetting cancels it or a newer thread
				// replaces it.
				while ( !m_isCancle && Thread.currentThread() == m_settingThread ) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked again after the sleep: a thread that was stopped or replaced while
					// sleeping posts no further tick.
					if ( Thread.currentThread() == m_settingThread ) {
						m_settingHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		m_settingThread.start();
	}

	protected void stopMusicSetting() {
		m_isCancle = true;
		// Clearing the reference also ends the loop, because the running thread no longer equals
		// m_settingThread.
		m_settingThread = null;
	}

	protected void loadAllButtonClick() {
		AllButtonClickListener l = new AllButtonClickListener();
		CommonUI.setViewOnClick(this, R.id.svShow, l);
		CommonUI.setViewOnClick(this, R.id.btnBack, l);
		CommonUI.setViewOnClick(this, R.id.btnStop, l);
		CommonUI.setViewOnClick(this, R.id.btnStartOrPause, l);
		CommonUI.setupViewOnClick(this, R.id.ivMusicSetting, l);

	}

	/**
	 * Handles every clickable view on the screen. Actions reaching the end of the switch refresh
	 * m_lLastClickTime, which keeps the controls visible. The default case and the failed ring
	 * check return early and leave the idle clock unchanged.
	 */
	protected class AllButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.svShow:
				// Tapping the video toggles the controls; hiding them also stops the per-second
				// refresh, since ServiceHanler refreshes only while they are visible.
				m_bShowControl = !m_bShowControl;
				break;
			case R.id.btnStartOrPause:
				if (m_mPlayer != null) {
					if (m_mPlayer.isPlaying()) {
						pause();
					} else {
						play();
					}
					m_lLastClickTime = System.currentTimeMillis();
					m_bShowControl = true;
				}
				break;
			case R.id.btnStop:
				CommonUI.setTextViewString(MvShowPlayMvActivity.this,
						R.id.txt_music_play_position, "00:00");
				stop();
				SeekBar sb = (SeekBar) findViewById(R.id.pb_music_play_position);
				sb.setProgress(0);
				break;
			case R.id.ivMusicSetting:
				// The ring query needs both a music name and a singer name; if either is null or
				// empty, a failure hint is shown instead.
				if ( m_musicName != null && !"".equals(m_musicName) && m_singerName != null && !"".equals(m_singerName) ) {
					Home.getInstance().getHomeInterface().queryRingID(m_musicName, m_singerName, MvShowPlayMvActivity.this);
				} else {
					CommonUI.showHintShort(MvShowPlayMvActivity.this, "\u5f69\u94c3\u8bbe\u7f6e\u5931\u8d25\uff01");
					return;					
				}
				break;
			default:
				return;
			}
			m_lLastClickTime = System.currentTimeMillis();
		}
	}
	
	protected void orderRing(String ringID) {
		// 订购彩铃
		if ( ringID != null && !"".equals(ringID)) {
			String imsi = CommonTools.getImsi(MvShowPlayMvActivity.this);
			if ("".equals(imsi)||imsi==null)
			{
				CommonUI.showHintShort(MvShowPlayMvActivity.this, "\u5f69\u94c3\u8bbe\u7f6e\u5931\u8d25\uff01");
			} else {
				String jsonResult = CommonTools.getOrderByImsi(ringID, "1", imsi, 1);
				int result = JSONParser.parseOrderMusic(jsonResult);
				if ( result == 1 ) {
					CommonUI.showHintShort(MvShowPlayMvActivity.this, "\u5f69\u94c3\u8bbe\u7f6e\u6210\u529f\uff01");
				} else {
					CommonUI.showHintShort(MvShowPlayMvActivity.this, "\u5f69\u94c3\u8bbe\u7f6e\u5931\u8d25\uff01");
				}
			}
		} else {
			CommonUI.showHintShort(MvShowPlayMvActivity.this, "\u5f69\u94c3\u8bbe\u7f6e\u5931\u8d25\uff01");
		}
		
	}

	protected void createPlayer() {
		m_mPlayer = new MusicPlayer();
		m_mPlayer.setOnBufferingUpdateListener(this);
		m_mPlayer.setOnCompletionListener(this);

		m_sSurfaceView = (SurfaceView) findViewById(R.id.svShow);

		if (null != m_sSurfaceView) {
			m_sHolder = m_sSurfaceView.getHolder();
			m_sHolder.addCallback(this);
			// Push-buffer surfaces are requested only on SDK levels below 14.
			if (Build.VERSION.SDK_INT < 14) {
				m_sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}

		SeekBar sb = (SeekBar) findViewById(R.id.pb_music_play_position);
		if (sb != null) {
			sb.setOnSeekBarChangeListener(new SeekChangeListener());
		}

	}

	protected void releasePlayer() {
		if (m_mPlayer != null) {
			// The player is stopped before release, and nulling it makes every later null-checked
			// call a no-op until createPlayer runs again.
			stop();
			m_mPlayer.release();

			m_mPlayer = null;
		}
	}

	protected void play() {
		if (m_mPlayer != null) {
			// The buffering overlay is shown at once; onBufferingUpdate hides it again when the
			// player is prepared.
			View layoutBuffer = findViewById(R.id.layoutBuffer);
			if (layoutBuffer != null) {
				layoutBuffer.setVisibility(View.VISIBLE);
			}
			m_mPlayer.setHolder(m_sHolder);

			if (m_mPlayer.isPlaying()) {
				m_mPlayer.stop();
			}

			// A paused player resumes the current stream. Any other status starts m_strMediaURL
			// from the beginning.
			if (m_mPlayer.getStatus() == MusicPlayer.STATUS_PAUSE) {
				m_mPlayer.continuePlay();
			} else {
				m_mPlayer.play(m_strMediaURL);
			}
		}
	}

	protected void pause() {
		if (m_mPlayer != null) {
			if (m_mPlayer.isPlaying()) {
				m_mPlayer.pause();
			}
		}
	}

	protected void stop() {
		if (m_mPlayer != null) {
			if (m_mPlayer.isPlaying()) {
				m_mPlayer.stop();
			}
		}
	}

	protected class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (m_mPlayer != null) {
				if (m_mPlayer.isPlaying()) {
					// The bar's range is set in seconds by freshDuration, so progress is scaled to
					// milliseconds, e.g. 75 becomes 75000. Seeking is applied only while playing.
					int pregress = seekBar.getProgress()*1000;

					m_mPlayer.seekTo(pregress);
					m_mPlayer.continuePlay();
				}
			}
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Playback waits for the surface, because play hands m_sHolder to the player.
		play();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

	protected void freshDuration() {
		if (m_mPlayer != null && m_mPlayer.isPrepared()) {
			// Both times are clamped to 0 through 600 seconds, and total is raised to at least
			// cur. For example, 125 s gives "02:05", and an 11-minute duration shows as "10:00".
			int cur = Math.min(10 * 60, Math.max(0, m_mPlayer.getCurrentTime()/1000));
			int total = Math.min(10 * 60, Math.max(0, m_mPlayer.getDuration()/1000));

			if (total < cur) {
				total = cur;
			}

			String strCur = String.format("%02d:%02d", cur / 60, cur % 60);
			String strTotal = String.format("%02d:%02d", total / 60, total % 60);

			CommonUI.setTextViewString(this, R.id.txt_music_play_position,
					strCur);
			CommonUI.setTextViewString(this, R.id.txt_music_play_duration,
					strTotal);

			SeekBar sb = (SeekBar) findViewById(R.id.pb_music_play_position);
			if (sb != null) {
				sb.setMax(total);
				sb.setProgress(cur);
			}
		}

	}

	protected void freshButtonStatus() {
		if (m_mPlayer != null && m_mPlayer.isPlaying()) {
			CommonUI.setViewBackground(this, R.id.btnStartOrPause,
					R.drawable.zanting);
		} else {
			CommonUI.setViewBackground(this, R.id.btnStartOrPause,
					R.drawable.bofang);
		}
	}

	protected boolean refreshControlVisable() {
		long current = System.currentTimeMillis();
		// Uses abs, so a clock moved backwards by more than 10 s also hides the controls. The
		// return value tells ServiceHanler whether to refresh.
		if (Math.abs(current - m_lLastClickTime) > IDLE_HIDE_CONTROL) {
			m_bShowControl = false;
		}

		View vSeek = findViewById(R.id.layoutMusicPlayInfo);
		View vControl = findViewById(R.id.layoutControl);
		if (m_bShowControl) {
			if (vSeek != null) {
				vSeek.setVisibility(View.VISIBLE);
			}

			if (vControl != null) {
				vControl.setVisibility(View.VISIBLE);
			}

		} else {
			if (vSeek != null && vSeek.getVisibility() != View.INVISIBLE) {
				vSeek.setVisibility(View.INVISIBLE);
			}

			if (vControl != null && vControl.getVisibility() != View.INVISIBLE) {
				vControl.setVisibility(View.INVISIBLE);
			}
		}

		return m_bShowControl;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		View layoutBuffer = findViewById(R.id.layoutBuffer);
		// Without a player or an overlay view, the only action is to keep any existing overlay
		// hidden.
		if (m_mPlayer == null || layoutBuffer == null) {
			if ( layoutBuffer != null ) {
				if (layoutBuffer.getVisibility() != View.INVISIBLE) {
					layoutBuffer.setVisibility(View.INVISIBLE);
				}
			}
			
			return;
		}
		if (m_mPlayer.isPrepared()) {
			if (layoutBuffer.getVisibility() != View.INVISIBLE) {
				layoutBuffer.setVisibility(View.INVISIBLE);
			}
		} else {
			// Status 3 also hides the overlay while the player is not prepared; any other
			// unprepared status shows the percentage text.
			if (3 == m_mPlayer.getStatus()) {
				if (layoutBuffer.getVisibility() != View.INVISIBLE) {
					layoutBuffer.setVisibility(View.INVISIBLE);
				}
			} else {
				if (layoutBuffer.getVisibility() != View.VISIBLE) {
					layoutBuffer.setVisibility(View.VISIBLE);
				}

				String strshow = new StringBuilder(
						getString(R.string.play_buffer_ready)).append(percent)
						.append("%......").toString();
				CommonUI.setTextViewString(layoutBuffer, R.id.txt_buffer_show,
						strshow);
			}

		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// m_lLastClickTime is not reset here, so if the last click was over 10 seconds ago the
		// next tick hides the controls again.
		m_bShowControl = true;
	}

	protected ServiceThread m_thread;
	protected Handler m_handler;

	protected void startService() {
		// Terminating any previous ticker before making a new handler and thread keeps a single
		// ticker running.
		if (m_thread != null) {
			m_thread.terminate();
		}
		m_handler = new ServiceHanler();

		m_thread = new ServiceThread();
		new Thread(m_thread).start();
	}

	protected void stopService() {
		if (m_thread != null) {
			m_thread.terminate();
			m_thread = null;
			// With m_handler null, a ticker still in its sleep finds no handler and posts nothing.
			m_handler = null;

			System.gc();
		}
	}

	protected class ServiceThread implements Runnable {
		/**
		 * Cleared by terminate; the loop ends after the current one-second sleep or on
		 * interruption.
		 */
		boolean m_bRunning = true;

		public void terminate() {
			m_bRunning = false;
		}

		@Override
		public void run() {
			while (m_bRunning) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
					break;
				}
				if (m_handler != null) {
					m_handler.sendEmptyMessage(0);
				}
			}
		}
	}

	protected class ServiceHanler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The button and time are refreshed only while the controls are visible.
			if (refreshControlVisable()) {
				freshButtonStatus();
				freshDuration();
			}
		}

	}

	@Override
	public void onHttpRespondContent(int nCmd, int nErrorCode, String strContent) {
		// Only the ring-ID query is handled. A parse error or a non-zero result shows the
		// unsupported hint; result 0 passes the ring ID to orderRing.
		if ( nCmd == KalaOKProtocol.CMD_FIND_RINGID ) {
			QueryRingIDResponsePackage rsp = new QueryRingIDResponsePackage();
			int error = JSONParser.parse(strContent, rsp);
			if ( error != 0 ) {
				CommonUI.showHintShort(MvShowPlayMvActivity.this, "\u6682\u4e0d\u652f\u6301\u8be5\u5f69\u94c3!");
			} else {
				if ( rsp.result == 0 ) {
					orderRing(rsp.m_ringID);
				} else {
					CommonUI.showHintShort(MvShowPlayMvActivity.this, "\u6682\u4e0d\u652f\u6301\u8be5\u5f69\u94c3!");
				}
			}
		}
	}

	@Override
	public void onException(int nCmd, Exception e) {
		// Any failed request, whatever the command, shows the same unsupported-ring hint.
		CommonUI.showHintShort(MvShowPlayMvActivity.this, "\u6682\u4e0d\u652f\u6301\u8be5\u5f69\u94c3!");
	}
}
