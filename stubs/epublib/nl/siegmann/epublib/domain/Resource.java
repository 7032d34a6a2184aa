// Stand-in for epublib's Resource (modified form): a manifest item with an absolute href and the item attributes title, description, thumbnail and size.
package nl.siegmann.epublib.domain;

public class Resource {
	private final String id;
	private final String href;
	private final MediaType mediaType;
	private final String title;
	private final String description;
	private final String thumbnailResId;
	private final long filesize;

	public Resource(String id, String href, MediaType mediaType, String title, String description,
			String thumbnailResId, long filesize) {
		this.id = id;
		this.href = href;
		this.mediaType = mediaType;
		this.title = title;
		this.description = description;
		this.thumbnailResId = thumbnailResId;
		this.filesize = filesize;
	}

	public String getId() {
		return id;
	}

	/** Absolute: resolved against the address of the document that named it. */
	public String getHref() {
		return href;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The id of another manifest item: this item's thumbnail image. */
	public String getThumbnailResId() {
		return thumbnailResId;
	}

	public long getFilesize() {
		return filesize;
	}
}
