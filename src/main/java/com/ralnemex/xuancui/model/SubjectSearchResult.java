/*
 * A search result typed to Subject items. It extends the raw SearchResult and declares its own
 * items field, which hides the inherited one, so code that goes through a SearchResult reference
 * reads the other field.
 */
package com.ralnemex.xuancui.model;

import java.util.List;

public class SubjectSearchResult extends SearchResult {

    public List<Subject> items;
}
