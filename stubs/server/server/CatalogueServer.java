package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the library's catalogue server: an HTTP server on the JDK's com.sun.net.httpserver that answers by
 * path for whatever host is asked (clients reach it as their HTTP proxy). Every answer is computed from the
 * Catalogue data file; one route table maps path patterns to answers, GET and HEAD alike.
 */
public class CatalogueServer {

	/** Answers a request whose path matched the route's pattern; null answers 404. */
	public interface Route {
		Answer answer(Request request) throws Exception;
	}

	public record Answer(int status, String type, byte[] body) {
		public static Answer of(String type, String text) {
			return new Answer(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Answer html(String html) {
			return of("text/html", html);
		}

		public static Answer json(Object o) {
			return of("application/json", new Gson().toJson(o));
		}
	}

	public static class Request {
		/** the path matched against the route's pattern (groups usable) */
		public final Matcher path;
		/** the decoded query parameters */
		public final Map<String, String> query = new HashMap<String, String>();
		/** "http://" and the host asked, to build absolute links */
		public final String base;

		Request(Matcher path, String rawQuery, String host) {
			this.path = path;
			this.base = "http://" + host;
			if (rawQuery != null) {
				for (String p : rawQuery.split("&")) {
					int eq = p.indexOf('=');
					if (eq > 0) {
						query.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
			}
		}

		public String param(String name, String otherwise) {
			String v = query.get(name);
			return v == null || v.isEmpty() ? otherwise : v;
		}

		public int param(String name, int otherwise) {
			try {
				return Integer.parseInt(query.get(name));
			} catch (RuntimeException e) {
				return otherwise;
			}
		}
	}

	public final Catalogue catalogue;
	private final Map<Pattern, Route> routes = new LinkedHashMap<Pattern, Route>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private CatalogueServer(Catalogue catalogue, int port) throws IOException {
		this.catalogue = catalogue;
		DataApi.register(this);
		Pages.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts on 127.0.0.1 at the port (0: a free one) with the default data file. */
	public static CatalogueServer start(int port) throws IOException {
		return start(port, Catalogue.load());
	}

	public static CatalogueServer start(int port, Catalogue catalogue) throws IOException {
		return new CatalogueServer(catalogue, port);
	}

	/** Adds a route for paths matching the whole regex; the first route added that matches answers. */
	public void route(String regex, Route route) {
		routes.put(Pattern.compile(regex), route);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		Answer a = null;
		try {
			String path = ex.getRequestURI().getPath();
			for (Map.Entry<Pattern, Route> e : routes.entrySet()) {
				Matcher m = e.getKey().matcher(path);
				if (m.matches()) {
					a = e.getValue().answer(new Request(m, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Host")));
					break;
				}
			}
			if (a == null) {
				a = new Answer(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			a = new Answer(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", a.type());
		ex.getResponseHeaders().set("X-Last-Update", catalogue.lastUpdateTime);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(a.body().length));
		}
		ex.sendResponseHeaders(a.status(), head ? -1 : a.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) {
				out.write(a.body());
			}
		}
	}

	/** Runs on its own: arguments are the port (default 8080) and optionally the data file. */
	public static void main(String[] args) throws IOException {
		Catalogue c = args.length > 1 ? Catalogue.load(java.nio.file.Path.of(args[1])) : Catalogue.load();
		CatalogueServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, c);
		System.out.println("catalogue server on 127.0.0.1:" + s.port());
	}
}
