package com.ralnemex.xuancui.api;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Exclude;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.model.Config;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Resource_Relation;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.model.SearchResult;
import com.ralnemex.xuancui.model.Subject;
import com.ralnemex.xuancui.model.SubjectSearchResult;
import com.ralnemex.xuancui.model.book.BookSearchResult;
import com.ralnemex.xuancui.model.video.VideoSearchResult;
import com.ralnemex.xuancui.util.Constants;
import com.ralnemex.xuancui.util.LocalStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * 平台接口: the client of the catalogue server under Constants.websiteUrl.
 * Lists are JSON {code, errorMsg, totalResult, lastUpdateTime, items} (code 1 success, 2 server error, 3 nothing
 * changed since the lastUpdateTime sent); details are OPF, contents NCX. Fresh calls bypass the ResponseCache,
 * OPFs and NCXs go through it. Network failures throw.
 */
public class CommonApi {
	/** 每页数量 */
	public static final int MAX_RESULT = 20;

	private static final String API = Constants.websiteUrl + "/xuancui/";
	private static final String LOGIN = API + "login";
	private static final String RECOMMEND_TOP = API + "recommend_top";
	private static final String SUBJECTS = API + "subjects";
	private static final String LIST = API + "list";
	private static final String TOP = API + "top";
	private static final String RECOMMEND = API + "recommend";
	private static final String SEARCH = API + "search";
	private static final String RELATION = API + "relation";
	/** websiteUrl/type/id.opf, as LocalStore.removeResourceCache names it; the NCX beside it */
	private static final String OPF = Constants.websiteUrl + "/%s/%s.opf";
	private static final String NCX = Constants.websiteUrl + "/%s/%s.ncx";
	/** The LocalStore preferences holding the head item, which ConfigActivity deletes too */
	private static final String[] TOP_KEYS = {"recommend_top.resourceType", "recommend_top.id", "recommend_top.top_img", "recommend_top.title"};

	/** The head item, kept in LocalStore's preferences; null when none is cached. */
	public static NlcResource recommend_top = storedTop();

	/** Next start (1-based) of each list that "more" pages through, by model and subject */
	private static final Map<String, Integer> next = new HashMap<String, Integer>();

	public static class LoginResult {
		public String sessionId;
		public String accessSecret;
		/** 0 current, 1 a newer version exists, 2 this version must be updated */
		public int updateCode;
		public String updateDescription;
	}

	private interface Saver<T> {
		void save(List<T> items) throws Exception;
	}

	/**
	 * 登录: sends the app key, device id and version; stores the session, which later calls send.
	 */
	public static Result<LoginResult> login() throws Exception {
		Result<LoginResult> result = new Result<LoginResult>();
		call(result, new TypeToken<List<LoginResult>>() {}.getType(), LOGIN, "appKey", MRApplication.appKey,
				"unqueId", MRApplication.unqueId, "version", String.valueOf(MRApplication.version));
		if (result.code == Result.SUCCESS && !result.items.isEmpty()) {
			MRApplication.updateSessionSecret(result.items.get(0));
		}
		return result;
	}

	/**
	 * 首页头条
	 */
	public static Result<NlcResource> recommend_top() throws Exception {
		List<NlcResource> cached = new ArrayList<NlcResource>();
		if (recommend_top != null) {
			cached.add(recommend_top);
		}
		return smart("recommend_top", cached, new Saver<NlcResource>() {
			public void save(List<NlcResource> items) {
				if (!items.isEmpty()) {
					NlcResource top = items.get(0);
					String[] values = {top.resourceType, String.valueOf(top.id), top.top_img, top.title};
					for (int i = 0; i < TOP_KEYS.length; i++) {
						store().update(TOP_KEYS[i], values[i]);
					}
					recommend_top = top;
				}
			}
		}, listType(null), RECOMMEND_TOP);
	}

	/**
	 * Asks the server in the background (HEAD) whether its data changed since the head item was loaded, and if so
	 * loads the head item again for the next time the screen shows it.
	 */
	public static void head(final String url) {
		new Thread() {
			public void run() {
				try {
					String changed = WS.url(url).fresh().head().getHeader("X-Last-Update");
					String since = store().getConfig("lastUpdateTime.recommend_top").value;
					if (changed != null && (since == null || since.compareTo(changed) < 0)) {
						recommend_top();
					}
				} catch (Exception e) {
					// 后台检查, 失败时保留缓存
				}
			}
		}.start();
	}

	/**
	 * 推荐列表
	 */
	public static Result<NlcResource> refreshRecommend(final String model) throws Exception {
		return smart("recommend." + model, getRefreshRecommendNlcResource(model), new Saver<NlcResource>() {
			public void save(List<NlcResource> items) throws Exception {
				store().deleteNlcResourceRecommend(model);
				store().saveOrUpdate(LocalStore.TABLE_NAME_RESOURCE_RECOMMEND, items);
			}
		}, listType(model), RECOMMEND, "model", model);
	}

