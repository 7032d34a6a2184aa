package greendroid.util.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import greendroid.app.GDApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Helper for cache usage
 * 
 */
public class CacheUtil implements GDApplication.OnLowMemoryListener {
	public final static int IO_COPY_BUFFER_SIZE = 4 * 1024;

	/**
	 * Where enableDiskCache puts the cache: internal storage, or external storage when it is mounted.
	 */
	public final static int DISK_CACHE_INTERNAL = 0;

	public final static int DISK_CACHE_SDCARD = 1;

	/**
	 * Tracks streams handed out by get so cleanStream can close them. Soft references let the
	 * collector drop them first.
	 */
	public final ConcurrentMap<String, SoftReference<InputStream>> mSoftCache = new ConcurrentHashMap<String, SoftReference<InputStream>>();

	protected String diskCacheDirectory;

	private long expirationInMinutes;

	private static final String LOG_TAG = "Droid-Fu[CacheFu]";

	private ConcurrentMap<String, ResponseData> cache;

	private static CacheUtil util;

	private String name;
	private boolean isDiskCacheEnabled;

	public boolean isDiskCacheEnabled() {
		return isDiskCacheEnabled;
	}

	public void setDiskCacheEnabled(final boolean isDiskCacheEnabled) {
		this.isDiskCacheEnabled = isDiskCacheEnabled;
	}

	/**
	 * Private, so the only way to get an instance is getCacheUtil.
	 */
	private CacheUtil(final String name, final long expirationInMinutes) {
		this.name = name;
		this.expirationInMinutes = expirationInMinutes;
		cache = new ConcurrentHashMap<String, ResponseData>();
	}

	/**
	 * Returns the shared cache instance, creating it with the given name on
	 * the first call.
	 * 
	 * @param name
	 *            a name to distinguish this cache from other
	 * @param expirationInMinutes
	 *            expiration time for items on disk, expressed in minutes
	 */
	public static CacheUtil getCacheUtil(final String name,
			final long expirationInMinutes) {
		// Only the first call's name and expiration take effect. Later calls return the existing
		// instance and ignore their arguments.
		if (util == null)
			util = new CacheUtil(name, expirationInMinutes);
		return util;
	}

	public static CacheUtil getCacheUtil() {
		return util;
	}

	/**
	 * Force this Cache to be flushed
	 */
	public void flush() {
		cache.clear();
	}

	@Override
	public void onLowMemoryReceived() {
		this.flush();
	}

	/**
	 * Age is counted in whole minutes, rounded down. With an expiration of 60, a file last changed
	 * 90 minutes ago is deleted, and one changed 59.9 minutes ago is kept. The .nomedia file is
	 * also removed once old enough.
	 */
	private void sanitizeDiskCache() {
		final File[] cachedFiles = new File(diskCacheDirectory).listFiles();
		if (cachedFiles != null) {
			for (final File file : cachedFiles) {
				final long lastModified = file.lastModified();
				final Date now = new Date();
				final long ageInMinutes = (now.getTime() - lastModified) / 60000;
				if ((ageInMinutes >= expirationInMinutes)) {
					// Only remove if the last modification was too long ago
					Log.d(name, "DISK cache expiration for file "
							+ file.toString());
					file.delete();
				}
			}
		}
	}

	public String getDiskCacheDirectory() {
		return diskCacheDirectory;
	}

	/**
	 * Copies the contents of the InputStream into the OutputStream. Returns the
	 * size of that content.
	 * 
	 * @return the number of bytes copied from in to out, or -1 if already -1
	 * @throws IOException
	 *             if an error occurs during the operation
	 */
	public static int copy(final InputStream in, final OutputStream out)
			throws IOException {
		final byte[] buffer = new byte[IO_COPY_BUFFER_SIZE];
		int readSize = 0;
		int result = 0;
		// Ends only when read returns -1. A 0-byte read keeps looping.
		while ((readSize = in.read(buffer)) >= 0) {
			out.write(buffer, 0, readSize);
			result = calcNewNrReadSize(readSize, result);
		}
		out.flush();
		return result;
	}

	/**
	 * Once the total is -1 it stays -1. For example, a total of 2147483000 plus 4096 would pass
	 * Integer.MAX_VALUE, so the result is -1.
	 */
	protected static int calcNewNrReadSize(final int nrRead,
			final int totalNrNread) {
		int result;
		if (totalNrNread < 0) {
			result = totalNrNread; // we finished, and should return the same
									// size
		} else if (totalNrNread > Integer.MAX_VALUE - nrRead) {
			// too large to fit in an int
			// we'll return -1 which means we don't know the size
			result = -1;
		} else {
			result = totalNrNread + nrRead;
		}
		return result;
	}

	/**
	 * Set stream for a URL
	 */
	public OutputStream set(final String key, final InputStream in)
			throws IOException {

		final File file = getFileForKey(key);

		// The returned stream is still open and the caller must close it. The input stream is
		// closed here. A copy that fails closes both and drops the partial file.
		final BufferedOutputStream ostream = new BufferedOutputStream(
				new FileOutputStream(file));
		try {
			copy(in, ostream);
		} catch (final IOException e) {
			ostream.close();
			file.delete();
			throw e;
		} finally {
			in.close();
		}

		return ostream;
	}

