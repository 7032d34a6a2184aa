// Stand-in for epublib's Resources: the manifest items of a book by id, in document order.
package nl.siegmann.epublib.domain;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Resources {
	private final Map<String, Resource> byId = new LinkedHashMap<String, Resource>();

	public void add(Resource resource) {
		byId.put(resource.getId(), resource);
	}

	public Collection<Resource> getAll() {
		return byId.values();
	}

	public Resource getById(String id) {
		return byId.get(id);
	}
}