	public static List<NlcResource> getRefreshRecommendNlcResource(String model) {
		return store().getNlcRecommendResources(model);
	}

	/**
	 * 分类
	 */
	public static Result<Subject> refreshSubjects(final String model) throws Exception {
		return smart("subjects." + model, subjects(model), new Saver<Subject>() {
			public void save(List<Subject> items) throws Exception {
				store().saveOrUpdateSubject(model, items);
			}
		}, SubjectSearchResult.class, SUBJECTS, "model", model);
	}

	public static List<Subject> subjects(String model) {
		return store().getSubjects(model);
	}

	/**
	 * 列表第一页
	 */
	public static Result<NlcResource> refresh(final String model, final String subject) throws Exception {
		Result<NlcResource> result = smart("list." + model + "." + subject, getNlcResources(model, subject), new Saver<NlcResource>() {
			public void save(List<NlcResource> items) throws Exception {
				store().deleteNlcResource(model, subject);
				store().saveOrUpdate(LocalStore.TABLE_NAME_RESOURCE, items);
			}
		}, listType(model), LIST, "model", model, "subject", subject, "start", "1", "max", String.valueOf(MAX_RESULT));
		next.put(model + "." + subject, result.items == null ? 1 : result.items.size() + 1);
		return result;
	}

	/**
	 * 列表下一页, appended to the cached list
	 */
	public static Result<NlcResource> next(String model, String subject) throws Exception {
		String key = model + "." + subject;
		Integer start = next.get(key);
		if (start == null) {
			start = getNlcResources(model, subject).size() + 1;
		}
		Result<NlcResource> result = new Result<NlcResource>();
		call(result, listType(model), LIST, "model", model, "subject", subject, "start", String.valueOf(start), "max",
				String.valueOf(MAX_RESULT));
		if (result.code == Result.SUCCESS) {
			store().saveOrUpdate(LocalStore.TABLE_NAME_RESOURCE, result.items);
			next.put(key, start + result.items.size());
		}
		return result;
	}

	public static List<NlcResource> getNlcResources(String model, String subject) {
		return store().getNlcResources(model, subject);
	}

	/**
	 * 顶部推荐
	 */
	public static Result<NlcResource> top(final String model) throws Exception {
		List<NlcResource> cached = store().getNlcTopResources(model);
		return smart("top." + model, cached, new Saver<NlcResource>() {
			public void save(List<NlcResource> items) throws Exception {
				store().deleteNlcResourceTop(model);
				store().saveOrUpdate(LocalStore.TABLE_NAME_RESOURCE_TOP, items);
			}
		}, listType(model), TOP, "model", model);
	}

	public static NlcResource getTopNlcResource(String model) {
		List<NlcResource> cached = store().getNlcTopResources(model);
		return cached.isEmpty() ? null : cached.get(0);
	}

	/**
	 * 搜索: criteria.key is the keyword, start the 1-based position of the page; totalResult counts all matches.
	 */
	public static Result<NlcResource> search(String type, int start, NlcResource criteria) throws Exception {
		Result<NlcResource> result = new Result<NlcResource>();
		call(result, listType(type), SEARCH, "model", type, "key", criteria.key, "start", String.valueOf(start), "max",
				String.valueOf(MAX_RESULT));
		return result;
	}

	/**
	 * 相关资源
	 */
	public static Result<Resource_Relation> getRelationResource(String type, String id, String word) throws Exception {
		Result<Resource_Relation> result = new Result<Resource_Relation>();
		call(result, new TypeToken<List<Resource_Relation>>() {}.getType(), RELATION, "type", type, "id", id, "word", word);
		return result;
	}

	/**
	 * 详情: the item's OPF (through the ResponseCache), kept in MRApplication's book cache.
	 */
	public static Result<Book> detail(String type, String id) throws Exception {
		Result<Book> result = new Result<Book>();
		Book book = MRApplication.getBook(type, id);
		if (book == null) {
			String url = String.format(OPF, type, id);
			InputStream in = cached(result, url);
			if (in == null) {
				return result;
			}
			book = EpubReader.readOpf(in, url);
			MRApplication.addBook(type, book);
		}
		return success(result, book);
	}

	/**
	 * 目录: the book's NCX (through the ResponseCache) into its table of contents.
	 */
	public static Result<Book> ncx(String id, Book book) throws Exception {
		Result<Book> result = new Result<Book>();
		String url = String.format(NCX, "book", id);
		InputStream in = cached(result, url);
		if (in == null) {
			return result;
		}
		EpubReader.readNcx(book, in, url);
		return success(result, book);
	}

	/**
	 * 清除缓存: the head item, the paging state and the books read.
	 */
	public static void clear() {
		recommend_top = null;
		for (String key : TOP_KEYS) {
			store().delete(key);
		}
		next.clear();
		MRApplication.application.onLowMemoryReceived();
	}

