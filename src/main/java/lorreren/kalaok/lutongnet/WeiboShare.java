package lorreren.kalaok.lutongnet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import weibo.standin.RenrenStandIn;
import weibo.standin.SinaWeiboStandIn;

/**
 * Sign-in and sharing through Sina Weibo, Tencent Weibo and Renren. The auth of each platform is
 * kept in "weibo_info.dat" as <type>_uid, <type>_access_token, <type>_expires_in (absolute time in
 * milliseconds), <type>_login_type, and "last_login" names the type signed in last.
 */
public class WeiboShare {
	private static final String PREFERENCE_FILE = "weibo_info.dat";
	private static final String KEY_LAST_LOGIN = "last_login";

	private static final String TYPE_SINA = "sina_weibo";
	private static final String TYPE_QQ = "qq_weibo";
	private static final String TYPE_RENREN = "renren_weibo";

	public interface IAuthListener {
		void onComplete(Bundle values);

		void onFail(Bundle values);
	}

	/**
	 * The type signed in last, "" when none.
	 */
	public static String readLastLoginType(Context context) {
		return CommonTools.readPreference(KEY_LAST_LOGIN, "", context, PREFERENCE_FILE);
	}

	/**
	 * Posts the text to the platform signed in last, with its saved token.
	 */
	public void share(Context context, String text) {
		String type = readLastLoginType(context);
		String uid = CommonTools.readPreference(type + "_uid", "", context, PREFERENCE_FILE);
		String token = CommonTools.readPreference(type + "_access_token", "", context, PREFERENCE_FILE);
		boolean sent = false;
		if (TYPE_QQ.equals(type)) {
			OAuthV2 oAuth = new OAuthV2();
			oAuth.setOpenid(uid);
			oAuth.setAccessToken(token);
			oAuth.setStatus(0);
			try {
				String result = new TAPI("2.a").add(oAuth, "json", text, "127.0.0.1");
				System.out.println(result);
				sent = true;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else if (TYPE_SINA.equals(type)) {
			sent = SinaWeiboStandIn.update(token, text);
		} else if (TYPE_RENREN.equals(type)) {
			sent = RenrenStandIn.publishStatus(token, text);
		}
		Toast.makeText(context, sent ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
	}

	public void startSina(Activity activity, IAuthListener listener) {
		authorized(activity, TYPE_SINA, SinaWeiboStandIn.authorize(activity), listener);
	}

	public void startRenren(Activity activity, IAuthListener listener) {
		authorized(activity, TYPE_RENREN, RenrenStandIn.authorize(activity), listener);
	}

	/**
	 * The authorize screen answers the activity's onActivityResult with result code 2 and the
	 * OAuthV2 as extra "oauth"; the caller saves it with writeAuthInfo.
	 */
	public void startQQAuth(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, OAuthV2AuthorizeWebView.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Saves the auth of one type and makes it the last login. values carries uid, access_token
	 * and expires_in as the absolute time in milliseconds at which the token runs out.
	 */
	public void writeAuthInfo(Context context, String type, Bundle values) {
		CommonTools.writePreference(type + "_uid", values.getString("uid"), context, PREFERENCE_FILE);
		CommonTools.writePreference(type + "_access_token", values.getString("access_token"), context, PREFERENCE_FILE);
		CommonTools.writePreference(type + "_expires_in", values.getString("expires_in"), context, PREFERENCE_FILE);
		CommonTools.writePreference(type + "_login_type", type, context, PREFERENCE_FILE);
		CommonTools.writePreference(KEY_LAST_LOGIN, type, context, PREFERENCE_FILE);
	}

	/**
	 * The services give expires_in in seconds from now; it is saved as an absolute time before
	 * the listener hears of the sign-in.
	 */
	private void authorized(Activity activity, String type, Bundle account, IAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", account.getString("uid"));
		values.putString("access_token", account.getString("access_token"));
		values.putString("expires_in",
				System.currentTimeMillis() + 1000L * Long.valueOf(account.getString("expires_in")) + "");
		values.putString("login_type", type);
		writeAuthInfo(activity, type, values);
		listener.onComplete(values);
	}
}
