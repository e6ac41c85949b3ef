/*
 * Runs the karaoke recording screen. It plays an accompaniment track, records the microphone
 * through WaveRecord, and scores the singer from the recorded volume while drawing scrolling note
 * bars and highlighted lyric lines. onResume builds the state in a fixed order: parameters, KSC
 * lyric parser and bitmaps, timers, players, recorder. onPause tears that down again, so a resume
 * restarts the song. Two java.util.Timer threads post messages to main-thread handlers: one
 * redraws bars and lyrics every 150 ms, and the other updates the clock and pauses or resumes the
 * recorder as playback starts and stops. Volume readings are summed per lyric line, turned into a
 * line score when the line changes, and the total is handed to the completion screen.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.KSCParser;
import lorreren.kalaok.lutongnet.KSCParserItem;
import lorreren.kalaok.lutongnet.MusicPlayer;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.WaveRecord;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryPictureListResponsePackage;
import lorreren.kalaok.lutongnet.model.PictureInfo;

/**  
 * 类描述：录制作品
 */
public class WorksRecordActivity extends Activity implements
		SurfaceHolder.Callback, OnHttpPostListener
{
	// constants
	static final int INTVAL_PROGRESS = 1000;
	/**
	 * Draw timer period in ms. The progress timer above ticks every 1000 ms, and both first fire
	 * one period after being scheduled.
	 */
	static final int INTVAL_DRAW = 150;
	static final int PAGE_INDI_HEIGHT = 15;
	static final int ID_PAGE_SELECTED = R.drawable.page_indication_s;
	static final int ID_PAGE_UNSELECT = R.drawable.page_indication;
	static final int ENV_NOISE = 128;
	static final int DELAY_DURATION = 500;
	static final int FLING_MIN_DISTANCE = 100;
	static final int FLING_MIN_VELOCITY = 200;
	/**
	 * Width of the visible note window in ms. It is not final because createParser rescales it to
	 * the screen width. drawContent places bars at 10 ms per pixel, and findDrawIndex uses the
	 * value to decide whether an upcoming fragment is near enough to draw.
	 */
	static int DRAW_SECONDS_COUNT = 5000;
	/**
	 * Pause between automatic background page flips, in ms.
	 */
	static final int DELAY_ACTIVITY_SCROLL_DURATION = 5000;

	// bundle key
	public final static String KEY_NAME_BACK_CLASSNAME = "back_classname";
	/**
	 * Keys read by getParameters from the launch extras. The stereo and single file names may each
	 * be missing, in which case createPlayer uses the other name for both players.
	 */
	public final static String KEY_NAME_MEDIA_CODE = "media_code";
	public final static String KEY_NAME_SONG_NAME = "song_name";
	public final static String KEY_NAME_SINGER_NAME = "singer_name";
	public final static String KEY_NAME_STEREO_FILENAME = "stereo_filename";
	public final static String KEY_NAME_SINGLE_FILENAME = "single_filename";
	public final static String KEY_NAME_KSC_FILENAME = "ksc_filename";

	// background autoscroll
	private ViewFlipper m_flipper = null;
	/**
	 * When true, AutoScrollPage skips one automatic flip and clears the flag.
	 */
	private boolean m_manualTouch = false;
	private AutoScrollPage m_scrollPage;

	// media parameter
	String m_back_classname = null;
	String m_media_code = null;
	String m_song_name = null;
	String m_singer_name = null;
	String m_stereo_filename = null;
	String m_single_filename = null;
	String m_ksc_filename = null;

	// player data parameters
	MusicPlayer m_playerStereo;
	MusicPlayer m_playerSingle;
	SurfaceHolder m_surface_holder;
	SurfaceHolder m_surface_song_word;
	/**
	 * True while the stereo track is the selected one. getPosition, getDuration and play choose
	 * their player by it, and the prepared listeners pause whichever player it does not select.
	 */
	boolean m_bStereoStatus = false; // 标识当前状态
	boolean isFirstCreate = false;
	/**
	 * Playback position in ms saved by pause and changeChannel. play and recordPlay seek to it,
	 * and createPlayer and replay reset it to 0.
	 */
	int m_progress = 0;
	/**
	 * Play state seen on the previous progress tick, so the button image and the recorder
	 * pause/resume change only on a transition.
	 */
	boolean m_bLastPlayStatus = false;

	// image data
	AsyncLoadImage m_image_loader = null;
	boolean m_isFirstLoadImage = false;

	// draw data
	Bitmap m_bitmap_draw_background = null;
	Bitmap m_bitmap_high_score = null;
	Bitmap m_bitmap_mid_score = null;
	Bitmap m_bitmap_low_score = null;
	Bitmap m_bitmap_arrow_head = null;
	Bitmap m_bitmap_arrow_body = null;
	Bitmap m_bitmap_arrow_tail = null;
	Bitmap m_bitmap_red_head = null;
	Bitmap m_bitmap_red_body = null;
	Bitmap m_bitmap_red_tail = null;
	Bitmap m_bitmap_chengse_head = null;
	Bitmap m_bitmap_chengse_body = null;
	Bitmap m_bitmap_chengse_tail = null;
	Bitmap m_bitmap_lvse_head = null;
	Bitmap m_bitmap_lvse_body = null;
	Bitmap m_bitmap_lvse_tail = null;
	Bitmap m_bitmap_words = null;
	Bitmap m_bitmap_word_background = null;
	String m_kscContent = null;
	KSCParser m_kscParser = null;
	/**
	 * One long per lyric fragment, with the start time in the high 32 bits and the end time in the
	 * low 32 bits, both in ms. findDrawIndex, drawBackground and drawContent unpack it the same
	 * way.
	 */
	long[] m_time_fragment = null;
	/**
	 * Per-fragment pair of colour index 0 to 3 and y position, fixed by drawContent once a
	 * fragment has been sung so later frames redraw it unchanged.
	 */
	int[][] m_color = null;
	boolean m_surface_created = false;
	boolean m_b_sing_first = true;
	/**
	 * Lyric line index from the previous draw tick; a change triggers calCurrentScore. The boxed
	 * Integer is unboxed when compared with an int, so the comparison is by value.
	 */
	Integer m_last_song_index = -1;

	// popupWindwow data
	PopupWindow m_popSpecalWindow;

	// timer
	Timer m_timerProgress;
	HandlerProgress m_handlerProgrress;
	Timer m_timer_draw;
	HandlerDraw m_handler_draw;

	// lead timer
	Timer m_leadTimerProgress;
	LeadHandlerProgress m_leadHandlerProgress;

	// record param
	WaveRecord m_wave_record = null;
	Short m_last_freq_value = 0; // 上次频率
	/**
	 * Sum of all line scores since drawSongWord last reset it; btnFinish passes it on as the
	 * recording score.
	 */
	int m_total_av_score = 0;
	int m_word_score = 0;
	/**
	 * Latest singer volume above the noise baseline. It is capped at 100 but has no lower bound,
	 * so it can be negative. drawContent multiplies it by 10 to pick a colour.
	 */
	float m_currrent_volume = 0.0f;
	int m_freq_value = 0;
	int arraw_height = 0;
	int singer_height = 0;
	/**
	 * Noise baseline subtracted from every volume reading; set by OnRecordNotification and raised
	 * by drawBackground.
	 */
	double m_envrinment_volume = 0;

	/**
	 * m_count and m_lineScore accumulate the volume readings of the current lyric line;
	 * calCurrentScore averages and clears them.
	 */
	int m_count = 0;
	float m_lineScore = 0.0f;
	String m_wave_file_name = null;
	Boolean m_reset_score = true;

	// 环境音量采样计数
	int i = 0;
	/**
	 * Field i is a calibration counter shared by OnRecordNotification (values 0 to 5) and
	 * drawBackground (up to 7). It is never reset in this class, so calibration happens once per
	 * activity instance. count_s spaces scoring to every third recorder buffer.
	 */
	int count_s = 0;

	// layout
	int width;
	/**
	 * Screen size in pixels, set in onCreate with element 1 as width and element 0 as height. Most
	 * sizes below scale from a 480 by 800 base.
	 */
	int height;

	/**
	 * Back first closes the add-picture panel if it is showing. Otherwise it returns to
	 * HomeActivity, or to the class named in the launch extras together with the global parameters
	 * saved for it. If that class name cannot be loaded, the stack trace is printed and the screen
	 * stays open.
	 */
	@Override
	public void onBackPressed()
	{
		final RelativeLayout layoutPopup = (RelativeLayout) this
				.findViewById(R.id.layoutPopup);
		if (layoutPopup.getVisibility() == View.VISIBLE)
		{
			layoutPopup.setVisibility(View.GONE);
		} else
		{
			if (m_back_classname == null)
			{
				Home.getInstance().getHomeView()
						.showWindow(this, HomeActivity.class);
			} else
			{
				try
				{
					Class<?> cls = Class.forName(m_back_classname);
					Home.getInstance()
							.getHomeView()
							.showWindow(
									this,
									cls,
									Home.getInstance().getHomeModel()
											.readGrobalParam(this, m_back_classname));
				} catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Only the window, the screen size and the popup are set up here; everything that needs the
	 * launch extras or the surface waits for the first onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this window is visible.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.works_record);
		isFirstCreate = true;

		int[] dm = CommonTools.getScreenDisplay(this);
		width = dm[1];
		height = dm[0];

		// popupWindow部分
		View popView = LayoutInflater.from(this).inflate(
				R.layout.works_record_popup, null);
		// The popup is the listen-to-original overlay. Only its return-to-record button is wired
		// here, and its listener handles that id in the same switch as the main buttons.
		CommonUI.setupViewOnClick(popView, R.id.btnRecordToRecord,
				new OnAllButtonClickListener());
		m_popSpecalWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		m_popSpecalWindow.setFocusable(true);
		m_popSpecalWindow.setTouchable(true);
		m_popSpecalWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * The recorder is paused first, and the timers are cancelled before the bitmaps are recycled.
	 * A draw message already queued still arrives, but HandlerDraw returns early once the
	 * background bitmap is null.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		if (m_wave_record != null)
		{
			m_wave_record.pause();
		}

		releaseTimer();
		releasePlayer();
		releaseParser();
		freeBitmap();
	}

	/**
	 * The recorder is only paused in onPause; it is released here or when createScoreDevice
	 * replaces it.
	 */
	@Override
	protected void onDestroy()
	{
		// 释放测量设备
		releaseScoreDevice();
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The first resume also reads the extras. getParameters must run before createParser and
		// createPlayer, which use the lyric and audio file names it sets.
		if (isFirstCreate)
		{
			// load image
			loadImage();

			// 加载按键
			loadAllButtonClick();

			// 传进参数
			getParameters();

			// 解析器
			createParser();

			// timer部分
			createTimer();

			// 播放器
			createPlayer();

			// 开始测量
			createScoreDevice();

			isFirstCreate = false;
		} else
		{
			// onPause released the parser, bitmaps, timers and players. The accompaniment starts
			// again from the beginning, so a new recording starts with it, as on replay.
			createParser();
			createTimer();
			createPlayer();
			createScoreDevice();
		}

		// createScoreDevice has just started a new recorder, and resuming here keeps it running.
		// Later play-state changes seen by HandlerProgress pause or resume it.
		if (m_wave_record != null)
		{
			m_wave_record.resume();
		}

	}

	// 传进参数
	protected void getParameters()
	{
		// Without extras nothing is set and the audio file names stay null, so createPlayer
		// creates no players.
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null)
		{
			m_back_classname = bundle.getString(KEY_NAME_BACK_CLASSNAME);
			m_media_code = bundle.getString(KEY_NAME_MEDIA_CODE);
			m_song_name = bundle.getString(KEY_NAME_SONG_NAME);
			m_singer_name = bundle.getString(KEY_NAME_SINGER_NAME);
			m_stereo_filename = bundle.getString(KEY_NAME_STEREO_FILENAME);
			m_single_filename = bundle.getString(KEY_NAME_SINGLE_FILENAME);
			m_ksc_filename = bundle.getString(KEY_NAME_KSC_FILENAME);

			// The alert text is shown only when no lyric file name was given.
			if (m_ksc_filename != null && !"".equals(m_ksc_filename))
			{
				CommonUI.setViewVisable(this, R.id.tvRecordAlert, false);
			} else
			{
				CommonUI.setViewVisable(this, R.id.tvRecordAlert, true);
			}

			// String.valueOf and StringBuilder.append render a missing name as the text null, so
			// null/null appears when both names are absent.
			CommonUI.setTextViewString(this, R.id.tvSongInfo, new StringBuilder(
					String.valueOf(m_song_name)).append("/").append(m_singer_name).toString());
		}
	}

	// 播放器
	protected void createPlayer()
	{
		// Players are created only when at least one file name exists. A missing name is filled
		// with the other, so both players get a source. Only the single player starts here;
		// changeChannel loads the stereo file later.
		if (m_stereo_filename != null || m_single_filename != null)
		{
			if (m_stereo_filename == null && m_single_filename != null)
			{
				m_stereo_filename = m_single_filename;
			} else if (m_stereo_filename != null && m_single_filename == null)
			{
				m_single_filename = m_stereo_filename;
			}

			// 先播放单音
			m_bStereoStatus = false;
			m_progress = 0;

			m_playerStereo = new MusicPlayer();
			m_playerSingle = new MusicPlayer();
			// The accompaniment plays at 80 percent volume on both channels.
			m_playerSingle.setVolume(0.8f, 0.8f);

			m_playerStereo.setOnPreparedListener(new OnStereoParepedListener());
			m_playerSingle.setOnPreparedListener(new OnSinglePrepedListener());

			m_playerSingle.play(m_single_filename);
		}
	}

	// 释放播放器
	protected void releasePlayer()
	{
		if (m_playerStereo != null)
		{
			if (m_playerStereo.isPlaying())
			{
				m_playerStereo.stop();
			}

			m_playerStereo.release();
			m_playerStereo = null;
		}

		if (m_playerSingle != null)
		{
			if (m_playerSingle.isPlaying())
			{
				m_playerSingle.stop();
			}

			m_playerSingle.release();
			m_playerSingle = null;
		}
	}

	// 开始播放
	protected void play()
	{
		// Resumes recording, pauses whichever player m_bStereoStatus does not select, and starts
		// the selected one at m_progress, so playback continues from the last saved position. If
		// either player is null, only the recorder is resumed.
		if (m_wave_record != null)
		{
			m_wave_record.resume();
		}

		if (m_playerStereo != null && m_playerSingle != null)
		{
			MusicPlayer player;
			if (m_bStereoStatus)
			{
				player = m_playerStereo;
				if (m_playerSingle.isPlaying())
				{
					m_playerSingle.pause();
				}
			} else
			{
				player = m_playerSingle;
				if (m_playerStereo.isPlaying())
				{
					m_playerStereo.pause();
				}
			}

			player.seekTo(m_progress);
			player.start();
		}
	}

	// 暂停播放
	protected void pause()
	{
		// Pauses the recorder and the single player only, saving its position in m_progress. If
		// the single player is already stopped, m_progress keeps its previous value.
		if (m_wave_record != null)
		{
			m_wave_record.pause();
		}

		if (m_playerSingle != null)
		{
			if (m_playerSingle.isPlaying())
			{
				m_playerSingle.pause();
				m_progress = m_playerSingle.getCurrentTime();
			}
		}
	}

	// 当前播放状态
	protected boolean isPlaying()
	{
		// Reports only the single player, so this is false while the stereo track is the active
		// one. The draw timer then draws neither bars nor lyrics, and HandlerProgress pauses the
		// recorder.
		return (m_playerSingle != null && m_playerSingle.isPlaying());
	}

	// 当前播放长度
	protected int getDuration()
	{
		// getDuration and getPosition read the player selected by m_bStereoStatus and return 0 ms
		// when it is null.
		MusicPlayer player;

		if (m_bStereoStatus)
		{
			player = m_playerStereo;
		} else
		{
			player = m_playerSingle;
		}

		int ret = 0;

		if (player != null)
		{
			ret = player.getDuration();
		}

		return ret;
	}

	// 当前播放位置
	protected int getPosition()
	{
		MusicPlayer player;

		if (m_bStereoStatus)
		{
			player = m_playerStereo;
		} else
		{
			player = m_playerSingle;
		}

		int ret = 0;

		if (player != null)
		{
			ret = player.getCurrentTime();
		}

		return ret;
	}

	// 切换声道
	protected void changeChannel()
	{
		// Acts only while the single track is playing. It flips to the stereo side, saves the
		// single position and pauses it (which also pauses the recorder), then loads the stereo
		// file. OnStereoParepedListener leaves that file playing because the flag is now true.
		if (m_playerStereo != null && m_playerSingle != null && isPlaying())
		{
			m_bStereoStatus = !m_bStereoStatus;
			if (m_playerSingle.isPlaying())
			{
				m_progress = m_playerSingle.getCurrentTime();
				pause();
			}

			m_playerStereo.play(m_stereo_filename);
		}
	}

	/**
	 * 录制时播放，停止原唱，单音从录制时间开始
	 */
	protected void recordPlay()
	{
		// Goes back to single, also when the stereo track never started, stops the stereo track
		// and continues the accompaniment where it paused, so the recording picks up at that point.
		m_bStereoStatus = false;
		// With either player missing, only the flag changes and nothing restarts.
		if (m_playerStereo != null && m_playerSingle != null)
		{
			if (m_playerStereo.isPlaying())
			{
				m_playerStereo.stop();
			}
			m_playerSingle.seekTo(m_progress);
			m_playerSingle.start();
		}
	}

	/**
	 * 重新录制，主要涉及surfaceview的重绘、以及录音时间的清空
	 */
	protected void replay()
	{
		// pause stores the current position, but it is then overwritten with 0, so play restarts
		// the accompaniment from the beginning against a new recorder and temp file. Scores are
		// not cleared here; drawSongWord zeroes them once the position is before the first lyric
		// line.
		pause();
		createScoreDevice();
		m_progress = 0;
		if (m_bitmap_draw_background == null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			m_bitmap_draw_background = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.lzdftt2, opts);
			// The scaled height is height * 320 / 800 - 1 + 199, for example 518 on an 800-pixel
			// screen, the same height createParser gives the frequency surface.
			if (width != 480)
			{
				m_bitmap_draw_background = Bitmap.createScaledBitmap(
						m_bitmap_draw_background, width,
						(int) (199 + (height * 320 / 800.0 - 1)), true);
			}
		}
		// Repainting the plain background clears the bars of the previous take before playback
		// restarts.
		Canvas canvas = m_surface_holder.lockCanvas();
		canvas.drawBitmap(m_bitmap_draw_background, 0, 0, null);
		m_surface_holder.unlockCanvasAndPost(canvas);
		play();
	}

	/**
	 * 加载所有的控件的监听器
	 */
	protected void loadAllButtonClick()
	{
		// 所以按键事件
		OnAllButtonClickListener l = new OnAllButtonClickListener();

		// One listener serves all buttons and dispatches on view id. The four add-picture buttons
		// sit in the layoutPopup panel that ivAddPic shows.
		CommonUI.setViewOnClick(this, R.id.btnBack, l);
		CommonUI.setViewOnClick(this, R.id.btnRecordAgain, l);
		CommonUI.setViewOnClick(this, R.id.btnOrginal, l);
		CommonUI.setViewOnClick(this, R.id.btnStartOrPause, l);
		CommonUI.setViewOnClick(this, R.id.btnFinish, l);
		CommonUI.setViewOnClick(this, R.id.ivAddPic, l);
		
		CommonUI.setViewOnClick(this, R.id.btnPersonDomainAddPicPhoto, l);
		CommonUI.setViewOnClick(this, R.id.btnPersonDomainAddPicCamera, l);
		CommonUI.setViewOnClick(this, R.id.btnPersonDomainAddPicEdit, l);
		CommonUI.setViewOnClick(this, R.id.btnPersonDomainAddPicCancel, l);
	}

	// 创建timer
	protected void createTimer()
	{
		// Each Timer runs its task on its own thread, and the task only posts an empty message.
		// The handlers are created here on the main thread during onResume, so the UI work runs on
		// the main looper.
		m_handlerProgrress = new HandlerProgress();
		TaskProgress task = new TaskProgress();
		m_timerProgress = new Timer();
		m_timerProgress.schedule(task, INTVAL_PROGRESS, INTVAL_PROGRESS);

		m_handler_draw = new HandlerDraw();
		TaskDraw task_draw = new TaskDraw();
		m_timer_draw = new Timer();
		m_timer_draw.schedule(task_draw, INTVAL_DRAW, INTVAL_DRAW);
	}

	//创建lead Timer
	protected void createLeadTimer()
	{
		// Drives the time text in the listen-to-original popup once a second. It is created when
		// the popup opens and released by btnRecordToRecord.
		m_leadHandlerProgress = new LeadHandlerProgress();
		LeadTaskProgress leadTaskprogress = new LeadTaskProgress();
		m_leadTimerProgress = new Timer();
		m_leadTimerProgress.schedule(leadTaskprogress, INTVAL_PROGRESS, INTVAL_PROGRESS);
	}
	
	//释放lead Timer
	protected void releaseLeadTimer()
	{
		if (m_leadTimerProgress != null)
		{
			m_leadTimerProgress.cancel();
			m_leadTimerProgress = null;
		}

		if (m_leadHandlerProgress != null)
		{
			m_leadHandlerProgress = null;
		}
	}
	
	// 释放timer
	protected void releaseTimer()
	{
		// Cancelling stops future runs. Nulling the handlers makes a task that is already running
		// skip its post, since each task checks its handler for null.
		if (m_timer_draw != null)
		{
			m_timer_draw.cancel();
			m_timer_draw = null;
		}

		if (m_handler_draw != null)
		{
			m_handler_draw = null;
		}

		if (m_timerProgress != null)
		{
			m_timerProgress.cancel();
			m_timerProgress = null;
		}

		if (m_handlerProgrress != null)
		{
			m_handlerProgrress = null;
		}
	}

	// 解析歌词
	protected void createParser()
	{
		// Reloads the lyric file and rebuilds every drawing resource that freeBitmap recycles. It
		// runs on each resume, so m_color is reallocated and the colours of fragments sung before
		// a pause are lost.
		m_kscContent = CommonTools.loadTextfile(m_ksc_filename);
		m_kscParser = new KSCParser(m_kscContent);
		m_time_fragment = m_kscParser.getTimeFragment();
		// Top offset of the bar area. On a 480 by 800 screen, (800 - 480 - 170) / 3 = 50 and
		// singer_height is 89, so unsung bars rest on y 139. A 720 by 800 screen goes negative and
		// falls back to 5 and 45.
		arraw_height = (height - width - 170) / 3;
		if (arraw_height < 0)
		{
			arraw_height = 5;
			singer_height = 45;
		} else
		{
			singer_height = arraw_height + 39;
		}
		// Scales the window with screen width: 480 gives 5000 ms and 720 gives 7500 ms.
		DRAW_SECONDS_COUNT = width * 5000 / 480;
		if (m_time_fragment != null)
		{

			// Zero-filled rows of colour and y, one row per fragment, for drawContent.
			m_color = new int[m_time_fragment.length][2];
		}

		if (m_bitmap_draw_background == null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			m_bitmap_draw_background = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.lzdftt2, opts);
			// Scales the background to full width and to the same height given to the frequency
			// surface below; for example, a height of 1280 gives 512 - 1 + 199 = 710.
			if (width != 480 || height != 800)
			{
				m_bitmap_draw_background = Bitmap.createScaledBitmap(
						m_bitmap_draw_background, width,
						(int) (height * 320 / 800.0 - 1 + 199), true);
			}

		}

		m_bitmap_high_score = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.daodan);

		m_bitmap_mid_score = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.huangjiantou);

		m_bitmap_low_score = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.hongjiantou);

		m_bitmap_arrow_head = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.tou);

		m_bitmap_arrow_body = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.shenti);
		// Body strips are tiled to screen width, so generateOneNode can crop a body of any length
		// up to that width from one bitmap.
		m_bitmap_arrow_body = fillHaz(m_bitmap_arrow_body, width);

		m_bitmap_arrow_tail = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.weiba);

		m_bitmap_red_head = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.hongtou);

		m_bitmap_red_body = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.hongshen);
		m_bitmap_red_body = fillHaz(m_bitmap_red_body, width);

		m_bitmap_red_tail = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.hongwei);

		m_bitmap_chengse_head = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.huangtou);

		m_bitmap_chengse_body = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.huangshen);
		m_bitmap_chengse_body = fillHaz(m_bitmap_chengse_body, width);

		m_bitmap_chengse_tail = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.huangwei);

		m_bitmap_lvse_head = BitmapFactory.decodeResource(this.getResources(),R.drawable.lutou);

		m_bitmap_lvse_body = BitmapFactory.decodeResource(this.getResources(),R.drawable.lvshen);
		m_bitmap_lvse_body = fillHaz(m_bitmap_lvse_body,width);

		m_bitmap_lvse_tail = BitmapFactory.decodeResource(this.getResources(),R.drawable.luweiba);

		m_bitmap_word_background = BitmapFactory.decodeResource(this.getResources(),R.drawable.dbbtmt);

		// The holder and its callback are set up only on the first call; later calls reuse the
		// holder, so the callback is not added twice.
		if (m_surface_holder == null)
		{
			SurfaceView sv = (SurfaceView) this.findViewById(R.id.svFrequency);
			m_surface_holder = sv.getHolder();
			m_surface_holder.addCallback(this);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
			params.height = (int) (height * 320 / 800.0 - 1 + 199);
			sv.setLayoutParams(params);

		}
		View svMusicWords = this.findViewById(R.id.svMusicWords);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams ) svMusicWords.getLayoutParams();
		// The lyric view height, height * 70 / 800 (70 on an 800 screen), matches the bitmap
		// HandlerDraw creates for it each tick.
		params.height = (height*70)/800;
		svMusicWords.setLayoutParams(params);
		svMusicWords.setBackgroundColor(0);
	}

	protected void releaseParser()
	{
		m_kscContent = null;
		if (m_kscParser != null)
		{
			m_kscParser.release();
			m_kscParser = null;
		}
	}

	/**
	 * Recycles each drawing bitmap unless it is already recycled, then nulls the field.
	 * HandlerDraw checks for a null background, and surfaceCreated, replay and createParser reload
	 * it when null.
	 */
	protected void freeBitmap()
	{
		if (m_bitmap_draw_background != null)
		{
			if (!m_bitmap_draw_background.isRecycled())
			{
				m_bitmap_draw_background.recycle();
			}
			m_bitmap_draw_background = null;
		}

		if (m_bitmap_high_score != null)
		{
			if (!m_bitmap_high_score.isRecycled())
			{
				m_bitmap_high_score.recycle();
			}
			m_bitmap_high_score = null;
		}

		if (m_bitmap_mid_score != null)
		{
			if (!m_bitmap_mid_score.isRecycled())
			{
				m_bitmap_mid_score.recycle();
			}
			m_bitmap_mid_score = null;
		}

		if (m_bitmap_low_score != null)
		{
			if (!m_bitmap_low_score.isRecycled())
			{
				m_bitmap_low_score.recycle();
			}
			m_bitmap_low_score = null;
		}

		if (m_bitmap_arrow_head != null)
		{
			if (!m_bitmap_arrow_head.isRecycled())
			{
				m_bitmap_arrow_head.recycle();
			}
			m_bitmap_arrow_head = null;
		}

		if (m_bitmap_arrow_body != null)
		{
			if (!m_bitmap_arrow_body.isRecycled())
			{
				m_bitmap_arrow_body.recycle();
			}
			m_bitmap_arrow_body = null;
		}

		if (m_bitmap_arrow_tail != null)
		{
			if (!m_bitmap_arrow_tail.isRecycled())
			{
				m_bitmap_arrow_tail.recycle();
			}
			m_bitmap_arrow_tail = null;
		}

		if (m_bitmap_red_head != null)
		{
			if (!m_bitmap_red_head.isRecycled())
			{
				m_bitmap_red_head.recycle();
			}
			m_bitmap_red_head = null;
		}

		if (m_bitmap_chengse_head != null)
		{
			if (!m_bitmap_chengse_head.isRecycled())
			{
				m_bitmap_chengse_head.recycle();
			}
			m_bitmap_chengse_head = null;
		}

		if (m_bitmap_lvse_head != null)
		{
			if (!m_bitmap_lvse_head.isRecycled())
			{
				m_bitmap_lvse_head.recycle();
			}
			m_bitmap_lvse_head = null;
		}

		if (m_bitmap_red_body != null)
		{
			if (!m_bitmap_red_body.isRecycled())
			{
				m_bitmap_red_body.recycle();
			}
			m_bitmap_red_body = null;
		}

		if (m_bitmap_chengse_body != null)
		{
			if (!m_bitmap_chengse_body.isRecycled())
			{
				m_bitmap_chengse_body.recycle();
			}
			m_bitmap_chengse_body = null;
		}

		if (m_bitmap_lvse_body != null)
		{
			if (!m_bitmap_lvse_body.isRecycled())
			{
				m_bitmap_lvse_body.recycle();
			}
			m_bitmap_lvse_body = null;
		}

		if (m_bitmap_red_tail != null)
		{
			if (!m_bitmap_red_tail.isRecycled())
			{
				m_bitmap_red_tail.recycle();
			}
			m_bitmap_red_tail = null;
		}

		if (m_bitmap_chengse_tail != null)
		{
			if (!m_bitmap_chengse_tail.isRecycled())
			{
				m_bitmap_chengse_tail.recycle();
			}
			m_bitmap_chengse_tail = null;
		}

		if (m_bitmap_lvse_tail != null)
		{
			if (!m_bitmap_lvse_tail.isRecycled())
			{
				m_bitmap_lvse_tail.recycle();
			}
			m_bitmap_lvse_tail = null;
		}

		if (m_bitmap_word_background != null)
		{
			if (!m_bitmap_word_background.isRecycled())
			{
				m_bitmap_word_background.recycle();
			}
			m_bitmap_word_background = null;
		}

	}

	/**
	 * Returns a bitmap exactly width pixels wide and as tall as src, filled by drawing src side by
	 * side from x 0. The last copy is clipped at the right edge; for example, a 30-pixel strip on
	 * a 480 width is drawn 16 times.
	 */
	protected Bitmap fillHaz(Bitmap src, int width)
	{
		if (src == null)
		{
			return null;
		}

		Bitmap ret = Bitmap.createBitmap(width, src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(ret);

		// 完全重复的放
		int total = 0;
		while (total < width)
		{
			cvs.drawBitmap(src, total, 0, null);
			total += src.getWidth();
		}

		return ret;
	}

	/**
	 * Finds the fragment in [from, to] to use for time msec, or returns -1. It checks the last
	 * fragment, then the first, and otherwise guesses an index by linear interpolation and
	 * recurses into one side. flag decides the result when msec lies after the range's last end: 0
	 * gives to - 1, 1 gives from - 1, and any other value gives -1.
	 */
	protected static int findDrawIndex(final long[] time_fragment, int from,
			int to, final int msec, final int flag)
	{
		if (time_fragment == null || time_fragment.length <= to || from > to)
		{ // 不存在
			return -1;
		}

		long val = time_fragment[to];
		int start = (int) (val >> 32);
		// 0xFFFFFFFF is the int -1, which widens to a long with every bit set, so it is the int
		// cast that keeps the low 32 bits holding the end time.
		int end = (int) (val & 0xFFFFFFFF);
		if (msec > end)
		{
			if (flag == 0)
			{
				return to - 1;
			} else if (flag == 1)
			{
				return from - 1;
			} else
			{
				return -1;
			}

		} else if (msec > start)
		{
			return to;
		}

		val = time_fragment[from];
		start = (int) (val >> 32);
		end = (int) (val & 0xFFFFFFFF);
		if (msec <= start)
		{
			// A time before the first fragment still returns that fragment when it starts within
			// one draw window. With msec 1000 and a 5000 ms window, a start of 5500 returns from,
			// but a start of 6500 returns -1.
			if (DRAW_SECONDS_COUNT + msec > start)
			{
				return from;
			} else
			{
				return -1;
			}
		} else if (msec >= end)
		{

			// 按比例插值查找
			long l_start, l_end;

			l_start = time_fragment[from];
			l_end = time_fragment[to];
			int i_start = (int) (l_start >> 32);
			int i_end = (int) (l_end & 0xFFFFFFFF);

			// 无法查找
			if (i_start > i_end || from > to)
			{
				return -1;
			}

			// Interpolated guess: with fragment 0 starting at 0 ms, fragment 10 ending at 10000 ms
			// and msec 4300, cal_pos = 10 * 4300 / 10000 + 0 = 4. The search then returns 4 or
			// narrows to one side of it.
			int cal_pos = (to - from) * (msec - i_start) / (i_end - i_start)
					+ from;
			val = time_fragment[cal_pos];
			start = (int) (val >> 32);
			end = (int) (val & 0xFFFFFFFF);
			if (start <= msec && msec <= end)
			{ // 中间
				return cal_pos;
			} else if (msec > start)
			{ // 后半部
				return findDrawIndex(time_fragment, cal_pos + 1, to - 1, msec,
						0);
			} else
			{
				return findDrawIndex(time_fragment, from + 1, cal_pos - 1, msec,
						1);
			}
		}

		// msec 落在 from 这一段之内
		return from;
	}

	/**
	 * Redraws the bar area for the current play position. It picks the window's left time and
	 * finds the first fragment visible from there and the fragment at the play position. Both are
	 * handed to drawContent on a locked surface canvas.
	 */
	protected void drawBackground()
	{
		int position = getPosition();
		int contentShow;

		if (m_time_fragment == null || m_time_fragment.length == 0)
		{
			return;
		}
		// Past half a window, the left edge trails the position by half a window, keeping the
		// current time mid-screen. With a 5000 ms window, position 8000 shows from 5500, and the
		// current time sits at x (8000 - 5500) / 10 = 250. Before that point, the left edge equals
		// the position.
		if (position > DRAW_SECONDS_COUNT / 2)
		{
			contentShow = position - DRAW_SECONDS_COUNT / 2;
		} else
		{
			contentShow = position;
		}

		long val = m_time_fragment[0];
		int start = (int) (val >> 32);
		int end = (int) (val & 0xFFFFFFFF);
		if ((contentShow + DRAW_SECONDS_COUNT) < start)
		{
			return;
		}

		val = m_time_fragment[m_time_fragment.length - 1];
		end = (int) (val >> 32);
		end = (int) (val & 0xFFFFFFFF);
		if (end < contentShow)
		{
			return;
		}

		// content_Show is the first fragment visible from the left edge and start_pos is the one
		// at the play position. Only a -1 content_Show stops the drawing.
		int content_Show = findDrawIndex(m_time_fragment, 0,
				m_time_fragment.length - 1, contentShow, -1);
		int start_pos = findDrawIndex(m_time_fragment, 0,
				m_time_fragment.length - 1, position, -1);
		if (content_Show != -1)
		{
			Canvas canvas = m_surface_holder.lockCanvas();
			canvas.drawBitmap(m_bitmap_draw_background, 0, 0, null);
			drawContent(canvas, content_Show, start_pos, contentShow);
			m_surface_holder.unlockCanvasAndPost(canvas);

			// While i is at most 7 and start_pos is at most 1, m_freq_value accumulates the
			// baseline, and at i == 7 the baseline grows by half that sum plus 1. For example, a
			// baseline of 4 seen at i 6 and 7, with m_freq_value starting at 0, sums to 8 and
			// gives a new baseline of 4 + 5 = 9.
			if (i <= 7 && start_pos <= 1)
			{
				m_freq_value = (int) (m_freq_value + m_envrinment_volume);
				if (i == 7)
				{
					if (m_freq_value > 0)
					{
						m_envrinment_volume = m_envrinment_volume
								+ (m_freq_value / 2 + 1);
					} else
					{
						m_envrinment_volume = m_envrinment_volume + 1;
					}
				}
				i++;
			}
		}

	}

	/**
	 * Draws each fragment from content_Show until one starts more than a window after contentShow,
	 * at 10 ms per pixel. Each fragment gets a colour-0 base bar. Fragments before start_pos get a
	 * coloured bar on top: the one just behind the play position is scored from the live volume,
	 * and older ones are replayed from m_color. Fragments under 100 ms produce no bitmap and are
	 * skipped.
	 */
	protected void drawContent(Canvas canvas, int content_Show, int start_pos,
			int contentShow)
	{
		// 思路，首先画底色，然后画当前下面的高度，然后画完成的频率(唱的值)
		Bitmap bitmap;
		long l = m_time_fragment[content_Show];
		// The loop variable i and the local height below shadow the fields of the same name.
		for (int i = content_Show; i < m_time_fragment.length; i++)
		{
			long val = m_time_fragment[i];
			int start = (int) (val >> 32);
			int end = (int) (val & 0xFFFFFFFF);
			if ((start - contentShow) > DRAW_SECONDS_COUNT)
			{
				break;
			}
			bitmap = generateOneNode(end - start, 0);// 画底色
			int left = (start - contentShow) / 10;
			if (bitmap != null)
			{
				// start % 39 gives each fragment a vertical offset of 0 to 38 pixels, taken from
				// its start time.
				canvas.drawBitmap(bitmap, left, arraw_height + start % 39, null);

				if (i < start_pos)
				{

					int color = 0;
					int height = 0;
					int draw_height = (int) (m_currrent_volume > 0 ? m_currrent_volume * 10
							: 0);
					// Uses draw_height = volume * 10: under 10 records colour 1 on the bottom
					// line, under 30 colour 1, under 80 colour 2, and otherwise colour 3 at the
					// base bar's height. Louder singing raises the bar via (100 - draw_height) /
					// 2; for example, volume 2.5 gives 25, colour 1 and an offset of 37. This
					// repeats every frame while the fragment stays just behind the position, so
					// the last write wins.
					if (i == (start_pos - 1))
					{
						if (draw_height < 10)
						{
							m_color[i][0] = 1;
							m_color[i][1] = arraw_height + singer_height;
							bitmap = generateOneNode(end - start, color);
							canvas.drawBitmap(bitmap, left, arraw_height
									+ singer_height, null);
						} else if (draw_height < 30)
						{
							m_color[i][0] = 1;
							m_color[i][1] = arraw_height + (100 - draw_height)
									/ 2 + start % 39;
							color = 1;
							bitmap = generateOneNode(end - start, color);
							canvas.drawBitmap(bitmap, left, arraw_height
									+ (100 - draw_height) / 2 + start % 39, null);

						} else if (draw_height < 80)
						{
							m_color[i][0] = 2;
							m_color[i][1] = arraw_height + (100 - draw_height)
									/ 2 + start % 39;
							color = 2;
							bitmap = generateOneNode(end - start, color);
							canvas.drawBitmap(bitmap, left, arraw_height
									+ (100 - draw_height) / 2 + start % 39, null);
						} else
						{
							m_color[i][0] = 3;
							m_color[i][1] = arraw_height + start % 39;
							color = 3;
							bitmap = generateOneNode(end - start, color);
							canvas.drawBitmap(bitmap, left, arraw_height + start
									% 39, null);
						}

					} else
					{
						color = m_color[i][0];
						height = m_color[i][1];
						bitmap = generateOneNode(end - start, color);
						// A stored y at or below the bottom line, or 0 for a fragment never
						// scored, is drawn on the bottom line.
						if (height >= (arraw_height + singer_height))
						{
							canvas.drawBitmap(bitmap, left, arraw_height
									+ singer_height, null);
						} else if (height == 0)
						{
							canvas.drawBitmap(bitmap, left, arraw_height
									+ singer_height, null);
						} else
						{
							canvas.drawBitmap(bitmap, left, height, null);
						}
					}

				}

			}
		}
	}

	/**
	 * Builds one bar msec / 10 - 5 pixels wide (400 ms gives 35) from the head, a body cropped
	 * from the tiled strip, and the tail of the chosen colour set. Durations under 100 ms give
	 * null. When head and tail already fill the width, the tail follows the head directly and is
	 * clipped at the bitmap edge.
	 */
	protected Bitmap generateOneNode(int msec, int color)
	{
		Bitmap bitmap_head = null;
		Bitmap bitmap_body = null;
		Bitmap bitmap_tail = null;
		if (color == 0)
		{
			bitmap_head = m_bitmap_arrow_head;
			bitmap_body = m_bitmap_arrow_body;
			bitmap_tail = m_bitmap_arrow_tail;
		} else if (color == 1)
		{ // 红色
			bitmap_head = m_bitmap_red_head;
			bitmap_body = m_bitmap_red_body;
			bitmap_tail = m_bitmap_red_tail;
		} else if (color == 2)
		{ // 橙色
			bitmap_head = m_bitmap_chengse_head;
			bitmap_body = m_bitmap_chengse_body;
			bitmap_tail = m_bitmap_chengse_tail;
		} else if (color == 3)
		{
			bitmap_head = m_bitmap_lvse_head;
			bitmap_body = m_bitmap_lvse_body;
			bitmap_tail = m_bitmap_lvse_tail;
		}

		if (msec < 100)
		{
			return null;
		}

		Bitmap ret = Bitmap.createBitmap(msec / 10 - 5, bitmap_head.getHeight(),//随意设的一个数，为了让歌词之间有空格
				Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(ret);
		int headWidth = bitmap_head.getWidth();
		int bodyWidth = ret.getWidth() - headWidth - bitmap_tail.getWidth();
		cvs.drawBitmap(bitmap_head, 0, 0, null);
		if (bodyWidth > 0)
		{
			cvs.drawBitmap(bitmap_body, new Rect(0, 0, bodyWidth, ret.getHeight()),
					new Rect(headWidth, 0, bodyWidth + headWidth, ret.getHeight()), null);
			cvs.drawBitmap(bitmap_tail, headWidth + bodyWidth, 0, null);
		} else
		{
			cvs.drawBitmap(bitmap_tail, headWidth, 0, null);
		}

		return ret;
	}

	protected void drawSongWord(Canvas canvas)
	{
		canvas.drawARGB(80, 0, 0, 0);
		if (m_kscParser == null || m_kscParser.getCount() == 0)
		{
			return;
		}

		int position = getPosition();
		KSCParserItem item1, item2;
		int index1, index2;
		if (position < m_kscParser.getObject(0).getFrom())
		{
			index1 = 0;
			index2 = 1;
			CommonUI.setTextViewString(this, R.id.tvWordScoreValue, "");
			CommonUI.setTextViewString(this, R.id.tvTotalScoreValue, "");
			m_total_av_score = 0;
			m_word_score = 0;
		} else if (position > m_kscParser.getObject(m_kscParser.getCount() - 1)
				.getTo())
		{
			CommonUI.setTextViewString(this, R.id.tvWordScoreValue, "");
			CommonUI.setTextViewString(this, R.id.tvTotalScoreValue, m_total_av_score
					+ "");
			return;
		} else
		{ // 中间
			int index = m_kscParser.getPosition(position);
			if (index == -1)
			{
				return;
			}

			if (m_last_song_index != index)
			{
				calCurrentScore();
				CommonUI.setTextViewString(this, R.id.tvWordScoreValue, m_word_score
						+ "");
				CommonUI.setTextViewString(this, R.id.tvTotalScoreValue,
						m_total_av_score + "");
			}

			m_last_song_index = index;
			index1 = index;
			index2 = index;
			// Even lines go on top and odd lines below, so the sung line alternates slots while
			// the other slot shows the next line: index 4 shows 4 over 5, and index 5 shows 6 over
			// 5.
			if (index % 2 == 0)
			{
				index2++;
			} else
			{
				index1++;
			}
		}

		item1 = m_kscParser.getObject(index1);
		item2 = m_kscParser.getObject(index2);
		
		Bitmap bitmap = drawOneLine(item1, position);
		// draw上面的歌词
		int word_height;
		// word_height serves both as the left margin of the upper line and, plus 6, as the top of
		// the lower line.
		if (height <= 480)
		{
			word_height = 10;
		} else
		{
			word_height = 20;
		}

		if (bitmap != null)
		{
			canvas.drawBitmap(bitmap, word_height, 0, null);
		}

		bitmap = drawOneLine(item2, position);
		// draw下面的歌词
		if (bitmap != null)
		{
			// The lower line is right-aligned against the screen width.
			int left = width - bitmap.getWidth();// 右对齐
			canvas.drawBitmap(bitmap, left, word_height + 6, null);
		}

		// 释放资源
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}

	}

	/**
	 * 画一句歌词
	 * 
	 * @param item
	 * @param position
	 * @return
	 */
	protected Bitmap drawOneLine(KSCParserItem item, int position)
	{
		// Returns null for a missing item or empty words. Otherwise it returns a bitmap exactly as
		// wide as the measured text, drawn in white with the sung part recoloured. Text size
		// depends on screen height: 14 up to 480, 24 for 800 or 854, 30 for 1280, and 20
		// otherwise.
		Bitmap bitmap;
		if (item == null)
		{
			bitmap = null;
		} else
		{
			String text = item.getWords();
			if (text == null || text.length() == 0)
			{
				bitmap = null;
			} else
			{
				Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
				paintText.setColor(0xffffffff);
				if (height <= 480)
				{
					paintText.setTextSize(14);
				} else if (height == 800 || height == 854)
				{
					paintText.setTextSize(24);
				} else if (height == 1280)
				{
					paintText.setTextSize(30);
				} else
				{
					paintText.setTextSize(20);
				}

				Paint paintDone = new Paint(Paint.ANTI_ALIAS_FLAG);
				paintDone.setColor(Color.rgb(0, 192, 255)); // 已唱部分的颜色
				// SRC_IN keeps the destination's coverage, so the rectangle drawn later recolours
				// only glyph pixels already on the bitmap and leaves the gaps transparent.
				paintDone.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				// 字体的行高
				Paint.FontMetrics fm = paintText.getFontMetrics();
				// The line height runs from top to descent plus 6 pixels, and the baseline sits 2
				// pixels above the bottom.
				int mFontHeight = (int) (Math.ceil(fm.descent - fm.top)) + 6;

				int widthTotal = (int) paintText.measureText(text);

				bitmap = Bitmap.createBitmap(widthTotal, mFontHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// 画底
				canvas.drawText(text, 0, mFontHeight - 2, paintText);

				if (position > item.getFrom())
				{ // 要划部分颜色
					int doneWidth;
					if (position >= item.getTo())
					{ // 全显
						doneWidth = widthTotal;
					} else
					{
						int index = item.getIndex(position);
						if (index >= text.length())
						{
							doneWidth = widthTotal;
						} else if (index >= 0)
						{ // 逐字显示，首先得到宽度
							// doneWidth starts at the measured width up to and including the
							// character at index, then adds the elapsed share of that character's
							// own time span, clamped at 0. A 24-pixel character halfway through
							// its 300 ms adds 12.
							doneWidth = (int) paintText.measureText(text, 0, index + 1);
							String doingText = text.substring(index, index + 1);
							int doingWidth = (int) paintText.measureText(doingText);
							long doingPrice = item.getDurationByIndex(index);
							int start = (int) (doingPrice >> 32);
							int end = (int) (doingPrice & 0xFFFFFFFF);

							int doingPart = doingWidth;
							if (end > start)
							{
								doingPart = doingWidth * (position - start)
										/ (end - start);
							}
							if (doingPart < 0)
							{
								doingPart = 0;
							}
							doneWidth += doingPart;
						} else
						{
							// Without a character index, the sung width is proportional over the
							// whole line: 300 pixels, a line from 10000 to 14000 ms and position
							// 11000 give 75.
							doneWidth = widthTotal * (position - item.getFrom())
									/ (item.getTo() - item.getFrom());
						}
					}

					Rect rect = new Rect(0, 0, doneWidth, mFontHeight);
					canvas.drawRect(rect, paintDone);
				}
			}
		}

		return bitmap;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{

	}

	/**
	 * Marks the surface ready, which HandlerDraw waits for, and paints the background once so the
	 * area is not blank before playback. The background is reloaded first if freeBitmap cleared
	 * it.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		m_surface_created = true;
		if (m_bitmap_draw_background == null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			m_bitmap_draw_background = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.lzdftt2, opts);
			if (width != 480)
			{
				m_bitmap_draw_background = Bitmap.createScaledBitmap(
						m_bitmap_draw_background, width,
						(int) (height * 320 / 800.0 - 1 + 199), true);
			}
		}

		Canvas canvas = m_surface_holder.lockCanvas();
		canvas.drawBitmap(m_bitmap_draw_background, 0, 0, null);
		m_surface_holder.unlockCanvasAndPost(canvas);
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	/**
	 * Reads count bytes as little-endian signed 16-bit samples and folds them into a running
	 * pairwise average, so later samples weigh more: 100, 200 and 400 give 100, 150 and then 275.
	 * An odd last byte is ignored, and a count under 2 returns 0.
	 */
	protected static short calFreqScore(byte[] buf, int count)
	{
		short ret = 0;

		for (int i = 0; i < count - 1; i += 2)
		{
			short value = (short) (buf[i + 1] & 0xFF);
			value = (short) ((value << 8) | (buf[i] & 0xFF));

			if (i == 0)
			{
				ret = value;
			} else
			{
				ret = (short) ((ret + value) / 2);
			}
		}

		return ret;
	}

	/**
	 * Adds one volume reading to the current line's sum; OnRecordNotification calls it on every
	 * third buffer.
	 */
	protected void calWordScore()
	{
		m_lineScore += m_currrent_volume;
		m_count++;
	}

	/**
	 * Computes average = sum * 10 / (readings + 1). Under 20 becomes 0, 20 to 39 loses 15, and 40
	 * to 79 loses 20. At 80 or more it also loses 20, unless the result would exceed 100, when a
	 * random 30 to 89 is used. A sum of 60 over 9 readings gives 600 / 10 = 60, scored 40. The
	 * score is added to the total and the accumulators cleared.
	 */
	protected void calCurrentScore()
	{
		if (m_lineScore < 0)
		{
			m_lineScore = 0;
		}
		m_word_score = (int) (m_lineScore * 10 / (m_count + 1));
		if (m_word_score < 20)
		{
			m_word_score = 0;
		} else if (m_word_score < 40)
		{
			m_word_score -= 15;
		} else if (m_word_score < 80)
		{
			m_word_score -= 20;
		} else
		{
			if (m_word_score - 20 > 100)
			{
				m_word_score = new Random().nextInt(60) + 30;
			} else
			{
				m_word_score -= 20;
			}

		}

		m_total_av_score += m_word_score;
		m_lineScore = 0.0f;
		m_count = 0;
	}

	/**
	 * Sums the squares of the samples at indices 0, 1, 3, 7, 15 and onward (i becomes 2i + 1),
	 * divides by done and then by 10000, and halves the absolute value. A 1024-sample buffer
	 * contributes ten samples; a sum of 40,000,000 with done 1024 gives 39062, then 3, then 1.
	 */
	private double getCurrentSingerVolume(short[] m_buffer, int done)
	{
		double v = 0;
		for (int i = 0; i < m_buffer.length; i = i * 2 + 1)
		{
			v = v + m_buffer[i] * m_buffer[i];
		}
		return Math.abs(((int) v / done) / 10000) >> 1;

	}

	// 创建开始测量设备
	protected void createScoreDevice()
	{
		// Replaces any existing recorder, so only one records at a time, and starts a fresh one on
		// a new temporary file name. Any setup exception is printed and not rethrown.
		releaseScoreDevice();
		try
		{
			m_wave_file_name = HomeConstant.getRecordTmpfilename();
			m_wave_record = new WaveRecord();
			m_wave_record.setOnNotification(new OnRecordNotification());
			m_wave_record.setOutputFile(m_wave_file_name);
			m_wave_record.prepare();
			m_wave_record.start(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void releaseScoreDevice()
	{
		if (m_wave_record != null)
		{
			m_wave_record.release();
			m_wave_record = null;
		}
	}

	/**
	 * 刷新图片的地方
	 * 
	 * @param lst
	 */
	protected void freshPictureList(ArrayList<PictureInfo> lst)
	{
		// An empty or null list keeps the default pictures. Otherwise each picture is loaded
		// asynchronously with its PictureInfo as tag, and the first result to arrive clears the
		// flipper through m_isFirstLoadImage.
		if (lst == null || lst.size() == 0)
		{
			return;
		}

		// 1、设置标记
		m_isFirstLoadImage = true;

		// 2、下载
		if (m_image_loader == null)
		{
			m_image_loader = new AsyncLoadImage(this);
		}

		// 3、回调得到bitmap，将其增加到flipper中
		OnPictureLoadListener l = new OnPictureLoadListener();
		for (PictureInfo pic : lst)
		{
			m_image_loader.load(pic.m_picture_url, pic, l);
		}
	}

	/**
	 * 发送http请求，查询图片相关信息
	 * 
	 * @param query_user_id
	 */
	protected void queryPictureList(String query_user_id)
	{
		// Requests pictures of type background for query_user_id. The reply arrives in
		// onHttpRespondContent or onException because this activity is passed as the listener.
		Home.getInstance()
				.getHomeInterface()
				.queryPictureList(
						Home.getInstance().getHomeModel().getUserId(),
						"background", query_user_id,
						this);
	}

	/**
	 * 加载图片
	 */
	protected void loadImage()
	{
		// Fills the flipper with two default square pages, screen width on each side, and hooks up
		// swipe detection. It then starts automatic scrolling and requests the user's own
		// pictures, which replace the defaults when they arrive.
		m_flipper = (ViewFlipper) this.findViewById(R.id.vfImage);

		m_flipper.removeAllViews();

		ImageView imageView = new ImageView(this);
		int id = 0x01;
		imageView.setId(id++);
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.mrtp_default);
		RelativeLayout.LayoutParams vImageParams = new RelativeLayout.LayoutParams(
				width, width);
		imageView.setLayoutParams(vImageParams);
		imageView.setBackgroundDrawable(new BitmapDrawable(b));
		m_flipper.addView(imageView);

		imageView = new ImageView(this);
		imageView.setId(id++);
		b = BitmapFactory.decodeResource(getResources(),
				R.drawable.mrtp_default2);
		imageView.setLayoutParams(vImageParams);
		imageView.setBackgroundDrawable(new BitmapDrawable(b));
		m_flipper.addView(imageView);

		m_GestureDetector = new GestureDetector(m_lOnGestureListener);

		m_flipper.setOnTouchListener(m_lOnTouchListener);
		// The touch listener returns false, so being long-clickable lets the view itself consume
		// the down event. The rest of the gesture then keeps arriving and the detector can
		// recognise a fling.
		m_flipper.setLongClickable(true);

		startScroll();

		queryPictureList(Home.getInstance().getHomeModel().getUserId());

	}

	protected Animation getAnimation(float fromXValue, float toXValue)
	{
		// Builds a horizontal slide measured in parent widths that lasts 500 ms and speeds up
		// toward the end.
		Animation ret = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				fromXValue, Animation.RELATIVE_TO_PARENT, toXValue,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		ret.setDuration(DELAY_DURATION);
		ret.setInterpolator(new AccelerateInterpolator());
		return ret;
	}

	protected void onLeftFlipper()
	{
		// The next page enters from the right while the current one leaves to the left;
		// onRightFlipper mirrors this for the previous page.
		Animation animation = getAnimation(1.0f, 0.0f);
		m_flipper.setInAnimation(animation);
		animation = getAnimation(0.0f, -1.0f);
		m_flipper.setOutAnimation(animation);
		m_flipper.showNext();
	}

	protected void onRightFlipper()
	{
		Animation animation = getAnimation(-1.0f, 0.0f);
		m_flipper.setInAnimation(animation);
		animation = getAnimation(0.0f, 1.0f);
		m_flipper.setOutAnimation(animation);
		m_flipper.showPrevious();
	}

	/**
	 * Created during construction on the main thread, so a flip posted from AutoScrollPage's
	 * background thread runs on the UI thread.
	 */
	protected Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			onLeftFlipper();
		}
	};

	protected void startScroll()
	{
		// Each call starts a new thread. stopScroll only sets its stop flag, so the thread ends
		// after its current five-second sleep.
		m_scrollPage = new AutoScrollPage();
		new Thread(m_scrollPage).start();
	}

	protected void stopScroll()
	{
		if (m_scrollPage != null)
		{
			m_scrollPage.terminate();
		}
	}

	// inner classes

	protected class OnSinglePrepedListener implements MediaPlayer.OnPreparedListener
	{

		/**
		 * After forwarding to the player's own handler, pauses the single track again if the
		 * stereo side is selected when it becomes prepared.
		 */
		public void onPrepared(MediaPlayer mp)
		{
			if (m_playerSingle != null)
			{
				m_playerSingle.onPrepared(mp);
			}

			if (m_bStereoStatus)
			{
				if (m_playerSingle != null)
				{
					m_playerSingle.pause();
				}
			}
		}

	}

	protected class OnStereoParepedListener implements MediaPlayer.OnPreparedListener
	{

		public void onPrepared(MediaPlayer mp)
		{
			if (m_playerStereo != null)
			{
				m_playerStereo.onPrepared(mp);
			}

			// The stereo track is loaded but kept paused unless it is the selected side.
			if (!m_bStereoStatus)
			{
				m_playerStereo.pause();
			}
		}

	}

	/**
	 * Handles each buffer from WaveRecord. The first six calls (i 0 to 5) each overwrite the noise
	 * baseline with that buffer's volume, and the sixth divides it by 5. After that, every third
	 * buffer yields a singer volume equal to the reading minus the baseline, capped at 100, which
	 * is added to the line sum. A reading of 12 over a baseline of 2 gives 10, which drawContent
	 * shows as colour 3.
	 */
	protected class OnRecordNotification implements WaveRecord.OnNotification
	{
		public void onNotification(short[] buf, int count)
		{
			if (i <= 5)
			{
				m_envrinment_volume = getCurrentSingerVolume(buf, count);
				if (i == 5)
				{
					m_envrinment_volume /= 5;
				}
				i++;
			} else
			{
				count_s++;
				// count_s / 3 == 1 first holds at 3, and the counter resets there, so only every
				// third buffer is scored.
				if ((count_s / 3) == 1)
				{
					count_s = 0;
					float singer_volume = (float) (getCurrentSingerVolume(buf, count) - m_envrinment_volume);
					m_currrent_volume = singer_volume;
					if (m_currrent_volume > 100)
					{
						m_currrent_volume = 100;
					}
					calWordScore();
				}
			}
		}
	}

	/**
	 * Runs once a second on the main thread. On a change of play state, it swaps the play/pause
	 * image and pauses or resumes the recorder to follow playback. It then shows position and
	 * duration as mm:ss/mm:ss, so 125000 ms shows 02:05. During the first second of playback, the
	 * time text is left unchanged.
	 */
	protected class HandlerProgress extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			boolean playing = isPlaying();

			if (m_bLastPlayStatus != playing)
			{
				if (playing)
				{
					CommonUI.setViewBackground(WorksRecordActivity.this,
							R.id.btnStartOrPause, R.drawable.zhanting_02);
				} else
				{
					CommonUI.setViewBackground(WorksRecordActivity.this,
							R.id.btnStartOrPause, R.drawable.bfan);
				}

				m_bLastPlayStatus = playing;
				
				//控制录音
				if (playing)
				{
					if (m_wave_record != null)
					{
						m_wave_record.resume();
					}
				}else
				{
					if (m_wave_record != null)
					{
						m_wave_record.pause();
					}
				}
			}

			int positon;
			int duration;
			positon = getPosition() / 1000;
			if (positon != 0)
			{
				duration = getDuration() / 1000;

				String sPos = String.format("%02d:%02d", positon / 60,
						positon % 60);
				String sDur = String.format("%02d:%02d", duration / 60,
						duration % 60);
				String time = String.format("%s/%s", sPos, sDur);

				CommonUI.setTextViewString(WorksRecordActivity.this,
						R.id.tvTimeValue, time);
			}
		}
	}
	
	/**
	 * Writes the same time text into the popup, shown even at 00:00, reading whichever player
	 * m_bStereoStatus selects, normally the stereo one while the popup is open.
	 */
	protected class LeadHandlerProgress extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{		

			int duration = getDuration() / 1000;
			int positon = getPosition() / 1000;

			String sDur = String.format("%02d:%02d", duration / 60, duration
					% 60);
			String sPos = String.format("%02d:%02d", positon / 60, positon % 60);
			String time = String.format("%s/%s", sPos, sDur);
			
			CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tvRecordDurationInfo, time);
		}
	}

	// 画频率和曲词
	protected class HandlerDraw extends Handler
	{
		/**
		 * Runs every 150 ms on the main thread once the surface exists and the background bitmap
		 * is usable. Bars are redrawn only while the single track plays. A new lyric bitmap is set
		 * each tick and left transparent when playback is stopped, so the lyrics vanish while
		 * paused or while listening to the original.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			if (m_surface_holder == null || m_surface_created == false
					|| m_bitmap_draw_background == null
					|| m_bitmap_draw_background.isRecycled())
			{
				return;
			}

			if (isPlaying())
			{
				drawBackground();
			}

			// 画曲词部分
			m_bitmap_words = Bitmap.createBitmap(width, (height * 70) / 800,
					Bitmap.Config.ARGB_8888);
			Canvas cvs = new Canvas(m_bitmap_words);

			if (isPlaying())
			{
				drawSongWord(cvs);
			}

			CommonUI.setImageViewSource(WorksRecordActivity.this, R.id.svMusicWords,
					m_bitmap_words);

			System.gc();
		}
	}

	/**
	 * All three timer tasks run on Timer threads and only post an empty message to their handler.
	 */
	protected class TaskProgress extends TimerTask
	{
		@Override
		public void run()
		{
			if (m_handlerProgrress != null)
			{
				m_handlerProgrress.sendEmptyMessage(0);
			}

		}

	}
	
	protected class LeadTaskProgress extends TimerTask
	{
		@Override
		public void run()
		{
			if (m_leadHandlerProgress != null)
			{
				m_leadHandlerProgress.sendEmptyMessage(0);
			}

		}

	}

	protected class TaskDraw extends TimerTask
	{
		@Override
		public void run()
		{
			if (m_handler_draw != null)
			{
				m_handler_draw.sendEmptyMessage(0);
			}
		}
	}

	class AutoScrollPage implements Runnable
	{

		private boolean m_run = true;

		public void terminate()
		{
			m_run = false;
		}

		public void run()
		{
			try
			{
				// Every five seconds posts one flip, unless a manual touch was flagged, in which
				// case that flip is skipped. An interrupt ends the loop.
				while (m_run)
				{
					Thread.sleep(DELAY_ACTIVITY_SCROLL_DURATION);
					if (m_manualTouch)
					{
						m_manualTouch = false;
					} else
					{
						m_handler.sendEmptyMessage(0);
					}
				}
			} catch (InterruptedException e)
			{

				e.printStackTrace();
			}
		}

	}

	protected class OnAllButtonClickListener implements View.OnClickListener
	{

		/**
		 * Looked up when the listener is constructed, so each instance must be created after
		 * setContentView, as both are in onCreate and onResume.
		 */
		RelativeLayout layoutRecord = (RelativeLayout) WorksRecordActivity.this
				.findViewById(R.id.layoutRecord);

		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btnBack:
					onBackPressed();
					break;
				case R.id.btnStartOrPause:
					if (isPlaying())
					{
						CommonUI.setViewBackground(WorksRecordActivity.this,
								R.id.btnStartOrPause, R.drawable.zhanting_02);
						pause();
					} else
					{
						CommonUI.setViewBackground(WorksRecordActivity.this,
								R.id.btnStartOrPause, R.drawable.bfan);
						play();
					}
	
					break;
	
				case R.id.btnRecordAgain:
					replay();
					break;
	
				// Listening to the original: recording pauses, the popup opens with its own
				// once-a-second timer, and changeChannel switches playback to the stereo track.
				// btnRecordToRecord reverses this, returning to the accompaniment at the saved
				// position and resuming recording.
				case R.id.btnOrginal:
				{
					if (m_wave_record != null)
					{
						m_wave_record.pause();
					}
	
					m_popSpecalWindow.showAtLocation(layoutRecord, Gravity.CENTER,
							0, 0);
	
					// timer部分
					createLeadTimer();

					changeChannel();

					CommonUI.setTextViewString(
							m_popSpecalWindow.getContentView(),
							R.id.tvRecordTotalInfo,
							new StringBuilder(String.valueOf(m_song_name)).append("-").append(
									m_singer_name).toString());
				}
					break;
	
				case R.id.btnRecordToRecord: {
					m_popSpecalWindow.dismiss();
					
					releaseLeadTimer();
					
					recordPlay();
					
					if (m_wave_record != null)
					{
						m_wave_record.resume();
					}					
				}
					break;
				case R.id.btnFinish:
				{
					// Finishing is refused when the take has lasted from 1 to 59 whole seconds;
					// under one second, or a minute or more, it goes on. For example, 45000 ms is
					// refused and 500 ms is not. The completion screen receives the song data and
					// the total score as a string.
					long positon = getPosition();
					if(positon / 1000 > 0 && positon / 1000 < 60){
						CommonUI.showMessage(WorksRecordActivity.this, "\u5f55\u5236\u65f6\u95f4\u4e0d\u8db3\u4e00\u5206\u949f\u5c06\u4e0d\u80fd\u4e0a\u4f20!");
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putString("class_name",
							WorksRecordActivity.class.getName());
					bundle.putString("media_code",
							m_media_code);
					bundle.putString("media_name",
							m_song_name);
					bundle.putString("singer_name",
							m_singer_name);
					bundle.putBoolean("works_need_transfor",
							true);
					bundle.putString("works_record_score",
							m_total_av_score + "");
					
					Home.getInstance().getHomeView()
							.showWindow(WorksRecordActivity.this,
									WorksRecordCompleteActivity.class, bundle);
				}
					break;
				case R.id.ivAddPic:
				{
					CommonUI.setViewVisable(WorksRecordActivity.this,
							R.id.layoutPopup, true);
				}
					break;
					
				case R.id.btnPersonDomainAddPicPhoto:
				{
					// Photo and camera both need mounted external storage and differ only in
					// open_type, 1 for photo and 2 for camera.
					if (!Environment.getExternalStorageState().equalsIgnoreCase(
							Environment.MEDIA_MOUNTED))
					{
						CommonUI.showMessage(WorksRecordActivity.this,	"\u60a8\u7684\u5b58\u50a8\u5361\u76ee\u524d\u8fd8\u6ca1\u6709\u51c6\u5907\u597d\uff01");
						return;
					}
		
					Bundle bundle = new Bundle();
					bundle.putInt("open_type", 1);
					bundle.putString("class_name",
							WorksRecordActivity.class.getName());
					
					bundle.putString("pickture_type", "background");

					Home.getInstance().getHomeView()
							.showWindow(WorksRecordActivity.this,
									PersonAddPicPhotoActivity.class, bundle);				
				}
					break;
					
				case R.id.btnPersonDomainAddPicCamera:
				{
					if (!Environment.getExternalStorageState().equalsIgnoreCase(
							Environment.MEDIA_MOUNTED))
					{
						CommonUI.showMessage(WorksRecordActivity.this,	"\u60a8\u7684\u5b58\u50a8\u5361\u76ee\u524d\u8fd8\u6ca1\u6709\u51c6\u5907\u597d\uff01");
						return;
					}
					//准备好数据
					Bundle bundle = new Bundle();
					bundle.putInt("open_type", 2);
					bundle.putString("class_name",
							WorksRecordActivity.class.getName());
					
					bundle.putString("pickture_type", "background");
		
					//显示窗体
					Home.getInstance().getHomeView()
							.showWindow(WorksRecordActivity.this,
									PersonAddPicPhotoActivity.class, bundle);
				}
					break;
					
				case R.id.btnPersonDomainAddPicEdit:
				{
					Bundle bundle = new Bundle();
					bundle.putString("class_name",
							WorksRecordActivity.class.getName());
					
					bundle.putString("pickture_type", "background");
					
					Home.getInstance().getHomeView().showWindow(
							WorksRecordActivity.this, PersonEditPicActivity.class,
							bundle);
					
				}
					break;
					
				case R.id.btnPersonDomainAddPicCancel: {
					CommonUI.setViewVisable(WorksRecordActivity.this,
							R.id.layoutPopup, false);
				}
					break;
	
				default:
					break;
			}

		}

	}

	/**
	 * The first loaded picture clears the default pages. Each picture is then appended as a square
	 * page of screen width, in the order the callbacks arrive.
	 */
	protected class OnPictureLoadListener implements AsyncLoadImage.CallBack
	{
		@Override
		public void onLoaded(Bitmap bitmap, Object tag)
		{

			ViewFlipper vflipper = (ViewFlipper) WorksRecordActivity.this
					.findViewById(R.id.vfImage);
			// 下载队列第一次的时候，先清空所有图片，防止重复数据
			if (vflipper != null && m_isFirstLoadImage == true)
			{
				m_isFirstLoadImage = false;
				vflipper.removeAllViews();
			}

			// 增加图片
			ImageView vImage = new ImageView(WorksRecordActivity.this);
			RelativeLayout.LayoutParams vImageParams = new RelativeLayout.LayoutParams(
					width, width);
			vImage.setLayoutParams(vImageParams);
			vImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
			vflipper.addView(vImage);
		}
	}
	
	// gesture listener
	private GestureDetector m_GestureDetector;
	protected GestureDetector.OnGestureListener m_lOnGestureListener = new GestureDetector.OnGestureListener()
	{

		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		// Flings slower than 200 pixels per second horizontally are ignored. Otherwise a leftward
		// swipe shows the next page and a rightward one the previous. Returning false leaves the
		// event unconsumed.
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY)
		{
			if (Math.abs(velocityX) < FLING_MIN_VELOCITY)
			{
				return false;
			}

			boolean bLeft = e1.getX() - e2.getX() > 0;

			if (bLeft)
			{

				WorksRecordActivity.this.onLeftFlipper();

			} else
			{

				WorksRecordActivity.this.onRightFlipper();
			}

			return false;
		}

		public void onLongPress(MotionEvent e)
		{

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			return false;
		}

		public void onShowPress(MotionEvent e)
		{

		}

		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
	};

	
	protected View.OnTouchListener m_lOnTouchListener = new View.OnTouchListener()
	{

		// Feeds every touch to the gesture detector and returns false, so the flipper's own
		// handling still runs.
		public boolean onTouch(View v, MotionEvent event)
		{
			if (m_GestureDetector != null)
			{
				m_GestureDetector.onTouchEvent(event);
			}
			return false;
		}
	};

	// http callbacks
	
	@Override
	public void onHttpRespondContent(int what, int requestId, String content)
	{
		// Only the picture-list reply is handled. A JSON parse error is dropped silently, a
		// nonzero result shows a message, and a success refreshes the flipper.
		if (KalaOKProtocol.CMD_QUERY_PICTURE_LIST == what)
		{
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0)
			{
				return;
			}
			if (rsp.result != 0)
			{
				CommonUI.showMessage(this, "\u67e5\u8be2\u56fe\u7247\u4fe1\u606f\u5931\u8d25");
			} else
			{
				freshPictureList(rsp.m_picture_list);
			}
		}
	}

	@Override
	public void onException(int what, Exception e)
	{
		// Any request failure shows the same short hint, whatever its command.
		CommonUI.showHintShort(WorksRecordActivity.this, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25!");
	}

}
