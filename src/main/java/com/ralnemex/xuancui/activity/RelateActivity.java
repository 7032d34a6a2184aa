/*
 * Lists the resources related to one item, grouped under headings by resource type. onCreate reads
 * the type, id and search word from the intent, attaches an empty adapter and calls getRelate,
 * which checks the network, shows a progress dialog and fetches the relation list on a
 * XuancuiThread. In onResult the rows are added under type headings; if none were added, the web
 * page for the same query is opened instead. A tap on a row passes its Resource_Relation to
 * ResourceListActivity.showDetail.
 */
package com.ralnemex.xuancui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.Resource_Relation;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.XuancuiThread;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.ArrowItem;
import greendroid.widget.item.Item;
import greendroid.widget.item.SeparatorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关资源
 * 
 */
public class RelateActivity extends DetailListActivity {
	private Handler handler = new Handler();
	private String resourceId;	//详情Id
	private String resourceType;
	private String searchWord;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relate);

		resourceType = getIntent().getStringExtra("resourceType");
		resourceId = getIntent().getStringExtra("resourceId");
		searchWord = getIntent().getStringExtra("searchWord");
		// A missing searchWord extra gives the title "null--相关资源".
		setTitle(searchWord+ "--相关资源");

		List<Item> items = new ArrayList<Item>();
		ItemAdapter adapter = new ItemAdapter(this, items);
		// With automatic notification off, the adapter is refreshed once after all rows are added,
		// not after each add.
		adapter.setNotifyOnChange(false);
		setListAdapter(adapter);
		
		getRelate();
	}
	
	/**
	 * 显示相关信息，这里对于wap需要处理
	 * @param activity
	 * @param resourceType
	 * @param resourceId
	 * @param searchWord
	 */
	public static void showRelate(Activity activity, String resourceType, String resourceId, String searchWord){
		// Goes straight to the web page and does not open this activity.
		showRelateWap(activity, resourceType, resourceId, searchWord);
	}
	
	/**
	 * 显示相关资源
	 * @param activity
	 * @param resourceType
	 * @param resourceId
	 * @param searchWord
	 */
	public static void showRelateWap(Activity activity, String resourceType, String resourceId, String searchWord){
		Intent i = new Intent(activity, WebViewChildActivity.class);
		// If the web screen is already in the task, the activities above it are closed and it
		// comes to the front instead of a second copy.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("TITLE", searchWord + "的相关资源");
		// The three values are inserted through %s, the search word URL-encoded. A null value
		// appears as the text "null".
		i.putExtra("URL", String.format("http://wap.nlc.gov.cn/api/opacolcc/OlccOpacSearch/relationResource?fromapp=android_xuancui&searchWord=%s&resourceType=%s&resourceId=%s", Uri.encode(searchWord), resourceType, resourceId));
		activity.startActivityForResult(i, 1);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Heading rows and rows with no Resource_Relation tag give null and are ignored.
		Resource_Relation resource = (Resource_Relation)v.getTag();
		if(resource != null)
			ResourceListActivity.showDetail(this, resource);
	}
	
	/**
	 * 显示搜索页
	 * @param ctx
	 * @param resourceType
	 */
	public static void showSearch(Context ctx, String resourceType) {
		Intent i = new Intent(ctx, SearchActivity.class);
		i.putExtra("resourceType", resourceType);
		// CLEAR_TOP reuses a SearchActivity already in the task and drops the screens above it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}
	
	/**
	 * 相关资源
	 */
	private void getRelate() {
		if (!ActivityUtil.checkNetwork(this)) {
			// With no network the screen closes at once and nothing is fetched.
			finish();
			return;
		}
		showProgressDialog(true);
		new XuancuiThread(this, handler) {
			protected Result<Resource_Relation> callServer() throws Exception {
				// Fetches with the three intent values read in onCreate.
				return CommonApi.getRelationResource(resourceType, resourceId, searchWord);
			}

			@SuppressWarnings("unchecked")
			protected void onResult(Result result) {
				// The dialog is hidden first, whatever the result code.
				showProgressDialog(false);
				ItemAdapter adapter = (ItemAdapter) getListAdapter();
				if (Result.SUCCESS == result.code && result.items != null
						&& result.items.size() > 0) {
					
					// Holds the type of the last row added; starting empty makes the first
					// resource always get a heading.
					String preResourceType = "";
					for (Object obj : result.items) {
						Resource_Relation resource = (Resource_Relation) obj;
						if(resource != null){
							// Headings are added only when the type changes from the previous row,
							// not per distinct type: types A, A, B, A give headings A, B, A.
							if(!resource.resourceType.equals(preResourceType)){
								//把相同类型的资源类型作为标题
								adapter.add(new SeparatorItem(resource.getResourceTypeName()));
								preResourceType = resource.resourceType;
							}
							ArrowItem itemi = new ArrowItem(resource.title);
							itemi.setTag(resource);
							adapter.add(itemi);
						}
					}
					adapter.notifyDataSetChanged();	//这里通知控件，有数据更新
				}
				// The count is zero after a failed call, an empty list or a list of only nulls,
				// and in each case the web page opens on top of this screen.
				if (adapter.getCount() == 0) {
					//如果相关资源为0，直接跳转WAP版
					showRelateWap(RelateActivity.this, resourceType, resourceId, searchWord);
				}
			}
		}.start();
	}
}
