/*
 * Builds a browse screen for one resource model, chosen by the subclass through getServiceModel.
 * The screen has a row of subject buttons, a grid of resources for the selected subject, an
 * optional featured item at the top, and a button that appends the next page. Each loader first
 * calls a synchronous CommonApi getter and starts a XuancuiThread only when that yields nothing or
 * refresh is true; that thread's callServer runs the request and its onResult updates the views.
 * onCreate starts the chain: refreshSubjects builds the buttons, the highlighted button calls
 * refresh to fill the grid, and top fills the featured view on phones. The shared thesubject field
 * carries the selected subject to refresh and the paging call, so changing it goes together with
 * replacing the grid adapter.
 */
package com.ralnemex.xuancui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.book.BookDetailActivity;
import com.ralnemex.xuancui.activity.video.VideoDetailActivity;
import com.ralnemex.xuancui.activity.video.VideoMoreListActivity;
import com.ralnemex.xuancui.activity.zhuanti.ZhuantiDetailActivity;
import com.ralnemex.xuancui.adapter.ImageTextAdapter;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Resource_Relation;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.model.Subject;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.XuancuiThread;

import greendroid.widget.ActionBarItem;
import greendroid.widget.ActionBarItem.Type;
import greendroid.widget.AsyncImageView;
import greendroid.widget.ItemAdapter;
import greendroid.widget.LoaderActionBarItem;
import greendroid.widget.item.ArrowItem;
import greendroid.widget.item.Item;
import greendroid.widget.itemview.ArrowItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the type the paging callback casts each appended item to, while the grid adapters are built
 * from plain NlcResource lists.
 */
public abstract class ResourceListActivity<T extends NlcResource> extends MRBaseActivity {
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's Looper; it is
	 * passed to every XuancuiThread and runs the delayed scroll-to-top tasks.
	 */
	private Handler handler = new Handler();
	private LinearLayout buttonBar;
	/**
	 * Label of the paging button captured from the layout, restored after each page request
	 * finishes.
	 */
	private String originalButtonText;
	protected GridView myGrid;
	private AsyncImageView image_view;
	private ListView moreList;
	private View resource_top_view;
	/**
	 * Value of the selected subject; null until the first button row is built, and read by refresh
	 * and by the paging request.
	 */
	private String thesubject;
	private Button more;
	/**
	 * The button currently drawn with the highlight background, so the next selection can reset
	 * its colours.
	 */
	private Button currentSubjectBtn;
	private ScrollView scrollview;
	private TextView gd_text;
	/**
	 * Loader item handed to each XuancuiThread started here.
	 */
	private LoaderActionBarItem refreshItem;

	/**
	 * Featured resource shown in the top view; it stays null until top finds one, and a tap on a
	 * null item is ignored by showDetail.
	 */
	private NlcResource topResource;

