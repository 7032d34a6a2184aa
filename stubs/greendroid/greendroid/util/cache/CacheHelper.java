// Stand-in for the GreenDroid fork's CacheHelper: names the disk cache file of a URL.
package greendroid.util.cache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class CacheHelper {

	/**
	 * The URL's SHA-256 in hex: safe in any file system and distinct for distinct URLs.
	 */
	public static String getFileNameFromUrl(String url) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(
					String.valueOf(url).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
