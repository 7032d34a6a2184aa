// Stand-in for epublib's SpineReference: one spine itemref, pointing at its manifest item.
package nl.siegmann.epublib.domain;

public class SpineReference {
	private final Resource resource;

	public SpineReference(Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return resource;
	}
}
