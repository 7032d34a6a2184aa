/*
 * Serves a cached body to the platform's URL-connection cache: getBody returns the stream held in
 * CacheUtil.ResponseData as is, and getHeaders returns a map that starts empty and is not filled
 * here.
 */
package greendroid.util.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.CacheResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CacheResponse有关联的
 * 
 */
public class CCCacheResponse extends CacheResponse {

	CacheUtil.ResponseData data;
	Map<String, List<String>> headers;

	public CCCacheResponse(CacheUtil.ResponseData data) {
		try {
			this.data = data;
			headers = new HashMap<String, List<String>>();

		} catch (final Exception e) {

		}
	}

	@Override
	public InputStream getBody() throws IOException {

		return data.getResponseBody();
	}

	@Override
	public Map getHeaders() throws IOException {

		return headers;
	}

}
