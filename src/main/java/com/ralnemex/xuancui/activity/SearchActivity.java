/*
 * Searches one kind of resource, named by the "resourceType" intent extra, and shows the hits as a
 * paged list. Either the keyboard's search action or the search button calls search(). It checks
 * the input, stores the key in searchNlcResource, resets start_index and the list, then calls
 * nextPage(). nextPage() runs CommonApi.search on a XuancuiThread, and its onResult appends rows,
 * advances start_index and shows or hides the "more" footer, whose button calls nextPage() again.
 * isSearching lets only one request run at a time.
 */
package com.ralnemex.xuancui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.XuancuiThread;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.AsyncImageViewArrowItem;
import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends DetailListActivity{
	private EditText searchText;
	private ImageButton searchBtn;
	/**
	 * Created with the activity and handed to every XuancuiThread this screen starts.
	 */
	private Handler handler = new Handler();
	private Button more;
	/**
	 * Stays null until the first page with results arrives; it is then inflated and added once and
	 * reused for every later search.
	 */
	private View footer;
	private String resourceType;
	
	/**
	 * 搜索条件
	 */
	private NlcResource searchNlcResource = new NlcResource();
	
	/**
	 * 查询起始值
	 */
	private int start_index = 1;
	
	/**
	 * 标记是否正在搜索
	 */
	private boolean isSearching = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		searchText = (EditText)findViewById(R.id.searchText);
		// Returning true consumes the search action; any other editor action returns false so
		// default handling still runs.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		
		searchBtn = (ImageButton)findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		
		// The raw value is also passed to CommonApi.search; only "book", "zhuanti" and "video"
		// change the title, and any other value keeps the layout's title.
		resourceType = getIntent().getStringExtra("resourceType");
		if (resourceType.equals("book")) {
			setTitle("经典阅读检索");
		} else if (resourceType.equals("zhuanti")) {
			setTitle("图文专题检索");
		} else if (resourceType.equals("video")) {
			setTitle("在线讲座检索");
		}
	}
	
	/**
	 * 执行搜索
	 */
	private void search() {
		//隐藏软键盘
		//软键盘的弹出也是由输入法程序调用，因此应用程序不能控制软键的弹出，只能控制隐藏。
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the input check, so it also closes when the input is
		// empty.
		imm.hideSoftInputFromWindow(searchText.getRootView().getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Whitespace-only input counts as empty; the key stored below keeps the untrimmed text.
		if(searchText.getText().toString().trim().equals("")){
			//搜索内容为空时，显示Toast提醒
			Toast toast = Toast.makeText(SearchActivity.this,
				    "请输入检索词",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if (!isSearching) {
			// The key is taken here, on the UI thread, and kept for the "more" pages of this search.
			searchNlcResource.key = searchText.getText().toString();
			//start_index规定从1开始
			start_index = 1;
			
			//清空列表
			ItemAdapter adapter = (ItemAdapter) getListAdapter();
			// The adapter is null until a first page with results has been shown.
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			//显示第一页搜索结果
			nextPage();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The footer and any row without an NlcResource tag give null and are ignored.
		NlcResource resource = (NlcResource) v.getTag();
		if (resource != null) {
			ResourceListActivity.showDetail(this, resource);
		}
	}

	/**
	 * 该页显示SearchList
	 */
	public static void showSearch(Context ctx, 
			String resourceType) {
		// Callers pass "book", "zhuanti" or "video" so that onCreate sets a matching title.
		Intent i=new Intent(ctx,SearchActivity.class);
		i.putExtra("resourceType", resourceType);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//若本Activity已在栈中，则清除其上的Activity
		ctx.startActivity(i);
	}
	
	/**
	 * 显示后续页
	 * 如果此刻正在进行搜索，不响应该操作
	 */
	private void nextPage(){
		if (!isSearching) {
			// Set before the thread starts and cleared in onResult before the result code is
			// checked, so a failed response still allows another search.
			isSearching = true;
			showProgressDialog(true);
			new XuancuiThread(this, handler) {
				// start_index and searchNlcResource are read when the request runs, so they carry
				// the values from search() or from earlier pages.
				protected Result<NlcResource> callServer() throws Exception {
					return CommonApi.search(resourceType,
							start_index, searchNlcResource);
				}

				@SuppressWarnings("unchecked")
				protected void onResult(Result result) {
					showProgressDialog(false);
					ItemAdapter adapter = (ItemAdapter) getListAdapter();// 获取当前ListActivity的Adapter
					// start_index of 1 marks a first page, so rows left from an earlier search are
					// dropped.
					if (start_index <= 1&& adapter != null) {
						adapter.clear();
					}
					isSearching = false;
					if (Result.SUCCESS == result.code) {
						if (result.items != null && result.items.size() > 0) {
							// The footer must exist before the adapter is set, and on older
							// platform versions a ListView accepts footers only before
							// setListAdapter; a fresh adapter replaces the old one at the same
							// time.
							if (start_index <= 1&& footer == null) {
								footer = getLayoutInflater().inflate(R.layout.morebutton,null);
								getListView().addFooterView(footer);
								more = (Button) footer.findViewById(R.id.more);
								more.setOnClickListener(new View.OnClickListener() {
									public void onClick(View view) {
										nextPage();
									}
								});
								List<Item> items = new ArrayList<Item>();
								adapter = new ItemAdapter(SearchActivity.this,
										                                                    items);
								adapter.clear();
								// Automatic notify is off, so the adds below refresh the list
								// once, through notifyDataSetChanged.
								adapter.setNotifyOnChange(false);
								// adapter设置进listAdapter中
								setListAdapter(adapter);
							}
							
							// A full page suggests more hits may follow; a shorter page hides the
							// button.
							if (result.items.size() >= CommonApi.MAX_RESULT) {
								footer.setVisibility(View.VISIBLE);
								more.setVisibility(View.VISIBLE);
							} else {
								footer.setVisibility(View.GONE);
								more.setVisibility(View.GONE);
							}
							// Example: start_index 1 with 20 items returned becomes 21, the start
							// of the next page.
							start_index += result.items.size();
							for (Object obj : result.items) {
								NlcResource resource = (NlcResource) obj;
								AsyncImageViewArrowItem itemi = new AsyncImageViewArrowItem(
										resource.thumbImage, resource.title);
								itemi.setTag(resource);
								adapter.add(itemi);
							}
							adapter.notifyDataSetChanged();

							// 如果搜索出来的item数量和服务器中搜索出来的结果数量一样，则表明没有更多搜索结果了
							if (adapter.getCount() == result.totalResult) {
								footer.setVisibility(View.GONE);
								more.setVisibility(View.GONE);
							}
						} else {
							// No hits: a first-page list is already cleared, so only the footer
							// and button need hiding.
							if (footer != null) {
								footer.setVisibility(View.GONE);
							}
							if (more != null) {
								more.setVisibility(View.GONE);
							}
						}
					}
				}
			}.start();
		}
	}
}
