/*
 * Search result page whose items are video metadata records.
 */
package com.ralnemex.xuancui.model.video;

import com.ralnemex.xuancui.model.SearchResult;

import java.util.List;

public class VideoSearchResult extends SearchResult {
    public List<MoviesMeta> items;
}
