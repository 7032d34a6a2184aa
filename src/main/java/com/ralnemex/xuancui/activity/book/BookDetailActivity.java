/*
 * Shows one book's details, fetched from the server by the "id" intent extra, and opens its
 * reader, contents, bookmarks, related items and sharing. onCreate builds the action bar and
 * buttons, then starts a background request whose onResult fills the text views, hides empty
 * sections, starts the cover load and finally hides the loading indicator. The fetched book is
 * kept both in the book field and in MRApplication.application.book, which the contents and
 * bookmark screens read when they start. Every button and action bar handler checks book first, so
 * taps before the request returns do nothing.
 */
package com.ralnemex.xuancui.activity.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
import greendroid.widget.ActionBarItem.Type;
import greendroid.widget.AsyncImageView;
import greendroid.widget.AsyncImageView.OnImageViewLoadListener;

import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;

public class BookDetailActivity extends DetailActivity {
	/**
	 * Stays null until the detail request returns at least one item; every click handler checks it
	 * first.
	 */
	private Book book;
	/**
	 * Given to the background request and to showLoading(handler, false) calls made from its
	 * result.
	 */
	private Handler handler = new Handler();

	private Button relateBtn;
	private Button clickplay;
	private View mLoading;
	private AsyncImageView imageView;
	private TextView title;
	private TextView subject;
	private TextView creator;
	private TextView historybackground;
	private TextView creatorInfo;
	private TextView description;
	private TextView creatorInfo_label;
	private TextView historybackground_label;
	private TextView description_lable;
	/**
	 * Requested book id, read from the intent and written to the saved state so it survives
	 * recreation.
	 */
	private String id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later lines dereference MRApplication.application, so the field is filled from this
		// activity's application if it is not yet set.
		if (MRApplication.application == null)
			MRApplication.application = (MRApplication) getApplication();
		setActionBarContentView(R.layout.bookdetail);
		addActionBarItem(Type.Share, R.id.main_action_share);
		addActionBarItem(Type.Star, R.id.book_action_bookmark).setDrawable(R.drawable.bookmark_touming);
		// The indicator stays up until onResult hides it: at once when there is no cover, or only
		// when the cover image finishes or fails to load.
		showLoading(true);
		addActionBarItem(Type.List, R.id.main_action_gallery);

