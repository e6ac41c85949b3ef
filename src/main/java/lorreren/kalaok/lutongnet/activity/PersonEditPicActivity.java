/*
 * Shows the current user's pictures as swipeable pages in a ViewFlipper, with a page-indicator
 * strip, and lets the user delete the shown picture or make it their head image. onResume reads
 * the intent extras. If it gets a JSON picture list and a current id, it parses them locally;
 * otherwise it asks the server for the list by type, defaulting to "head". Server replies come
 * back through onHttpRespondContent, which dispatches by protocol to refreshPicture, removePicture
 * or the user-info update. The fields m_picture and nowPictureInfo carry the picture chosen in the
 * click handler over to the matching reply. onPause releases m_loader and m_lstPicture, and
 * refreshPicture rebuilds them.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.GeneralResponse;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.ModifyUserRequestPackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryPictureListResponsePackage;
import lorreren.kalaok.lutongnet.model.PictureInfo;
import lorreren.kalaok.lutongnet.model.UserInfo;

public class PersonEditPicActivity extends Activity implements OnHttpPostListener {

	/**
	 * Intent extra keys read in onResume: KEY_NAME_PIC_ID holds the id of the picture to open on,
	 * and KEY_NAME_PIC_LIST holds a picture-list JSON string in the same format as the server's
	 * query reply.
	 */
	public static final String KEY_NAME_PIC_ID = "current_pic_id";
	public static final String KEY_NAME_PIC_LIST = "pic_list";

	static final int DELAY_DURATION = 500;
	static final int DELAY_ACTIVITY_SCROLL_DURATION = 5000;

	static final int FLING_MIN_DISTANCE = 100;
	/**
	 * FLING_MIN_VELOCITY 为flipper移动最小速度
	 * */
	static final int FLING_MIN_VELOCITY = 200;

	/**
	 * private ViewFlipper m_flipper 图片播放器
	 * */
	private ViewFlipper m_flipper = null;

	/**
	 * private GestureDetector m_GestureDetector 手势探测
	 * */
	private GestureDetector m_GestureDetector = null;

	/**
	 * protected AsyncLoadImage m_loader 使用异步方式下载图片
	 * */
	protected AsyncLoadImage m_loader = null;
	/**
	 * ProgressBar common_progress_bar 加载数据时使用的进度框
	 * */
	ProgressBar common_progress_bar = null;
	/**
	 * protected ArrayList<PictureInfo> m_lstPicture图片信息列表
	 * */
	protected ArrayList<PictureInfo> m_lstPicture = null;
	/**
	 * protected int m_disp_width 显示设备的宽度(像素)
	 * */
	protected int m_disp_width = 0;

	/**
	 * PAGE_INDI_HEIGHT 页指示器高度
	 * */
	static final int PAGE_INDI_HEIGHT = 15;

	/**
	 * ID_PAGE_SELECTED 当前页的图片id
	 * */
	static final int ID_PAGE_SELECTED = R.drawable.page_indication_s;
	/**
	 * ID_PAGE_UNSELECT 未选中时的页码图片id
	 * */
	static final int ID_PAGE_UNSELECT = R.drawable.page_indication;

	String picInfoList = null;
	String current_pic_id = null;
	/**
	 * Class name passed to Class.forName by onBackPressed; when it is null, back goes to
	 * MyspaceHomeActivity.
	 */
	String m_back_class = null;
	/**
	 * Picture type sent with the list query; when absent, "head" is used.
	 */
	String m_type = null;

	/**
	 * protected PictureInfo m_picture 待删除的图片信息
	 * */
	protected PictureInfo m_picture;

	/**
	 * Only inflates the layout and caches the progress bar and screen width; picture loading waits
	 * for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_edit_pic);
		common_progress_bar = (ProgressBar) findViewById(R.id.common_progress_bar);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// getPageIndication uses this as the width of the indicator bitmap, so it must be set
		// before any refresh.
		m_disp_width = dm.widthPixels;
	}

	/**
	 * Returns through Home's view manager. With m_back_class set, it reopens that class with the
	 * bundle stored in the global params under the same name; otherwise it opens
	 * MyspaceHomeActivity.
	 */
	@Override
	public void onBackPressed() {
		if (m_back_class != null) {
			try {
				Bundle bundle = Home.getInstance().getHomeModel()
						.readGrobalParam(this, m_back_class);
				Home.getInstance().getHomeView()
						.showWindow(
								this,
								Class.forName(m_back_class),
								bundle);
			} catch (ClassNotFoundException e) {
				// An unresolvable class name only prints the trace, and the activity stays on
				// screen.
				e.printStackTrace();
			}
		} else
			Home.getInstance().getHomeView()
					.showWindow(this, MyspaceHomeActivity.class);
	}

	/**
	 * Frees the async loader and the picture list. refreshPicture creates a new loader when
	 * m_loader is null, so the next resume works again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (m_loader != null) {
			m_loader.release();
			m_loader = null;
		}
		if (m_lstPicture != null) {
			m_lstPicture.clear();
			m_lstPicture = null;
			System.gc();
		}
	}

	/**
	 * Extras are read again on every resume, because onPause has dropped the list and it has to be
	 * rebuilt.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			picInfoList = bundle.getString(KEY_NAME_PIC_LIST);
			current_pic_id = bundle.getString(KEY_NAME_PIC_ID);
			m_back_class = bundle.getString("class_name");
			m_type = bundle.getString("pickture_type");
			// The local JSON path needs both a non-empty list string and a non-null current id; if
			// either is missing, the server is queried instead.
			if (picInfoList != null && picInfoList.length() != 0
					&& current_pic_id != null) {
				loadPicListFromJson(picInfoList);
			} else {
				if (m_type != null) {
					queryPictureList(m_type);
				} else {
					queryPictureList("head");
				}
			}
		} else
			queryPictureList("head");
		// Listeners are set again on every resume; each of the three buttons shares one listener
		// that dispatches on view id.
		loadAllButtonClick();
	}

	protected void loadAllButtonClick() {
		OnAllButtonClickListener l = new OnAllButtonClickListener();
		CommonUI.setViewOnClick(this, R.id.ivPersonEditPicBack, l);
		CommonUI.setViewOnClick(this, R.id.ivPersonEditPicSetHeader, l);
		CommonUI.setViewOnClick(this, R.id.ivPersonEditPicDelete, l);
	}

	/**
	 * The field parent is only a scratch reference, looked up again on each click.
	 */
	protected class OnAllButtonClickListener implements View.OnClickListener {
		ViewFlipper parent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivPersonEditPicBack:
				onBackPressed();
				break;
			// The bitmap comes from the current page's background, which refreshPicture and
			// PictureCallBack always set as a BitmapDrawable.
			case R.id.ivPersonEditPicSetHeader:
				parent = (ViewFlipper) findViewById(R.id.vfPersonEditPic);
				if (parent != null) {
					View child = parent.getCurrentView();
					if (child != null) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) child
								.getBackground();
						Bitmap bitmap = bitmapDrawable.getBitmap();

						// If the tag is not a PictureInfo, nowPictureInfo keeps its earlier value;
						// when that is null, modifyUserInfo sends nothing.
						if (child.getTag() instanceof PictureInfo) {
							nowPictureInfo = (PictureInfo) child.getTag();
						}

						modifyUserInfo(nowPictureInfo, bitmap);
					}
				}
				break;
			// Only sends the delete request; the page is removed later, when the server reports
			// success.
			case R.id.ivPersonEditPicDelete:
				parent = (ViewFlipper) findViewById(R.id.vfPersonEditPic);
				if (parent != null) {
					View child = parent.getCurrentView();
					if (child != null) {
						if (child.getTag() instanceof PictureInfo) {
							PictureInfo tempPictureInfo = (PictureInfo) child
									.getTag();
							deletePicture(tempPictureInfo);
						}
					}
				}
				break;
			}
		}

	}

	/**
	 * protected AnimationListener m_lOnAnimationListener 动画切换监听器
	 * */
	protected Animation.AnimationListener m_lOnAnimationListener = new Animation.AnimationListener() {

		// Only the incoming page's animation carries this listener, so the indicator is redrawn
		// once per flip, after the slide ends.
		public void onAnimationEnd(Animation animation) {
			showPageIndication();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}

	};

	/**
	 * protected GestureDetector.OnGestureListener m_lOnGestureListener
	 * onGesture监听器
	 * */
	protected GestureDetector.OnGestureListener m_lOnGestureListener = new GestureDetector.OnGestureListener() {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		// Horizontal speed decides whether the gesture counts; a speed below 200 px/s, in either
		// direction, is ignored.
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (Math.abs(velocityX) < FLING_MIN_VELOCITY) {
				return false;
			}
			// A finger moving right to left shows the next page, e.g. from x=400 to x=150 gives
			// 250 > 0. Moving left to right shows the previous page.
			boolean bLeft = (e1.getX() - e2.getX() > 0);
			if (bLeft) {
				onLeftFlipper();
			} else {
				onRightFlipper();
			}
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	};

	/**
	 * protected OnTouchListener m_lOnTouchListener touch事件监听器(使用手势探测进行处理)
	 * */
	protected View.OnTouchListener m_lOnTouchListener = new View.OnTouchListener() {

		// Passes every event to the detector, which is null until refreshPicture creates it.
		// Returning false lets the flipper handle the event as well; because refreshPicture makes
		// the flipper long-clickable, the flipper takes the down event and keeps getting the rest
		// of the gesture.
		public boolean onTouch(View v, MotionEvent event) {
			if (m_GestureDetector != null) {
				m_GestureDetector.onTouchEvent(event);
			}
			return false;
		}

	};

	/**
	 * protected Animation getAnimation 获取新的动画效果
	 * */
	protected Animation getAnimation(float fromXValue, float toXValue) {
		// Values are fractions of the parent's width: 1 is one full width to the right, and -1 is
		// one to the left. Y stays fixed, and the slide lasts 500 ms with acceleration.
		TranslateAnimation result = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromXValue,
				Animation.RELATIVE_TO_PARENT, toXValue,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		result.setDuration(500L);
		result.setInterpolator(new AccelerateInterpolator());
		return result;
	}

	/**
	 * protected void onLeftFlipper flipper向左运动
	 * */
	protected void onLeftFlipper() {
		// The next page enters from the right (1 to 0) while the current one leaves to the left (0
		// to -1); ViewFlipper's showNext wraps from the last page to the first.
		Animation anim = getAnimation(1, 0);
		anim.setAnimationListener(m_lOnAnimationListener);
		m_flipper.setInAnimation(anim);
		m_flipper.setOutAnimation(getAnimation(0, -1));
		m_flipper.showNext();
	}

	/**
	 * protected void onRightFlipper flipper向右运动
	 * */
	protected void onRightFlipper() {
		// The mirror of onLeftFlipper: the previous page enters from the left while the current
		// one leaves to the right.
		Animation anim = getAnimation(-1, 0);
		anim.setAnimationListener(m_lOnAnimationListener);
		m_flipper.setInAnimation(anim);
		m_flipper.setOutAnimation(getAnimation(0, 1));
		m_flipper.showPrevious();
	}

	/**
	 * protected void showPageIndication 显示当前页码
	 * */
	protected void showPageIndication() {
		// 获取页编号
		int nPage = m_flipper.getDisplayedChild();
		// Needs m_flipper, which is set in refreshPicture. It runs after a refresh, after each
		// flip, and after a deletion.
		int nCount = m_flipper.getChildCount();
		ImageView image = (ImageView) findViewById(R.id.ivPersonActivity);
		Bitmap bitmap = getPageIndication(nPage, nCount);
		image.setImageBitmap(bitmap);
	}

	/**
	 * protected Bitmap getPageIndication 获取页码图片
	 * */
	protected Bitmap getPageIndication(int nPage, int nCount) {
		// Both dot images are decoded on every call and recycled before returning, because the
		// returned strip is a separate bitmap they were drawn into.
		Bitmap bmpS = BitmapFactory.decodeResource(getResources(),
				ID_PAGE_SELECTED);
		Bitmap bmpU = BitmapFactory
				.decodeResource(getResources(), ID_PAGE_UNSELECT);
		// Centres each dot vertically in the 15-pixel strip; for example, a 9-pixel dot gives
		// (15-9)/2 = 3.
		int SH = (PAGE_INDI_HEIGHT - bmpS.getHeight()) / 2;
		int UH = (PAGE_INDI_HEIGHT - bmpU.getHeight()) / 2;

		// 创建位图
		Bitmap result = Bitmap.createBitmap(m_disp_width, PAGE_INDI_HEIGHT,
				Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(result);

		// 填充半透明背景
		Paint bkPaint = new Paint();
		// Black at alpha 0x40, about a quarter opaque.
		bkPaint.setColor(0x40000000);
		cvs.drawRect(0, 0, result.getWidth(), result.getHeight(),
				bkPaint);

		// 绘制页码框图片
		int nGap = 10;
		// Centres the row. Its width is one selected dot plus (nCount-1) unselected dots, each
		// followed by a gap. For example, with a width of 480, a 12-pixel selected dot, 10-pixel
		// unselected dots and 5 pages: 12+4*20=92, so left=(480-92)/2=194.
		int left = m_disp_width
				- (bmpS.getWidth() + (nCount - 1) * (bmpU.getWidth() + nGap));
		left /= 2;

		for (int i = 0; i < nCount; i++) {
			if (i == nPage) {
				cvs.drawBitmap(bmpS, left, SH, null);
				left += bmpS.getWidth();
			} else {
				cvs.drawBitmap(bmpU, left, UH, null);
				left += bmpU.getWidth();
			}
			left += nGap;
		}

		if (bmpS != null && !bmpS.isRecycled())
			bmpS.recycle();
		if (bmpU != null && !bmpU.isRecycled())
			bmpU.recycle();
		return result;
	}

	/**
	 * Nothing is sent when no user id is known. The progress bar stays until onHttpRespondContent
	 * or onException hides it.
	 */
	protected void queryPictureList(String picture_type) {
		String user_id = Home.getInstance().getHomeModel().getUserId();
		if (user_id != null) {
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance()
					.getHomeInterface()
					.queryPictureList(user_id, picture_type, user_id, this);
		}
	}

	/**
	 * Remembers the picture in m_picture so that the delete reply removes the matching page.
	 */
	protected void deletePicture(PictureInfo picture) {
		if (picture != null) {
			m_picture = picture;
			common_progress_bar.setVisibility(View.VISIBLE);
			Home.getInstance()
					.getHomeInterface()
					.deletePicture(
							Home.getInstance().getHomeModel().getUserId(),
							picture.m_picture_id, this);
		}
	}

	/**
	 * A null list is ignored, and an empty one only shows a message, leaving existing pages as
	 * they are. Otherwise it rebuilds every page, then creates the gesture detector, sets the
	 * touch listener, makes the flipper long-clickable and draws the indicator. m_flipper stays
	 * null until the first non-empty list arrives.
	 */
	protected void refreshPicture(ArrayList<PictureInfo> lstPicture) {
		if (lstPicture != null) {
			if (lstPicture.size() == 0) {
				CommonUI.showMessage(this,
						"您还没有图库信息,请选着相机或者相册上传图片!");
			} else {
				m_lstPicture = lstPicture;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				if (m_loader == null) {
					m_loader = new AsyncLoadImage(this);
				}

				m_flipper = (ViewFlipper) findViewById(R.id.vfPersonEditPic);
				PictureCallBack lCallback = new PictureCallBack();
				int i = 0;
				// move the current picture to the front of the list
				for (i = 0; i < lstPicture.size(); i++) {
					if (lstPicture.get(i).m_picture_id.equals(current_pic_id)) {
						PictureInfo tempPictureInfo = lstPicture.get(0);
						PictureInfo nowPictureInfo = new PictureInfo();
						nowPictureInfo.m_picture_id = current_pic_id;
						nowPictureInfo.m_picture_url = lstPicture.get(i).m_picture_url;
						lstPicture.set(0, nowPictureInfo);
						lstPicture.set(i, tempPictureInfo);
					}
				}
				// Clears any pages from an earlier refresh before adding the new ones.
				m_flipper.removeAllViews();
				for (i = 0; i < lstPicture.size(); i++) {
					PictureInfo info = lstPicture.get(i);
					ImageView imageView = new ImageView(this);
					// Each page is bounded to a square the width of the screen.
					imageView.setMinimumHeight(dm.widthPixels);
					imageView.setMinimumWidth(dm.widthPixels);
					imageView.setMaxHeight(dm.widthPixels);
					imageView.setMaxWidth(dm.widthPixels);

					// The PictureInfo tag is how PictureCallBack, removePicture and the click
					// handler find this page again.
					imageView.setTag(info);

					// The loader returns a bitmap if one is ready; otherwise it returns null and
					// later calls lCallback with info as the tag. A built-in placeholder is shown
					// until then.
					Bitmap bitmap = m_loader.load(info.m_picture_url, info,
							lCallback);

					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.m82x82);
					}

					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					m_flipper.addView(imageView);
				}

				// set onGesture listener
				m_GestureDetector = new GestureDetector(m_lOnGestureListener);

				// set onTouch listener
				m_flipper.setOnTouchListener(m_lOnTouchListener);

				// set long click
				m_flipper.setLongClickable(true);

				// show page indication
				showPageIndication();
			}
		}
	}

	/**
	 * Removes only the page tagged with this picture and does nothing if no page matches;
	 * m_lstPicture is left unchanged.
	 */
	protected void removePicture(PictureInfo picture) {
		View parent = findViewById(R.id.vfPersonEditPic);
		if (parent != null) {
			View child = parent.findViewWithTag(picture);
			if (child != null) {
				((ViewFlipper) parent).removeView(child);
			}
		}
	}

	/**
	 * 设置头像
	 * 
	 * @param picture
	 */
	protected void modifyUserInfo(PictureInfo picture, Bitmap bitmap) {
		// The request copies every current user field and replaces only the logo with the picture
		// URL. With a null picture or no user info, nothing is sent and the progress bar is not
		// shown.
		if (picture != null) {
			UserInfo usrInfo = Home.getInstance().getHomeModel().getUserInfo();
			if (usrInfo != null) {
				ModifyUserRequestPackage req = new ModifyUserRequestPackage();
				req.m_user_id = usrInfo.m_user_id;
				req.m_new_user_name = usrInfo.m_user_name;
				req.m_new_sex = usrInfo.m_sex;
				req.m_new_nick_name = usrInfo.m_nick_name;
				req.m_new_birth_date = usrInfo.m_birth_date;
				req.m_new_local_city = usrInfo.m_local_city;
				req.m_new_logo = picture.m_picture_url;
				req.m_sign_text = usrInfo.m_sign_text;
				common_progress_bar.setVisibility(View.VISIBLE);
				// The shown bitmap is saved as a quality-100 JPEG to the head image file,
				// replacing any old file. Write errors are swallowed, and the request is still
				// sent.
				if (bitmap != null) {
					String filename = HomeConstant.getHeadImagefilename();
					File imageFile = new File(filename);
					if (imageFile.exists()) {
						imageFile.delete();
					}
					BufferedOutputStream bos = null;
					try {
						bos = new BufferedOutputStream(new FileOutputStream(
								imageFile));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
					} catch (Exception e) {
					} finally {
						if (bos != null) {
							try {
								bos.close();
							} catch (Exception e) {
							}
						}
					}
				}
				Home.getInstance().getHomeInterface()
						.modifyUserInfo(req, this);
			}
		}
	}

	/**
	 * Set by the set-header click; the modify-user reply reads it to update the cached logo.
	 */
	PictureInfo nowPictureInfo;

	protected class PictureCallBack implements
			AsyncLoadImage.CallBack {
		/**
		 * Swaps the placeholder for the loaded bitmap. If that page has been deleted in the
		 * meantime, nothing happens.
		 */
		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			View parent = findViewById(R.id.vfPersonEditPic);
			if (parent != null) {
				View child = parent.findViewWithTag(tag);
				if (child != null && child instanceof ImageView) {
					((ImageView) child).setBackgroundDrawable(new BitmapDrawable(
							bitmap));
				}
			}
		}
	}

	/**
	 * Same handling as a picture-list reply, but it reads the JSON from the intent. A parser error
	 * and a non-zero result code give different messages.
	 */
	protected void loadPicListFromJson(String picInfoList) {
		QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
		int error = JSONParser.parse(picInfoList, rsp);
		if (error != 0) {
			CommonUI.showMessage(PersonEditPicActivity.this, "查询数据失败!");
		} else {
			if (rsp.result != 0) {
				String msg = KalaOKProtocol
						.getStatusString(
								PersonEditPicActivity.this
										.getResources(),
								R.array.get_picture_list_result,
								rsp.result);
				CommonUI.showMessage(PersonEditPicActivity.this, msg);
			} else {
				refreshPicture(rsp.m_picture_list);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int protocol, int code, String content) {
		// The progress bar is hidden for every reply, before dispatching by protocol.
		common_progress_bar.setVisibility(View.GONE);
		if (KalaOKProtocol.CMD_QUERY_PICTURE_LIST == protocol) {
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				CommonUI.showMessage(PersonEditPicActivity.this, "查询数据失败!");
			} else {
				if (rsp.result != 0) {
					String msg = KalaOKProtocol
							.getStatusString(
									PersonEditPicActivity.this
											.getResources(),
									R.array.get_picture_list_result,
									rsp.result);
					CommonUI.showMessage(PersonEditPicActivity.this, msg);
				} else {
					refreshPicture(rsp.m_picture_list);
				}
			}
		} else if (KalaOKProtocol.CMD_DELETE_PICTURE == protocol) {
			// Failure codes for delete are turned into text through the picture-list status array
			// too.
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				CommonUI.showMessage(PersonEditPicActivity.this, "返回失败:"
						+ content);
			} else {
				if (rsp.result != 0) {
					String msg = KalaOKProtocol
							.getStatusString(
									PersonEditPicActivity.this
											.getResources(),
									R.array.get_picture_list_result,
									rsp.result);
					CommonUI.showMessage(PersonEditPicActivity.this, msg);
				} else {
					// The page is removed first so the redrawn indicator shows the new page count.
					removePicture(m_picture);
					showPageIndication();
					CommonUI.showHintShort(PersonEditPicActivity.this, "删除成功!");
				}
			}
		} else if (KalaOKProtocol.CMD_MODIFY_USER_INFO == protocol) {
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				CommonUI.showMessage(PersonEditPicActivity.this, "返回失败:"
						+ content);
			} else {
				if (rsp.result != 0) {
					String msg = KalaOKProtocol
							.getStatusString(
									PersonEditPicActivity.this
											.getResources(),
									R.array.get_picture_list_result,
									rsp.result);
					CommonUI.showMessage(PersonEditPicActivity.this, msg);
				} else {
					CommonUI.showHintShort(PersonEditPicActivity.this, "设置成功!");
					// Updates the cached user's logo with the chosen URL, then leaves through
					// onBackPressed.
					Home.getInstance().getHomeModel().getUserInfo().m_logo = nowPictureInfo.m_picture_url;
					onBackPressed();
				}
			}
		}
	}

	@Override
	public void onException(int protocol, Exception e) {
		// A failed request only hides the progress bar; no message is shown.
		common_progress_bar.setVisibility(View.GONE);
	}
}
