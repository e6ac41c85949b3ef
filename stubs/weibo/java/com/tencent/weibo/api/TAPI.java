/*
 * Stand-in for com.tencent.weibo.api.TAPI of the Tencent Weibo SDK v2 (posting a text weibo).
 * It does no network and keeps nothing: a post is accepted and answered with a small JSON text.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {
	public TAPI(String oauthVersion) {
	}

	public String add(OAuthV2 oAuth, String format, String content, String clientIp) throws Exception {
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}
}