	/**
	 * Opening with "book" picks the booklist layout, matched ignoring case, while the default
	 * images below use exact matches.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getServiceModel().equalsIgnoreCase("book")) {
			setActionBarContentView(R.layout.booklist);
		} else {
			setActionBarContentView(R.layout.resourcelist);
		}
		// Loading stays shown until refreshSubjects posts its delayed task, about one second after
		// the subject buttons are built.
		showLoading(true);
		addActionBarItem(Type.Search, R.id.main_action_search);
		refreshItem = (LoaderActionBarItem) addActionBarItem(Type.Refresh, R.id.main_action_refresh);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setVerticalScrollBarEnabled(false);
		resource_top_view = findViewById(R.id.resource_top_view);
		gd_text = (TextView) findViewById(R.id.gd_text);
		image_view = (AsyncImageView) findViewById(R.id.image_view);
		moreList = (ListView) findViewById(R.id.moreList);
		// On tablets the top view and the whole action bar are hidden and top is never called; the
		// null checks let a layout without these views skip this setup.
		if (MRApplication.isTablet && resource_top_view != null) {
			resource_top_view.setVisibility(View.GONE);
			getGDActionBar().setVisibility(View.GONE);
		} else if (image_view != null) {
			image_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail(ResourceListActivity.this, topResource);
				}
			});
			if ("video".equals(getServiceModel())) {
				image_view.setDefaultImageResource(R.drawable.movies);
			} else if ("book".equals(getServiceModel())) {
				image_view.setDefaultImageResource(R.drawable.book);
			} else {
				image_view.setDefaultImageResource(R.drawable.default_picture);
			}
		}

		myGrid = (GridView) findViewById(R.id.myGrid);
		myGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on ImageTextAdapter storing each cell's NlcResource as the view tag.
				NlcResource resource = (NlcResource) view.getTag();
				showDetail(ResourceListActivity.this, resource);
			}
		});

		buttonBar = (LinearLayout) findViewById(R.id.buttonBar);
		// With refresh false, stored subjects are used when present, and building the buttons also
		// starts the grid load for the selected subject.
		refreshSubjects(false);
		if (!MRApplication.isTablet && image_view != null) {
			top(false);
		}
		more = (Button) findViewById(R.id.more);
		// Saved before the first request replaces the text with the progress message.
		originalButtonText = more.getText().toString();
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button keeps a second page request from starting while one is
				// running.
				more.setEnabled(false);
				more.setText("获取数据中...");

				new XuancuiThread(ResourceListActivity.this, handler, refreshItem) {

					@Override
					protected Result<T> callServer() throws Exception {
						// The request carries only the model and subject, so which page comes next
						// is not tracked in this class.
						return (Result<T>) CommonApi.next(getServiceModel(), thesubject);
					}

					@SuppressWarnings("unchecked")
					@Override
					protected void onResult(@SuppressWarnings("rawtypes") Result result) {

						more.setEnabled(true);
						more.setText(originalButtonText);
						// A null result or null item list only restores the button. Otherwise, a
						// non-error page with fewer items than CommonApi.MAX_RESULT hides the
						// button as the last page (with a toast if it is empty), and a full or
						// error page keeps it visible.
						if (result != null && result.items != null) {
							// 如果当前获取的数据小于CommonApi.MAX_RESULT，表明没有更多数据
							if (result.code != Result.ERROR && (result.items != null && result.items.size() < CommonApi.MAX_RESULT)) {
								if (result.items.size() == 0) {
									ActivityUtil.showToast(ResourceListActivity.this, "没有更多数据");
								}
								more.setVisibility(View.GONE);
							} else {
								more.setVisibility(View.VISIBLE);
							}
							// Appends into the existing adapter's own list, so rows already shown
							// keep their positions; the grid must hold an ImageTextAdapter at this
							// point.
							ImageTextAdapter adapter = (ImageTextAdapter) myGrid.getAdapter();
							List<T> items = (List<T>) adapter.getItems();
							for (Object object : result.items) {
								// Null entries from the server are dropped rather than added as
								// empty cells.
								if (object != null) {
									items.add((T) object);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Opens the detail screen matching resourceType. A null resource, or a null or unknown type,
	 * does nothing.
	 * The id is sent as a string, and CLEAR_TOP reuses an existing instance of that screen in the
	 * stack.
	 */
	public static void showDetail(Context ctx, NlcResource resource) {
		if (resource == null || resource.resourceType == null) {
			return;
		}
		Class<?> clazz = null;
		if (resource.resourceType.equals("book")) {
			clazz = BookDetailActivity.class;
		} else if (resource.resourceType.equals("video")) {
			clazz = VideoDetailActivity.class;
		} else if (resource.resourceType.equals("zhuanti")) {
			clazz = ZhuantiDetailActivity.class;
		}
		if (clazz == null) {
			return;
		}
		Intent i = new Intent(ctx, clazz);
		i.putExtra("id", String.valueOf(resource.id));
		i.putExtra("resourceType", resource.resourceType);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}

