// Stand-in for the Weibo SDK's Weibo (a sign-in and sharing service, not rebuilt): hands out tokens made from what it
// is given and keeps the statuses shared through it.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sign-in: getRequestToken, then the page at {@link #URL_AUTHENTICATION}{@code ?oauth_token=T&from=F} (served by the
 * server stand-in) links to the callback {@code weiboandroidsdk://TimeLineActivity?oauth_token=T&oauth_verifier=V};
 * addOauthverifier(V) and generateAccessToken then give the access token.
 */
public class Weibo {
	public static final String APP_KEY = "xuancui-app-key";
	public static final String APP_SECRET = "xuancui-app-secret";
	public static final String URL_AUTHENTICATION = "http://api.weibo.stub/oauth/authorize";

	/** Every status shared, oldest first. */
	public static final List<String> SHARED_STATUSES = new ArrayList<String>();

	private static final Weibo INSTANCE = new Weibo();

	private RequestToken mRequestToken;
	private String mVerifier;
	private AccessToken mAccessToken;

	public static Weibo getInstance() {
		return INSTANCE;
	}

	public RequestToken getRequestToken(Context context, String key, String secret, String callbackUrl)
			throws WeiboException {
		if (key == null || key.isEmpty()) {
			throw new WeiboException("no app key");
		}
		String nonce = UUID.randomUUID().toString();
		mRequestToken = new RequestToken(hash(key, callbackUrl, nonce), hash(secret, nonce));
		return mRequestToken;
	}

	public void addOauthverifier(String verifier) {
		mVerifier = verifier;
	}

	/** Trades the request token (the given one, or else the last one handed out) and the verifier for an access token. */
	public AccessToken generateAccessToken(Context context, RequestToken requestToken) throws WeiboException {
		RequestToken request = requestToken != null ? requestToken : mRequestToken;
		if (request == null || mVerifier == null || mVerifier.isEmpty()) {
			throw new WeiboException("no request token or oauth_verifier");
		}
		mAccessToken = new AccessToken(hash(request.getToken(), mVerifier), hash(request.getSecret(), mVerifier));
		mVerifier = null;
		return mAccessToken;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void share2weibo(Activity activity, String accessToken, String tokenSecret, String content, String picPath)
			throws WeiboException {
		if (accessToken == null || accessToken.isEmpty() || tokenSecret == null || tokenSecret.isEmpty()) {
			throw new WeiboException("not signed in");
		}
		SHARED_STATUSES.add(content);
		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
	}

	private static String hash(String... parts) {
		return UUID.nameUUIDFromBytes(String.join("\n", parts).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}
}
