/*
 * Stand-in for the Renren Android SDK (sign-in and publishing a status). It does no network:
 * sign-in succeeds at once with this device's stand-in account, and a status is accepted when it
 * carries that account's access token.
 */
package com.renren.api.connect.android;

import android.content.Context;
import android.os.Bundle;

import weibo.standin.StandInAccount;

public class RenrenStandIn {
	private static final String PLATFORM = "renren";

	/** uid, access_token and expires_in (seconds from now). */
	public static Bundle authorize(Context context) {
		return StandInAccount.authorize(context, PLATFORM);
	}

	/** Publishes a text status; true when it was accepted. */
	public static boolean publishStatus(Context context, String accessToken, String status) {
		return StandInAccount.isIssuedToken(context, PLATFORM, accessToken);
	}
}
