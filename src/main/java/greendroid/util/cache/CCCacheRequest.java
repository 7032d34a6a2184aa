package greendroid.util.cache;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.URLConnection;

/**
 * CacheRequest有关联的
 * 
 */
public class CCCacheRequest extends CacheRequest {

	private String url;
	private OutputStream data;

	public CCCacheRequest(URLConnection conn) {
		try {
			url = conn.getURL().toString();
			// Opens the cache file for this URL, creating it if needed. Any failure is rethrown
			// unchecked, so the object is never built without a stream.
			data = CacheUtil.getCacheUtil().getCacheFile(url);
		} catch (final Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public OutputStream getBody() throws IOException {
		return data;
	}

	@Override
	public void abort() {
		// Closes the stream and drops what was already written, so a partial answer is never served.
		try {
			if (data != null)
				data.close();
			CacheUtil.getCacheUtil().remove(url);
		} catch (Exception e) {

		}

	}

}
