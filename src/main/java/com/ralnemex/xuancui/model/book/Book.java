package com.ralnemex.xuancui.model.book;

import com.ralnemex.xuancui.model.NlcResource;

/**
 * 图书元数据
 */
public class Book extends NlcResource {
	/** 图书ID */
	public String book_id;
	/** 正文 */
	public String backInfo;
	/** 作者简介 */
	public String author_desc;
	/** 印刷日期 */
	public String date;
	/** 记录ID */
	public String record_id;
	/** 关键字 */
	public String keyword;
	/** ISBN */
	public String isbn;
	/** 出版社 */
	public String pub_house;
	/** 页数 */
	public String page;
	/** 分类ID */
	public String cat_id;
}
