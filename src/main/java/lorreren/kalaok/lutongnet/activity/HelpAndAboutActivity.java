package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.model.HelpClass;
import lorreren.kalaok.lutongnet.model.HelpInfo;

public class HelpAndAboutActivity extends Activity implements OnHttpPostListener {
	/**
	 * Holds the five pages. The code that fills it always adds them in the same cyclic order,
	 * starting from the page to be shown first, so showNext and showPrevious match a step of
	 * pagePosition.
	 */
	private ViewFlipper m_flipper = null;
	/** 当前View 现在在哪一页 */
	public static int pagePosition = 0;
	/** 手势 */
	private GestureDetector m_GestureDetector;
	
	ViewGroup help;
	/**
	 * Points at the EditText of the most recently inflated suggestion page, because each call to
	 * loadSuggestionData replaces it; click handlers read it when they run, not when they are
	 * created.
	 */
	EditText etSuggestion;
	/**
	 * Taken once in onCreate and reused by every page builder, which all run after it is set.
	 */
	LayoutInflater inflater;

	ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must come before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = getLayoutInflater();
		help = (ViewGroup) inflater.inflate(R.layout.help_or_about, null);
		// 设置界面显示
		setContentView(help);
		// loadADV fills the flipper before loadButtonOnClick registers handlers, so the suggestion
		// page holding ivSuggestion already exists when its id is looked up.
		loadADV();
		loadButtonOnClick();
	}

	/** 注册按钮点击事件 */
	protected void loadButtonOnClick() {
		//返回
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonClickListener);
		//提交反馈
		CommonUI.setViewOnClick(this, R.id.ivSuggestion, m_lOnButtonClickListener);			
	}
	/** 处理按钮点击事件 */
	protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Handles both the back button and the suggestion submit; the submit branch repeats
			// the checks used by the suggestion page's own listener.
			switch(v.getId()) {
			//返回
			case R.id.btnBack:
				onBackPressed();
				break;
				//提交反馈
			case R.id.ivSuggestion:
				Editable str = etSuggestion.getText();
				// An empty field only shows a short hint and sends nothing.
				if (str == null || "".equals(str.toString())) {
					CommonUI.showHintShort(HelpAndAboutActivity.this, "请输入您要反馈的信息!");
				}else{
					// Counts characters of the raw text, spaces included: a 19-character entry is
					// rejected with a message, while a 20-character entry is sent.
					if (str.toString().length() < 20) {
						CommonUI.showMessage(HelpAndAboutActivity.this, "输入内容信息不足二十字,请详细描述您所遇到的问题!");						
					}else {
						try {
							// getVersionName can throw if the package lookup fails; that and any
							// failure while issuing the request land in the catch, which shows a
							// retry message and returns before the field is cleared.
							Home.getInstance().getHomeInterface().upSuggestion(Home.getInstance().getHomeModel().getUserId(), getVersionName(), str.toString(), "android",
									HelpAndAboutActivity.this);
						} catch (Exception e) {
							CommonUI.showMessage(HelpAndAboutActivity.this,
									"请求失败,请重试...");
							return;
						}
						// Shown as soon as upSuggestion returns without throwing, and the field is
						// then emptied; onHttpRespondContent does nothing with the later reply.
						CommonUI.showMessage(HelpAndAboutActivity.this, "提交成功,谢谢您的建议!");
						etSuggestion.setText("");
					}
				}
				break;
			}
		}
	};

	/**
	 * 加载反馈页面
	 */
	protected View loadSuggestionData() {
		// Inflated fresh on every call, so each rebuild of the flipper gets a new suggestion page
		// and a new EditText.
		RelativeLayout suggestion = (RelativeLayout) inflater.inflate(
				R.layout.help_or_about_item_suggestion, null);
		// Reassigning the field here is what lets the shared click handlers read the page
		// currently in the flipper.
		etSuggestion = (EditText) suggestion.findViewById(R.id.etHomeSuggestion);
		ImageView suggestionPsot = (ImageView) suggestion.findViewById(R.id.ivSuggestion);
		// Gives each new page's submit image its own listener, with the same empty, 20-character
		// and failure rules as m_lOnButtonClickListener.
		suggestionPsot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editable str = etSuggestion.getText();
				if (str == null || "".equals(str.toString())) {
					CommonUI.showHintShort(HelpAndAboutActivity.this, "请输入您要反馈的信息!");
				}else{
					if (str.toString().length() < 20) {
						CommonUI.showMessage(HelpAndAboutActivity.this, "输入内容信息不足二十字,请详细描述您所遇到的问题!");						
					}else {
						try {
							Home.getInstance().getHomeInterface().upSuggestion(Home.getInstance().getHomeModel().getUserId(), getVersionName(), str.toString(), "android",
									HelpAndAboutActivity.this);
						} catch (Exception e) {
							CommonUI.showMessage(HelpAndAboutActivity.this,
									"请求失败,请重试...");
							return;
						}
						CommonUI.showMessage(HelpAndAboutActivity.this, "提交成功,谢谢您的建议!");
						etSuggestion.setText("");
					}
				}
			}
		});
		return suggestion;
	}

	/** 获取当前版本号 */
	protected String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加额外标志
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// versionName is sent with each suggestion; a failed lookup throws through this method to
		// the submit handlers, which catch it.
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Builds the help page by inflating one list-item view per question and stacking them in the
	 * page's layoutHelp container.
	 */
	protected View loadHelpData() {
		ArrayList<HelpClass> helpClass = new ArrayList<HelpClass>();
		// 功能介绍
		HelpClass nowHelpClass = new HelpClass();
		nowHelpClass.m_patternTitle = "功能介绍";
		nowHelpClass.m_helpInfos = new ArrayList<HelpInfo>();
		HelpInfo nowHelpInfo = new HelpInfo();
		nowHelpInfo.m_title = "１、如何注册登录帐号？";
		nowHelpInfo.m_answer = "答 ：用户必须使用ＱＱ 、新浪微博 、人人网帐号等进行登录，之后才能设置本软件的登录帐号和密码，设置完之后，用户可直接使用《爱音乐手机卡拉ＯＫ》账号登陆，也可以绑定帐号进行登录。";
		nowHelpClass.m_helpInfos.add(nowHelpInfo);
		// Each question gets its own inflated item, since one view cannot be added to a parent
		// twice.
		LinearLayout layout1 = (LinearLayout) inflater.inflate(
				R.layout.help_or_about_item_help_list, null);

		initItemText(layout1, nowHelpInfo);

		nowHelpInfo = new HelpInfo();
		nowHelpInfo.m_title = "２ 、忘记Ｋ歌汇账号或密码？";
		nowHelpInfo.m_answer = "答 ：当注册账号或密码丢失，用户可通过前期设置绑定的账号（ＱＱ等其他）登陆 。 因两个账号处于永久绑定状态，用户的个人信息将不会发生变更。";
		nowHelpClass.m_helpInfos.add(nowHelpInfo);
		LinearLayout layout2 = (LinearLayout) inflater.inflate(
				R.layout.help_or_about_item_help_list, null);
		initItemText(layout2, nowHelpInfo);

		nowHelpInfo = new HelpInfo();
		nowHelpInfo.m_title = "３、如何分享歌曲？";
		nowHelpInfo.m_answer = "答 : ａ、当用户上传录制作品时，系统将提示是否同步至空间和微博。ｂ、当播放录制的单曲时，点击分享按钮可将作品分享到你的ＱＱ微博或新浪微博里。友情提醒：用户绑定的账号决定了分享的地址，如绑定的是ＱＱ账号就自动分享到ＱＱ微博，因此用户尽量选择绑定较常用的账号。";
		nowHelpClass.m_helpInfos.add(nowHelpInfo);
		LinearLayout layout3 = (LinearLayout) inflater.inflate(
				R.layout.help_or_about_item_help_list, null);
		initItemText(layout3, nowHelpInfo);

		nowHelpInfo = new HelpInfo();
		nowHelpInfo.m_title = "４、如何查看或回复作品评论？";
		nowHelpInfo.m_answer = "答 : ａ 、在我的关注或我的粉丝里，点击评论显示区域可进行查看和回复的操作。ｂ 、当播放录制的作品时，点击评论按钮进入到评论显示区域，在此可进行查看和回复的操作。";
		nowHelpClass.m_helpInfos.add(nowHelpInfo);
		LinearLayout layout4 = (LinearLayout) inflater.inflate(
				R.layout.help_or_about_item_help_list, null);
		initItemText(layout4, nowHelpInfo);

		nowHelpInfo = new HelpInfo();
		nowHelpInfo.m_title = "５ 、怎样才能参与擂台赛？";
		nowHelpInfo.m_answer = "答 ：用户可创建擂台和加入别人创建的擂台进行PK活动。";
		nowHelpClass.m_helpInfos.add(nowHelpInfo);
		LinearLayout layout5 = (LinearLayout) inflater.inflate(
				R.layout.help_or_about_item_help_list, null);
		initItemText(layout5, nowHelpInfo);

		nowHelpInfo = new HelpInfo();
		nowHelpInfo.m_title = "６、如何才能登上Ｋ歌达人榜？";
		nowHelpInfo.m_answer = "答：当参赛歌曲所获得的投票数量在所有参赛歌曲的前10名便可登上榜单。";
		nowHelpClass.m_helpInfos.add(nowHelpInfo);
		LinearLayout layout6 = (LinearLayout) inflater.inflate(
				R.layout.help_or_about_item_help_list, null);
		initItemText(layout6, nowHelpInfo);

		nowHelpInfo = new HelpInfo();
		nowHelpInfo.m_title = "７ 、如何设定Ｋ歌背景图库？";
		nowHelpInfo.m_answer = "答 ：进入歌曲录制页面，点击右上角图片添加按钮，可上传手机里的图片或立即拍照，选择完成后按保存按钮确定操作。当播放用户自己的作品时，Ｋ歌背景图将自动以幻灯片的形式播放。";
		nowHelpClass.m_helpInfos.add(nowHelpInfo);
		LinearLayout layout7 = (LinearLayout) inflater.inflate(
				R.layout.help_or_about_item_help_list, null);
		initItemText(layout7, nowHelpInfo);

		nowHelpInfo = new HelpInfo();
		nowHelpInfo.m_title = "８、如何获取他人的关注？";
		nowHelpInfo.m_answer = "答 ：用户需上传自己录制的作品或编辑上传自己的专辑，在卡拉秀中最新单曲或最新专辑将即时显示，通过此页面可获取他人的关注。";
		LinearLayout layout8 = (LinearLayout) inflater.inflate(
				R.layout.help_or_about_item_help_list, null);
		initItemText(layout8, nowHelpInfo);

		helpClass.add(nowHelpClass);
		// The eight item views are added in question order, so the list shows them as numbered.
		RelativeLayout helpLayout = (RelativeLayout) inflater.inflate(R.layout.help_or_about_item_help, null);
		LinearLayout nowLinearLayout = (LinearLayout) helpLayout.findViewById(R.id.layoutHelp);
		nowLinearLayout.addView(layout1);
		nowLinearLayout.addView(layout2);
		nowLinearLayout.addView(layout3);
		nowLinearLayout.addView(layout4);
		nowLinearLayout.addView(layout5);
		nowLinearLayout.addView(layout6);
		nowLinearLayout.addView(layout7);
		nowLinearLayout.addView(layout8);

		// Routes touches on the help page to the gesture detector, so flings that start on this
		// page also switch pages.
		helpLayout.setOnTouchListener(m_lOnTouchListener);
		return helpLayout;
	}
	
	/**
	 * Fills the title and answer TextViews of one inflated item from a HelpInfo.
	 */
	protected void initItemText(LinearLayout layout, HelpInfo nowHelpInfo) {
		CommonUI.setTextViewString(layout, R.id.tvHelpTitle, nowHelpInfo.m_title);
		CommonUI.setTextViewString(layout, R.id.tvHelpContent, nowHelpInfo.m_answer);
	}
	
	/** 加载滑动View */
	protected void loadADV() {
		m_flipper = (ViewFlipper) findViewById(R.id.vfActivity);
		// Created before any touch listener is attached; m_lOnTouchListener still checks it for
		// null.
		m_GestureDetector = new GestureDetector(m_lOnGestureListener);		
		// A missing extra counts as 1 (about first); 2 opens help first. Any other value matches
		// no case, so pagePosition, the title bar and the flipper's children are left unchanged.
		switch (getIntent().getIntExtra("HelpOrAbout", 1)) {
		case 1:
			// 将显示的页面设置为 关于
			pagePosition = 1;
			// 设置Title
			changeTopLayout(pagePosition);
			// Clears any children from the layout so only the five built pages remain, starting
			// with the page being opened.
			m_flipper.removeAllViews();
			m_flipper.addView(inflater.inflate(
					R.layout.help_or_about_item_about, null));
			m_flipper.addView(inflater.inflate(
					R.layout.help_or_about_item_copyright, null));
			m_flipper.addView(inflater.inflate(
					R.layout.help_or_about_item_rule, null));
			m_flipper.addView(loadSuggestionData());
			m_flipper.addView(loadHelpData());
			break;
		case 2:
			// 将显示的页面设置为 帮助
			pagePosition = 0;
			// 设置Title
			changeTopLayout(pagePosition);
			m_flipper.removeAllViews();
			m_flipper.addView(loadHelpData());
			m_flipper.addView(inflater.inflate(
					R.layout.help_or_about_item_about, null));
			m_flipper.addView(inflater.inflate(
					R.layout.help_or_about_item_copyright, null));
			m_flipper.addView(inflater.inflate(
					R.layout.help_or_about_item_rule, null));
			m_flipper.addView(loadSuggestionData());
			break;
		}

		// 对整个ViewFlipper设置滑动事件。
		m_flipper.setOnTouchListener(m_lOnTouchListener);
		// Making the flipper long-clickable lets it take the whole touch stream, so the move and
		// up events that complete a fling reach onTouch.
		m_flipper.setLongClickable(true);
		// 给按钮添加事件
		addViewClickListener();
	}

	/** 给按钮添加事件 */
	protected void addViewClickListener() {
		CommonUI.setViewOnClick(this, R.id.tvHelpAndAboutPre,
				m_titleOnClickListener);
		CommonUI.setViewOnClick(this, R.id.tvHelpAndAboutNext,
				m_titleOnClickListener);
	}

	/** 点击事件TextView */
	View.OnClickListener m_titleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Works out the target page from the tapped label's text, which changeTopLayout set to
			// a page name, and compares it with each page's string.
			String content = ((TextView) v).getText().toString();
			if (getString(R.string.help_and_about_suggestion).equals(content)) {
				pagePosition = 4;
				changeTopLayout(pagePosition);
				m_flipper.removeAllViews();
				m_flipper.addView(loadSuggestionData());
				m_flipper.addView(loadHelpData());
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_about, null));
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_copyright, null));
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_rule, null));
				
			} else if (getString(R.string.help_and_about_rule).equals(content)) {
				pagePosition = 3;
				changeTopLayout(pagePosition);
				m_flipper.removeAllViews();
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_rule, null));
				m_flipper.addView(loadSuggestionData());
				m_flipper.addView(loadHelpData());
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_about, null));
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_copyright, null));
			} else if (getString(R.string.help_and_about_help).equals(content)) {
				pagePosition = 0;
				changeTopLayout(pagePosition);
				m_flipper.removeAllViews();
				m_flipper.addView(loadHelpData());
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_about, null));
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_copyright, null));
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_rule, null));
				m_flipper.addView(loadSuggestionData());				
				
			} else if (getString(R.string.help_and_about_about).equals(content)) {
				pagePosition = 1;
				changeTopLayout(pagePosition);
				m_flipper.removeAllViews();
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_about, null));
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_copyright, null));
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_rule, null));
				m_flipper.addView(loadSuggestionData());
				m_flipper.addView(loadHelpData());
				
			} else if (getString(R.string.help_and_about_copyright).equals(
					content)) {
				pagePosition = 2;
				changeTopLayout(pagePosition);
				m_flipper.removeAllViews();
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_copyright, null));
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_rule, null));
				m_flipper.addView(loadSuggestionData());
				m_flipper.addView(loadHelpData());
				m_flipper.addView(inflater.inflate(
						R.layout.help_or_about_item_about, null));
			}
		}
	};

	/** 改变Title中的Text */
	protected void changeTopLayout(int pagePosition) {
		// The center label names the current page and the side labels name its neighbours in the
		// cycle. For example, 4 gives rule / suggestion / help, because help follows suggestion
		// when it wraps. Values outside 0–4 leave the labels unchanged.
		switch (pagePosition) {
		case 0:
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutPre, getString(R.string.help_and_about_suggestion));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutCenter, getString(R.string.help_and_about_help));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutNext, getString(R.string.help_and_about_about));
			break;
		case 1:
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutPre, getString(R.string.help_and_about_help));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutCenter, getString(R.string.help_and_about_about));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutNext, getString(R.string.help_and_about_copyright));
			break;
		case 2:
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutPre, getString(R.string.help_and_about_about));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutCenter, getString(R.string.help_and_about_copyright));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutNext, getString(R.string.help_and_about_rule));
			break;
		case 3:
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutPre, getString(R.string.help_and_about_copyright));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutCenter, getString(R.string.help_and_about_rule));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutNext, getString(R.string.help_and_about_suggestion));
			break;
		case 4:
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutPre, getString(R.string.help_and_about_rule));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutCenter, getString(R.string.help_and_about_suggestion));
			CommonUI.setTextViewString(this, R.id.tvHelpAndAboutNext, getString(R.string.help_and_about_help));			
			break;
		}

	}

	/**
	 * Builds a horizontal slide measured in fractions of the parent's width: from 1.0 to 0.0 moves
	 * a view in from the right edge. It runs for 500 ms and speeds up as it goes.
	 */
	protected Animation getAnimation(float fromXValue, float toXValue) {
		Animation result = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromXValue,
				Animation.RELATIVE_TO_PARENT, toXValue,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		result.setDuration(500);
		result.setInterpolator(new AccelerateInterpolator());
		return result;
	}

	/** 向左滑动 切换下一个 */
	protected void onLeftFlipper() {

		// Wraps from the last page (4) to the first (0), as the flipper's showNext does after its
		// last child.
		if (pagePosition == 4) {
			pagePosition = 0;
		} else {
			pagePosition++;
		}
		// 更改标题
		changeTopLayout(pagePosition);
		// The new page slides in from the right while the old one leaves to the left.
		Animation animation = getAnimation(1.0f, 0.0f);

		m_flipper.setInAnimation(animation);
		m_flipper.setOutAnimation(getAnimation(0.0f, -1.0f));

		m_flipper.showNext();
	}

	/** 向右滑动 切换上一个 */
	protected void onRightFlipper() {

		// Wraps from 0 back to 4, as showPrevious does before the first child.
		if (pagePosition == 0) {
			pagePosition = 4;
		} else {
			pagePosition--;
		}
		changeTopLayout(pagePosition);
		// Mirror of onLeftFlipper: the new page enters from the left and the old one leaves to the
		// right.
		Animation animation = getAnimation(-1.0f, 0.0f);

		m_flipper.setInAnimation(animation);
		m_flipper.setOutAnimation(getAnimation(0.0f, 1.0f));

		m_flipper.showPrevious();
	}

	/** 滑动事件 */
	protected GestureDetector.OnGestureListener m_lOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returns false; the touch listeners still feed every event to the detector, so flings
			// are recognised.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// e1：第1个ACTION_DOWN MotionEvent
			// velocityX：X轴上的移动速度(像素/秒)
			// velocityY：Y轴上的移动速度(像素/秒)
			// 触发条件 ：X轴上的移动速度不小于FLING_MIN_DISTANCE像素/秒
			final float FLING_MIN_DISTANCE = 100;
			// The limit is a speed in pixels per second, not a distance: a horizontal fling at 80
			// px/s, in either direction, is ignored, while one at 150 px/s switches pages.
			if (Math.abs(velocityX) < FLING_MIN_DISTANCE) {
				return false;
			}

			// 判断是否向左滑动
			boolean bLeft = e1.getX() - e2.getX() > 0 ? true : false;

			// A start point right of the end point means the finger moved left, which goes to the
			// next page; equal x positions count as rightward and go back one page.
			if (bLeft) {
				onLeftFlipper();
			} else {
				onRightFlipper();
			}
			// Returns false even after switching, so the event is not reported as consumed.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
	};

	/** 触摸事件 */
	protected View.OnTouchListener m_lOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Passes each event to the detector, which tracks the sequence and calls onFling when
			// a swipe ends.
			if (m_GestureDetector != null) {
				m_GestureDetector.onTouchEvent(event);
			}
			// Returning false lets the view's own handling continue, such as the flipper's
			// long-click state and the help page's scrolling.
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Catches touches that no child view consumed; the detector is set in onCreate through
		// loadADV, before any touch can arrive.
		return m_GestureDetector.onTouchEvent(event);
	}

	/**
	 * Both callbacks of the listener passed to upSuggestion are empty, so neither the reply nor a
	 * later error changes the screen.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
	}

	@Override
	public void onException(int what, Exception e) {
	}
}
