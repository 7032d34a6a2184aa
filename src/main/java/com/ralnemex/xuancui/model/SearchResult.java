/*
 * A search result holding items of one Model type, a totalResult count that starts at 0, and a
 * lastUpdateTime string.
 */
package com.ralnemex.xuancui.model;

import java.util.List;

public class SearchResult<T extends Model> {
    public List<T> items;
    public long totalResult = 0;
    public String lastUpdateTime;
}
