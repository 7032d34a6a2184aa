package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the library's catalogue data: the server stand-in's data file (stubs/server/catalogue.json) read with
 * Gson. Every answer the server gives is computed from this.
 */
public class Catalogue {
	public String appKey;
	public int newestVersion;
	public int oldestVersion;
	public String updateDescription;
	public String forceDescription;
	/** "yyyy-MM-dd HH:mm:ss", compared as text with the client's last update time */
	public String lastUpdateTime;
	public Ref head;
	/** model ("book", "video", "zhuanti") to its subjects in order */
	public Map<String, List<String>> subjects;
	public List<Item> items;
	public List<Periodical> periodicals = List.of();

	public static class Ref {
		public String type;
		public long id;
	}

	public static class Item {
		public long id;
		/** "book", "video" or "zhuanti" */
		public String type;
		public String title;
		public String creator;
		public String description;
		/** "#rrggbb" of its images */
		public String color;
		public int version = 1;
		public boolean top;
		public boolean recommend;
		public List<String> subjects = List.of();
		/** named meta of the OPF (historybackground, creatorInfo, wap_resource_url, ...) */
		public Map<String, String> meta = Map.of();
		public List<Chapter> chapters = List.of();
		public List<Page> pages = List.of();
		public List<Media> media = List.of();
	}

	/** A book chapter; text holds one paragraph a line. */
	public static class Chapter {
		public String title;
		public String text;
	}

	/** A topic page (one picture). */
	public static class Page {
		public String title;
		public String description;
		public String color;
	}

	/** A lecture's media link. */
	public static class Media {
		public String title;
		public String url;
		public String type;
	}

	public static class Periodical {
		public String title;
		public String publisher;
		public List<String> subjects = List.of();
		public List<String> issues = List.of();
	}

	/** Reads the file named by the system property "catalogue", else stubs/server/catalogue.json. */
	public static Catalogue load() throws IOException {
		return load(Path.of(System.getProperty("catalogue", "stubs/server/catalogue.json")));
	}

	public static Catalogue load(Path file) throws IOException {
		return new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Catalogue.class);
	}

	public Item item(String type, long id) {
		for (Item i : items) {
			if (i.id == id && i.type.equals(type)) {
				return i;
			}
		}
		return null;
	}

	/** The items of a model listed under a subject (null: any), in file order; an item is listed under its first
	 * subject only, as the app keeps one subject per item. */
	public List<Item> items(String type, String subject) {
		List<Item> list = new ArrayList<Item>();
		for (Item i : items) {
			if ((type == null || i.type.equals(type)) && (subject == null || !i.subjects.isEmpty() && i.subjects.get(0).equals(subject))) {
				list.add(i);
			}
		}
		return list;
	}

	/** Items of a model (null for all) whose title, creator or a subject holds the keyword. */
	public List<Item> search(String type, String key) {
		List<Item> list = new ArrayList<Item>();
		for (Item i : items(type, null)) {
			if (i.title.contains(key) || i.creator.contains(key) || i.subjects.stream().anyMatch(s -> s.contains(key))) {
				list.add(i);
			}
		}
		return list;
	}

	/** Items other than type/id sharing a subject with it or holding the word (may be null), grouped by model. */
	public List<Item> related(String type, long id, String word) {
		Item self = item(type, id);
		List<Item> list = new ArrayList<Item>();
		for (String model : List.of("zhuanti", "book", "video")) {
			for (Item i : items(model, null)) {
				if (i != self && (self != null && i.subjects.stream().anyMatch(self.subjects::contains)
						|| word != null && !word.isEmpty() && search(model, word).contains(i))) {
					list.add(i);
				}
			}
		}
		return list;
	}
}
