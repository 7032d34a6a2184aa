/*
 * Catalog entry of a book, holding the book id and name, the chapter file and name, a page link, a
 * sort position, a nesting level and a type, where the field comment marks 1 as catalog data.
 * Level and type start at 0.
 */
package com.ralnemex.xuancui.model.book;

import android.content.ContentValues;

import com.ralnemex.xuancui.model.Model;

/**
 * RealBook目录持久化对象
 */
public class RealBookCatalog extends Model {
	/** 图书ID */
	public String book_id;
	/** 图书名称 */
	public String book_name;
	/** 目录文件名称 */
	public String chap_file;
	/** 目录名称 */
	public String chap_name;
	public String pageLink;
	/** 排序 */
	public int sort;
	/** 目录等级*/
	public int book_level = 0;
	/** 目录类型,书本数据类型:1-目录数据 */
	public int type = 0;
	
	@Override
	public ContentValues getContentValues() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralnemex.xuancui.model.Model#getCreateSql()
	 */
	@Override
	public String getCreateSql() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralnemex.xuancui.model.Model#getTableName()
	 */
	@Override
	public String getTableName() {
		return null;
	}

}
