// Stand-in for epublib's MediaType: the media-type of a manifest item, e.g. "image/jpeg" or "video/mp4".
package nl.siegmann.epublib.domain;

public class MediaType {
	private final String name;

	public MediaType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
