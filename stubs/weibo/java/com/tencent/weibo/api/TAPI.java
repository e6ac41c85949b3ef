/*
 * Stand-in for com.tencent.weibo.api.TAPI of the Tencent Weibo SDK v2 (posting a text weibo).
 * It does no network and keeps nothing: a post with an authorised OAuthV2 is answered with a
 * small JSON text, any other post throws.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {
	private String oauthVersion;

	public TAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	public String add(OAuthV2 oAuth, String format, String content, String clientIp) throws Exception {
		if (oAuth == null || oAuth.getStatus() != 0
				|| oAuth.getAccessToken() == null || oAuth.getAccessToken().length() == 0) {
			throw new Exception("not authorised");
		}
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}
}
