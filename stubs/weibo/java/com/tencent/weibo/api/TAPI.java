/*
 * Stand-in for com.tencent.weibo.api.TAPI of the Tencent Weibo SDK v2 (posting a text weibo).
 * It does no network: a post is accepted, kept (StandInAccount.posts) and answered with a small
 * JSON text.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import weibo.standin.StandInAccount;

public class TAPI {
	public TAPI(String oauthVersion) {
	}

	public String add(OAuthV2 oAuth, String format, String content, String clientIp) throws Exception {
		StandInAccount.post("qq", content);
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}
}
