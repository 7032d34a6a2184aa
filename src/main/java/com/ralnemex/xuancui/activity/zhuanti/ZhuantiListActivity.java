/*
 * Lists topics by naming the "zhuanti" service model to ResourceListActivity, with a fixed screen
 * title and quick action position 1.
 */
package com.ralnemex.xuancui.activity.zhuanti;

import android.os.Bundle;

import com.ralnemex.xuancui.activity.ResourceListActivity;

/**
 * 图文专题列表页面
 * @see ResourceListActivity
 * 
 */
public class ZhuantiListActivity<Zhuanti> extends ResourceListActivity{

	@Override
	protected String getServiceModel() {
		return "zhuanti";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("国图选粹--图文专题");
	}

	@Override
	protected int getQuickActionPosition() {
		return 1;
	}

}
