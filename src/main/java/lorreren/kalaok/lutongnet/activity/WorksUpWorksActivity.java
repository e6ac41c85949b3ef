/*
 * Uploads a finished recording as a work and shares a link to it on Renren, Tencent or Sina Weibo.
 * On the first resume it reads the media code, media name and return class from global parameters,
 * fills in the work name and header image, and wires up the buttons. Before uploading, a polling
 * thread waits until AutoTransformService reports 100 percent, then posts back to the main thread
 * to send the request; upload progress and the reply come back through the listener callbacks.
 * Sharing reuses a stored weibo token only when it is unexpired and matches the last login type;
 * otherwise it starts that platform's authorization, and the result is logged in through
 * userLogin.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lorreren.kalaok.lutongnet.AsyncLoadImage;
import lorreren.kalaok.lutongnet.AutoTransformService;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.WeiboShare;
import lorreren.kalaok.lutongnet.comm.HttpComm;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.LoginRequestPackage;
import lorreren.kalaok.lutongnet.comm.LoginResponsePackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.UploadWorksRequestPackage;
import lorreren.kalaok.lutongnet.comm.UploadWorksResponsePackage;

public class WorksUpWorksActivity extends Activity implements OnHttpPostListener,
		HttpComm.OnProgressListener {

	/**
	 * These keys are read from the Bundle that readGrobalParam returns for this class in
	 * getParameters.
	 */
	public static final String KEY_NAME_MEDIA_CODE = "media_code";
	public static final String KEY_NAME_MEDIA_NAME = "media_name";

	String m_media_code;
	String m_media_name;
	/**
	 * Names the window to return to on back; when it is null, back goes to
	 * MyspaceDownloadListActivity.
	 */
	String class_name;
	/**
	 * The conversion wait and the upload share this dialog; showProgress replaces it and
	 * hideProgress sets it to null.
	 */
	ProgressDialog m_dialogProgress;

	/**
	 * Kept so that loginFail can pass the login name, hashed token and login type on to
	 * FillInfoActivity.
	 */
	LoginRequestPackage m_req;
	/**
	 * Set in onCreate and cleared on the first onResume, so parameters and listeners load once per
	 * creation rather than on every resume.
	 */
	boolean isFirstCreate = false;
	WeiboShare m_share = null;
	/**
	 * Holds an absolute expiry time in milliseconds as text, compared with currentTimeMillis
	 * before a stored token is reused.
	 */
	private String expires_in = null; // 存储到本地文件的有效期
	private String last_login_type = null;

	// 转换音频文件
	boolean dismiss = false;
	int transformPercent = 0;// 转换进度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.works_up_works);
		isFirstCreate = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstCreate) {
			getParameters();
			loadAllButtonClick();
			isFirstCreate = false;
			last_login_type = WeiboShare.readLastLoginType(this);
			// The key is prefixed with the last login type, for example qq_weibo_expires_in, so
			// only the expiry of the most recently used platform is read.
			expires_in = CommonTools
					.readPreference(last_login_type + "_" + "expires_in", "",
							this, "weibo_info.dat");
		}
		// Created again on every resume because onPause sets it to null.
		m_share = new WeiboShare();
	}
	
	/**
	 * Returns the local head image file. Without one, the user's logo URL is loaded in the
	 * background and OnHeaderLoadListener shows it, and null is returned; null also when neither
	 * exists.
	 */
	protected Bitmap getHeaderBitmap() {
		// 获取本地头像
		Bitmap bitmap = null;
		String fileName = HomeConstant.getHeadImagefilename();
		File file = new File(fileName);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(fileName);
		} else {
			try {
				final String logo = Home.getInstance().getHomeModel()
						.getUserInfo().m_logo;
				if (logo != null && !"".equals(logo)) {
					new AsyncLoadImage(this).load(logo, null,
							new OnHeaderLoadListener());
				}
			} catch (Exception e) {
				// 获取本地头像失败后，使用系统默认头像
			}
		}

		return bitmap;
	}

	protected void getParameters() {
		Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(this, this.getClass().getName());
		if (bundle != null) {
			m_media_code = bundle.getString(KEY_NAME_MEDIA_CODE);
			m_media_name = bundle.getString(KEY_NAME_MEDIA_NAME);
			class_name = bundle.getString("class_name");

			// Prefills the work name as nick name, then 之, then song name; nick A and song B give
			// "A之B".
			if (m_media_name != null) {
				CommonUI.setEditTextString(this,
						R.id.edtUpWorksContentEditText, Home.getInstance()
								.getHomeModel().getUserInfo().m_nick_name
								+ "之" + m_media_name);
			}

			Bitmap drawable = getHeaderBitmap();
			if (drawable != null) {
				// The default avatar is decoded only to size the image view to its width and
				// height; the user's own image is then set as the background.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.gerentouxiang);
				int bmpWidth = bmp.getWidth();
				int bmpHeight = bmp.getHeight();
				ImageView ivHeadImg = (ImageView) findViewById(R.id.iv_works_up_header);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivHeadImg.getLayoutParams();
				params.height = bmpHeight;
				params.width = bmpWidth;
				BitmapDrawable drawable2 = new BitmapDrawable(drawable);
				ivHeadImg.setBackgroundDrawable(drawable2);
			}
		}
	}

	protected void loadAllButtonClick() {
		OnAllButtonClickListener listener = new OnAllButtonClickListener();
		CommonUI.setViewOnClick(this, R.id.btnBack, listener);
		CommonUI.setViewOnClick(this, R.id.btnUpWorksUpImageView, listener);
		CommonUI.setViewOnClick(this, R.id.ivUpWorksRenRenImageView, listener);
		CommonUI.setViewOnClick(this, R.id.ivUpWorksTencentImageView, listener);
		CommonUI.setViewOnClick(this, R.id.ivUpWorksSinaImageView, listener);

	}

	@Override
	public void onBackPressed() {
		// While the dialog is showing, back only cancels it and stays on this screen.
		if (this.m_dialogProgress != null && m_dialogProgress.isShowing()) {
			m_dialogProgress.cancel();
		} else {
			if (class_name == null) {
				Home.getInstance()
						.getHomeView()
						.showWindow(this, MyspaceDownloadListActivity.class);
			} else {
				// Returns to the caller's window with the parameters stored under its class name;
				// an unknown class falls back to the download list through showWindowOnLogin.
				try {
					Home.getInstance()
							.getHomeView()
							.showWindow(
									this,
									Class.forName(class_name),
									Home.getInstance().getHomeModel()
											.readGrobalParam(this, class_name));
				} catch (ClassNotFoundException e) {
					Home.getInstance()
							.getHomeView()
							.showWindowOnLogin(this,
									MyspaceDownloadListActivity.class);
				}
			}
		}
	}

	protected class OnAllButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnUpWorksUpImageView:
				// If the conversion is already complete, the upload starts at once; otherwise a
				// thread polls the conversion and triggers the upload when it finishes.
				if (AutoTransformService.percent >= 100)
					uploadMyworks();
				else {
					showProgress("正在为您处理录音...");
					new Thread(transformRunnable).start();
				}
				break;
			case R.id.ivUpWorksRenRenImageView: {
				// The share code is the trimmed MD5 of the user id, "0", the media code and the
				// user id again; user 12 with media m5 hashes "120m512".
				String code = getMD5String(Home.getInstance().getHomeModel()
						.getUserId()
						+ "0"
						+ m_media_code
						+ Home.getInstance().getHomeModel().getUserId() + "");
				String text = "来听听本大侠唱的《" + m_media_name + "》,唱的不错哟!"
						+ KalaOKProtocol.getFullURL("us") + "/" + code;
				// A stored token is reused only while its expiry lies ahead and it belongs to
				// Renren; otherwise Renren authorization starts, and WeiboShareListener logs in
				// with its result.
				if (expires_in != null
						&& (!expires_in.equals(""))
						&& Long.valueOf(expires_in) >= System
								.currentTimeMillis()
						&& "renren_weibo".equals(last_login_type)) {
					m_share.share(WorksUpWorksActivity.this, text);
				} else {
					m_share.startRenren(WorksUpWorksActivity.this,
							new WeiboShareListener());
				}
				break;
			}
			case R.id.ivUpWorksTencentImageView: {
				String code = getMD5String(Home.getInstance().getHomeModel()
						.getUserId()
						+ "0"
						+ m_media_code
						+ Home.getInstance().getHomeModel().getUserId() + "");
				String text = "来听听本大侠 唱的《" + m_media_name + "》,唱的不错哟!"
						+ KalaOKProtocol.getFullURL("us") + "/" + code;
				if (expires_in != null
						&& (!expires_in.equals(""))
						&& Long.valueOf(expires_in) >= System
								.currentTimeMillis()
						&& "qq_weibo".equals(last_login_type)) {
					m_share.share(WorksUpWorksActivity.this, text);
				} else {
					// Tencent authorization returns through onActivityResult with request code 2
					// rather than through a listener.
					m_share.startQQAuth(WorksUpWorksActivity.this, 2);
				}
				break;
			}
			case R.id.ivUpWorksSinaImageView: {
				String code = getMD5String(Home.getInstance().getHomeModel()
						.getUserId()
						+ "0"
						+ m_media_code
						+ Home.getInstance().getHomeModel().getUserId() + "");
				String text = "来听听本大侠 唱的《" + m_media_name + "》,唱的不错哟!"
						+ KalaOKProtocol.getFullURL("us") + "/" + code;
				if (expires_in != null
						&& (!expires_in.equals(""))
						&& Long.valueOf(expires_in) >= System
								.currentTimeMillis()
						&& "sina_weibo".equals(last_login_type)) {
					m_share.share(WorksUpWorksActivity.this, text);
				} else {
					m_share.startSina(WorksUpWorksActivity.this,
							new WeiboShareListener());
				}
				break;
			}
			case R.id.btnBack:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * toHexString gives hex digits with no padding, so byte 0x0A gives "a" and 0xFF gives "ff".
	 * Characters 7 to 22 of that string, 16 in all, form the code. If MD5 is unavailable, the
	 * input is returned unchanged.
	 */
	protected String getMD5String(String code) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(code.getBytes());
			code = toHexString(md.digest(), "");
			code = code.substring(7, 23);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return code;
	}

	private String toHexString(byte[] keyData, String separator) {
		StringBuilder sb = new StringBuilder();
		for (byte keyDatum : keyData) {
			// Masking with 0xFF makes a negative byte print as at most two hex digits; -1 gives
			// "ff" rather than "ffffffff".
			sb.append(Integer.toHexString((keyDatum) & 0xFF)).append(separator);
		}
		return sb.toString();
	}

	protected void uploadMyworks() {

		CheckBox chbUpWorksPremissCheckBox = (CheckBox) findViewById(R.id.chbUpWorksPremissCheckBox);
		// Set to 1 when the permission box is checked, and sent as m_is_open.
		int is_premiss = 0;

		if (chbUpWorksPremissCheckBox != null
				&& chbUpWorksPremissCheckBox.isChecked()) {
			is_premiss = 1;
		}

		String works_name = CommonUI.getEditTextString(this,
				R.id.edtUpWorksContentEditText);

		// An empty name stops the upload, shows a message and puts focus on the field.
		if (works_name == null || works_name.length() == 0) {
			CommonUI.showMessage(this, "请输入您作品名");
			CommonUI.setViewFocus(this, R.id.edtUpWorksContentEditText);
			return;
		}

		UploadWorksRequestPackage req = new UploadWorksRequestPackage();

		req.m_user_id = Home.getInstance().getHomeModel().getUserId();
		// 本地作品号使用当前系统时间毫秒数
		req.m_local_works_id = System.currentTimeMillis() + "";
		req.m_mv_id = this.m_media_code;
		req.m_works_name = works_name;
		req.m_is_open = is_premiss;
		// The file sent is the converted MP3 recording, which is why the upload waits for
		// AutoTransformService.
		req.m_file_name = HomeConstant.getRecordMp3filename();
		showProgress("正在为您上传...");
		Home.getInstance().getHomeInterface()
				.uploadMyWorks(req, this, this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 matches the request passed to startQQAuth; a status of 0 means the authorization
		// succeeded.
		if (requestCode == 2
				&& resultCode == 2) {
			OAuthV2 oAuth = (OAuthV2) (data.getExtras()
					.getSerializable("oauth"));
			if (oAuth.getStatus() == 0) {
				Bundle values = new Bundle();
				String uuid = oAuth.getOpenid();
				String access_token = oAuth.getAccessToken();
				// The expiry arrives in seconds and is turned into an absolute time in
				// milliseconds; 3600 gives now plus 3,600,000, the form checked before sharing.
				String expires_in = System.currentTimeMillis()
						+ 1000L * Long.valueOf(oAuth.getExpiresIn()) + "";
				values.putString("uid", uuid);
				values.putString("access_token", access_token);
				values.putString("expires_in", expires_in);
				values.putString("login_type", "qq_weibo");

				// A result can arrive before onResume recreates m_share after onPause has cleared
				// it.
				if (m_share == null) {
					m_share = new WeiboShare();
				}
				m_share.writeAuthInfo(this, "qq_weibo", values);
				userLogin(uuid, access_token, "qq_weibo");
				Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	protected void userLogin(String usrName, String usrPwd, String loginType) {

		// The third-party id serves as the login name and the access token as the password, hashed
		// with CommonTools.md5.
		String md5Pwd = CommonTools.md5(usrPwd);
		m_req = new LoginRequestPackage();
		m_req.m_login_name = usrName;
		m_req.m_login_pwd = md5Pwd;
		m_req.m_login_type = loginType;
		Home.getInstance().getHomeInterface().login(m_req, this);
	}

	protected void loginFail(int result) {
		// Result 1 sends the user to FillInfoActivity with the id, hashed token and login type
		// from m_req, so userLogin must have run first.
		if (1 == result) {
			Bundle bundle = new Bundle();
			bundle.putString("go_class",
					WorksPlayActivity.class.getName());
			bundle.putString("back_class",
					WorksPlayActivity.class.getName());
			bundle.putString("uu_id", m_req.m_login_name);
			bundle.putString("token", m_req.m_login_pwd);
			bundle.putString("account_type",
					m_req.m_login_type);
			Home.getInstance().getHomeView()
					.showWindow(this, FillInfoActivity.class, bundle);
		} else if (2 == result) {
			CommonUI.showHintShort(this, "登录名或密码错误!");
		} else {
			CommonUI.showHintShort(this, "系统异常错误!");
		}
	}

	protected void queryPlayerInfo() {
		// Does nothing until user info exists; the reply arrives in onHttpRespondContent.
		if (Home.getInstance().getHomeModel().getUserInfo() != null) {
			Home.getInstance()
					.getHomeInterface()
					.queryPlayerInfo(
							Home.getInstance().getHomeModel().getUserInfo().m_user_id,
							this);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int returnCode,
			String responseString) {
		if (KalaOKProtocol.CMD_UPLOAD_WORKS == what) {

			UploadWorksResponsePackage res = new UploadWorksResponsePackage();
			int code = JSONParser.parse(responseString, res);
			// A nonzero parse result or reply result counts as upload failure.
			if (code != 0 || res.result != 0) {
				CommonUI.showMessage(this, "-^-上传失败!");
				this.m_dialogProgress.cancel();
			} else {

				// Shows 100 briefly before the dialog is removed, since onProgressChange holds the
				// bar two below the real value.
				this.m_dialogProgress.setProgress(100);// 进度改为100
				hideProgress();// 隐藏当前的对话框

				// Keeps the local works count in step after a successful upload.
				Home.getInstance().getHomeModel().getPlayerInfo().m_my_works_count++;

				Bundle bundle = new Bundle();
				// Opens the works list and names WorksRecordActivity as the window to return to.
				bundle.putString("class_name",
						WorksRecordActivity.class.getName());
				Home.getInstance()
						.getHomeView()
						.showWindow(this, MyspaceWorksListActivty.class, bundle);

			}

		} else if (KalaOKProtocol.CMD_USER_LOGIN == what) {
			LoginResponsePackage rsp = new LoginResponsePackage();
			int code = JSONParser.parse(responseString, rsp);
			// A reply that does not parse keeps result 0 and shows the system error. A successful
			// sign-in changes nothing, as the user is already logged in to upload.
			if (code != 0 || rsp.result != 0) {
				loginFail(rsp.result);
			}
		}

	}

	@Override
	public void onException(int what, Exception e) {
		// Any HTTP failure only removes the dialog, without showing a message.
		hideProgress();
	}

	public void showProgress(String message) {

		// A new dialog is built each time; any earlier one is not reused.
		this.m_dialogProgress = new ProgressDialog(this);
		this.m_dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置风格为水平进度条
		this.m_dialogProgress.setTitle("提示");// 设置标题
		this.m_dialogProgress.setIcon(R.drawable.image136);// 设置提示的title的图标，默认是没有的
		this.m_dialogProgress.setMessage(message);
		this.m_dialogProgress.setMax(100);
		this.m_dialogProgress.setProgress(0);
		m_dialogProgress.setIndeterminate(false);// 设置进度条是否为不明确
		// The back key cannot cancel the dialog by itself; onBackPressed cancels it directly
		// instead.
		m_dialogProgress.setCancelable(false); // 设置进度条是否可以按退回键取消
		m_dialogProgress.show();
	}

	public void hideProgress() {
		if (this.m_dialogProgress != null) {
			this.m_dialogProgress.dismiss();
			this.m_dialogProgress = null;// 下次showProgress时会重新创建对话框
		}
	}

	@Override
	public void onProgressChange(int curren, int total) {// 这个是处理HttpComm发来的进度条消息的！
		if (this.m_dialogProgress != null) {
			m_dialogProgress.setMax(100);
			// The percent uses integer math and is lowered by 2 once it is above 2, so 50 of 100
			// shows 48 and 1 of 100 shows 1; total must be nonzero.
			m_dialogProgress
					.setProgress((curren * 100 / total) > 2 ? (curren * 100
							/ total - 2) : (curren * 100 / total)); // 进度超过2时显示值减2
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropped here and rebuilt in onResume.
		m_share = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 转换音频文件线程

	Handler tansformHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread the handler was created on, so the upload can touch views
			// that the polling thread does not.
			uploadMyworks();
		};
	};

	protected Runnable transformRunnable = new Runnable() {

		@Override
		public void run() {
			// Once a second, reads AutoTransformService.percent and copies it to the dialog;
			// reaching 100 ends the loop.
			while (!dismiss) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				transformPercent = AutoTransformService.percent;
				m_dialogProgress.setProgress(transformPercent);
				if (transformPercent >= 100) {
					dismiss = true;
					// The waiting dialog is dropped before the handler calls uploadMyworks, which
					// shows a new dialog for the upload.
					hideProgress();
				}
			}
			// Sent only after the loop exits, so the upload always follows a completed conversion.
			tansformHandler.sendEmptyMessage(0);
		}
	};

	protected class OnHeaderLoadListener implements AsyncLoadImage.CallBack {

		@Override
		public void onLoaded(Bitmap bitmap, Object tag) {
			// A failed download leaves the default background.
			if (bitmap != null) {
				findViewById(R.id.iv_works_up_header).setBackgroundDrawable(
						new BitmapDrawable(bitmap));
			}
		}
	}

	public class WeiboShareListener implements WeiboShare.IAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String uuid = values.getString("uid");
			String token = values.getString("access_token");
			String login_type = values.getString("login_type");
			userLogin(uuid, token, login_type);
		}

		@Override
		public void onFail(Bundle values) {
		}
	}

}
