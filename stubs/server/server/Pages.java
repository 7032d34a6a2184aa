/*
 * Serves the catalogue's HTML pages. register binds each URL pattern on the CatalogueServer to a
 * handler that reads the Request's path groups and query parameters, looks the data up in the
 * Catalogue, and returns an Answer built by page, which wraps a body in a full document with the
 * title escaped. item, qikan, form and list assemble the bodies, and list shows ten items per
 * page, clamping the page number into range and rebuilding the previous and next links from the
 * current query. Handlers return null when an item is unknown, and the authorisation page does the
 * same when the token is missing. The verifier that page hands out is derived from the token
 * alone, so the same token always gets the same verifier.
 */
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import server.Catalogue.Item;
import server.CatalogueServer.Answer;
import server.CatalogueServer.Request;

/**
 * Stand-in for the catalogue server's web pages, the ones the app opens: lecture notices, book recommendations, the
 * thesis search form and its results, periodicals, related resources, each item's page, the lecture play page and the
 * Weibo stand-in's authorisation page, all plain HTML built from the Catalogue.
 */
final class Pages {
	private static final int PAGE_SIZE = 10;
	private static final Map<String, String> MODELS = Map.of("book", "图书", "video", "讲座", "zhuanti", "专题");
	private static final String[][] META = {{"historybackground", "历史背景"}, {"creatorInfo", "作者简介"}, {"jiangzuodidian", "讲座地点"}};

