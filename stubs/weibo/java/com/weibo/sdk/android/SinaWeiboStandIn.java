/*
 * Stand-in for the Sina Weibo Android SDK (sign-in and posting a status). It does no network:
 * sign-in succeeds at once with this device's stand-in account, and a post succeeds when it
 * carries that account's access token.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import weibo.standin.StandInAccount;

public class SinaWeiboStandIn {
	private static final String PLATFORM = "sina";

	/** uid, access_token and expires_in (seconds from now). */
	public static Bundle authorize(Context context) {
		return StandInAccount.authorize(context, PLATFORM);
	}

	/** Posts a text status; true when it was accepted. */
	public static boolean update(Context context, String accessToken, String status) {
		return StandInAccount.isIssuedToken(context, PLATFORM, accessToken);
	}
}
