/*
 * Stand-in for the Sina Weibo sign-in and posting service, which WeiboShare hands on to. It does
 * no network: sign-in answers at once with this device's account, and a post is accepted and kept
 * (StandInAccount.posts).
 */
package weibo.standin;

import android.content.Context;
import android.os.Bundle;

public class SinaWeiboStandIn {
	/** uid, access_token and expires_in (seconds from now). */
	public static Bundle authorize(Context context) {
		return StandInAccount.authorize(context, "sina");
	}

	/** Posts a text status; it is accepted and kept. */
	public static boolean update(String accessToken, String status) {
		return StandInAccount.post("sina", status);
	}
}
