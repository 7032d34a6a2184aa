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
	private IOException failure;

	public CCCacheRequest(URLConnection conn) {
		try {
			url = conn.getURL().toString();
			// Opens the cache file for this URL, creating it if needed. A failure is kept for getBody,
			// so the connection skips the cache and still fetches.
			data = CacheUtil.getCacheUtil().getCacheFile(url);
		} catch (final Exception e) {
			failure = new IOException(e);
		}
	}

	@Override
	public OutputStream getBody() throws IOException {
		if (failure != null)
			throw failure;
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
