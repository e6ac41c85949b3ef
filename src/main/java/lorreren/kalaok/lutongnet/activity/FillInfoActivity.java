/*
 * Collects a nickname, account name, password and sex, and turns a third-party identity into a
 * registered, logged-in user. Parameters are read from Home's global store on each resume, then
 * the "complete" button starts a chain of server calls. Each reply arrives in onHttpRespondContent
 * and starts the next call: register, then bind, then login, then player-info query. The last
 * reply stores the player info and opens the target window. Fields shared across these callbacks
 * (m_uu_id, m_pwd, m_account_type, m_account_name, m_req) carry state between steps, so the steps
 * must run in this order.
 */
package lorreren.kalaok.lutongnet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.comm.GeneralResponse;
import lorreren.kalaok.lutongnet.comm.JSONParser;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.LoginRequestPackage;
import lorreren.kalaok.lutongnet.comm.LoginResponsePackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QueryPlayerInfoResponsePackage;
import lorreren.kalaok.lutongnet.comm.RegisterRequestPackage;
import lorreren.kalaok.lutongnet.model.LoginAccount;
import lorreren.kalaok.lutongnet.model.UserInfo;

/**
 * 填充个人信息界面
 *
 */
public class FillInfoActivity extends Activity 
implements OnHttpPostListener{
	//get parameter
	/** 成功时目标类*/
	public static final String KEY_GO = "go_class";
	/** 返回时目标类*/
	public static final String KEY_BACK = "back_class";
	/** 用户名*/
	public static final String KEY_UU_ID = "uu_id";
	/** 用户密码*/
	public static final String KEY_TOKEN = "token";
	/** 账号类型*/
	public static final String KEY_ACCOUNT_TYPE = "account_type";

	/**
	 * Class names read from the global parameters; when null, success falls back to onBackPressed
	 * and back falls back to LoginActivity.
	 */
	protected String m_clsGo;
	protected String m_clsBack;
	/**
	 * Starts true, so the sex sent is "f" until the male button is pressed.
	 */
	protected boolean m_bFemale = true;
	protected String m_uu_id;
	/**
	 * Holds the token parameter; userLogin MD5-hashes it before sending.
	 */
	protected String m_pwd;
	protected String m_account_type;
	/**
	 * Set only after a register request is sent, and read later by bind when the register reply
	 * arrives.
	 */
	protected String m_account_name;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_info);
	}
	protected void onPause() {
		super.onPause();
	}
	protected void onResume() {
		super.onResume();
		// Re-reading parameters and re-attaching listeners on every resume picks up values stored
		// while the activity was paused.
		getParameters();
		loadAllButtonClick();
	}
	public void onBackPressed() {
		// If the named class cannot be loaded, the stack trace is printed and no window is shown.
		if(m_clsBack != null) {
			try {
				Class<?> cls = Class.forName(m_clsBack);
				Home.getInstance().getHomeView().showWindow(this, cls);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Home.getInstance().getHomeView().showWindow(this, LoginActivity.class);
		}
	}
	protected void getParameters() {
		// Parameters are looked up under this class's full name, so the caller must store them
		// under that key.
		Bundle bundle = Home.getInstance().getHomeModel().readGrobalParam(this, this.getClass().getName());
		if (bundle != null) {
			m_clsGo = bundle.getString(KEY_GO);
			m_clsBack = bundle.getString(KEY_BACK);
			m_uu_id = bundle.getString(KEY_UU_ID);
			// The token and account type keys must be present, because toString is called on the
			// values returned here.
			m_pwd = bundle.getString(KEY_TOKEN).toString();
			m_account_type = bundle.getString(KEY_ACCOUNT_TYPE).toString();
		}
	}
	protected class OnAllButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				FillInfoActivity.this.onBackPressed();
				break;
			case R.id.btnMale:
				// The highlight drawable moves to the chosen button and the other button's
				// background is cleared, so only one sex shows as selected.
				CommonUI.setViewBackground(FillInfoActivity.this, R.id.btnMale, R.drawable.xbxzyq);
				CommonUI.setViewBackground(FillInfoActivity.this, R.id.btnFemale, 0);
				m_bFemale = false;
				break;
			case R.id.btnFemale:
				CommonUI.setViewBackground(FillInfoActivity.this, R.id.btnFemale, R.drawable.xbxzyq);
				CommonUI.setViewBackground(FillInfoActivity.this, R.id.btnMale, 0);
				m_bFemale = true;
				break;
			case R.id.btnCompelete:
				registe();
				break;
			}
		}
	}
	protected void loadAllButtonClick() {
		OnAllButtonClickListener l = new OnAllButtonClickListener();
		CommonUI.setViewOnClick(this, R.id.btnBack, l);
		CommonUI.setViewOnClick(this, R.id.btnCompelete, l);
		CommonUI.setViewOnClick(this, R.id.btnFemale, l);
		CommonUI.setViewOnClick(this, R.id.btnMale, l);
	}
	public void registe() {
		String nick = CommonUI.getEditTextString(this, R.id.edtNick);
		String name = CommonUI.getEditTextString(this, R.id.edtAccountName);
		String pwd = CommonUI.getEditTextString(this, R.id.edtAccountPwd);
		String sex = "f";
		if(!m_bFemale) {
			sex = "m";
		}
		// Only the minimum length of 6 is checked here, and a null name is rejected; on failure
		// focus moves to the bad field and nothing is sent.
		if (name == null || name.length() < 6) {
			CommonUI.showMessage(this, "登陆账号长度必须在6-16之间！");
			CommonUI.setViewFocus(this, R.id.edtAccountName);
		} else if (pwd == null || pwd.length() < 6) {
			CommonUI.showMessage(this, "登陆密码长度必须在6-16之间！");
			CommonUI.setViewFocus(this, R.id.edtAccountPwd);
		} else {
			// The server receives the MD5 from CommonTools, never the plain password.
			String md5Pwd = CommonTools.md5(pwd);
			RegisterRequestPackage req = new RegisterRequestPackage();
			// The user id is the device id followed by whole seconds since the epoch; for example,
			// device id "D" at 5,000 ms gives "D5".
			req.m_user_id = new StringBuilder(String.valueOf(Home.getInstance().getHomeModel().getDeviceId(this))).append(System.currentTimeMillis()/1000).toString();
			req.m_user_name = name;
			req.m_user_pwd = md5Pwd;
			req.m_user_sex = sex;
			req.m_nick_name = nick;
			req.m_reg_type = "custom";
			req.m_term_type = "android_mobile";
			CommonUI.showProgressView(this);
			Home.getInstance().getHomeInterface().registe(req, FillInfoActivity.this);
			// Stored after the request is handed off, but before the reply is handled, so bind can
			// read it.
			m_account_name = name;
		}
	}
	protected void bind() {
		CommonUI.showProgressView(this);
		// Links the third-party identity and its account type to the account name just registered.
		Home.getInstance().getHomeInterface().bindAccount(m_uu_id, m_pwd, m_account_type, m_account_name, FillInfoActivity.this);
	}
	
	LoginRequestPackage m_req;
	protected void userLogin(String usrName, String usrPwd, String loginType) {
		String md5Pwd = CommonTools.md5(usrPwd);
		// Kept in a field because the login reply handler copies its name, hashed password and
		// type into LoginAccount.
		m_req = new LoginRequestPackage();
		m_req.m_login_name = usrName;
		m_req.m_login_pwd = md5Pwd;
		m_req.m_login_type = loginType;
		CommonUI.showProgressView(this);
		Home.getInstance().getHomeInterface().login(m_req, FillInfoActivity.this);
	}
	
	protected void queryPlayerInfo() {
		// When no user info is stored, nothing is sent and the chain stops with no navigation.
		if(Home.getInstance().getHomeModel().getUserInfo() != null) {
			CommonUI.showProgressView(this);
			Home.getInstance().getHomeInterface().queryPlayerInfo(Home.getInstance().getHomeModel().getUserInfo().m_user_id, this);
		} 
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// The progress view is hidden for every reply before the command is dispatched.
		CommonUI.hideProgressView();
		if(what == KalaOKProtocol.CMD_USER_REGISTE) {
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if(error != 0) {
				CommonUI.showMessage(this, "返回失败:" + content);
			} else {
				// Results 0 and 1 both lead to binding; any other result stops the chain with a
				// message.
				if(rsp.result == 0 || 
					rsp.result == 1) {
						bind();
				} else {
					CommonUI.showMessage(this, "注册失败:" + rsp.result);
				}
			}
		} else if(KalaOKProtocol.CMD_BIND_ACCOUNT == what) {
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if(error != 0) {
				CommonUI.showMessage(this, "返回失败:" + content);
			} else {
				if(rsp.result != 0) {
					CommonUI.showMessage(this, "绑定失败:" + rsp.result);
				} else {
					// Logs in with the third-party id and token, not the new account name and
					// password.
					userLogin(m_uu_id, m_pwd, m_account_type);
				}
			}
		} else if(what == KalaOKProtocol.CMD_USER_LOGIN) {
			LoginResponsePackage rsp = new LoginResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error != 0) {
				CommonUI.showMessage(this, "返回失败:" + content);
			} else {
				if(rsp.result != 0) {
					CommonUI.showMessage(this, "登陆失败:" + content);
				} else {
					// The user name and password from the reply are saved to the "config.dat"
					// preferences.
					CommonTools.writePreference("login_name"
							, rsp.m_user_info.m_user_name, this, "config.dat");
					CommonTools.writePreference("login_password"
							, rsp.m_user_info.m_user_pwd, this, "config.dat");
					
					//更新主页面的登陆信息
					LoginAccount login_account = new LoginAccount();
					// The home model's login state is built from the request, so m_pwd here holds
					// the hashed value.
					login_account.m_uuid = m_req.m_login_name;
					login_account.m_pwd = m_req.m_login_pwd;
					login_account.m_login_type = m_req.m_login_type;
					login_account.m_is_login = true;
					Home.getInstance().getHomeModel().m_login_account = login_account;
					Home.getInstance().getHomeModel().m_user_info  = new UserInfo(rsp.m_user_info);
					queryPlayerInfo();
				}
			}
		} else if(KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what) {
			QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error != 0) {
				CommonUI.showMessage(this, "返回失败:" + content);
			} else {
				// A non-zero result shows a status string from the resource array, but the player
				// info is still stored and navigation still happens.
				if(rsp.result != 0) {
					String msg = KalaOKProtocol.getStatusString(getResources(), 
							R.array.get_player_info_result, rsp.result);
					CommonUI.showMessage(this, msg);
				}
				Home.getInstance().getHomeModel().m_player_info = rsp.m_player_info;
				if (m_clsGo != null) {
					try {
						Class<?> cls = Class.forName(m_clsGo);
						Home.getInstance().getHomeView().showWindow(this, cls);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// With no success class, finishing behaves like a back press.
					onBackPressed();
				}
			}
		}
	}
	@Override
	public void onException(int what, Exception e) {
		// A failed request only hides the progress view, so the chain stops silently.
		CommonUI.hideProgressView();
	}
	/**
	 * Returns 16 characters of the hex digest, or the input unchanged if MD5 is unavailable.
	 */
	protected String getMD5String(String text){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(text.getBytes());
			String md5Str = toHexString(md.digest(), "");
			// Characters 7 through 22 are taken, so the hex string must be at least 23 characters
			// long.
			text = md5Str.substring(7, 23);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return text;
	}
	/**
	 * MD5转十六进制
	 */
	private String toHexString(byte[] b, String separator) { 
		StringBuilder sb = new StringBuilder(); 
		// Each byte is masked to 0–255 and written in hex with no padding, so 0x0A becomes "a" and
		// 0xFF becomes "ff".
		for (int i = 0; i < b.length; i++) { 
			sb.append(Integer.toHexString(b[i] & 0xFF) + separator); 
		} 
		return sb.toString(); 
	}
}
