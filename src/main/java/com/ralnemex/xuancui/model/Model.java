/*
 * Base for database-backed records: each one names its table and supplies the column values to
 * store, and may also give a column list for creating the table, which is null by default.
 */
package com.ralnemex.xuancui.model;

import android.content.ContentValues;

public abstract class Model {
    public Long id;
    public abstract ContentValues getContentValues();

    public abstract String getTableName();

    public String getCreateSql() {
        return null;
    }
}
