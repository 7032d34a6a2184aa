// Stand-in for epublib's TOCReference: one NCX navPoint, its label and the resource (plus #fragment) it points at.
package nl.siegmann.epublib.domain;

public class TOCReference {
	private final String title;
	private final Resource resource;
	private final String fragmentId;

	public TOCReference(String title, Resource resource, String fragmentId) {
		this.title = title;
		this.resource = resource;
		this.fragmentId = fragmentId;
	}

	public String getTitle() {
		return title;
	}

	public Resource getResource() {
		return resource;
	}

	/** The part after '#' in the navPoint's src, or null. */
	public String getFragmentId() {
		return fragmentId;
	}

	public String getCompleteHref() {
		return fragmentId == null ? resource.getHref() : resource.getHref() + "#" + fragmentId;
	}
}
