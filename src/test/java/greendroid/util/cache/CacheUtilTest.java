package greendroid.util.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.api.WS;
import com.ralnemex.xuancui.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The disk cache behind CCResponseCache, which details, contents and images rest on offline (jobs 7–13, 16). */
public class CacheUtilTest extends AppTestCase {
	private static final String OPF = Constants.websiteUrl + "/book/102.opf";

	private static byte[] get(String url) throws IOException {
		try (InputStream in = WS.url(url).get().getStream()) {
			return in.readAllBytes();
		}
	}

	/** A download closed before its end is not kept: the next GET gets the whole answer. */
	@Test
	public void abortedDownloadNotServed() throws Exception {
		try (InputStream in = WS.url(OPF).get().getStream()) {
			in.read(new byte[10]);
		}
		assertArrayEquals(WS.url(OPF).fresh().get().getStream().readAllBytes(), get(OPF));
	}

	/** A chapter whose download breaks off while set copies it is not kept as a cache hit. */
	@Test
	public void brokenSetNotKept() throws Exception {
		InputStream broken = new InputStream() {
			private int left = 10;

			@Override
			public int read() throws IOException {
				if (left-- <= 0) {
					throw new IOException("connection reset");
				}
				return 'x';
			}
		};
		try {
			CacheUtil.getCacheUtil().set(OPF, broken);
			fail("a broken download must fail");
		} catch (IOException expected) {
		}
		assertFalse(CacheUtil.getCacheUtil().containsKey(OPF));
	}

	/** DISK_CACHE_INTERNAL puts the cache in the app's internal cache directory even while external storage is mounted. */
	@Test
	public void internalChosenWhileExternalMounted() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(CacheUtil.getCacheUtil().enableDiskCache(app, CacheUtil.DISK_CACHE_INTERNAL));
		assertTrue(CacheUtil.getCacheUtil().getDiskCacheDirectory().startsWith(app.getCacheDir().getAbsolutePath() + "/"));
	}

	/** deleteAll drops every cached answer; after enableDiskCache answers are cached and served offline again. */
	@Test
	public void deleteAllThenEnableCachesAgain() throws Exception {
		CacheUtil cache = CacheUtil.getCacheUtil();
		byte[] opf = get(OPF);
		cache.deleteAll(CacheUtil.DISK_CACHE_SDCARD);
		cache.enableDiskCache(RuntimeEnvironment.getApplication(), CacheUtil.DISK_CACHE_SDCARD);
		assertFalse(cache.containsKey(OPF));
		get(OPF);
		offline();
		assertArrayEquals(opf, get(OPF));
		cache.remove(OPF);
		try {
			get(OPF);
			fail("a removed answer must not be served");
		} catch (IOException expected) {
		}
	}

	/** enableDiskCache drops files 30 days (43200 minutes, as MRApplication sets) old or more and keeps younger ones. */
	@Test
	public void enableDropsExpiredFiles() throws Exception {
		CacheUtil cache = CacheUtil.getCacheUtil();
		long now = System.currentTimeMillis(), day = 86400000L;
		for (String url : new String[] {"old", "young"}) {
			try (OutputStream out = cache.getCacheFile(url)) {
				out.write(1);
			}
		}
		assertTrue(cache.getTheCacheFile("old").setLastModified(now - 30 * day - 60000));
		assertTrue(cache.getTheCacheFile("young").setLastModified(now - 29 * day));
		cache.enableDiskCache(RuntimeEnvironment.getApplication(), CacheUtil.DISK_CACHE_SDCARD);
		assertFalse(cache.containsKey("old"));
		assertTrue(cache.containsKey("young"));
	}
}
