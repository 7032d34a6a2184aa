package com.ralnemex.xuancui.activity.zhuanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Catalogue.Item;

public class ZhuantiDetailActivityTest extends AppTestCase {
	/** The topic's OPF fills the screen; pages, gallery, related and share act on it. */
	@Test
	public void showsTopicAndActs() {
		ZhuantiDetailActivity a = detail(ZhuantiDetailActivity.class, "zhuanti", 301);
		Item it = server.catalogue.item("zhuanti", 301);
		assertEquals("古代地图珍藏", a.getTitle());
		assertEquals(opfFields(it), fields(a));
		a.findViewById(R.id.clickplay).performClick();
		Intent pages = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageViewFlowActivity.class.getName(), pages.getComponent().getClassName());
		assertEquals(0, pages.getIntExtra("position", -1));
		tap(a, R.id.main_action_gallery);
		assertEquals(GalleryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Another topic's screen opened meanwhile takes over the app-wide topic; related items are still this one's
		detail(ZhuantiDetailActivity.class, "zhuanti", 302);
		a.findViewById(R.id.relateBtn).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("URL").endsWith("resourceType=zhuanti&resourceId=301"));
		assertEquals(List.of(it.title + " " + it.description + " " + it.meta.get("wap_resource_url")), shareSignedIn(a));
	}

	/** An id the server does not know toasts and closes the screen. */
	@Test
	public void unknownTopicCloses() {
		ZhuantiDetailActivity a = launch(ZhuantiDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhuantiDetailActivity.class).putExtra("id", "399"));
		waitUntil(a::isFinishing);
		assertEquals("获取数据失败,请检查网络是否可用", ShadowToast.getTextOfLatestToast());
	}
}
