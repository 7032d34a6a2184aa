/*
 * Hooks for the start and the end of a data load, where the end hook receives the load's Result.
 */
package com.ralnemex.xuancui.util;

import com.ralnemex.xuancui.model.Result;

/**
 * 数据开始或结束加载调用方法
 */
public interface DataLoaderCallback {
	void onDataLoadingStarted();
	void onDataLoadingEnded(Result result);
}
