/*
 * Stand-in for the authorize screen of the Tencent Weibo SDK v2. It does no network and shows
 * nothing: it signs the device's user in at once and finishes with result code 2 and the
 * authorised OAuthV2 as the Serializable extra "oauth".
 */
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import weibo.standin.StandInAccount;

public class OAuthV2AuthorizeWebView extends Activity {
	public static final int RESULT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle account = StandInAccount.authorize(this, "qq");
		OAuthV2 oAuth = new OAuthV2();
		oAuth.setOpenid(account.getString("uid"));
		oAuth.setAccessToken(account.getString("access_token"));
		oAuth.setExpiresIn(account.getString("expires_in"));
		oAuth.setStatus(0);

		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(RESULT_CODE, data);
		finish();
	}
}
