package com.ralnemex.xuancui.util;

/**
 * 全局URI
 */
public class Constants {
	/**
	 * 平台网站地址
	 */
	public static final String websiteUrl = "http://wap.nlc.gov.cn/api";
	
	//推荐图书  
	public static final String bookRecommend = websiteUrl + "/book/recommend?fromapp=android_xuancui";
	
	//视频通知
	public static final String movieNotice = websiteUrl + "/video/notice?fromapp=android_xuancui";
	
	//报纸查询
	public static final String paperSearch = "http://wap.nlc.gov.cn/wapres/paperapp/searchform?fromapp=android_xuancui";
	
	//期刊
	public static final String qikan = "http://wap.nlc.gov.cn/home/qikan?vt=8";
}