		relateBtn = (Button)findViewById(R.id.relateBtn);
		relateBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// This screen's book, set once the detail request returns; before then nothing happens.
				if (book != null)
					RelateActivity.showRelate(BookDetailActivity.this, "book", book.getId(), book.getTitle());
			}
		});

		clickplay	 = (Button)findViewById(R.id.clickplay);
		clickplay.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// The reader is opened at the first spine resource, so a book without spine
				// references ignores the tap.
				if (book == null || book.getSpine() == null || book.getSpine().getSpineReferences() == null
						|| book.getSpine().getSpineReferences().size() <= 0)
					return;
				// The shared book is set before the reader is opened, as every action that leaves
				// this screen does.
				MRApplication.application.book = book;
				String url = book.getSpine().getResource(0).getHref();
				BookViewActivity.showPage(BookDetailActivity.this, url, false);
			}
		});
		mLoading = findViewById(R.id.loading);
		imageView = (AsyncImageView)findViewById(R.id.image_view);
		title = (TextView)findViewById(R.id.title);
		subject = (TextView)findViewById(R.id.subject);
		creator = (TextView)findViewById(R.id.creator);
		historybackground = (TextView)findViewById(R.id.historybackground);
		creatorInfo = (TextView)findViewById(R.id.creatorInfo);
		description = (TextView)findViewById(R.id.description);
		creatorInfo_label = (TextView)findViewById(R.id.creatorInfo_label);
		historybackground_label = (TextView)findViewById(R.id.historybackground_label);
		description_lable = (TextView)findViewById(R.id.description_lable);
		id = getIntent().getStringExtra("id");
		if (savedInstanceState != null && savedInstanceState.containsKey("id"))
			id = getIntent().getStringExtra("id");
		// Without an id nothing is fetched, and the screen keeps its empty layout without the loading
		// indicator.
		if (ActivityUtil.isEmpty(id)) {
			showLoading(false);
			return;
		}

		new XuancuiThread(this, handler) {
			protected Result<Book> callServer() throws Exception {
				return CommonApi.detail("book", id);
			}

			protected void onResult(Result result) {
				// An empty result closes the screen after hiding the loading indicator.
				if (result.items == null || result.items.size() <= 0) {
					showLoading(handler, false);
					finish();
					return;
				}

				// Only the first item is used; the fields below are read through the shared book,
				// which is this same object.
				book = (Book)result.items.get(0);
				MRApplication.application.book = book;
				setTitle(book.getTitle());
				title.setText(MRApplication.application.book.getTitle());
				List<String> subjects = MRApplication.application.book.getMetadata().getSubjects();
				// Only the first subject is shown, after a fixed label; with no subjects the view
				// keeps its layout text.
				if(subjects!=null && subjects.size()>0){
					subject.setText("主题："+subjects.get(0));
				}
				List<Author> authors =MRApplication.application.book.getMetadata().getAuthors();
				if(authors!=null && authors.size()>0){
					// The first author's toString is used unless it is the literal text "null" or
					// blank, in which case the view is cleared; with no authors it is left
					// untouched.
					if((!authors.get(0).toString().equals("null"))&&(!(authors.get(0).toString().trim()).equalsIgnoreCase(""))){
						creator.setText("作者："+((authors.get(0).toString().equals("null"))?"":authors.get(0).toString()));		
					}else{
						creator.setText(""); 
					}
				}

				// Custom metadata entry; when it is empty the label is hidden together with the
				// value.
				String historybackground_text = MRApplication.application.book.getMetadata().getCustomMeta("historybackground");
				if(!ActivityUtil.isEmpty(historybackground_text)){
					historybackground.setText(""+historybackground_text);
				}else{
					// The label is hidden along with the value so no empty heading is left behind.
					historybackground.setVisibility(View.GONE);
					historybackground_label.setVisibility(View.GONE);
				}

				// Same rule as above: an empty value hides both the value and its label.
				String creatorInfo_text = MRApplication.application.book.getMetadata().getCustomMeta("creatorInfo");
				if(!ActivityUtil.isEmpty(creatorInfo_text)){
					creatorInfo.setText(""+creatorInfo_text);
				}else{
					creatorInfo.setVisibility(View.GONE);
					creatorInfo_label.setVisibility(View.GONE);
				}

				// The description follows the same show-or-hide rule.
				String description_text = MRApplication.application.book.getDescription();
				if(!ActivityUtil.isEmpty(description_text)){
					description.setText(""+description_text);
				}else{
					description.setVisibility(View.GONE);
					description_lable.setVisibility(View.GONE);
				}
				if (MRApplication.application.book.getCoverImage() != null) {
					// When setUrlWithReturn returns 0 the indicator is hidden immediately; any
					// other value waits for the load listener below to end or fail.
					int i = imageView.setUrlWithReturn(MRApplication.application.book.getCoverImage().getHref());
					if (i == 0) {
						showLoading(handler, false);
					} else {
						imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
							public void onLoadingStarted(AsyncImageView imageview) {
							};

							public void onLoadingFailed(AsyncImageView imageview, Throwable throwable) {
								showLoading(handler, false);												
							};

							public void onLoadingEnded(AsyncImageView imageview, Bitmap bitmap) {
								showLoading(handler, false);
							};
						});
					}
				} else {
					// No cover image: the text is already filled, so loading ends here.
					showLoading(handler, false);
				}
			};

		}.start();
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Pairs with onRestoreInstanceState, which reads the same "id" key back.
		savedInstanceState.putString("id", id);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		id = savedInstanceState.getString("id");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Returns true for each of the book ids below, including when the book is not loaded yet; any
	 * other item goes to the parent.
	 */
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case R.id.main_action_share:
			if (book != null) {
				// The shared text joins the title and description, and the link comes from the
				// book's "wap_resource_url" custom metadata.
				WeiboAuthActivity.share2weibo(this, ActivityUtil.getWeiboContent(book.getTitle() + "  " + book.getDescription(), 
						book.getMetadata().getCustomMeta("wap_resource_url")));
			}
			break;
		case R.id.main_action_view:
			// Same guard and target as the play button: the first spine resource.
			if (book == null || book.getSpine() == null || book.getSpine().getSpineReferences() == null
					|| book.getSpine().getSpineReferences().size() <= 0)
				return true;
			MRApplication.application.book = book;
			String url = book.getSpine().getResource(0).getHref();
			BookViewActivity.showPage(this, url, false);
			break;
		case R.id.main_action_gallery:
			if (book == null)
				return true;
			MRApplication.application.book = book;
			// The contents screen reads the shared book set just above; FLAG_ACTIVITY_CLEAR_TOP
			// reuses an existing instance in the task rather than stacking another.
			Intent i = new Intent(this, BookDirActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.main_action_relate:
			if (book != null)
				RelateActivity.showRelate(this, "book", book.getId(), book.getTitle());
			break;
		case R.id.book_action_bookmark:
			// The bookmark screen reads the shared book, so it is set to this screen's book first,
			// as for the contents.
			if (book == null)
				return true;
			MRApplication.application.book = book;
			Intent j = new Intent(this, BookMarkActivity.class);
			// BookMarkActivity loads the stored bookmarks by this id.
			j.putExtra("book_id", MRApplication.application.book.getId());
			j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(j);
			break;
		default:
			return super.onHandleActionBarItemClick(item, position);
		}
		return true;
	}
}
