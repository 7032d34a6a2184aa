package com.ralnemex.xuancui.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单HTTP客户端: HttpURLConnection, so the ResponseCache installed by MRApplication.init (CCResponseCache) and
 * the JVM's proxy settings apply.
 */
public class WS {

	public static Request url(String url) {
		return new Request(url);
	}

	public static class Request {
		private final String url;
		private boolean useCaches = true;

		private Request(String url) {
			this.url = url;
		}

		/**
		 * Bypasses the ResponseCache: the answer comes from the server and is not stored.
		 */
		public Request fresh() {
			useCaches = false;
			return this;
		}

		public HttpResponse get() throws IOException {
			return open("GET");
		}

		public HttpResponse head() throws IOException {
			return open("HEAD");
		}

		private HttpResponse open(String method) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setUseCaches(useCaches);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			return new HttpResponse(connection);
		}
	}

	public static class HttpResponse {
		private final HttpURLConnection connection;

		private HttpResponse(HttpURLConnection connection) {
			this.connection = connection;
		}

		/**
		 * An answer from CCResponseCache carries no status line (-1); that cache holds only 200 answers.
		 */
		public int getStatus() throws IOException {
			int status = connection.getResponseCode();
			return status == -1 ? 200 : status;
		}

		public InputStream getStream() throws IOException {
			return getStatus() < 400 ? connection.getInputStream() : connection.getErrorStream();
		}

		public String getHeader(String name) {
			return connection.getHeaderField(name);
		}
	}
}
