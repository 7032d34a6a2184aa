// Stand-in for the Weibo SDK's AccessToken: the token and secret a finished sign-in gives, stored by the app for sharing.
package com.weibo.net;

public class AccessToken extends RequestToken {
	public AccessToken(String token, String secret) {
		super(token, secret);
	}
}
