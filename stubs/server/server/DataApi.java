/*
 * Registers the data routes on a CatalogueServer, each answering from its Catalogue: list routes
 * build paged JSON envelopes, while per-item routes take type and id from the path and render OPF,
 * NCX, chapter HTML or a generated PNG.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import server.Catalogue.Item;
import server.CatalogueServer.Answer;
import server.CatalogueServer.Request;

/**
 * Stand-in for the catalogue server's data API, as the app's CommonApi calls it: JSON lists ({code, errorMsg,
 * totalResult, lastUpdateTime, items}; code 1 success, 2 error, 3 nothing changed since the client's
 * lastUpdateTime), OPF package documents, NCX contents, chapter HTML and PNG images, all computed from the Catalogue.
 */
final class DataApi {
	private static final String TYPES = "(book|video|zhuanti)";

	static void register(CatalogueServer s) {
		Catalogue c = s.catalogue;
		s.route("/api/xuancui/login", r -> login(c, r));
		s.route("/api/xuancui/recommend_top", r -> list(c, r, List.of(c.item(c.head.type, c.head.id)), true));
		s.route("/api/xuancui/subjects", r -> {
			List<Object> subjects = new ArrayList<Object>();
			for (String v : c.subjects.getOrDefault(r.param("model", ""), List.of())) {
				subjects.add(Map.of("modelName", r.param("model", ""), "value", v, "sort", subjects.size()));
			}
			return changed(c, r) ? json(1, null, subjects, subjects.size(), c) : json(3, null, null, 0, c);
		});
		s.route("/api/xuancui/list", r -> list(c, r, c.items(r.param("model", ""), r.param("subject", null)), true));
		s.route("/api/xuancui/top", r -> list(c, r, c.items(r.param("model", ""), null).stream().filter(i -> i.top).toList(), true));
		s.route("/api/xuancui/recommend", r -> list(c, r, c.items(r.param("model", ""), null).stream().filter(i -> i.recommend).toList(), true));
		s.route("/api/xuancui/search", r -> r.param("key", "").isBlank() ? json(2, "请输入关键字", null, 0, c)
				: list(c, r, c.search(r.param("model", null), r.param("key", "")), false));
		s.route("/api/xuancui/relation", r -> {
			List<Object> items = new ArrayList<Object>();
			for (Item i : c.related(r.param("type", ""), r.param("id", 0), r.param("word", null))) {
				items.add(Map.of("resourceType", i.type, "resourceId", i.id, "title", i.title));
			}
			return json(1, null, items, items.size(), c);
		});
		s.route("/api/" + TYPES + "/(\\d+)\\.opf", r -> with(c, r, i -> Answer.of("application/oebps-package+xml", opf(i))));
		s.route("/api/" + TYPES + "/(\\d+)\\.ncx", r -> with(c, r, i -> Answer.of("application/x-dtbncx+xml", ncx(i))));
		s.route("/api/" + TYPES + "/(\\d+)/(\\d+)\\.html", r -> with(c, r, i -> {
			int n = Integer.parseInt(r.path.group(3));
			return n < 1 || n > i.chapters.size() ? null : Answer.html(chapter(i, n));
		}));
		s.route("/api/" + TYPES + "/(\\d+)/(cover|thumb|top|recommend|page)(\\d*)\\.png", r -> with(c, r, i -> png(i, r.path.group(3), r.path.group(4))));
	}

	private interface ItemAnswer {
		Answer answer(Item i) throws Exception;
	}

	/** The answer for the item the path names (groups 1 and 2), null (404) when there is none. */
	private static Answer with(Catalogue c, Request r, ItemAnswer a) throws Exception {
		Item i = c.item(r.path.group(1), Long.parseLong(r.path.group(2)));
		return i == null ? null : a.answer(i);
	}

	/**
	 * Timestamps compare as text, so a request without lastUpdateTime gets data whenever the
	 * catalogue's time is non-empty, and a client at or past the catalogue's time gets code 3.
	 */
	private static boolean changed(Catalogue c, Request r) {
		return r.param("lastUpdateTime", "").compareTo(c.lastUpdateTime) < 0;
	}

	private static Answer json(int code, String errorMsg, List<?> items, long total, Catalogue c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("errorMsg", errorMsg);
		m.put("totalResult", total);
		m.put("lastUpdateTime", c.lastUpdateTime);
		m.put("items", items);
		return Answer.json(m);
	}

