/*
 * Shows a grid of resources for one subject, taken from the intent extra "subject", one page at a
 * time, and opens the matching detail screen when an item is tapped. onCreate wires the views and
 * calls refresh(true), which fetches the first page on an XuancuiThread and replaces the grid
 * adapter. The "more" button fetches the next page through CommonApi.next and appends it to that
 * adapter's list. thesubject, myGrid and the more button are shared by these callbacks: thesubject
 * selects what is fetched, and each result's size, compared with CommonApi.MAX_RESULT, decides
 * whether the more button stays visible. getServiceModel picks both the layout and the API model,
 * and subclasses may override it.
 */
package com.ralnemex.xuancui.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.activity.MRBaseActivity;
import com.ralnemex.xuancui.activity.book.BookDetailActivity;
import com.ralnemex.xuancui.activity.zhuanti.ZhuantiDetailActivity;
import com.ralnemex.xuancui.adapter.ImageTextAdapter;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Resource_Relation;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.model.Subject;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.XuancuiThread;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.AsyncImageView;
import greendroid.widget.LoaderActionBarItem;

import java.util.List;

public class VideoMoreListActivity extends MRBaseActivity {

	private TextView gd_text;
	private AsyncImageView image_view;
	private LinearLayout buttonBar;
	private Button currentSubjectBtn;
	private Button more;
	/**
	 * Label of the more button as loaded from the layout, restored after the temporary loading
	 * text.
	 */
	private String originalButtonText;

	private View resource_top_view;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getServiceModel returns "video" here, so resourcelist is used unless a subclass returns
		// "book".
		if (getServiceModel().equalsIgnoreCase("book")) {
			setActionBarContentView(R.layout.booklist);
		} else {
			setActionBarContentView(R.layout.resourcelist);
		}
		// The extra may be absent; refresh then returns without fetching whenever
		// ActivityUtil.isEmpty reports thesubject empty.
		thesubject = this.getIntent().getStringExtra("subject");
		setTitle(thesubject);

		refreshItem = (LoaderActionBarItem) addActionBarItem(ActionBarItem.Type.Refresh,
				R.id.main_action_refresh);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setVerticalScrollBarEnabled(false);

		resource_top_view = findViewById(R.id.resource_top_view);
		// The top banner stays hidden until top() finds a resource to show.
		resource_top_view.setVisibility(View.GONE);
		gd_text = (TextView) findViewById(R.id.gd_text);
		image_view = (AsyncImageView) findViewById(R.id.image_view);

