/*
 * Shows the detail screen for one video item: it takes an id from the launching intent, fetches
 * the item on a XuancuiThread through CommonApi.detail, and fills the title, cover, subject,
 * author and optional text fields from the returned Book. The loaded Book is kept in the book
 * field and also stored in MRApplication.application.video. The play, share and relate actions
 * read book and do nothing until it is set. The loading view stays up until the cover image ends
 * or fails, or is hidden at once when there is no cover or no id. An empty result closes the
 * screen, and id is carried across saved instance state.
 */
package com.ralnemex.xuancui.activity.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.DetailActivity;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.activity.RelateActivity;
import com.ralnemex.xuancui.activity.WeiboAuthActivity;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.XuancuiThread;

import greendroid.widget.ActionBarItem;
import greendroid.widget.AsyncImageView;

import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

public class VideoDetailActivity extends DetailActivity {
	private Book book;
	private TextView title;
	private TextView subject;
	private TextView creator;
	private TextView historybackground;
	private TextView creatorInfo;
	private TextView description;
	private TextView creatorInfo_label;
	private TextView description_lable;
	private TextView historybackground_label;
	private String id;
	private View mLoading;
	private AsyncImageView imageView;
	/**
	 * Created during construction on the activity's thread, so work posted through it from the
	 * background request runs back on that thread.
	 */
	private Handler handler = new Handler();
	private Button clickplay;

	private Button relateBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResult below writes to MRApplication.application.video, so the static reference must
		// be filled before the request starts.
		if (MRApplication.application == null) {
			MRApplication.application = (MRApplication) getApplication();
		}
		setActionBarContentView(R.layout.videodetail);
		// Stays visible until the request and cover image finish; each path below ends by hiding
		// it or finishing the activity.
		this.showLoading(true);
		