	/**
	 * One page (start is 1-based, max the page size) of the items, newest (highest id) first as the app's cache
	 * orders them; smart lists answer 3 when nothing changed.
	 */
	private static Answer list(Catalogue c, Request r, List<Item> all, boolean smart) {
		if (smart && !changed(c, r)) {
			return json(3, null, null, 0, c);
		}
		String subject = r.param("subject", null);
		all = all.stream().sorted((a, b) -> Long.compare(b.id, a.id)).toList();
		// With start=1 and max=20 the page holds items 0 to 19; start=0 is raised to 1, and a
		// start past the end gives an empty page while totalResult stays the full count.
		int from = Math.min(all.size(), Math.max(1, r.param("start", 1)) - 1);
		List<Object> page = new ArrayList<Object>();
		for (Item i : all.subList(from, Math.min(all.size(), from + Math.max(0, r.param("max", 20))))) {
			page.add(resource(i, subject, r.base));
		}
		return json(1, null, page, all.size(), c);
	}

	/** An item as the app's NlcResource (and Book, MoviesMeta) fields. */
	private static Map<String, Object> resource(Item i, String subject, String base) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String img = base + "/api/" + i.type + "/" + i.id + "/";
		m.put("id", i.id);
		m.put("version", i.version);
		m.put("state", 3);
		m.put("title", i.title);
		m.put("creator", i.creator);
		m.put("description", i.description);
		m.put("subject", subject != null ? subject : i.subjects.isEmpty() ? "" : i.subjects.get(0));
		m.put("resourceType", i.type);
		m.put("coverImage", img + "cover.png");
		m.put("thumbImage", img + "thumb.png");
		m.put("top_img", img + "top.png");
		m.put("recommend_img", img + "recommend.png");
		if (!i.media.isEmpty()) {
			m.put("videoUrls", i.media.stream().map(x -> x.url).toList());
		}
		return m;
	}

	private static Answer login(Catalogue c, Request r) {
		if (!c.appKey.equals(r.param("appKey", "")) || r.param("unqueId", "").isEmpty()) {
			return json(2, "应用未授权", null, 0, c);
		}
		int version = r.param("version", 0);
		// With oldestVersion 3 and newestVersion 5, version 2 gives code 2 (forced), version 4
		// gives 1, and 5 or later gives 0.
		int code = version < c.oldestVersion ? 2 : version < c.newestVersion ? 1 : 0;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("sessionId", UUID.nameUUIDFromBytes((c.appKey + r.param("unqueId", "")).getBytes(StandardCharsets.UTF_8)).toString());
		m.put("accessSecret", UUID.nameUUIDFromBytes((r.param("unqueId", "") + c.lastUpdateTime).getBytes(StandardCharsets.UTF_8)).toString());
		m.put("updateCode", code);
		m.put("updateDescription", code == 2 ? c.forceDescription : code == 1 ? c.updateDescription : "");
		return json(1, null, List.of(m), 1, c);
	}

	/** The item's parts, [id, title, description, href, media type, thumbnail id]: chapters, pages or media. */
	private static List<String[]> parts(Item i) throws IOException {
		List<String[]> parts = new ArrayList<String[]>();
		for (int n = 1; n <= i.chapters.size(); n++) {
			parts.add(new String[] {"chap" + n, i.chapters.get(n - 1).title, "", i.id + "/" + n + ".html", "application/xhtml+xml",
					"", "" + chapter(i, n).getBytes(StandardCharsets.UTF_8).length});
		}
		for (int n = 1; n <= i.pages.size(); n++) {
			parts.add(new String[] {"page" + n, i.pages.get(n - 1).title, i.pages.get(n - 1).description, i.id + "/page" + n + ".png",
					"image/png", "thumb" + n, ""});
		}
		for (int n = 1; n <= i.media.size(); n++) {
			parts.add(new String[] {"media" + n, i.media.get(n - 1).title, "", i.media.get(n - 1).url, i.media.get(n - 1).type, "", ""});
		}
		return parts;
	}

	private static String opf(Item i) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">\n"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n<dc:identifier id=\"id\">" + i.id + "</dc:identifier>\n");
		b.append("<dc:title>").append(esc(i.title)).append("</dc:title>\n<dc:creator>").append(esc(i.creator)).append("</dc:creator>\n");
		for (String s : i.subjects) {
			b.append("<dc:subject>").append(esc(s)).append("</dc:subject>\n");
		}
		b.append("<dc:description>").append(esc(i.description)).append("</dc:description>\n");
		Map<String, String> meta = new LinkedHashMap<String, String>(i.meta);
		meta.put("version", "" + i.version);
		meta.put("cover", "cover");
		meta.forEach((k, v) -> b.append("<meta name=\"").append(esc(k)).append("\" content=\"").append(esc(v)).append("\"/>\n"));
		b.append("</metadata>\n<manifest>\n<item id=\"ncx\" href=\"").append(i.id).append(".ncx\" media-type=\"application/x-dtbncx+xml\"/>\n");
		b.append("<item id=\"cover\" href=\"").append(i.id).append("/cover.png\" media-type=\"image/png\"/>\n");
		StringBuilder spine = new StringBuilder();
		for (String[] p : parts(i)) {
			b.append("<item id=\"").append(p[0]).append("\" href=\"").append(esc(p[3])).append("\" media-type=\"").append(p[4])
					.append("\" title=\"").append(esc(p[1])).append("\" description=\"").append(esc(p[2]))
					.append("\" thumbnail=\"").append(p[5]).append("\" size=\"").append(p[6]).append("\"/>\n");
			if (!p[5].isEmpty()) {
				b.append("<item id=\"").append(p[5]).append("\" href=\"").append(i.id).append("/").append(p[5]).append(".png\" media-type=\"image/png\"/>\n");
			}
			spine.append("<itemref idref=\"").append(p[0]).append("\"/>\n");
		}
		return b.append("</manifest>\n<spine toc=\"ncx\">\n").append(spine).append("</spine>\n</package>\n").toString();
	}

	private static String ncx(Item i) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n<head><meta name=\"dtb:uid\" content=\""
				+ i.id + "\"/></head>\n<docTitle><text>" + esc(i.title) + "</text></docTitle>\n<navMap>\n");
		int n = 0;
		for (String[] p : parts(i)) {
			n++;
			b.append("<navPoint id=\"").append(p[0]).append("\" playOrder=\"").append(n).append("\"><navLabel><text>").append(esc(p[1]))
					.append("</text></navLabel><content src=\"").append(esc(p[3])).append(p[0].startsWith("chap") ? "#" + p[0] : "")
					.append("\"/></navPoint>\n");
		}
		return b.append("</navMap>\n</ncx>\n").toString();
	}

	private static String chapter(Item i, int n) {
		Catalogue.Chapter ch = i.chapters.get(n - 1);
		StringBuilder b = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/><title>")
				.append(esc(ch.title)).append("</title></head>\n<body>\n<h2 id=\"chap").append(n).append("\">").append(esc(ch.title)).append("</h2>\n");
		for (String p : ch.text.split("\n")) {
			b.append("<p>").append(esc(p)).append("</p>\n");
		}
		return b.append("</body></html>\n").toString();
	}

	/** A small PNG: one solid shape in the item's (or the page's) colour on white; pages and their thumbnails an oval. */
	private static Answer png(Item i, String kind, String number) throws IOException {
		int n = number.isEmpty() ? 0 : Integer.parseInt(number);
		boolean page = !number.isEmpty();
		// A numbered image must be a page or thumb within the page count; an unnumbered one must
		// not be a page.
		if (page ? n < 1 || n > i.pages.size() || !(kind.equals("page") || kind.equals("thumb")) : kind.equals("page")) {
			return null;
		}
		int[] size = switch (kind) {
			case "cover" -> new int[] {120, 160};
			case "top" -> new int[] {320, 120};
			case "recommend" -> new int[] {160, 120};
			case "page" -> new int[] {320, 240};
			default -> page ? new int[] {80, 60} : new int[] {60, 80};
		};
		int w = size[0], h = size[1], rgb = Integer.parseInt((page ? i.pages.get(n - 1).color : i.color).substring(1), 16);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Scaling by 40% of each side makes the shape fill the middle 80% of the image: a
				// rectangle, or for pages an inscribed oval.
				double dx = (x + 0.5 - w / 2.0) / (w * 0.4), dy = (y + 0.5 - h / 2.0) / (h * 0.4);
				boolean in = page ? dx * dx + dy * dy <= 1 : Math.abs(dx) <= 1 && Math.abs(dy) <= 1;
				img.setRGB(x, y, in ? rgb : 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Answer(200, "image/png", out.toByteArray());
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
