/*
 * Loads one topic from the server by its "id" extra and fills a detail screen with its title,
 * subject, author, custom metadata, description and cover image. The loaded Book is stored both in
 * this screen's zhuanti field and in the shared MRApplication.application.zhuanti, which
 * GalleryActivity and ImageViewFlowActivity read. A loading view stays up until the cover image
 * has been handled. The action bar offers sharing, the gallery and related items, and home simply
 * finishes.
 */
package com.ralnemex.xuancui.activity.zhuanti;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.AsyncImageView;

import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;

/**
 * 图文专题详细页面
 * 
 */
public class ZhuantiDetailActivity extends DetailActivity{
	private TextView title;
	private TextView subject;
	private TextView creator;
	private Button clickplay;
	private Button relateBtn;
	private TextView description;
	private AsyncImageView imageView;
	private String id;
	/**
	 * The loading indicator is shown at the start of onCreate and hidden once the result and its
	 * cover have been dealt with.
	 */
	private View mLoading;
	/** This screen's topic, set once the detail request has returned. */
	private Book zhuanti;
	
	
	private TextView historybackground;
	private TextView creatorInfo; 
	private TextView description_lable;
	private TextView historybackground_label;
	private TextView creatorInfo_label;
	
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setActionBarContentView(R.layout.zhuantidetail);
		// Loading is shown before the request starts; every branch below ends by hiding it, some
		// of them after finishing the screen.
		showLoading(true);
		
		addActionBarItem(ActionBarItem.Type.Share,R.id.main_action_share);
		addActionBarItem(ActionBarItem.Type.List, R.id.main_action_gallery);
		
		// The home button, when present, is drawn with a back icon, which matches its finishing
		// behaviour in the listener below.
		if (getGDActionBar().getHomeButtonView() != null) {
			final ImageButton button = (ImageButton)getGDActionBar().getHomeButtonView();
			button.setImageDrawable(getResources().getDrawable(R.drawable.back));
		}
		
