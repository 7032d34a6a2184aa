// Stand-in for the Weibo SDK's WeiboException: a sign-in or share step that failed.
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
