package com.ralnemex.xuancui.api;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.model.*;
import com.ralnemex.xuancui.util.*;
import greendroid.util.cache.CacheUtil;
import java.io.*;
import java.util.*;
import org.junit.Test;

public class ProbeT4Test extends AppTestCase {
	@Test
	public void probe() throws Exception {
		CacheUtil cu = CacheUtil.getCacheUtil();
		System.out.println("DIR " + cu.getDiskCacheDirectory() + " enabled " + cu.isDiskCacheEnabled());
		Result r = CommonApi.detail("book", "999");
		System.out.println("404 code " + r.code + " " + r.errorMsg);
		String u = Constants.websiteUrl + "/book/999.opf";
		System.out.println("404 cached? " + cu.containsKey(u) + " len " + cu.getTheCacheFile(u).length());
		r = CommonApi.detail("book", "101");
		u = Constants.websiteUrl + "/book/101.opf";
		System.out.println("opf code " + r.code + " cached " + cu.containsKey(u) + " len " + cu.getTheCacheFile(u).length());
		WS.HttpResponse h = WS.url(u).fresh().get();
		System.out.println("server len " + h.getStream().readAllBytes().length);
		// partial read
		String u2 = Constants.websiteUrl + "/book/102.opf";
		WS.HttpResponse p = WS.url(u2).get();
		InputStream in = p.getStream(); in.read(new byte[10]); in.close();
		System.out.println("partial cached? " + cu.containsKey(u2) + " len " + cu.getTheCacheFile(u2).length());
		Result<NlcResource> a = CommonApi.refresh("book", "文学");
		System.out.println("wenxue " + a.code + " " + a.items);
		Result<NlcResource> b = CommonApi.refresh("book", "古典小说");
		System.out.println("gudian " + b.code + " " + b.items);
		a = CommonApi.refresh("book", "文学");
		System.out.println("wenxue again " + a.code + " " + a.items);
		Result<Subject> s = CommonApi.refreshSubjects("none");
		System.out.println("subjects none " + s.code + " " + s.items);
		Result<NlcResource> q = CommonApi.search("book", 1, new NlcResource());
		System.out.println("search null key " + q.code + " " + q.errorMsg + " " + q.items);
	}
}
