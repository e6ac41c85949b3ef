/*
 * Signs a user in through one of several routes: a typed account and password, a Sina, QQ or
 * Renren authorization, or a phone number looked up from the SIM's IMSI. Every route ends in
 * userLogin, which hashes the secret and sends a login request. Server replies come back through
 * onHttpRespondContent, keyed by command. A successful login saves the account to preferences and
 * the home model, then queries player info, whose reply navigates to the class named by KEY_GO or
 * falls back to onBackPressed. onResume reads the go and back class names from the intent, rebinds
 * the buttons and creates a fresh WeiboShare, which onPause discards.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.WeiboShare;
import lorreren.kalaok.lutongnet.comm.HttpComm;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.LoginRequestPackage;
import lorreren.kalaok.lutongnet.comm.LoginResponsePackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryPlayerInfoResponsePackage;
import lorreren.kalaok.lutongnet.model.LoginAccount;
import lorreren.kalaok.lutongnet.model.UserInfo;

public class LoginActivity extends Activity implements OnHttpPostListener {
	public static final String KEY_GO = "class_go";
	public static final String KEY_BACK = "class_back";
	protected String m_clsGo;
	protected String m_clsBack;
	protected String m_phoneNumber;
	/**
	 * Holds the last request sent; the login reply handler and loginFail read the name, hashed
	 * password and type from it, so it must be set before a login reply arrives.
	 */
	LoginRequestPackage m_req;
	protected WeiboShare m_share;

	protected View.OnClickListener m_lOnButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack: // 返回
				LoginActivity.this.onBackPressed();
				break;
			case R.id.btnLoginType1:// 新浪微博
				// Sina and Renren report back through WeiboShareListener, while QQ returns through
				// onActivityResult with request code 2.
				m_share.startSina(LoginActivity.this, new WeiboShareListener());
				break;
			case R.id.btnLoginType2:// QQ登陆
				m_share.startQQAuth(LoginActivity.this, 2);
				break;
			case R.id.btnLoginType3:// 人人登陆
				m_share.startRenren(LoginActivity.this, new WeiboShareListener());
				break;
			case R.id.btnLoginType4:{ // 手机登陆，通过IMSI查询电话号码
				String imsiStr = CommonTools.getImsi(LoginActivity.this);
				// A missing or empty IMSI is treated as no SIM. Otherwise the lookup reply arrives
				// as CMD_FIND_PHONE_NUMBER and may show the confirmation panel.
				if( imsiStr == null || "".equals(imsiStr) ){
					CommonUI.showHintShort(LoginActivity.this, "请插入手机卡");
				} else {
					Home.getInstance().getHomeInterface().queryPhoneNumber("http://203.0.113.1:9093/query?imsi="+imsiStr, LoginActivity.this);
				}
			}
				break;
			case R.id.btnLogin: {
				if (!HttpComm.isNetworkAvailable(LoginActivity.this)) {
					CommonUI.showHintShort(LoginActivity.this, "当前网络不可用，请检查网络是否开启!");
				} else {
					String accounNoStr = CommonUI.getEditTextString(LoginActivity.this, R.id.edtAccountNo);
					String accounPwdStr = CommonUI.getEditTextString(LoginActivity.this, R.id.edtAccountPwd);
					// Both fields need at least 6 characters. The account is checked first, so
					// only one message shows and focus goes to the first failing field.
					if (accounNoStr == null || accounNoStr.length() < 6) {
						CommonUI.showMessage(LoginActivity.this, "登陆账号长度必须在6-16之间！");
						CommonUI.setViewFocus(LoginActivity.this, R.id.edtAccountNo);
					} else {
						if (accounPwdStr == null || accounPwdStr.length() < 6) {
							CommonUI.showMessage(LoginActivity.this, "登陆密码长度必须在6-16之间！");
							CommonUI.setViewFocus(LoginActivity.this, R.id.edtAccountPwd);
						} else {// 密码加密
							userLogin(accounNoStr, accounPwdStr, "user_name");
						}
					}
				}
			}
				break;
			case R.id.btnPhoneLogin:
				// m_phoneNumber comes from the last successful lookup. Its password is the MD5 of
				// the number with a fixed suffix, which userLogin then hashes once more.
				userLogin(m_phoneNumber,
						CommonTools.md5(m_phoneNumber + "kalaok"),
						"phone_number");
				CommonUI.setViewVisable(LoginActivity.this, R.id.layoutConfirmation, false);
				break;
			case R.id.btnPhoneCancel:
				CommonUI.setViewVisable(LoginActivity.this, R.id.layoutConfirmation, false);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_type);

		// Prefills the account box with the name saved to config.dat after the last successful
		// login; the password box is always cleared.
		String login_name = CommonTools.readPreference("login_name", "", this,"config.dat");
		CommonUI.setEditTextString(this, R.id.edtAccountNo, login_name);
		CommonUI.setEditTextString(this, R.id.edtAccountPwd, "");
	}

	protected void getParameters() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			m_clsGo = bundle.getString(KEY_GO);
			m_clsBack = bundle.getString(KEY_BACK);
		}
	}

	@Override
	public void onBackPressed() {
		// m_clsBack holds a fully qualified class name; an unknown name and no name both return to
		// HomeActivity.
		if (m_clsBack != null) {
			try {
				Class<?> cls = Class.forName(m_clsBack);
				Home.getInstance().getHomeView().showWindow(this, cls);
			} catch (ClassNotFoundException e) {
				Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);// 默认返回首页
			}
		} else {
			Home.getInstance().getHomeView().showWindow(this, HomeActivity.class);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Recreated in onResume. onActivityResult can run while this is still null, so it
		// recreates the object itself.
		m_share = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Extras are reread on every resume, so the go and back targets follow the current intent.
		getParameters();
		loadAllButtonClick();
		this.m_share = new WeiboShare();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	protected void loadAllButtonClick() {
		CommonUI.setViewOnClick(this, R.id.btnBack, m_lOnButtonListener);// 返回
		CommonUI.setViewOnClick(this, R.id.btnLoginType1, m_lOnButtonListener);// 新浪微博
		CommonUI.setViewOnClick(this, R.id.btnLoginType2, m_lOnButtonListener);// QQ登陆
		CommonUI.setViewOnClick(this, R.id.btnLoginType3, m_lOnButtonListener);// 人人网
		CommonUI.setViewOnClick(this, R.id.btnLogin, m_lOnButtonListener);// 登陆
		CommonUI.setViewOnClick(this, R.id.btnLoginType4, m_lOnButtonListener);// 手机登陆
		CommonUI.setViewOnClick(this, R.id.btnPhoneLogin, m_lOnButtonListener);// 确认手机号登陆
		CommonUI.setViewOnClick(this, R.id.btnPhoneCancel, m_lOnButtonListener);
	}

	public class WeiboShareListener implements WeiboShare.IAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The authorizer's uid becomes the login name and its access token the password, which
			// userLogin hashes like any password.
			String uuid = values.getString("uid");
			String token = values.getString("access_token");
			String login_type = values.getString("login_type");

			userLogin(uuid, token, login_type);
		}

		@Override
		public void onFail(Bundle values) {
		}
	}

	/**
	 * Saves credentials in weibo_info.dat under keys prefixed with login_type, such as
	 * phone_number_uid and phone_number_access_token, and records login_type as last_login.
	 */
	protected void writePhonePreference(String uuid, String access_token,
			String expires_in, Context context, String login_type) {
		CommonTools.writePreference(login_type + "_uid", uuid, context,
				"weibo_info.dat");
		CommonTools.writePreference(login_type + "_access_token", access_token,
				context, "weibo_info.dat");
		CommonTools.writePreference(login_type + "_expires_in", expires_in, context,
				"weibo_info.dat");
		CommonTools.writePreference(login_type + "_login_type", login_type, context,
				"weibo_info.dat");
		CommonTools.writePreference("last_login", login_type, context,
				"weibo_info.dat");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the one passed to startQQAuth; result code 2 and an OAuthV2
		// status of 0 mean the authorization succeeded.
		if (requestCode == 2) { // QQ返回
			if (resultCode == 2) {
				Bundle ext = data.getExtras();
				OAuthV2 oAuth = (OAuthV2) ext.getSerializable("oauth");
				if (oAuth.getStatus() == 0) {
					Bundle res = new Bundle();
					String uuid = oAuth.getOpenid();
					String access_token = oAuth.getAccessToken();
					// expires_in is stored as an absolute time in milliseconds, so an expiry of
					// 3600 seconds gives the current time plus 3,600,000.
					String expires_in = System.currentTimeMillis() + Long.valueOf(oAuth.getExpiresIn()) * 1000 + "";
					res.putString("uid", uuid);
					res.putString("access_token", access_token);
					res.putString("expires_in", expires_in);
					res.putString("login_type", "qq_weibo");

					// This runs before onResume, while m_share may still be null after onPause.
					if (m_share == null) {
						m_share = new WeiboShare();
					}
					m_share.writeAuthInfo(this, "qq_weibo", res);

					userLogin(uuid, access_token, "qq_weibo");
					Toast.makeText(getApplicationContext(), "登陆成功",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Only one request is tracked, so a second call replaces m_req before the first reply is
	 * handled.
	 */
	protected void userLogin(String usrName, String usrPwd, String loginType) {
		String md5Pwd = CommonTools.md5(usrPwd);
		m_req = new LoginRequestPackage();
		m_req.m_login_name = usrName;
		m_req.m_login_pwd = md5Pwd;
		m_req.m_login_type = loginType;

		Home.getInstance().getHomeInterface().login(m_req, this);
	}

	protected void loginFail(int result) {
		// Result 1 opens FillInfoActivity with the hashed credentials and the navigation targets,
		// so the account can be completed. Result 2 means a wrong name or password, and any other
		// code is shown as a network error.
		if (1 == result) {
			Bundle bundle = new Bundle();
			bundle.putString("go_class", m_clsGo);
			bundle.putString("back_class", m_clsBack);
			bundle.putString("uu_id", m_req.m_login_name);
			bundle.putString("token", m_req.m_login_pwd);
			bundle.putString("account_type", m_req.m_login_type);

			Home.getInstance().getHomeView()
					.showWindow(this, FillInfoActivity.class, bundle);
		} else if (2 == result) {
			CommonUI.showHintShort(this, "登录名或密码错误!");
		} else {
			CommonUI.showHintShort(this, "网络异常!");
		}
	}

	protected void queryPlayerInfo() {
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
		if (what == KalaOKProtocol.CMD_USER_LOGIN) {// 用户登陆
			LoginResponsePackage rsp = new LoginResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A parse error is reported as a network problem, while a non-zero result goes to
			// loginFail.
			if (error != 0) {
				CommonUI.showMessage(this, "网络异常!");
			} else {
				if (rsp.result != 0) {
					loginFail(rsp.result);
				} else {
					LoginAccount login_account = new LoginAccount();
					login_account.m_uuid = m_req.m_login_name;
					login_account.m_pwd = m_req.m_login_pwd;
					login_account.m_login_type = m_req.m_login_type;
					login_account.m_is_login = true;
					// Only phone logins are also written to weibo_info.dat, with an empty expiry.
					if ("phone_number".equals(login_account.m_login_type)) {
						writePhonePreference(login_account.m_uuid,
								login_account.m_pwd, "", this, "phone_number");
					}
					// onCreate prefills the account box with this name next time.
					CommonTools.writePreference("login_name",
							rsp.m_user_info.m_user_name, this, "config.dat");
					CommonTools.writePreference("login_password",
							rsp.m_user_info.m_user_pwd, this, "config.dat");

					Home.getInstance().getHomeModel().m_login_account = login_account;
					Home.getInstance().getHomeModel().m_user_info = new UserInfo(
							rsp.m_user_info);

					// Player info is requested only after the user info is in the model, because
					// queryPlayerInfo reads the user id from it. Its reply finishes the
					// navigation.
					this.queryPlayerInfo();
				}
			}

		} else if (KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what) {
			// 查找PLAYER返回信息
			QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				CommonUI.showMessage(this, "网络异常!");
			} else {
				if (0 != rsp.result) {
					// Non-zero results are turned into text from the get_player_info_result string
					// array.
					String msg = KalaOKProtocol.getStatusString(this
							.getResources(), R.array.get_player_info_result,
							rsp.result);
					CommonUI.showMessage(this, msg);
				} else {
					Home.getInstance().getHomeModel().m_player_info = rsp.m_player_info;
					// With no go target the activity leaves through onBackPressed, which uses the
					// back target or HomeActivity.
					if (m_clsGo != null) {
						try {
							Class<?> cls = Class.forName(m_clsGo);
							Home.getInstance().getHomeView()
									.showWindow(this, cls);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						this.onBackPressed();
					}
				}
			}
		} else if (what == KalaOKProtocol.CMD_FIND_PHONE_NUMBER) {// 查询电话号码
			// Spaces are removed before matching, so padding around tags and values does not
			// matter.
			String s = content.replaceAll(" ", "");
			String reg = "<res>.*</res>";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(s);
			if (m.find()) {
				// 清除上次查询的号码，避免重复截取
				m_phoneNumber = null;
				String group = m.group();
				group = group.replaceAll("<res>", "").replaceAll("</res>", "");
				// Status 1 means the number was found and 0 means too many lookups. Any other
				// status leaves the number null, so nothing is shown.
				if (group.equals("1")) {// 成功
					String reg2 = "<imsidata>.*</imsidata>";
					Pattern p2 = Pattern.compile(reg2);
					Matcher m2 = p2.matcher(s);
					if (m2.find()) {
						String imsiInfo = m2.group();
						String reg3 = "<pn>(.*)</pn>";
						Pattern p3 = Pattern.compile(reg3);
						Matcher m3 = p3.matcher(imsiInfo);
						if (m3.find()) {
							// For a body such as <res>1</res><imsidata><pn>xx12345</pn></imsidata>
							// this extracts xx12345, which the step below cuts to 12345 before
							// showing it for confirmation.
							m_phoneNumber = m3.group();
							m_phoneNumber = m_phoneNumber.replaceAll("<pn>", "");
							m_phoneNumber = m_phoneNumber.replaceAll("</pn>", "");
						}
					}
				} else if (group.equals("0")) {// 查询次数太过频繁
					CommonUI.showHintShort(this, "您查询的过于频繁!");
				}
				if (m_phoneNumber != null) {
					// 去掉号码前两位
					m_phoneNumber = m_phoneNumber.substring(2);
					CommonUI.setViewVisable(this, R.id.layoutConfirmation,
							true);
					CommonUI.setTextViewString(this,
							R.id.tvPhoneConfirmation, m_phoneNumber);
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
	}
}
