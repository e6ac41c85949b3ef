/*
 * Stand-in for com.tencent.weibo.oauthv2.OAuthV2 of the Tencent Weibo SDK v2: only the members
 * the app and the other stand-ins use. It does no network.
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 0 once authorised. */
	private int status = 1;
	private String openid;
	private String accessToken;
	/** Seconds from the sign-in. */
	private String expiresIn;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
