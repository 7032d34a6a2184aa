// Stand-in for epublib's Author: a dc:creator of an OPF package, shown by its name.
package nl.siegmann.epublib.domain;

public class Author {
	private final String name;

	public Author(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