	/**
	 * Same routing as the NlcResource overload, but the id sent comes from resourceId.
	 */
	public static void showDetail(Context ctx, Resource_Relation resource) {
		if (resource == null || resource.resourceType == null) {
			return;
		}
		Class<?> clazz = null;
		if (resource.resourceType.equals("book")) {
			clazz = BookDetailActivity.class;
		} else if (resource.resourceType.equals("video")) {
			clazz = VideoDetailActivity.class;
		} else if (resource.resourceType.equals("zhuanti")) {
			clazz = ZhuantiDetailActivity.class;
		}
		if (clazz == null) {
			return;
		}
		Intent i = new Intent(ctx, clazz);
		i.putExtra("id", String.valueOf(resource.resourceId));
		i.putExtra("resourceType", resource.resourceType);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}

	/**
	 * Replaces the button bar with one button per non-null subject and highlights the one matching
	 * thesubject, falling back to the first.
	 */
	private void makeSubjectButtons(List<Subject> subjects, boolean refresh) {
		if (subjects == null || subjects.size() <= 0) {
			return;
		}

		currentSubjectBtn = null;
		Button firstButton = null;
		buttonBar.removeAllViews();
		for (final Subject subject : subjects) {
			if (subject == null) {
				continue;
			}
			// If nothing is selected yet, the first non-null subject becomes the selection, so it
			// matches on the check just below.
			if (ResourceListActivity.this.thesubject == null) {
				ResourceListActivity.this.thesubject = subject.value;
			}
			Button button = new Button(ResourceListActivity.this);
			if (firstButton == null) {
				firstButton = button;
			}
			button.setBackgroundResource(0);
			// The matching button is highlighted and its grid is fetched from the server through
			// refresh(true); if values repeat, each match fetches again and the last one stays
			// current.
			if (subject.value.equals(ResourceListActivity.this.thesubject)) {
				currentSubjectBtn = button;
				currentSubjectBtn.setBackgroundResource(R.drawable.action_bar_background);
				currentSubjectBtn.setTextColor(Color.parseColor("#FFFFFF"));
				refresh(true);
			}
			button.setTag(subject);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			button.setLayoutParams(layoutParams);
			button.setPadding(4, 4, 4, 4);
			button.setFocusable(true);
			button.setFocusableInTouchMode(true);
			button.setText(subject.value);
			// Selection happens on ACTION_UP, and returning false lets the button still handle the
			// event itself.
			button.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {

						// Touching the already selected subject changes nothing and starts no
						// load.
						if (!subject.value.equals(ResourceListActivity.this.thesubject)) {
							if (currentSubjectBtn != null) {
								currentSubjectBtn.setBackgroundColor(Color.TRANSPARENT);
								currentSubjectBtn.setTextColor(Color.parseColor("#000000"));
							}
							ResourceListActivity.this.thesubject = subject.value;
							currentSubjectBtn = button;
							currentSubjectBtn.setTextColor(Color.parseColor("#FFFFFF"));
							currentSubjectBtn.setBackgroundResource(R.drawable.action_bar_background);
							// An empty adapter clears the previous subject's rows before
							// refresh(false) tries stored data and then the server.
							ImageTextAdapter adapter = new ImageTextAdapter(ResourceListActivity.this, null);
							myGrid.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Reshown because the newly chosen subject may have further pages.
							more.setVisibility(View.VISIBLE);
							refresh(false);

						}
					}
					return false;
				}
			});
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			buttonBar.addView(button);
		}

		// Reached when thesubject was already set to a value not in this list; the first button
		// and first subject then become the selection and are fetched.
		if (currentSubjectBtn == null) {
			currentSubjectBtn = firstButton;
			currentSubjectBtn.setBackgroundResource(R.drawable.action_bar_background);
			currentSubjectBtn.setTextColor(Color.parseColor("#FFFFFF"));
			thesubject = subjects.get(0).value;
			refresh(true);
		}
	}

	public ArrowItemView getView(String title) {
		ArrowItemView view = (ArrowItemView) getLayoutInflater().inflate(R.layout.gd_drawable_arrow_item, null);
		view.setObject(title, R.drawable.listarrow);
		return view;
	}

	/**
	 * Builds the subject row like makeSubjectButtons but caps the number of buttons and puts the
	 * rest behind a synthetic 更多 entry whose list opens separate screens.
	 */
	private void makeMoreSubjectButtons(final List<Subject> subjects, boolean refresh) {
		if (subjects == null || subjects.size() <= 0) {
			return;
		}
		// 平板显示10个分类，其他显示6个
		Integer size = 6;
		if (MRApplication.isTablet) {
			size = 10;
		}

		
		// Held in a final variable so the touch listeners can use it for the subList start.
		final Integer maxCatSize = size;

		currentSubjectBtn = null;
		Button firstButton = null;
		buttonBar.removeAllViews();

		int subjectSize = subjects.size();

		List<Subject> showSubjects = new ArrayList<Subject>();
		// For example, 9 subjects on a phone give 6 real buttons plus 更多, while exactly 6 give 6
		// buttons and no 更多.
		if (subjectSize > maxCatSize) {
			for (int i = 0; i < maxCatSize; i++) {
				showSubjects.add(subjects.get(i));
			}
			// This local more exists only inside this block, so the listeners below still refer to
			// the paging button field.
			final Subject more = new Subject();
			more.value = "更多";
			showSubjects.add(more);
		} else {
			showSubjects.addAll(subjects);
		}

		for (final Subject subject : showSubjects) {
			if (subject == null) {
				continue;
			}
			if (ResourceListActivity.this.thesubject == null) {
				ResourceListActivity.this.thesubject = subject.value;
			}
			Button button = new Button(ResourceListActivity.this);
			if (firstButton == null) {
				firstButton = button;
			}
			button.setBackgroundResource(0);
			// Same selection rule as makeSubjectButtons; the synthetic entry can match only if
			// thesubject already equals its label.
			if (subject.value.equals(ResourceListActivity.this.thesubject)) {
				currentSubjectBtn = button;
				currentSubjectBtn.setBackgroundResource(R.drawable.action_bar_background);
				currentSubjectBtn.setTextColor(Color.parseColor("#FFFFFF"));
				refresh(true);
			}
			button.setTag(subject);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			button.setLayoutParams(layoutParams);
			button.setPadding(4, 4, 4, 4);
			button.setFocusable(true);
			button.setFocusableInTouchMode(true);
			button.setText(subject.value);
			button.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {

						// Unlike makeSubjectButtons, the highlight moves on every tap, including a
						// tap on the selected button or on 更多.
						if (currentSubjectBtn != null) {
							currentSubjectBtn.setBackgroundColor(Color.TRANSPARENT);
							currentSubjectBtn.setTextColor(Color.parseColor("#000000"));
						}
						currentSubjectBtn = button;
						currentSubjectBtn.setTextColor(Color.parseColor("#FFFFFF"));
						currentSubjectBtn.setBackgroundResource(R.drawable.action_bar_background);

						// 更多 swaps the grid for a list of the leftover subjects and leaves
						// thesubject unchanged.
						if (subject.value.equals("更多")) { // 显示更多
							myGrid.setVisibility(View.GONE);
							more.setVisibility(View.GONE);
							moreList.setVisibility(View.VISIBLE);

							List<Item> items = new ArrayList<Item>();
							ItemAdapter adapter = new ItemAdapter(ResourceListActivity.this, items);
							// A view of the subjects past the cap, for example indices 6 to 8 of a
							// 9-item list on a phone.
							List<Subject> moreSubjects = subjects.subList(maxCatSize, subjects.size());
							for (Subject obj : moreSubjects) {
								ArrowItem itemi = new ArrowItem(obj.value);
								itemi.setTag(obj.value);
								adapter.add(itemi);
							}
							adapter.setClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The clicked view's tag holds its ArrowItem, whose own tag is
									// the subject string set when the item was added.
									ArrowItem arrowItem = (ArrowItem) v.getTag();
									String subject = (String) arrowItem.getTag();
									// A leftover subject opens VideoMoreListActivity with that
									// subject instead of reloading this grid.
									Intent i = new Intent(ResourceListActivity.this, VideoMoreListActivity.class);
									i.putExtra("subject", subject);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							});

							moreList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							myGrid.setVisibility(View.VISIBLE);
							more.setVisibility(View.VISIBLE);
							moreList.setVisibility(View.GONE);
							// Returning from 更多 to the current subject only shows the existing
							// grid again; a reload happens only when the subject differs.
							if (!subject.value.equals(ResourceListActivity.this.thesubject)) {
								ResourceListActivity.this.thesubject = subject.value;
								ImageTextAdapter adapter = new ImageTextAdapter(ResourceListActivity.this, null);
								myGrid.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								more.setVisibility(View.VISIBLE);
								refresh(false);
							}
						}

					}
					return false;
				}
			});
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			buttonBar.addView(button);
		}

		// Same fallback as makeSubjectButtons: the first button and first subject become the
		// selection.
		if (currentSubjectBtn == null) {
			currentSubjectBtn = firstButton;
			currentSubjectBtn.setBackgroundResource(R.drawable.action_bar_background);
			currentSubjectBtn.setTextColor(Color.parseColor("#FFFFFF"));
			thesubject = subjects.get(0).value;
			refresh(true);
		}
	}

	/**
	 * Rebuilds the subject buttons, using stored subjects unless refresh is true; the video model
	 * gets the capped row with 更多.
	 */
	@SuppressWarnings("rawtypes")
	public void refreshSubjects(final boolean refresh) {
		if (!refresh) {
			List<Subject> subjects = CommonApi.subjects(getServiceModel());
			if (subjects != null && subjects.size() > 0) {
				if(getServiceModel().equals("video")){
					makeMoreSubjectButtons(subjects, refresh);
				}else{
					makeSubjectButtons(subjects, refresh);
				}
				// Scrolls to the top and clears loading one second after the buttons are built.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ResourceListActivity.this.scrollview.fullScroll(ScrollView.FOCUS_UP);
						showLoading(false);
					}
				}, 1000);
				return;
			}
		}
		// Reached when refresh is true or no stored subjects exist.
		new XuancuiThread(this, handler, refreshItem) {

			@Override
			protected Result<Subject> callServer() throws Exception {
				return CommonApi.refreshSubjects(getServiceModel());
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onResult(@SuppressWarnings("rawtypes") Result result) {
				// Posted before the result is checked, so loading is cleared whatever the server
				// returned.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ResourceListActivity.this.scrollview.fullScroll(ScrollView.FOCUS_UP);
						showLoading(false);
					}
				}, 1000);

				// Buttons are rebuilt only for a non-empty list whose code is not NOT_CHANGE;
				// otherwise the existing buttons stay and only the grid reloads for the current
				// subject with the same refresh flag.
				if (result.items != null && result.items.size() > 0) {
					if (result.code != Result.NOT_CHANGE) {
						List<Subject> subjects = result.items;
						if(getServiceModel().equals("video")){
							makeMoreSubjectButtons(subjects, refresh);
						}else{
							makeSubjectButtons(subjects, refresh);
						}
					} else {
						refresh(refresh);
					}
				} else {// 无分类
					refresh(refresh);
				}
			}
		}.start();
	}

	/**
	 * Fills the grid for thesubject, using stored resources unless refresh is true, and sets the
	 * paging button's visibility from the server page size.
	 */
	@SuppressWarnings("unchecked")
	private void refresh(final boolean refresh) {
		// Without a selected subject there is nothing to load.
		if (ActivityUtil.isEmpty(this.thesubject)) {
			return;
		}
		if (!refresh) {
			// Stored rows are shown directly, and the paging button keeps whatever visibility it
			// already had.
			List<NlcResource> resources = CommonApi.getNlcResources(getServiceModel(), thesubject);
			if (resources != null && resources.size() > 0) {
				ImageTextAdapter adapter = new ImageTextAdapter(this, resources);
				myGrid.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				return;
			}
		}
		new XuancuiThread(this, handler, refreshItem) {
			@SuppressWarnings({ "unused" })
			@Override
			protected Result<NlcResource> callServer() throws Exception {
				return CommonApi.refresh(getServiceModel(), thesubject);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onResult(@SuppressWarnings("rawtypes") Result result) {
				if (result != null) {
					// A successful empty page shows a toast before the paging button is hidden
					// below.
					if (result.code == Result.SUCCESS && result.items != null && result.items.size() == 0) {
						ActivityUtil.showToast(ResourceListActivity.this, "没有获取到数据");
					}

					// 返回数量小于CommonApi.MAX_RESULT时隐藏更多按钮
					if (result != null && result.code != Result.ERROR && (result.items != null && result.items.size() < CommonApi.MAX_RESULT)) {
						more.setVisibility(View.GONE);
					} else {
						more.setVisibility(View.VISIBLE);
					}

					// NOT_CHANGE while the grid shows zero rows keeps the current adapter; every
					// other case, including no adapter yet, replaces it with result.items.
					if (result.code == Result.NOT_CHANGE && myGrid.getAdapter() != null && myGrid.getAdapter().getCount() <= 0) {
						return;
					}

					ImageTextAdapter adapter = new ImageTextAdapter(ResourceListActivity.this, result.items);
					myGrid.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}.start();
	}

	/**
	 * Fills the featured view from stored data unless refresh is true, then falls back to the
	 * server.
	 */
	private void top(final boolean refresh) {
		if (!refresh) {
			topResource = CommonApi.getTopNlcResource(getServiceModel());
			if (topResource != null) {
				resource_top_view.setVisibility(View.VISIBLE);
				gd_text.setText(topResource.title);
				image_view.setUrl(topResource.top_img);
				return;
			}
		}
		new XuancuiThread(this, handler, refreshItem) {

			@SuppressWarnings("rawtypes")
			@Override
			protected Result callServer() throws Exception {
				return CommonApi.top(getServiceModel());
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onResult(@SuppressWarnings("rawtypes") Result result) {
				// Only the first returned item is used as the featured resource.
				if (result.code != Result.NOT_CHANGE && result.items != null && result.items.size() > 0) {
					topResource = (NlcResource) result.items.get(0);
					gd_text.setText(topResource.title);
					image_view.setUrl(topResource.top_img);
				}
				// The view stays visible when items arrive, or when items is an empty list but the
				// label still shows an earlier title; a null list, or an empty list with an empty
				// label, hides it.
				if (result.items != null
						&& (result.items.size() != 0 || (gd_text.getText() != null && !gd_text.getText().equals("")))) {
					resource_top_view.setVisibility(View.VISIBLE);
				} else {
					resource_top_view.setVisibility(View.GONE);
				}
			}
		}.start();
	}

	/**
	 * The refresh item forces server calls, and the search item opens search for this model; other
	 * items go to the base class.
	 */
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case R.id.main_action_refresh:
			if (!MRApplication.isTablet && image_view != null) {
				// The featured item reloads only where top was set up in onCreate, that is on
				// phones with an image view.
				top(true);
			}
			// Passing true skips stored subjects, and the result path then loads the grid with
			// refresh(true) as well.
			refreshSubjects(true);
			break;
		case R.id.main_action_search:
			SearchActivity.showSearch(this, getServiceModel());
			break;

		default:
			return super.onHandleActionBarItemClick(item, position);
		}
		return true;
	}

	/**
	 * Model key such as "book" or "video"; it selects the layout, default image and button style,
	 * and is passed to every CommonApi call.
	 */
	protected abstract String getServiceModel();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirmation dialog; confirming finishes this screen and then calls
		// exitApp, and cancelling only closes the dialog.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder build = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("您确认要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ResourceListActivity.this.finish();
							MRApplication.application.exitApp();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					build.setCancelable(true).create().show();
			// Consuming the key keeps the default back handling from finishing the activity before
			// the user answers.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
