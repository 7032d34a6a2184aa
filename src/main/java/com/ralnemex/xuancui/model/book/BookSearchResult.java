package com.ralnemex.xuancui.model.book;

import com.ralnemex.xuancui.model.SearchResult;

import java.util.List;

/**
 * 图书搜索结果(分页)
 */
public class BookSearchResult extends SearchResult{
	/** 图书列表数据 */
	public List<Book> items;
}
