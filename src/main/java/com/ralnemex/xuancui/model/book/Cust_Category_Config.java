/*
 * Category configuration record with a category id, display name, order index and last update
 * time. Its getTableName, getContentValues and getCreateSql overrides each return null.
 */
package com.ralnemex.xuancui.model.book;

import android.content.ContentValues;

import com.ralnemex.xuancui.model.Model;

import java.util.Date;

/**
 * 图书分类配置
 */
public class Cust_Category_Config extends Model {

	/** 分类ID */
	public int category_id;
	/** 分类名称 */
	public String cnname;
	/** 顺序号 */
	public int ord_index;
	/** 更新时间 */
	public Date updateTime;
	
	/* (non-Javadoc)
	 * @see com.ralnemex.xuancui.model.Model#getTableName()
	 */
	@Override
	public String getTableName() {
		  
		return null;
		
	}

	/* (non-Javadoc)
	 * @see com.ralnemex.xuancui.model.Model#getContentValues()
	 */
	@Override
	public ContentValues getContentValues() {
		return null;
	}

	@Override
	public String getCreateSql() {
		return null;
	}

	
}
