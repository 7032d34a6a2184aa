/*
 * Shows a GreenDroid list with a heading row and five arrow rows, each opening a page in
 * WebViewActivity or the settings screen. The click listener works from list positions, so the
 * order of items built in onCreate decides what each row opens.
 */
package com.ralnemex.xuancui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.ArrowItem;
import greendroid.widget.item.Item;
import greendroid.widget.item.SeparatorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多
 * 
 */
public class MoreActivity extends MRBaseListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("更多");
		List<Item> items = new ArrayList<Item>();

		// The separator takes position 0, so the arrow rows start at 1 and a tap on the heading
		// matches no branch.
		items.add(new SeparatorItem("选择功能"));
		items.add(new ArrowItem("讲座预告"));
		items.add(new ArrowItem("书刊推介"));
		items.add(new ArrowItem("博士论文摘要"));
		items.add(new ArrowItem("龙源期刊阅读"));
		items.add(new ArrowItem("设置"));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onNothingSelected(AdapterView<?> arg0) {
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position,
					long id) {
				if (position == 1) {
					Intent i = new Intent(MoreActivity.this,
							WebViewActivity.class);
					i.putExtra("URL", "http://wap.nlc.gov.cn/api/video/notice?fromapp=android_xuancui");
					// Each web row is started with request code 1, like the settings row.
					startActivityForResult(i, 1);
				} else if (position == 2) {
					Intent i = new Intent(MoreActivity.this,
							WebViewActivity.class);
					i.putExtra("URL", "http://wap.nlc.gov.cn/api/book/recommend?fromapp=android_xuancui");
					startActivityForResult(i, 1);
				}  else if (position == 3) {
					Intent i = new Intent(MoreActivity.this,
							WebViewActivity.class);
					i.putExtra("URL", "http://wap.nlc.gov.cn/wapres/paperapp/searchform?fromapp=android_xuancui");
					startActivityForResult(i, 1);
				} else if (position == 4) {
					Intent i = new Intent(MoreActivity.this,
							WebViewActivity.class);
					// Only this row passes a TITLE extra.
					i.putExtra("TITLE", "龙源期刊");
					i.putExtra("URL", "http://wap.nlc.gov.cn/home/qikan?vt=8");
					startActivityForResult(i, 1);
				} else if (position == 5) {
					startActivityForResult(new Intent(MoreActivity.this,
							ConfigActivity.class), 1);
				}
			}
		});
		// The listener is set before the adapter, so positions are fixed by the list built above.
		ItemAdapter adapter = new ItemAdapter(this, items);
		setListAdapter(adapter);
	}
}
