/*
 * A name–value setting row kept in the CONFIG table. The Cursor constructor reads column 0 as name
 * and column 1 as value, the same order as getCreateSql, so any query that builds a Config must
 * select the columns in that order.
 */
package com.ralnemex.xuancui.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Config extends Model {
    public String name;
    public String value;

    public Config() {
    }

    public Config(Cursor c) {
        this.name = c.getString(0);
        this.value = c.getString(1);
    }

    @Override
    public String getCreateSql() {
        // Returns only the column part of a table definition; the table name comes separately from
        // getTableName.
        return "(name TEXT,value TEXT);";
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", this.name);
        values.put("value", this.value);
        return values;
    }

    @Override
    public String getTableName() {
        return "CONFIG";
    }
}
