/*
 * Tests of the LocalStore singleton's tables: resources, top resources, subjects, bookmarks,
 * configs and key-value preferences, and what clear() keeps. Each test takes the shared instance
 * before it runs. The config test closes the store and resets its static field, so the next
 * getLocalStoreInstance builds a new store that reads from the database. The helper methods build
 * model objects holding only the fields the store keys and sorts on.
 */
package com.ralnemex.xuancui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.model.Config;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Subject;
import com.ralnemex.xuancui.model.book.BookMark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The cache every list, detail, reader and bookmark job rests on (jobs 2–12, 16). */
public class LocalStoreTest extends AppTestCase {
	/**
	 * The shared singleton, not a private copy, so rows written here are visible to the app code
	 * in the same run.
	 */
	private LocalStore store;

	@Before
	public void openStore() {
		store = LocalStore.getLocalStoreInstance();
	}

	private static NlcResource resource(long id, String type, String subject, String title) {
		NlcResource r = new NlcResource();
		r.id = id;
		r.resourceType = type;
		r.subject = subject;
		r.title = title;
		return r;
	}

	private static Subject subject(String value, int sort) {
		Subject s = new Subject();
		s.value = value;
		s.sort = sort;
		return s;
	}

	/**
	 * Keeps the store's order so that tests can assert on it.
	 */
	private static List<String> titles(List<NlcResource> items) {
		List<String> titles = new ArrayList<String>();
		for (NlcResource r : items) {
			titles.add(r.title);
		}
		return titles;
	}

	/** Resources: a row per id and type, updated in place, newest first; a failed batch stores nothing; delete by type and subject. */
	@Test
	public void resourcesSavedUpdatedAndDeleted() throws Exception {
		// (1, book) and (1, video) are separate rows, since a row is keyed by id and type
		// together.
		store.saveOrUpdate(LocalStore.TABLE_NAME_RESOURCE, Arrays.asList(resource(1, "book", "文学", "A"),
				resource(3, "book", "文学", "C"), resource(1, "video", "文学", "V")));
		// Updates the (1, book) row in place. It keeps its place from the first insert, so C,
		// inserted after it, reads first.
		store.saveOrUpdate(LocalStore.TABLE_NAME_RESOURCE, Arrays.asList(resource(1, "book", "文学", "A2")));
		assertEquals(Arrays.asList("C", "A2"), titles(store.getNlcResources("book", "文学")));
		assertEquals(Arrays.asList("V"), titles(store.getNlcResources("video", "文学")));
		try {
			// The null comes after a valid item. The count of 2 checked next shows that E was not
			// kept either, so the batch stores all or nothing.
			store.saveOrUpdate(LocalStore.TABLE_NAME_RESOURCE, Arrays.asList(resource(5, "book", "文学", "E"), null));
			fail("a null item must fail the batch");
		} catch (NullPointerException expected) {
		}
		assertEquals(2, store.getNlcResources("book", "文学").size());
		// Deletes only rows of this type and subject; the video row under the same subject stays.
		store.deleteNlcResource("book", "文学");
		assertTrue(store.getNlcResources("book", "文学").isEmpty());
		assertEquals(1, store.getNlcResources("video", "文学").size());
	}

	/** Subjects: a save replaces the model's list in sort order; a failed save keeps the old list whole. */
	@Test
	public void subjectsReplacedInOneTransaction() throws Exception {
		// The sort values 1, 0 and 2 are out of order on purpose, so the read-back order shows
		// sorting by sort rather than by insertion.
		store.saveOrUpdateSubject("video", Arrays.asList(subject("历史", 1), subject("艺术", 0), subject("考古", 2)));
		store.saveOrUpdateSubject("book", Arrays.asList(subject("文学", 0)));
		// Replaces the whole video list; 考古 drops out and the book list is untouched.
		store.saveOrUpdateSubject("video", Arrays.asList(subject("艺术", 0), subject("历史", 1)));
		List<Subject> video = store.getSubjects("video");
		// Each subject prints as its model and value.
		assertEquals("[video,艺术, video,历史]", video.toString());
		try {
			store.saveOrUpdateSubject("video", Arrays.asList(subject("教育", 0), null));
			fail("a null subject must fail the save");
		} catch (NullPointerException expected) {
		}
		// The earlier list survives whole, so the failed save rolled back its delete as well.
		assertEquals(video.toString(), store.getSubjects("video").toString());
		assertEquals(1, store.getSubjects("book").size());
	}

