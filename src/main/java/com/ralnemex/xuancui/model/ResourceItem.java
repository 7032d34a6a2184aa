/*
 * A Model with a sort order whose getContentValues, getCreateSql and getTableName all return null,
 * so it has no table of its own.
 */
package com.ralnemex.xuancui.model;

import android.content.ContentValues;

public class ResourceItem extends Model {
    public int sort;

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String getCreateSql() {
        return null;
    }

    @Override
    public String getTableName() {
        return null;
    }
}
