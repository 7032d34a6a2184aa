/*
 * A library resource record kept in the NLCRESOURCE table. It adds price, four image fields,
 * creator, description, title, subject and type to the id, version and state from CommonResource.
 * The Cursor constructor reads columns by index in exactly the order getCreateSql declares them, 0
 * for id through 12 for resourceType, so a query must select all thirteen in that order.
 * getContentValues writes the same thirteen columns by name. toString returns the title, so
 * widgets that print items show it.
 */
package com.ralnemex.xuancui.model;

import android.content.ContentValues;
import android.database.Cursor;

public class NlcResource extends CommonResource {
    public static final String RECOMMEND = "recommend";
    public static final String TOP = "top";
    //系统标记
    public static final String Type_Book = "中文图书";
    public static final String Type_PaperDigest = "博士论文摘要";
    public static final String Type_Zhuanti = "图文专题";
    public static final String Type_Video = "文化视听视频";
    public static final String Type_Exhibition = "国图展览";


    public String resourceType;
    public String subject;

    public NlcResource() {
    }

    public NlcResource(Cursor c) {
        this.id = c.getLong(0);
        this.version = c.getInt(1);
        this.state = c.getInt(2);
        // price is read with getFloat to match its float column.
        this.price = c.getFloat(3);
        this.coverImage = c.getString(4);
        this.recommend_img = c.getString(5);
        this.thumbImage = c.getString(6);
        this.top_img = c.getString(7);
        this.creator = c.getString(8);
        this.description = c.getString(9);
        this.title = c.getString(10);
        this.subject = c.getString(11);
        this.resourceType = c.getString(12);
    }

    @Override
    public String getCreateSql() {
        return "(id INTEGER,version INTEGER,state INTEGER,price float,coverImage TEXT,recommend_img TEXT," +
                "thumbImage TEXT,top_img TEXT,creator TEXT,description TEXT," +
                "title TEXT,subject TEXT,resourceType TEXT);";
    }

    @Override
    public String getTableName() {
        return "NLCRESOURCE";
    }

    public static final String SITE_URL = "base_url";
    public static final String WAP_RESOURCE_URL = "wap_resource_url";
    /**
     * key and publishStatus exist in memory only; neither the table definition nor
     * getContentValues includes them.
     */
    public String key;
    public float price;

    /**
     * 各尺寸图片
     */
    public String coverImage;
    public String recommend_img;
    public String thumbImage;
    public String top_img;
    public String creator;
    public String description;
    public String title;
    public int publishStatus = 0;

    @Override
    public ContentValues getContentValues() {
        // Starts from the parent's values, so id, version and state go into the same row as the
        // fields below.
        ContentValues values = super.getContentValues();
        values.put("price", this.price);
        values.put("coverImage", this.coverImage);
        values.put("recommend_img", this.recommend_img);
        values.put("thumbImage", this.thumbImage);

        values.put("top_img", this.top_img);
        values.put("creator", this.creator);
        values.put("description", this.description);
        values.put("title", this.title);
        values.put("subject", this.subject);

        values.put("resourceType", this.resourceType);

        return values;
    }

    @Override
    public String toString() {
        return title;
    }
}
