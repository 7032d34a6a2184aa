// Stand-in for epublib's Metadata (modified form): subjects, creators and the named meta values of an OPF package.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Metadata {
	private final List<String> subjects = new ArrayList<String>();
	private final List<Author> authors = new ArrayList<Author>();
	private final Map<String, String> customMeta = new HashMap<String, String>();

	public List<String> getSubjects() {
		return subjects;
	}

	public List<Author> getAuthors() {
		return authors;
	}

	/** The content of the OPF's {@code <meta name="name" content="..."/>}, or null. */
	public String getCustomMeta(String name) {
		return customMeta.get(name);
	}

	public void setCustomMeta(String name, String value) {
		customMeta.put(name, value);
	}
}