		// On tablets the banner image gets neither a click listener nor a default picture.
		if (MRApplication.isTablet && resource_top_view != null) {
			resource_top_view.setVisibility(View.GONE);
		} else if (image_view != null) {
			image_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// topResource stays null until top() fills it, and showDetail returns on null,
					// so a tap before then does nothing.
					VideoMoreListActivity.showDetail(VideoMoreListActivity.this,
							topResource);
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
		image_view.setVisibility(View.GONE);

		myGrid = (GridView) findViewById(R.id.myGrid);
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the resource from the cell's tag, so the adapter must tag each cell with
				// its NlcResource; a tag of another type would throw ClassCastException.
				NlcResource nlcResource = (NlcResource) view.getTag();
				VideoMoreListActivity.showDetail(VideoMoreListActivity.this,
						nlcResource);
			}
		});

		buttonBar = (LinearLayout) findViewById(R.id.buttonBar);

		more = (Button) findViewById(R.id.more);
		originalButtonText = more.getText().toString();
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled while loading so a second tap cannot start a parallel page request;
				// onResult enables it again.
				more.setEnabled(false);
				more.setText("获取数据中...");
				new XuancuiThread(VideoMoreListActivity.this, handler,
						refreshItem) {

					@Override
					protected Result callServer() throws Exception {
						return CommonApi.next(getServiceModel(), thesubject);
					}

					@Override
					protected void onResult(Result result) {
						more.setEnabled(true);
						more.setText(originalButtonText);

						// A missing result or item list only restores the button and leaves the
						// grid untouched.
						if (result == null || result.items == null) {
							return;
						}

						// A full page (size at least MAX_RESULT) or an error keeps the button,
						// since more data may exist; a page even one item short of MAX_RESULT
						// hides it.
						if (result.code == Result.ERROR
								|| (result.items != null && result.items.size() >= CommonApi.MAX_RESULT)) {
							more.setVisibility(View.VISIBLE);
						} else {
							if (result.items.size() == 0) {
								ActivityUtil.showToast(
										VideoMoreListActivity.this, "没有更多数据");
							}
							more.setVisibility(View.GONE);
						}

						// Appends to the list held by the adapter that refresh installed, skipping
						// null entries, so the new page follows the items already shown.
						ImageTextAdapter adapter = (ImageTextAdapter) myGrid
								.getAdapter();
						List items = adapter.getItems();
						for (Object object : result.items) {
							if (object == null) {
								continue;
							}
							items.add(object);
						}
						adapter.notifyDataSetChanged();
					}
				}.start();
			}
		});
		// The first load bypasses the cached list and always asks the server.
		refresh(true);
	}

	/**
	 * Maps resourceType "book", "video" or "zhuanti" to its detail activity and passes the id as a
	 * string. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that activity to the front
	 * and closes the screens above it.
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

		Intent i = new Intent(ctx, clazz);
		i.putExtra("id", String.valueOf(resource.id));
		i.putExtra("resourceType", resource.resourceType);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}
	
	/**
	 * Same routing as the NlcResource variant, but the id comes from resourceId.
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

		Intent i = new Intent(ctx, clazz);
		i.putExtra("id", String.valueOf(resource.resourceId));
		i.putExtra("resourceType", resource.resourceType);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}

	protected GridView myGrid;
	private String thesubject;
	private NlcResource topResource;

	/**
	 * Rebuilds the subject bar from topics, highlights the button for thesubject and loads its
	 * data. Null subjects are skipped, and an empty or null list leaves the bar unchanged.
	 */
	private void makeSubjectButtons(List<Subject> topics,
			boolean bypassSmartMode) {
		if (topics == null || topics.size() <= 0) {
			return;
		}

		currentSubjectBtn = null;
		Button firstButton = null;

		buttonBar.removeAllViews();

		for (final Subject subject : topics) {
			if (subject == null) {
				continue;
			}

			// With no subject yet, the first non-null one is adopted. For topics ["A", "B"],
			// thesubject becomes "A", and the first button is highlighted and refreshed.
			if (thesubject == null) {
				thesubject = subject.value;
			}

			final Button button = new Button(this);

			if (firstButton == null) {
				firstButton = button;
			}
			// Clears the default button background, so only the current subject shows the action
			// bar background.
			button.setBackgroundResource(0);

			if (subject.value.equals(thesubject)) {
				currentSubjectBtn = button;
				currentSubjectBtn
						.setBackgroundResource(R.drawable.action_bar_background);
				currentSubjectBtn.setTextColor(Color.parseColor("#FFFFFF"));
				this.refresh(true);
			}

			button.setTag(subject);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			button.setLayoutParams(layoutParams);
			button.setPadding(4, 4, 4, 4);
			button.setFocusable(true);
			button.setFocusableInTouchMode(true);
			button.setText(subject.value);

			button.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts on finger release only; tapping the subject already shown does nothing.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!subject.value.equals(thesubject)) {
							if (currentSubjectBtn != null) {
								currentSubjectBtn
										.setBackgroundColor(Color.TRANSPARENT);
								currentSubjectBtn.setTextColor(Color
										.parseColor("#000000"));
							}

							thesubject = subject.value;
							currentSubjectBtn = button;
							currentSubjectBtn.setTextColor(Color
									.parseColor("#FFFFFF"));
							currentSubjectBtn
									.setBackgroundResource(R.drawable.action_bar_background);
							// An empty adapter clears the old subject's items before the new ones
							// load, and refresh(false) shows cached items first when there are
							// any.
							ImageTextAdapter adapter = new ImageTextAdapter(
									VideoMoreListActivity.this, null);
							myGrid.setAdapter(adapter);
							adapter.notifyDataSetChanged();

							more.setVisibility(View.VISIBLE);
							refresh(false);
						}
					}
					// Returning false lets the button go on handling the touch normally.
					return false;
				}
			});

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			buttonBar.addView(button);
		}

		// If no button matched thesubject, the first button and the first topic's value are used
		// instead.
		if (currentSubjectBtn == null) {
			currentSubjectBtn = firstButton;
			currentSubjectBtn.setBackgroundResource(R.drawable.action_bar_background);
			currentSubjectBtn.setTextColor(Color.parseColor("#FFFFFF"));
			thesubject = topics.get(0).value;
			this.refresh(true);
		}
	}

	protected String getServiceModel() {
		return "video";
	}

	/**
	 * With bypassSmartMode false, a non-empty list from CommonApi.getNlcResources is shown without
	 * any network call; otherwise the page is fetched from the server.
	 */
	private void refresh(boolean bypassSmartMode) {
		if (ActivityUtil.isEmpty(thesubject)) {
			return;
		}

		if (!bypassSmartMode) {
			List<NlcResource> old = CommonApi.getNlcResources(
					getServiceModel(), thesubject);
			if (old != null && old.size() > 0) {
				ImageTextAdapter adapter = new ImageTextAdapter(this, old);
				myGrid.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				return;
			}
		}

		new XuancuiThread(this, handler, refreshItem) {

			@Override
			protected Result callServer() throws Exception {
				return CommonApi.refresh(getServiceModel(), thesubject);
			}

			@Override
			protected void onResult(Result result) {
				if (result != null) {
					// The empty-data toast shows only for a successful reply with zero items.
					if (result.code == Result.SUCCESS && result.items != null
							&& result.items.size() == 0) {
						ActivityUtil.showToast(VideoMoreListActivity.this,
								"没有获取到数据");
					}

					// An error or a missing item list keeps the more button visible; so does a
					// page of MAX_RESULT items or more.
					if (result == null || result.code == Result.ERROR || result.items == null
							|| result.items.size() >= CommonApi.MAX_RESULT) {
						more.setVisibility(View.VISIBLE);
					} else {
						more.setVisibility(View.GONE);
					}

					// When the server reports NOT_CHANGE and the grid's adapter is present but
					// empty, the grid is left as it is; otherwise the adapter is replaced with
					// result.items.
					if (result.code == Result.NOT_CHANGE
							&& myGrid.getAdapter() != null
							&& myGrid.getAdapter().getCount() <= 0) {
						return;
					}

					ImageTextAdapter adapter = new ImageTextAdapter(
							VideoMoreListActivity.this, result.items);
					myGrid.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}.start();
	}

	/**
	 * Fills the top banner with one resource, taken from CommonApi.getTopNlcResource unless
	 * bypassSmartMode is true, else from the server.
	 */
	private void top(boolean bypassSmartMode) {
		if (!bypassSmartMode) {
			topResource = CommonApi.getTopNlcResource(getServiceModel());
			if (topResource != null) {
				resource_top_view.setVisibility(View.VISIBLE);
				gd_text.setText(topResource.title);
				image_view.setUrl(topResource.top_img);
				return;
			}
		}

		new XuancuiThread(this, handler, refreshItem) {
			@Override
			protected Result callServer() throws Exception {
				return CommonApi.top(getServiceModel());
			}

			@Override
			protected void onResult(Result result) {

				// On NOT_CHANGE the banner keeps its current resource and text.
				if (!(result.code == Result.NOT_CHANGE)) {
					if (result.items != null && result.items.size() > 0) {
						topResource = (NlcResource) result.items.get(0);
						gd_text.setText(topResource.title);
						image_view.setUrl(topResource.top_img);
					}
				}

				// The banner is shown when the reply has items, or when an item list is present
				// and gd_text already holds text from an earlier load.
				if (result.items != null
						&& (result.items.size() != 0 || (gd_text.getText() != null && !gd_text
								.getText().equals(""))))// 其中一个
					resource_top_view.setVisibility(View.VISIBLE);
				else
					resource_top_view.setVisibility(View.GONE);

			}
		}.start();

	}

	/**
	 * The refresh item always bypasses the cache; other items go to the base class. Returns true
	 * once handled.
	 */
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case R.id.main_action_refresh:
			refresh(true);
			break;

		default:
			return super.onHandleActionBarItemClick(item, position);
		}
		return true;
	}

	private ScrollView scrollview;
	private LoaderActionBarItem refreshItem;
	/**
	 * Created on the thread that builds the activity and handed to each XuancuiThread.
	 */
	private Handler handler = new Handler();
	public void onResume() {
		super.onResume();
		// Each time the screen resumes, the home button shows the back drawable in place of its
		// own icon.
		if (getGDActionBar().getHomeButtonView() != null) {
			ImageButton image = (ImageButton) getGDActionBar()
					.getHomeButtonView();
			image.setImageDrawable(getResources().getDrawable(R.drawable.back));
		}
	}

	@Override
	protected ActionBar.OnActionBarListener getBarListener() {
		return mActionBarListener;
	}

	/**
	 * A tap on the home button closes this screen; any other position is looked up in the action
	 * bar and handled by onHandleActionBarItemClick.
	 */
	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
		public void onActionBarItemClicked(int position) {
			// -1 is the home button
			if (position == -1) {
				finish();
			} else {
				ActionBarItem item = getGDActionBar().getItem(position);
				onHandleActionBarItemClick(item, position);
			}
		}
	};

}