	static void register(CatalogueServer s) {
		Catalogue c = s.catalogue;
		s.route("/api/(book|video|zhuanti)/(\\d+)", r -> item(r, c.item(r.path.group(1), Long.parseLong(r.path.group(2)))));
		s.route("/api/video/notice", r -> page("讲座预告", list(r, c.items("video", null))));
		s.route("/api/book/recommend", r -> page("书刊推介", list(r, c.items("book", null).stream().filter(i -> i.recommend).toList())));
		s.route("/wapres/paperapp/searchform", r -> page("博士论文摘要检索", form(r, c, "")));
		s.route("/wapres/paperapp/search", r -> {
			String key = r.param("key", "").trim();
			if (key.isEmpty()) {
				return page("博士论文摘要检索", "<p>请输入检索词</p>" + form(r, c, ""));
			}
			List<Item> found = c.search(r.param("type", null), key);
			return page("检索结果", form(r, c, key) + "<p>“" + esc(key) + "”共" + found.size() + "条结果</p>" + list(r, found));
		});
		s.route("/home/qikan", r -> qikan(r, c));
		s.route("/api/opacolcc/OlccOpacSearch/relationResource", r -> {
			String word = r.param("searchWord", "");
			return page(word + "的相关资源", list(r, c.related(r.param("resourceType", ""), r.param("resourceId", 0), word)));
		});
		s.route("/api/video/play", r -> {
			Item i = c.item("video", r.param("id", 0));
			if (i == null) {
				return null;
			}
			StringBuilder b = new StringBuilder(link(r.base + "/api/video/" + i.id, i.title) + "<ul>");
			for (Catalogue.Media m : i.media) {
				b.append("<li>").append(link(m.url, m.title)).append(" (").append(esc(m.type)).append(")</li>");
			}
			return page(i.title + " 播放", b.append(i.media.isEmpty() ? "<li>暂无可播放的资源</li>" : "").append("</ul>").toString());
		});
		s.route("/oauth/authorize", r -> {
			String token = r.param("oauth_token", "");
			if (token.isEmpty()) {
				return null;
			}
			String verifier = UUID.nameUUIDFromBytes(("verifier\n" + token).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
			return page("授权", "<p>" + esc(r.param("from", "应用")) + "请求使用你的微博帐号分享内容。</p><p>"
					+ link("weiboandroidsdk://TimeLineActivity?oauth_token=" + enc(token) + "&oauth_verifier=" + verifier, "授权") + "</p>");
		});
	}

	private static Answer page(String title, String body) {
		return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
	}

	/** An item's page: cover, creator, subjects, description, named meta, and its chapters, pictures or play link. */
	private static Answer item(Request r, Item i) {
		if (i == null) {
			return null;
		}
		String at = r.base + "/api/" + i.type + "/" + i.id;
		StringBuilder b = new StringBuilder("<p><img src=\"" + at + "/cover.png\" alt=\"\"></p><p>" + MODELS.get(i.type) + " · " + esc(i.creator) + "</p><p>");
		for (String subject : i.subjects) {
			b.append(link(r.base + "/wapres/paperapp/search?key=" + enc(subject), subject)).append(' ');
		}
		b.append("</p><p>").append(esc(i.description)).append("</p>");
		for (String[] m : META) {
			if (i.meta.containsKey(m[0])) {
				b.append("<h4>").append(m[1]).append("</h4><p>").append(esc(i.meta.get(m[0]))).append("</p>");
			}
		}
		b.append(i.chapters.isEmpty() ? "" : "<h4>目录</h4><ol>");
		for (int n = 1; n <= i.chapters.size(); n++) {
			b.append("<li>").append(link(at + "/" + n + ".html", i.chapters.get(n - 1).title)).append("</li>");
		}
		b.append(i.chapters.isEmpty() ? "" : "</ol>");
		for (int n = 1; n <= i.pages.size(); n++) {
			Catalogue.Page p = i.pages.get(n - 1);
			b.append("<p><img src=\"").append(at).append("/page").append(n).append(".png\" alt=\"\"><br>").append(esc(p.title)).append("：").append(esc(p.description)).append("</p>");
		}
		if (i.type.equals("video")) {
			b.append("<p>").append(link(r.base + "/api/video/play?id=" + i.id, "播放")).append("</p>");
		}
		b.append("<p>").append(link(r.base + "/api/opacolcc/OlccOpacSearch/relationResource?searchWord=" + enc(i.title) + "&resourceType=" + i.type
				+ "&resourceId=" + i.id, "相关资源")).append("</p>");
		return page(i.title, b.toString());
	}

	/** The search form, with the key given and the data's subjects to pick from. */
	private static String form(Request r, Catalogue c, String key) {
		StringBuilder b = new StringBuilder("<form action=\"" + r.base + "/wapres/paperapp/search\" method=\"get\"><input type=\"hidden\" name=\"fromapp\" value=\""
				+ esc(r.param("fromapp", "")) + "\"><input type=\"text\" name=\"key\" value=\"" + esc(key) + "\"><select name=\"type\"><option value=\"\">全部</option>");
		for (String model : List.of("book", "video", "zhuanti")) {
			b.append("<option value=\"").append(model).append(model.equals(r.param("type", "")) ? "\" selected>" : "\">").append(MODELS.get(model)).append("</option>");
		}
		b.append("</select><input type=\"submit\" value=\"检索\"></form><p>主题：");
		Set<String> subjects = new LinkedHashSet<String>();
		c.subjects.values().forEach(subjects::addAll);
		for (String subject : subjects) {
			b.append(link(r.base + "/wapres/paperapp/search?key=" + enc(subject), subject)).append(' ');
		}
		return b.append("</p>").toString();
	}

	/** The periodicals, or with n (from 0) one periodical's issues and the items sharing its subjects. */
	private static Answer qikan(Request r, Catalogue c) {
		int n = r.param("n", -1);
		if (n < 0 || n >= c.periodicals.size()) {
			StringBuilder b = new StringBuilder("<ul>");
			for (int k = 0; k < c.periodicals.size(); k++) {
				Catalogue.Periodical p = c.periodicals.get(k);
				b.append("<li>").append(link(r.base + "/home/qikan?vt=8&n=" + k, p.title)).append(" ").append(esc(p.publisher)).append(" 共")
						.append(p.issues.size()).append("期</li>");
			}
			return page("期刊", b.append("</ul>").toString());
		}
		Catalogue.Periodical p = c.periodicals.get(n);
		List<Item> related = new ArrayList<Item>();
		for (Item i : c.items) {
			if (i.subjects.stream().anyMatch(p.subjects::contains)) {
				related.add(i);
			}
		}
		return page(p.title, "<p>" + esc(p.publisher) + " · " + esc(String.join(" ", p.subjects)) + "</p><ul>"
				+ p.issues.stream().map(x -> "<li>" + esc(x) + "</li>").collect(Collectors.joining()) + "</ul><h4>相关资源</h4>" + list(r, related));
	}

	/** One page (the "page" parameter, from 1) of the items, with links to the pages before and after. */
	private static String list(Request r, List<Item> items) {
		int pages = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE), at = Math.min(pages, Math.max(1, r.param("page", 1)));
		StringBuilder b = new StringBuilder("<ul>");
		for (Item i : items.subList((at - 1) * PAGE_SIZE, Math.min(items.size(), at * PAGE_SIZE))) {
			String href = r.base + "/api/" + i.type + "/" + i.id;
			b.append("<li><a href=\"").append(href).append("\"><img src=\"").append(href).append("/thumb.png\" width=\"48\" height=\"48\" alt=\"\"> ")
					.append(esc(i.title)).append("</a><br>").append(MODELS.get(i.type)).append(" · ").append(esc(i.creator)).append(" · ")
					.append(esc(String.join(" ", i.subjects))).append(i.meta.containsKey("jiangzuodidian") ? " · " + esc(i.meta.get("jiangzuodidian")) : "").append("<br><small>").append(esc(i.description)).append("</small></li>");
		}
		b.append(items.isEmpty() ? "<li>暂无</li>" : "").append("</ul><p>");
		if (at > 1) {
			b.append(link(pageLink(r, at - 1), "上一页")).append(' ');
		}
		if (at < pages) {
			b.append(link(pageLink(r, at + 1), "下一页"));
		}
		return b.append("</p>").toString();
	}

	private static String pageLink(Request r, int page) {
		StringBuilder b = new StringBuilder(r.base + r.path.group() + "?");
		r.query.forEach((k, v) -> {
			if (!k.equals("page")) {
				b.append(enc(k)).append('=').append(enc(v)).append('&');
			}
		});
		return b.append("page=").append(page).toString();
	}

	private static String link(String href, String text) {
		return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
