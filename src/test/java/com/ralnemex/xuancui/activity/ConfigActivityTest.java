package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;

import com.ralnemex.xuancui.AppTestCase;

import org.junit.Test;

public class ConfigActivityTest extends AppTestCase {
	@Test
	public void showsCacheRowWithoutWeibo() {
		ConfigActivity a = launch(ConfigActivity.class);
		assertEquals(2, a.getListAdapter().getCount());
	}
}