	public OutputStream getCacheFile(final String key) throws IOException {
		final File file = getFileForKey(key);
		// FileOutputStream truncates an existing file, so the old cached content is lost as soon
		// as this is called.
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		if (!file.exists())
			file.createNewFile();
		return new FileOutputStream(file);
	}

	public File getTheCacheFile(final String key) throws IOException {
		return this.getFileForKey(key);
	}

	public void remove(final String url) throws IOException {
		if (url == null || url.trim().equals(""))
			return;
		final File file = getFileForKey(url);
		if (file.exists())
			file.delete();

	}

	public void cleanStream() {

		// Closes every stream still reachable, then empties the map. Streams already collected are
		// skipped.
		for (final String key : this.mSoftCache.keySet()) {
			final SoftReference<InputStream> ref = this.mSoftCache.get(key);

			if (ref != null) {
				final InputStream stream = ref.get();

				if (stream != null) {
					try {
						stream.close();
					} catch (final Exception e) {
						Log.e("cleanStream", Log.getStackTraceString(e));
					}
				}

			}
		}
		this.mSoftCache.clear();
	}

	/**
	 * Get stream for a URL
	 */
	protected ResponseData get(final String key) throws IOException {

		if (containsKeyInMemory(key))
			return cache.get(key);

		if (containsKey(key)) {

			final File file = getFileForKey(key);
			if (!file.exists())
				return null;
			// getCacheFile creates the file empty before anything is written. An empty file
			// therefore counts as a miss and is removed.
			if (file.length() == 0) {
				file.delete();
				return null;
			}

			Log.e("CacheUtil:", "from cache:" + key);
			final BufferedInputStream istream = new BufferedInputStream(
					new FileInputStream(file));

			this.mSoftCache.put(key, new SoftReference<InputStream>(istream));
			// The status is always 200 for disk hits.
			return new ResponseData(200, istream);
		}

		return null;
	}

	private void setRootDir(final String rootDir) {

		// For example, the name "my cache" gives rootDir + "/xuancuicache/mycache".
		diskCacheDirectory = new StringBuilder(String.valueOf(rootDir)).append("/xuancuicache/")
				.append(name.replaceAll("\\s", "")).toString();

	}

	public synchronized boolean containsKey(final String key) {

		// Reports false while the disk cache is disabled, even if the file exists.
		return isDiskCacheEnabled && getFileForKey(key).exists();
	}

	private File getFileForKey(final String key) {
		// Until enableDiskCache has set the directory, String.valueOf makes the path start with
		// "null".
		return new File(new StringBuilder(String.valueOf(diskCacheDirectory)).append("/")
				.append(getFileNameForKey(key)).toString());
	}

	public synchronized boolean containsKeyInMemory(final Object key) {
		return cache.containsKey(key);
	}

	/**
	 * Removes the whole cache directory, including .nomedia and the directory itself.
	 */
	public void deleteAll(final int storageDevice) {

		final File cacheDir = new File(diskCacheDirectory);
		if (cacheDir.exists()) {

			deleteFile(cacheDir);
		}
	}

	private void deleteFile(final File file) {
		if (file.isDirectory()) {
			for (final File f : file.listFiles())
				deleteFile(f);
			file.delete();
		} else
			file.delete();

	}

	public boolean enableDiskCache(final Context context,
			final int storageDevice) {

		final Context appContext = context.getApplicationContext();

		String rootDir;

		// Falls back to the internal cache directory when external storage is not mounted.
		if ((storageDevice == CacheUtil.DISK_CACHE_SDCARD)
				&& (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState()))) {
			rootDir = new StringBuilder(Environment.getExternalStorageDirectory()
					.getAbsolutePath()).append("/Android/data/")
					.append(appContext.getPackageName()).append("/cache")
					.toString();
		} else {
			final File internalCacheDir = appContext.getCacheDir();
			if (internalCacheDir == null) {
				isDiskCacheEnabled = false;
				return isDiskCacheEnabled;
			}
			rootDir = internalCacheDir.getAbsolutePath();
		}

		setRootDir(rootDir);

		final File cacheDir = new File(diskCacheDirectory);
		// mkdirs returns true only when it created the directory, so .nomedia is written only
		// then. Failing to write it is logged and does not disable the cache.
		if (cacheDir.mkdirs()) {
			final File nomedia = new File(diskCacheDirectory, ".nomedia");
			try {
				nomedia.createNewFile();
			} catch (final IOException e) {
				Log.e(LOG_TAG, "Failed creating .nomedia file");
			}
		}

		// Enabled whenever the directory exists, whether it was just created or already there.
		isDiskCacheEnabled = cacheDir.exists();
		if (!isDiskCacheEnabled) {
			Log.w(LOG_TAG, "Failed creating disk cache directory "
					+ diskCacheDirectory);
		} else {
			Log.d(name, "enabled write through to " + diskCacheDirectory);

			Log.d(name, "sanitize DISK cache");
			// Expired files are purged every time the cache is enabled.
			sanitizeDiskCache();
		}
		return isDiskCacheEnabled;
	}

	// =============================================================================================
	// Utils: ResponseData class
	// =============================================================================================

	public static final class ResponseData {

		private int statusCode;
		private InputStream responseBody;

		public ResponseData(final int statusCode,
				final InputStream responseBody) {
			this.statusCode = statusCode;
			this.responseBody = responseBody;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public InputStream getResponseBody() {
			return responseBody;
		}

	}

	public String getFileNameForKey(final String url) {
		return CacheHelper.getFileNameFromUrl(url);
	}

}
