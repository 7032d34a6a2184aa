/*
 * No-op implementation of both hooks, so a subclass overrides only the hook it needs.
 */
package com.ralnemex.xuancui.util;

import com.ralnemex.xuancui.model.Result;

/**
 * 数据加载回调的空实现
 */
public class DefaultDataLoaderCallback implements DataLoaderCallback {

	@Override
	public void onDataLoadingStarted() {
	}

	@Override
	public void onDataLoadingEnded(Result result) {
	}
}
