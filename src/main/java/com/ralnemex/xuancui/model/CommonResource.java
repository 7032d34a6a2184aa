/*
 * Base for managed resources that share an id, a version and a workflow state. getContentValues
 * writes those three columns, and subclasses add their own to the same values. state holds one of
 * the constants INIT through AUDIT_NOT_PASSED, which run from 0 to 4.
 */
package com.ralnemex.xuancui.model;

import android.content.ContentValues;

import java.util.Date;

public abstract class CommonResource extends Model {

    public static final String VERSION = "version";
    public static final String STATE = "state";

    /**
     * Both fields start at 0, so a new resource has version 0 and state INIT.
     */
    public int version = 0;
    public int state = 0;

    //未分配
    public static final int INIT = 0;
    //已分配
    public static final int IS_ASSIGN = 1;
    //待审核
    public static final int WAIT_AUDIT = 2;
    //已发布
    public static final int IS_PUBLISH = 3;
    //审核不通过
    public static final int AUDIT_NOT_PASSED = 4;

    /**
     * updateDate is not written to the content values.
     */
    public Date updateDate;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put(VERSION, this.version);
        values.put(STATE, this.state);
        return values;
    }
}