	private static LocalStore store() {
		return LocalStore.getLocalStoreInstance();
	}

	private static NlcResource storedTop() {
		if (MRApplication.application == null || store().get(TOP_KEYS[0], "").isEmpty()) {
			return null;
		}
		NlcResource top = new NlcResource();
		top.resourceType = store().get(TOP_KEYS[0], "");
		top.id = Long.valueOf(store().get(TOP_KEYS[1], "0"));
		top.top_img = store().get(TOP_KEYS[2], null);
		top.title = store().get(TOP_KEYS[3], null);
		return top;
	}

	private static <T> Result<T> success(Result<T> result, T item) {
		result.code = Result.SUCCESS;
		result.items = new ArrayList<T>();
		result.items.add(item);
		return result;
	}

	/**
	 * "Smart mode": sends the time of the last load under key while the cache holds its rows; code 1 stores the
	 * rows and the new time, code 3 answers with the cached rows.
	 */
	private static <T> Result<T> smart(String key, List<T> cached, Saver<T> saver, Type type, String url, String... params)
			throws Exception {
		Config since = store().getConfig("lastUpdateTime." + key);
		String[] all = java.util.Arrays.copyOf(params, params.length + 2);
		all[params.length] = "lastUpdateTime";
		all[params.length + 1] = cached.isEmpty() ? null : since.value;
		Result<T> result = new Result<T>();
		String time = call(result, type, url, all);
		if (result.code == Result.SUCCESS) {
			saver.save(result.items);
			since.value = time;
			store().saveConfig(since);
		} else if (result.code == Result.NOT_CHANGE) {
			result.items = cached;
		}
		return result;
	}

	/**
	 * A fresh GET of url with the session and the params (name, value pairs; null values left out) into result;
	 * the list is read as type, a SearchResult class or a List. Returns the answer's lastUpdateTime.
	 */
	@SuppressWarnings("unchecked")
	private static String call(Result<?> result, Type type, String url, String... params) throws Exception {
		StringBuilder u = new StringBuilder(url).append("?sessionId=").append(URLEncoder.encode(MRApplication.sessionid, "UTF-8"));
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				u.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		}
		WS.HttpResponse response = WS.url(u.toString()).fresh().get();
		if (response.getStatus() != 200) {
			result.code = Result.ERROR;
			result.errorMsg = "服务器错误" + response.getStatus();
			return null;
		}
		JsonObject o = JsonParser.parseReader(new InputStreamReader(response.getStream(), "UTF-8")).getAsJsonObject();
		result.code = o.get("code").getAsInt();
		result.errorMsg = o.has("errorMsg") ? o.get("errorMsg").getAsString() : null;
		if (result.code != Result.SUCCESS) {
			return null;
		}
		Gson gson = gson(type);
		if (TypeToken.get(type).getRawType() == List.class) {
			JsonElement items = o.get("items");
			result.items = items == null ? new ArrayList() : (List) gson.fromJson(items, type);
			result.totalResult = o.has("totalResult") ? o.get("totalResult").getAsLong() : result.items.size();
			return null;
		}
		SearchResult<?> page = gson.fromJson(o, type);
		// The *SearchResult classes hide the inherited items with their own typed list.
		List<?> items = (List<?>) page.getClass().getField("items").get(page);
		result.items = items == null ? new ArrayList() : (List) items;
		result.totalResult = page.totalResult;
		return page.lastUpdateTime;
	}

	/** The SearchResult class of a model's list: books, lectures, or plain resources. */
	private static Type listType(String model) {
		return "book".equals(model) ? BookSearchResult.class : "video".equals(model) ? VideoSearchResult.class
				: TypeToken.getParameterized(SearchResult.class, NlcResource.class).getType();
	}

	/**
	 * Gson skipping fields marked @Exclude, and the fields of type's superclasses that type hides with its own.
	 */
	private static Gson gson(final Type type) {
		final Class<?> raw = TypeToken.get(type).getRawType();
		return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
			public boolean shouldSkipField(FieldAttributes f) {
				if (f.getAnnotation(Exclude.class) != null) {
					return true;
				}
				for (Class<?> c = raw; c != null && c != f.getDeclaringClass() && f.getDeclaringClass().isAssignableFrom(c); c = c.getSuperclass()) {
					for (Field d : c.getDeclaredFields()) {
						if (d.getName().equals(f.getName())) {
							return true;
						}
					}
				}
				return false;
			}

			public boolean shouldSkipClass(Class<?> c) {
				return false;
			}
		}).create();
	}

	/**
	 * A GET through the ResponseCache; null (and result code 2) when the server does not answer 200.
	 */
	private static InputStream cached(Result<?> result, String url) throws IOException {
		WS.HttpResponse response = WS.url(url).get();
		if (response.getStatus() != 200) {
			result.code = Result.ERROR;
			result.errorMsg = "服务器错误" + response.getStatus();
			return null;
		}
		return response.getStream();
	}
}
