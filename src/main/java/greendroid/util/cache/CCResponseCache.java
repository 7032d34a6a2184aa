/*
 * Connects java.net's ResponseCache hooks to the CacheUtil singleton, keyed by the request URL's
 * string form. get returns null on a miss or when disk caching is off, so the connection fetches
 * normally; put hands out a CCCacheRequest.
 */
package greendroid.util.cache;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Map;

/**
 * 关联CacheRequest和CacheResponse
 * 
 */
public class CCResponseCache extends ResponseCache {

	@Override
	public CacheResponse get(final URI uri, final String requestMethod,
			final Map requestHeaders) throws IOException {
		// getCacheUtil() returns null until the two-argument factory has run, so that must happen
		// before this cache is used.
		if (CacheUtil.getCacheUtil().isDiskCacheEnabled()) {
			final CacheUtil.ResponseData data = CacheUtil.getCacheUtil().get(
					uri.toURL().toString());
			return data == null ? null : new CCCacheResponse(data);
		} else {
			return null;
		}
	}

	@Override
	public CacheRequest put(final URI uri, final URLConnection conn)
			throws IOException {
		if (CacheUtil.getCacheUtil().isDiskCacheEnabled()) {
			return new CCCacheRequest(conn);
		} else {
			return null;
		}
	}

}