        addActionBarItem(ActionBarItem.Type.Share, R.id.main_action_share);
		relateBtn = (Button) findViewById(R.id.relateBtn);
		relateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads this screen's video, which is set only once the detail request has returned
				// items; before then the button does nothing.
				if (book != null) {
					RelateActivity.showRelate(VideoDetailActivity.this, "video", book.getId(), book.getTitle());
				}
				
			}
			
		});
		
		clickplay = (Button) findViewById(R.id.clickplay);

		clickplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				play();
			}

		});

		mLoading = findViewById(R.id.loading);
		imageView = (AsyncImageView) findViewById(R.id.image_view);
		title = (TextView) findViewById(R.id.title);
		subject = (TextView) findViewById(R.id.subject);
		creator = (TextView) findViewById(R.id.creator);
		historybackground = (TextView) findViewById(R.id.historybackground);
		creatorInfo = (TextView) findViewById(R.id.creatorInfo);
		description = (TextView) findViewById(R.id.description);
		creatorInfo_label = (TextView) findViewById(R.id.creatorInfo_label);
		historybackground_label = (TextView) findViewById(R.id.historybackground_label);
		description_lable = (TextView) findViewById(R.id.description_lable);

		// The item to show comes from the "id" extra.
		id = getIntent().getStringExtra("id");
		if (savedInstanceState != null && savedInstanceState.containsKey("id")) {
			id = getIntent().getStringExtra("id");
		}
		// With an empty id no request is made, and the loading view is hidden at once.
		if (!ActivityUtil.isEmpty(id)) {
			new XuancuiThread(this, handler) {

				@Override
				protected Result<Book> callServer() throws Exception {
					// Reads the id field when the background thread runs, asking the server for
					// the "video" model's detail.
					return CommonApi.detail("video", VideoDetailActivity.this.id);
				}

				@Override
				protected void onResult(
						@SuppressWarnings("rawtypes") Result result) {
					// Only the first item is used; with null or no items the loading view is
					// hidden and the screen closes.
					if (result.items != null && result.items.size() > 0) {
						book = (Book) result.items.get(0);
						// Shared app-wide; the field setup below reads the item back through this
						// reference rather than through book.
						MRApplication.application.video = book;

						String coverImageUrl = null;
						VideoDetailActivity.this.setTitle(book.getTitle());
						VideoDetailActivity.this.title.setText(MRApplication.application.video
								.getTitle());
						if (book.getCoverImage() != null) {
							coverImageUrl = book.getCoverImage().getHref();
							
							imageView.setUrl(coverImageUrl);
						}

						List<String> subjects = MRApplication.application.video
								.getMetadata().getSubjects();
						if (subjects != null && subjects.size() > 0) {
							VideoDetailActivity.this.subject
									.setText("主题：" + subjects.get(0));
						}
						List<Author> authors = MRApplication.application.video
								.getMetadata().getAuthors();
						if (authors != null && authors.size() > 0) {
							// The author is shown only when its string is neither "null" nor
							// blank; an author whose toString gives "null" leaves the creator text
							// empty.
							if (!(authors.get(0).toString().equals("null") || authors
									.get(0).toString().trim()
									.equalsIgnoreCase(""))) {
								VideoDetailActivity.this.creator.setText("作者："
										+ (authors.get(0).toString()
												.equals("null") ? "" : authors
												.get(0).toString()));
							} else {
								VideoDetailActivity.this.creator.setText("");
							}
						}
						// Each optional field (history background, creator info, description)
						// shows its text when non-empty; otherwise both the value and its label
						// are hidden.
						String historybackground_text = MRApplication.application.video
								.getMetadata().getCustomMeta(
										"historybackground");
						if (!ActivityUtil
								.isEmpty(historybackground_text)) {
							VideoDetailActivity.this.historybackground
									.setText(historybackground_text + "");
						} else {
							VideoDetailActivity.this.historybackground
									.setVisibility(View.GONE);
							VideoDetailActivity.this.historybackground_label
									.setVisibility(View.GONE);
						}
						String creatorInfo_text = MRApplication.application.video
								.getMetadata()
								.getCustomMeta("creatorInfo");
						if (!ActivityUtil.isEmpty(creatorInfo_text)) {
							VideoDetailActivity.this.creatorInfo
									.setText(creatorInfo_text + "");
						} else {
							VideoDetailActivity.this.creatorInfo
									.setVisibility(View.GONE);
							VideoDetailActivity.this.creatorInfo_label
									.setVisibility(View.GONE);
						}
						String description_text = MRApplication.application.video.getDescription();
						if (!ActivityUtil.isEmpty(description_text)) {
							VideoDetailActivity.this.description
									.setText(description_text + "");
						} else {
							VideoDetailActivity.this.description
									.setVisibility(View.GONE);
							VideoDetailActivity.this.description_lable
									.setVisibility(View.GONE);
						}
						if (MRApplication.application.video.getCoverImage() != null) {
							coverImageUrl = MRApplication.application.video
									.getCoverImage().getHref();
							// 0 means the image is already available, so loading ends at once
							int setUrlResult = imageView
									.setUrlWithReturn(coverImageUrl);
							if (setUrlResult == 0) {
								showLoading(handler, false);
							} else {
								// The image is still loading, so the loading view ends when it
								// either finishes or fails; nothing happens on start.
								imageView
										.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {

											@Override
											public void onLoadingStarted(
													AsyncImageView imageView) {

											}

											@Override
											public void onLoadingFailed(
													AsyncImageView imageView,
													Throwable throwable) {
												showLoading(handler,
														false);
											}

											@Override
											public void onLoadingEnded(
													AsyncImageView imageView,
													Bitmap image) {
												showLoading(handler,
														false);
											}
										});
							}
						} else {
							showLoading(handler, false);
						}
					} else {
						showLoading(handler, false);
						finish();
					}
				}

			}.start();
		} else {
			showLoading(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves id so onRestoreInstanceState can read it back after the activity is recreated.
		savedInstanceState.putString("id", id);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		id = savedInstanceState.getString("id");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Opens the video's streamable resources, falling back to a web play page when none qualifies.
	 * Nothing happens before this screen's video has loaded.
	 */
	private void play() {
		if (book == null)
			return;
		boolean toplay = false;
		for (Resource resource : book.getResources().getAll()) {
			String url = resource.getHref();
			if (!ActivityUtil.isEmpty(url)
					&& (url.startsWith("http://") || url.startsWith("https://") || url
							.startsWith("rtsp://"))
					&& resource.getMediaType() != null && resource.getMediaType().getName() != null
					&& (resource.getMediaType().getName().startsWith("video") || resource
							.getMediaType().getName().startsWith("audio"))
							) {
				toplay = true;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("http://", "rtsp://")));
				startActivity(i);
			}
		}
		if (!toplay) {
			// Used when no resource qualified; the item id fills the %s of the play page URL.
			Uri uri = Uri.parse(String.format("http://wap.library.example/api/video/play?id=%s", book.getId()));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Share posts the title, two spaces and the description, with the "wap_resource_url"
        // custom meta, through getWeiboContent. View reuses play, and relate does what the relate
        // button does. Handled items return true even when book is still null, and other ids go to
        // the superclass.
        switch (item.getItemId()) {
        	case R.id.main_action_share:
        		if(book != null) {
    				WeiboAuthActivity.share2weibo(this, ActivityUtil.getWeiboContent(book.getTitle() + "  " + book.getDescription(), book.getMetadata()
    						.getCustomMeta("wap_resource_url")));
        		}
	            break;
	        case R.id.main_action_view:
	        	play();
	            break;
	        case R.id.main_action_relate:
				if (book != null) {
					RelateActivity.showRelate(VideoDetailActivity.this, "video", book.getId(), book.getTitle());
				}
				break;
        	default:
        		return super.onHandleActionBarItemClick(item, position);
        }
        return true;
	}
}
