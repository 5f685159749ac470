// Stand-in for the Sina Weibo SDK's com.weibo.net.AccessToken: the user's authorisation token.
package com.weibo.net;

public class AccessToken {

	private final String token;
	private String expiresIn;
	private String uid;

	/** The consumer secret is not needed by the stand-in. */
	public AccessToken(String token, String secret) {
		this.token = token;
	}

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	/** Seconds the token stays valid. */
	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