		relateBtn = ((Button)findViewById(R.id.relateBtn));
		relateBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// This screen's topic is only set once the detail request below has returned; before
				// then nothing happens.
				if (zhuanti != null)
					RelateActivity.showRelate(ZhuantiDetailActivity.this, "zhuanti", zhuanti.getId(), zhuanti.getTitle());
			}
			
		});
		
		clickplay = ((Button)findViewById(R.id.clickplay));
		clickplay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Opens the viewer at the first page; if the shared topic is still null because
				// the request has not returned, ImageViewFlowActivity finishes at once.
				Intent intent = new Intent(ZhuantiDetailActivity.this,ImageViewFlowActivity.class);
				intent.putExtra("position",0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
		});
		mLoading = findViewById(R.id.loading);
		imageView= (AsyncImageView) findViewById(R.id.image_view);
		title = ((TextView)findViewById(R.id.title));
		subject = ((TextView)findViewById(R.id.subject));
		creator = ((TextView)findViewById(R.id.creator));
		historybackground = ((TextView)findViewById(R.id.historybackground));
		creatorInfo = ((TextView)findViewById(R.id.creatorInfo));
		description = ((TextView)findViewById(R.id.description));
		creatorInfo_label = ((TextView)findViewById(R.id.creatorInfo_label));
		historybackground_label = (TextView)findViewById(R.id.historybackground_label);
        description_lable = ((TextView)findViewById(R.id.description_lable));
		
		// The id comes from the intent's "id" extra; GalleryActivity and ImageViewFlowActivity
		// send it as the topic id turned into a string.
		id = getIntent().getStringExtra("id");
		if(savedInstanceState!=null){
			if(savedInstanceState.containsKey("id")){
				id = getIntent().getStringExtra("id");
			}
		}
		// With an empty id no request is made, and the loading view is hidden at once.
		if (!ActivityUtil.isEmpty(id)) {
			// The request runs through XuancuiThread, given this activity and its handler:
			// callServer fetches the "zhuanti" detail for the id, and onResult receives the Result
			// for display.
			new XuancuiThread(this, handler) {
				protected Result<Book> callServer() throws Exception {
					return CommonApi.detail("zhuanti", id);
				}

				protected void onResult(Result result) {
					if(result.items!=null && result.items.size()>0){
						// Only the first item is used. It replaces the shared topic and is also
						// kept in this screen's field, which turns on share and related.
						MRApplication.application.zhuanti = (Book)result.items.get(0);
						zhuanti = MRApplication.application.zhuanti;
						title.setText(MRApplication.application.zhuanti.getTitle());
				        List<String> subjects = MRApplication.application.zhuanti.getMetadata().getSubjects();
				        if(subjects!=null && subjects.size()>0){
				        	// Only the first subject is shown, after a label; with no subjects the
				        	// field is left unchanged.
				        	subject.setText("主题："+subjects.get(0));
				        }
				        List<Author> authors = MRApplication.application.zhuanti.getMetadata().getAuthors();
				        if(authors!=null && authors.size()>0){
				        	// An author whose string form is "null" or only whitespace gives an
				        	// empty creator line instead of a placeholder.
				        	if(!authors.get(0).toString().equals("null") && !authors.get(0).toString().trim().equalsIgnoreCase("")){
				        		creator.setText("作者："+(authors.get(0).toString().equals("null")?"":authors.get(0).toString()));
				        	}else{
				        		creator.setText("");
				        	}
				        }
				        String historybackground_text = MRApplication.application.zhuanti.getMetadata().getCustomMeta("historybackground");
				        // Each optional section follows the same rule: the text is shown when the
				        // value is non-empty; otherwise both the value and its label are hidden.
				        if(!ActivityUtil.isEmpty(historybackground_text)){
				        	historybackground.setText(historybackground_text+"");
				        }else{
							historybackground.setVisibility(View.GONE);
							historybackground_label.setVisibility(View.GONE);
						}
				        String creatorInfo_text = MRApplication.application.zhuanti.getMetadata().getCustomMeta("creatorInfo");
				        if(!ActivityUtil.isEmpty(creatorInfo_text)){
				        	creatorInfo.setText(creatorInfo_text+"");
				        }else{
				        	creatorInfo.setVisibility(View.GONE);
				        	creatorInfo_label.setVisibility(View.GONE);
						}
				        String description_text = MRApplication.application.zhuanti.getDescription();
				        if(!ActivityUtil.isEmpty(description_text)){
				        	description.setText(description_text+"");	
				        }else{
				        	description.setVisibility(View.GONE);
				        	description_lable.setVisibility(View.GONE);
						}
				        
				        setTitle(MRApplication.application.zhuanti.getTitle());
				        
				        if(MRApplication.application.zhuanti.getCoverImage()!=null){
					        // When setUrlWithReturn returns 0, the loading view is hidden at once;
					        // any other value waits for the load listener below.
					        int setUrlResult = imageView.setUrlWithReturn(MRApplication.application.zhuanti.getCoverImage().getHref());
					        if(setUrlResult==0){
								showLoading(handler, false);
							}else{
					        	imageView.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener(){
									@Override
									public void onLoadingStarted(
											AsyncImageView imageView) {
										
									}

									@Override
									public void onLoadingFailed(
											AsyncImageView imageView,
											Throwable throwable) {
										// A failed load also hides the loading view, so a broken
										// cover image does not leave the indicator up.
										showLoading(handler, false);
									}

									@Override
									public void onLoadingEnded(
											AsyncImageView imageView,
											Bitmap image) {
										showLoading(handler, false);
									}
									
								});	
					        }
				        }else{
				        	showLoading(handler, false);
				        }
					}else{
						// An empty result hides the loading view and closes the screen.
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
	protected ActionBar.OnActionBarListener getBarListener() {
		return mActionBarListener;
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The id is kept across recreation, and onRestoreInstanceState reads it back.
        savedInstanceState.putString("id", id);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        id = savedInstanceState.getString("id");
        super.onRestoreInstanceState(savedInstanceState);
    }
    
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		boolean done = true;
		// Returns true for every case handled here; other ids go to DetailActivity's handler, and
		// its answer is returned.
		switch (item.getItemId()) {
			case R.id.main_action_share:{
				if(zhuanti!=null){
					// The shared text is this screen's title, a space and the description, together
					// with the custom "wap_resource_url" metadata.
					WeiboAuthActivity.share2weibo(ZhuantiDetailActivity.this,ActivityUtil.getWeiboContent(zhuanti.getTitle()+" "+zhuanti.getDescription(),zhuanti.getMetadata().getCustomMeta("wap_resource_url")));
				}
				break;
			}
			case R.id.main_action_view:{
				// Does the same as the clickplay button, but only when a shared topic exists.
				if(MRApplication.application.zhuanti!=null){
					Intent intent = new Intent(ZhuantiDetailActivity.this,ImageViewFlowActivity.class);
					intent.putExtra("position",0);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			}
			case R.id.main_action_gallery:{
				// The gallery opens even before the topic has loaded; GalleryActivity then sends
				// the user to the topic list if no shared topic exists.
				Intent intent = new Intent(ZhuantiDetailActivity.this,GalleryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
			case R.id.main_action_relate:{
				if (zhuanti != null)
					RelateActivity.showRelate(ZhuantiDetailActivity.this, "zhuanti", zhuanti.getId(), zhuanti.getTitle());
				break;
			}
			
			default:
				done = super.onHandleActionBarItemClick(item,position);
				break;
		}
		return done;
	}
	
	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
		public void onActionBarItemClicked(int position) {
			// -1: the home button was clicked
			if(position==-1){
				ZhuantiDetailActivity.this.finish();
			}else{
				final ActionBarItem item = getGDActionBar().getItem(position);
				onHandleActionBarItemClick(item,position);
			}
		}
	};
}
