/*
 * Stand-in for the accounts that the Sina Weibo, Tencent Weibo and Renren sign-in services keep
 * for the user of this device. It does no network: the account of each platform is a uid and an
 * access token made once from a random UUID and kept on the device, so the same user signs in
 * again as the same account.
 */
package weibo.standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class StandInAccount {
	private static final String PREFERENCE_FILE = "weibo_standin.dat";
	/** How long a sign-in stays valid, in seconds from now, as the services hand it back. */
	private static final String EXPIRES_IN = "604800";

	/**
	 * Signs the device's user in to the platform at once: uid, access_token and expires_in
	 * (seconds from now).
	 */
	public static Bundle authorize(Context context, String platform) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		String uid = prefs.getString(platform + "_uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit()
					.putString(platform + "_uid", uid)
					.putString(platform + "_access_token", UUID.randomUUID().toString().replace("-", ""))
					.commit();
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", prefs.getString(platform + "_access_token", ""));
		values.putString("expires_in", EXPIRES_IN);
		return values;
	}
}
