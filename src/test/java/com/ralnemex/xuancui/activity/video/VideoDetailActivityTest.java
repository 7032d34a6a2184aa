package com.ralnemex.xuancui.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import server.Catalogue.Item;

public class VideoDetailActivityTest extends AppTestCase {
	/** The lecture's OPF fills the screen; play opens each media file as a stream, related and share act. */
	@Test
	public void showsLectureAndPlays() {
		VideoDetailActivity a = detail(VideoDetailActivity.class, "video", 201);
		Item it = server.catalogue.item("video", 201);
		assertEquals("宋代的书法艺术", a.getTitle());
		assertEquals(opfFields(it), fields(a));
		// Another lecture's screen opened meanwhile takes over the app-wide video; this screen still acts on its own
		detail(VideoDetailActivity.class, "video", 211);
		a.findViewById(R.id.clickplay).performClick();
		Set<String> played = new TreeSet<String>();
		for (Intent play; (play = shadowOf(a).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			played.add(play.getDataString());
		}
		assertEquals(Set.of("rtsp://wap.nlc.gov.cn/media/201-1.mp4", "rtsp://wap.nlc.gov.cn/media/201-2.mp4"), played);
		a.findViewById(R.id.relateBtn).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("URL").endsWith("resourceType=video&resourceId=201"));
		assertEquals(List.of(it.title + "  " + it.description + " " + it.meta.get("wap_resource_url")), shareSignedIn(a));
	}

	/** A lecture with no notes hides them with their labels; with no media, play opens the web play page. */
	@Test
	public void lectureWithoutMediaPlaysOnWeb() {
		VideoDetailActivity a = detail(VideoDetailActivity.class, "video", 211);
		Item it = server.catalogue.item("video", 211);
		assertEquals(Arrays.asList("主题：" + it.subjects.get(0), "作者：" + it.creator, null, null, it.description), fields(a));
		assertEquals(View.GONE, a.findViewById(R.id.historybackground_label).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.creatorInfo_label).getVisibility());
		a.findViewById(R.id.clickplay).performClick();
		assertEquals("http://wap.library.example/api/video/play?id=211", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