	/** Bookmarks: newest first per book, a rename updates the row in place, delete removes it. */
	@Test
	public void bookmarksNewestFirst() throws Exception {
		for (String title : new String[] {"一", "二", "三"}) {
			BookMark m = new BookMark();
			m.title = title;
			m.book_id = "101";
			store.saveBookMark(m);
		}
		BookMark other = new BookMark();
		other.book_id = "102";
		// A mark for another book must not show in book 101's list.
		store.saveBookMark(other);
		List<BookMark> marks = store.getBookMark("101");
		assertEquals(Arrays.asList("三", "二", "一"), Arrays.asList(marks.get(0).title, marks.get(1).title, marks.get(2).title));
		BookMark second = marks.get(1);
		second.title = "改名";
		// The mark carries its id from the read, so saving it updates the row instead of adding
		// one.
		store.saveBookMark(second);
		// Removes 三. The renamed mark, newer than 一, then reads first and keeps its id.
		store.deleteFromDb(marks.get(0));
		marks = store.getBookMark("101");
		assertEquals(2, marks.size());
		assertEquals("改名", marks.get(0).title);
		assertEquals(second.id, marks.get(0).id);
	}

	/** Config: a missing name gives a null value; a saved value survives a new store, one row per name. */
	@Test
	public void configCachedAndStored() throws Exception {
		// A missing name returns a Config with a null value rather than null itself.
		assertNull(store.getConfig("lastUpdateTime.x").value);
		Config c = new Config();
		c.name = "lastUpdateTime.x";
		c.value = "2012-01-01";
		store.saveConfig(c);
		c.value = "2012-02-01";
		// The second save under the same name replaces the value; the check below expects one row.
		store.saveConfig(c);
		store.close();
		// Without nulling the static field the old closed instance would be returned and the value
		// would not come from disk.
		setStatic(LocalStore.class, "store", null);
		LocalStore fresh = LocalStore.getLocalStoreInstance();
		assertEquals("2012-02-01", fresh.getConfig("lastUpdateTime.x").value);
		// Queries the table directly to count rows by name.
		assertEquals(1, fresh.getItems(Config.class, LocalStore.TABLE_NAME_CONFIG, "name = ?", new String[] {c.name}, null).size());
	}

	/** clear() empties resources, subjects and configs (its memory cache too) but keeps bookmarks and preferences. */
	@Test
	public void clearKeepsBookmarksAndPreferences() throws Exception {
		store.update("login_sessionid", "s1");
		store.update("gone", "x");
		// After delete, get falls back to the given default.
		store.delete("gone");
		assertEquals("none", store.get("gone", "none"));
		store.saveOrUpdate(LocalStore.TABLE_NAME_RESOURCE_TOP, Arrays.asList(resource(1, "book", "文学", "A")));
		store.saveOrUpdateSubject("book", Arrays.asList(subject("文学", 0)));
		Config c = new Config();
		c.name = "n";
		c.value = "v";
		store.saveConfig(c);
		BookMark m = new BookMark();
		m.book_id = "101";
		store.saveBookMark(m);
		// After clear, resources, subjects and configs are empty, while the bookmark and the
		// stored session id remain.
		store.clear();
		assertTrue(store.getNlcTopResources("book").isEmpty());
		assertTrue(store.getSubjects("book").isEmpty());
		assertNull(store.getConfig("n").value);
		assertEquals(1, store.getBookMark("101").size());
		assertEquals("s1", store.get("login_sessionid", null));
	}
}
