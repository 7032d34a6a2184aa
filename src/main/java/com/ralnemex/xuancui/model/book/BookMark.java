/*
 * Reading bookmark stored as one row of the BOOKMARK table, holding the page link, title, total
 * and current page, progress bar value and the owning book's id. The Cursor constructor and
 * getContentValues map the same seven columns, so LocalStore can save a bookmark and rebuild it
 * from a query row.
 */
package com.ralnemex.xuancui.model.book;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnemex.xuancui.model.Model;

/**
 * 图书书签
 */
public class BookMark extends Model{
	/** 书签链接地址 */
	public String url;
	/** 书签标题 */
	public String title;
	/** 总页数 */
	public int pagecount;
	/** 当前页数 */
	public int currentpage;
	/** 进度条当前进度*/
	public int progressvalue;
	/** 图书id */
	public String book_id;
	
    public BookMark() {
    }

    /**
     * Reads columns by position, so these indexes must follow the column order of the BOOKMARK
     * CREATE statement in LocalStore, since getItems queries all columns and calls this
     * constructor through reflection.
     */
    public BookMark(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.url = cursor.getString(1);
        this.title = cursor.getString(2);
        this.pagecount = cursor.getInt(3);
        this.currentpage = cursor.getInt(4);
        this.progressvalue = cursor.getInt(5);
        this.book_id = cursor.getString(6);
    }

	@Override
	public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("url", this.url);
        values.put("title", this.title);
        values.put("pagecount", this.pagecount);
        values.put("currentpage", this.currentpage);
        values.put("progressvalue", this.progressvalue);
        values.put("book_id", this.book_id);
		return values;
	}
	@Override
	public String getTableName() {
		return "BOOKMARK";
	}

}
