/*
 * Stand-in for the Renren sign-in and status service, which WeiboShare hands on to. It does no
 * network: sign-in answers at once with this device's account, and a status is accepted and
 * kept (StandInAccount.posts).
 */
package weibo.standin;

import android.content.Context;
import android.os.Bundle;

public class RenrenStandIn {
	/** uid, access_token and expires_in (seconds from now). */
	public static Bundle authorize(Context context) {
		return StandInAccount.authorize(context, "renren");
	}

	/** Publishes a text status; it is accepted and kept. */
	public static boolean publishStatus(String accessToken, String status) {
		return StandInAccount.post("renren", status);
	}
}
