// Stand-in for epublib's Spine: the reading order of a book's manifest items.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class Spine {
	private final List<SpineReference> spineReferences = new ArrayList<SpineReference>();

	public List<SpineReference> getSpineReferences() {
		return spineReferences;
	}

	public Resource getResource(int index) {
		return spineReferences.get(index).getResource();
	}

	/** Index of the item with this href (a #fragment is ignored), or -1. */
	public int getResourceIndex(String href) {
		String bare = href.split("#")[0];
		for (int i = 0; i < spineReferences.size(); i++) {
			if (bare.equals(getResource(i).getHref())) {
				return i;
			}
		}
		return -1;
	}
}
