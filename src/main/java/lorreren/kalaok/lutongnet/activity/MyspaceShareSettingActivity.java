/*
 * Shows which of three social accounts is bound and lets the user authorize one, then logs into
 * the app server with that account. Authorization returns through either onActivityResult (request
 * code 2, "qq_weibo") or a WeiboShareListener ("sina_weibo" and "renren_weibo"); both paths end in
 * userLogin. The login response in onHttpRespondContent stores the account and user info in the
 * shared home model and calls queryPlayerInfo. The player-info response then moves to the
 * "class_go" target or falls back to onBackPressed. Token expiry is kept in "weibo_info.dat" as an
 * absolute time in milliseconds and is read again on each resume.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.WeiboShare;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.LoginRequestPackage;
import lorreren.kalaok.lutongnet.comm.LoginResponsePackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryPlayerInfoResponsePackage;
import lorreren.kalaok.lutongnet.model.LoginAccount;
import lorreren.kalaok.lutongnet.model.UserInfo;

public class MyspaceShareSettingActivity extends Activity implements
		OnHttpPostListener {
	/**
	 * Fully qualified class names from the "class_go" and "class_back" extras, resolved with
	 * Class.forName to pick the next screen after login and the screen for back.
	 */
	protected String m_clsGo;
	protected String m_clsBack;
	private WeiboShare m_share;
	/**
	 * The most recent login request, replaced on every userLogin call; the response handler and
	 * loginFail read its name, hashed password and type, so they assume a userLogin call came
	 * first.
	 */
	LoginRequestPackage m_req;
	/**
	 * Both are read in onResume and later checked by the click listener; expires_in holds the
	 * expiry as a decimal string of epoch milliseconds.
	 */
	private String last_login_type;
	private String expires_in;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspace_share_setting);
		m_share = new WeiboShare();
		loadAllButtonClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Extras are read again on each resume, so the navigation targets follow the intent the
		// activity currently holds.
		getParameters();
		last_login_type = WeiboShare.readLastLoginType(this);
		// The key is "<type>_expires_in", for example "qq_weibo_expires_in"; an empty default
		// means nothing was stored.
		expires_in = CommonTools.readPreference(last_login_type + "_"
				+ "expires_in",
				"", this,
				"weibo_info.dat");
		if (expires_in != null && !"".equals(expires_in)) {
			// Only an unexpired token marks a row as bound; an expired or missing one leaves the
			// layout's default images and labels.
			if (Long.valueOf(expires_in) > System.currentTimeMillis()) {
				refreshUIStation(last_login_type);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Falls back to PersonDomainActivity when no back class was given or when its name cannot
		// be resolved.
		if (m_clsBack != null) {
			try {
				Class<?> cls = Class.forName(m_clsBack);
				Home.getInstance().getHomeView()
						.showWindow(MyspaceShareSettingActivity.this, cls);
			} catch (ClassNotFoundException e) {
				Home.getInstance()
						.getHomeView()
						.showWindow(MyspaceShareSettingActivity.this,
								PersonDomainActivity.class);
			}
		} else {
			Home.getInstance()
					.getHomeView()
					.showWindow(MyspaceShareSettingActivity.this,
							PersonDomainActivity.class);
		}
	}

	/**
	 * Exactly one of the three rows gets the "gougou" image and the bound label, and the other two
	 * get "ykhb" and the unbound label; any other type string leaves the views unchanged.
	 */
	protected void refreshUIStation(String last_login_type) {
		if ("qq_weibo".equals(last_login_type)) {
			CommonUI.setImageViewSource(this, R.id.ivTencentBundle,
					R.drawable.gougou);
			CommonUI.setImageViewSource(this, R.id.ivSinaBundle, R.drawable.ykhb);
			CommonUI.setImageViewSource(this, R.id.ivRenRenBundle,
					R.drawable.ykhb);
			CommonUI.setTextViewString(this, R.id.tvTencentBundle, "已绑定");
			CommonUI.setTextViewString(this, R.id.tvSinaBundle, "未绑定");
			CommonUI.setTextViewString(this, R.id.tvRenRneBundle, "未绑定");
		} else if ("sina_weibo".equals(last_login_type)) {
			CommonUI.setImageViewSource(this, R.id.ivTencentBundle, R.drawable.ykhb);
			CommonUI.setImageViewSource(this, R.id.ivSinaBundle, R.drawable.gougou);
			CommonUI.setImageViewSource(this, R.id.ivRenRenBundle, R.drawable.ykhb);
			CommonUI.setTextViewString(this, R.id.tvTencentBundle, "未绑定");
			CommonUI.setTextViewString(this, R.id.tvSinaBundle, "已绑定");
			CommonUI.setTextViewString(this, R.id.tvRenRneBundle, "未绑定");
		}else if("renren_weibo".equals(last_login_type)){
			CommonUI.setImageViewSource(this, R.id.ivTencentBundle, R.drawable.ykhb);
			CommonUI.setImageViewSource(this, R.id.ivSinaBundle, R.drawable.ykhb);
			CommonUI.setImageViewSource(this, R.id.ivRenRenBundle, R.drawable.gougou);
			CommonUI.setTextViewString(this, R.id.tvTencentBundle, "未绑定");
			CommonUI.setTextViewString(this, R.id.tvSinaBundle, "未绑定");
			CommonUI.setTextViewString(this, R.id.tvRenRneBundle, "已绑定");
		}
	}

	protected View.OnClickListener m_onButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutShareSina:
				// The click does nothing while the stored token belongs to this same service and
				// has not expired; an expired token, or one for another service, starts a new
				// authorization.
				if (expires_in != null && !"".equals(expires_in)) {
					if (Long.valueOf(expires_in) >= System.currentTimeMillis()
							&& "sina_weibo".equals(last_login_type)) {
						break;
					}
				}
				m_share.startSina(MyspaceShareSettingActivity.this,
						new WeiboShareListener());
				break;
			case R.id.layoutShareTencent:
				if (expires_in != null && !"".equals(expires_in)) {
					if (Long.valueOf(expires_in) >= System.currentTimeMillis()
							&& "qq_weibo".equals(last_login_type)) {
						break;
					}
				}
				// Request code 2 must match the check in onActivityResult, which receives this
				// flow's result.
				m_share.startQQAuth(MyspaceShareSettingActivity.this, 2);
				break;
			case R.id.layoutShareRenRen:
				if (expires_in != null && !"".equals(expires_in)) {
					if (Long.valueOf(expires_in) >= System.currentTimeMillis()
							&& "renren_weibo".equals(last_login_type)) {
						break;
					}
				}
				m_share.startRenren(MyspaceShareSettingActivity.this,
						new WeiboShareListener());
				break;
			default:
			}
		}
	};

	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.layoutShareSina,
				m_onButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.layoutShareRenRen,
				m_onButtonClickListener);
		CommonUI.setViewOnClick(this, R.id.layoutShareTencent,
				m_onButtonClickListener);
	}

	protected void getParameters() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			m_clsGo = b.getString("class_go");
			m_clsBack = b.getString("class_back");
		}
	}

	/**
	 * Writes four keys prefixed with the login type, such as "phone_number_uid", plus one
	 * "last_login" key holding the type itself, all to "weibo_info.dat".
	 */
	protected void writePhonePreference(String uuid, String access_token,
			String expires_in, Context context, String login_type) {
		CommonTools.writePreference(login_type + "_" + "uid", uuid,
				context, "weibo_info.dat");
		CommonTools.writePreference(login_type + "_"
				+ "access_token", access_token, context,
				"weibo_info.dat");
		CommonTools.writePreference(login_type + "_" + "expires_in",
				expires_in, context, "weibo_info.dat");
		CommonTools.writePreference(login_type + "_" + "login_type",
				login_type, context, "weibo_info.dat");
		CommonTools.writePreference("last_login",
				login_type, context, "weibo_info.dat");
	}

	// 腾讯应用认证
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Only request code 2 with result code 2 and an OAuth status of 0 is handled; any other
		// result is silently ignored.
		if (requestCode == 2) {
			if (resultCode == 2) {
				OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable(
						"oauth");
				if (oAuth.getStatus() == 0) {
					// 认证成功取得所有的返回值
					Bundle values = new Bundle();
					String uuid = oAuth.getOpenid();
					String access_token = oAuth.getAccessToken();
					// Converts the token lifetime from seconds to an absolute time. For example,
					// now = 1,000,000 ms and getExpiresIn "7200" give 1,000,000 + 7,200,000 =
					// "8200000".
					String expires_in = System.currentTimeMillis()
							+ Long.valueOf(oAuth.getExpiresIn()) * 1000 + "";
					values.putString("uid", uuid);
					values.putString("access_token",
							access_token);
					values.putString("expires_in", expires_in);
					values.putString("login_type",
							"qq_weibo");
					// The share helper is created again if it is null, before it writes the auth
					// info.
					if (m_share == null) {
						m_share = new WeiboShare();
					}
					m_share.writeAuthInfo(this, "qq_weibo",
							values);
					// The openid becomes the login name and the access token becomes the password;
					// userLogin hashes the token.
					userLogin(uuid, access_token,
							"qq_weibo");
					Toast.makeText(getApplicationContext(), "登陆成功", 0).show();
				}
			}
		}
	}

	protected void userLogin(String usrName, String usrPwd, String loginType) {
		// The token or password goes to the server only as its MD5 hash.
		String md5Pwd = CommonTools.md5(usrPwd);
		m_req = new LoginRequestPackage();
		m_req.m_login_name = usrName;
		m_req.m_login_pwd = md5Pwd;
		m_req.m_login_type = loginType;
		Home.getInstance().getHomeInterface().login(m_req, this);
	}

	protected void loginFail(int result) {
		// Result 1 opens FillInfoActivity with the navigation targets and the stored credentials
		// so the account can be completed. Result 2 reports a wrong name or password, and any
		// other nonzero result reports a system error.
		if (1 == result) {
			Bundle bundle = new Bundle();
			bundle.putString("go_class", m_clsGo);
			bundle.putString("back_class", m_clsBack);
			bundle.putString("uu_id", m_req.m_login_name);
			bundle.putString("token", m_req.m_login_pwd);
			bundle.putString("account_type", m_req.m_login_type);
			Home.getInstance()
					.getHomeView()
					.showWindow(MyspaceShareSettingActivity.this,
							FillInfoActivity.class, bundle);
		} else if (2 == result) {
			CommonUI.showHintShort(MyspaceShareSettingActivity.this,
					"登录名或密码错误!");
		} else {
			CommonUI.showHintShort(MyspaceShareSettingActivity.this,
					"系统异常错误!");
		}
	}

	/**
	 * Receives sina and renren authorization results. On success the "uid", "access_token" and
	 * "login_type" values feed userLogin; a failure is ignored.
	 */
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

	protected void queryPlayerInfo() {
		// No request is sent without user info, so the chain stops there and no navigation
		// happens.
		if (Home.getInstance().getHomeModel().getUserInfo() != null) {
			Home.getInstance()
					.getHomeInterface()
					.queryPlayerInfo(
							Home.getInstance().getHomeModel().getUserInfo().m_user_id,
							this);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Handles two steps in order: the login response triggers queryPlayerInfo, and the
		// player-info response then performs the navigation.
		if (what == KalaOKProtocol.CMD_USER_LOGIN) {
			LoginResponsePackage rsp = new LoginResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				CommonUI.showMessage(MyspaceShareSettingActivity.this, "操作异常!");
			} else {
				if (rsp.result != 0) {
					loginFail(rsp.result);
				} else {
					LoginAccount login_account = new LoginAccount();
					login_account.m_uuid = m_req.m_login_name;
					login_account.m_pwd = m_req.m_login_pwd;
					login_account.m_login_type = m_req.m_login_type;
					login_account.m_is_login = true;
					// Only the "phone_number" type also stores its credentials in
					// "weibo_info.dat", with an empty expiry.
					if ("phone_number"
							.equals(login_account.m_login_type)) {
						writePhonePreference(login_account.m_uuid,
								login_account.m_pwd, "",
								MyspaceShareSettingActivity.this,
								"phone_number");
					}
					// Saves the name and password returned by the server to "config.dat", not the
					// values that were sent.
					CommonTools.writePreference("login_name",
							rsp.m_user_info.m_user_name,
							MyspaceShareSettingActivity.this,
							"config.dat");
					CommonTools.writePreference("login_password",
							rsp.m_user_info.m_user_pwd,
							MyspaceShareSettingActivity.this,
							"config.dat");
					// The model's account and user info are set before queryPlayerInfo runs,
					// because that method reads the model's user info.
					Home.getInstance().getHomeModel().m_login_account = login_account;
					Home.getInstance().getHomeModel().m_user_info = new UserInfo(rsp.m_user_info);
					queryPlayerInfo();
				}
			}
		} else if (KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what) {
			QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				CommonUI.showMessage(MyspaceShareSettingActivity.this, "返回失败！");
			} else if (rsp.result != 0) {
				String msg = KalaOKProtocol.getStatusString(this.getResources(),
						R.array.get_player_info_result, rsp.result);
				CommonUI.showMessage(MyspaceShareSettingActivity.this, msg);
			} else {
				Home.getInstance().getHomeModel().m_player_info = rsp.m_player_info;
				// If the go class cannot be resolved, only a stack trace is printed and the screen
				// stays as it is. With no go class, the back navigation is used instead.
				if (m_clsGo != null)
					try {
						Class<?> cls = Class.forName(m_clsGo);
						Home.getInstance().getHomeView()
								.showWindow(MyspaceShareSettingActivity.this, cls);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				else {
					onBackPressed();
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {

	}

}
