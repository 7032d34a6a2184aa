/*
 * A subject entry kept in the SUBJECT table as modelName, value and sort. The Cursor constructor
 * reads those three columns by index in that order and sets id to 0. Two Subjects are equal when
 * their value strings match, whatever their modelName or sort.
 */
package com.ralnemex.xuancui.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Subject extends Model {

    public Subject() {
    }

    public Subject(Cursor c) {
        // id is fixed at 0 because the table has no id column to read it from.
        this.id = 0l;
        this.modelName = c.getString(0);
        this.value = c.getString(1);
        this.sort = c.getInt(2);

    }

    public String modelName;
    public String value;
    public int sort = 0;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (!(o instanceof Subject)) {
            return false;
        } else {
            Subject objSub = (Subject) o;
            // Only value is compared, so a subject with modelName a and value x equals one with
            // modelName b and value x; the other object's value must not be null.
            return objSub.value.equals(this.value);
        }
    }

    @Override
    public String getCreateSql() {
        return "(modelName TEXT,value TEXT,sort INTEGER);";
    }

    @Override
    public String toString() {
        // A subject with modelName m and value v prints as "m,v".
        return modelName+","+value;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("modelName", this.modelName);
        values.put("value", this.value);
        values.put("sort", this.sort);
        return values;
    }

    @Override
    public String getTableName() {
        return "SUBJECT";
    }
}
