// Stand-in for epublib's TableOfContents: a book's NCX entries, nested navPoints listed in document order.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class TableOfContents {
	private List<TOCReference> tocReferences = new ArrayList<TOCReference>();

	public List<TOCReference> getTocReferences() {
		return tocReferences;
	}

	/** Swaps in a new list, so an adapter showing the old one is not changed under it. */
	public void setTocReferences(List<TOCReference> tocReferences) {
		this.tocReferences = tocReferences;
	}

	public int size() {
		return tocReferences.size();
	}
}
