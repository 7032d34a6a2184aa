// Stand-in for the Weibo SDK's RequestToken: the token a sign-in starts with, shown on the authorisation page.
package com.weibo.net;

public class RequestToken {
	private final String token;
	private final String secret;

	public RequestToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
