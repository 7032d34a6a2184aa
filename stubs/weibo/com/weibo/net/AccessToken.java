// Stand-in for the Weibo SDK's AccessToken: the token and secret a finished sign-in gives, stored by the app for sharing.
package com.weibo.net;

public class AccessToken {
	private final String token;
	private final String secret;

	public AccessToken(String token, String secret) {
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
