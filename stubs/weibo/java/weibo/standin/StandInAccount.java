/*
 * Stand-in for the accounts that the Sina Weibo, Tencent Weibo and Renren sign-in services keep
 * for the user of this device. It does no network: the account of each platform is a uid and an
 * access token made once from a random UUID and kept on the device, so the same user signs in
 * again as the same account. The texts posted are kept on the platform's timeline (posts).
 */
package weibo.standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class StandInAccount {
	private static final String PREFERENCE_FILE = "weibo_standin.dat";
	/** How long a sign-in stays valid, in seconds from now, as the services hand it back. */
	private static final String EXPIRES_IN = "604800";
	/** The texts posted on each platform, oldest first. */
	private static final HashMap<String, ArrayList<String>> s_posts = new HashMap<String, ArrayList<String>>();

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

	/** Keeps a text posted on the platform; every post is accepted. */
	public static synchronized boolean post(String platform, String text) {
		posts(platform);
		s_posts.get(platform).add(text);
		return true;
	}

	/** The texts posted on the platform so far, oldest first. */
	public static synchronized List<String> posts(String platform) {
		if (!s_posts.containsKey(platform)) {
			s_posts.put(platform, new ArrayList<String>());
		}
		return new ArrayList<String>(s_posts.get(platform));
	}
}
