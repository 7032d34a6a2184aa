/*
 * Per-book reading position, kept as one READCONFIG row with the total page count, the current
 * page and the book's url, keyed by id. LocalStore.getBookReadConfig looks it up by that id, and
 * the Cursor constructor reads columns in the table's declared order: id, pagecount, currentpage,
 * url.
 */
package com.ralnemex.xuancui.model.book;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnemex.xuancui.model.Model;

/**
 * 图书阅读配置
 */
public class BookReadConfig extends Model{
	/** 总页数 */
	public int pagecount;
	/** 当前页数 */
	public int currentpage;
	/** 图书url地址 */
	public String url;
	
    public BookReadConfig() {
    }

    public BookReadConfig(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.pagecount = cursor.getInt(1);
        this.currentpage = cursor.getInt(2);
        this.url = cursor.getString(3);
    }

	@Override
	public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("pagecount", this.pagecount);
        values.put("currentpage", this.currentpage);
        values.put("url", this.url);
		return values;
	}
	@Override
	public String getTableName() {
		return "READCONFIG";
	}

}
