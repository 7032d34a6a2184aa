/*
 * Shows one chapter file of an EPUB book in a WebView and keeps a reading position across the
 * book's files. Chapter HTML comes from a cache or is downloaded on a background thread, and a
 * bundled script (book.js) is injected once each page finishes loading; that script paginates and
 * calls back through the "bookBean" interface with page counts, anchor pages, the current page and
 * requests for the next or previous file. The seek bar spans the summed sizes of all spine files,
 * so a bar value picks a file by cumulative byte offset and a page by proportion inside that file.
 * Reading state lives in the static config, which both instance code and the static save helpers
 * use; onPause writes it with the url to LocalStore and onCreate reads it back.
 */
package com.ralnemex.xuancui.activity.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.DetailActivity;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.api.WS;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.model.book.BookMark;
import com.ralnemex.xuancui.model.book.BookReadConfig;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.LocalStore;
import com.ralnemex.xuancui.util.XuancuiThread;

import greendroid.util.cache.CacheUtil;
import greendroid.widget.ActionBarItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

/**
 * MRApplication.application.book must be set before this activity starts; when it is null onCreate
 * finishes at once and sets up no views.
 */
public class BookViewActivity extends DetailActivity {

	private WebView mWebView;
	private String url;
	private boolean fromDir;
	private ImageButton book_background_btn;
	
	private ImageButton book_fontsize_big;
	private ImageButton book_fontsize_small;
	private TextView number_in_chapter; 
	private TextView number_in_book;
	private TextView chap_title;
	private View bookprogressbar;
	private View positionHint;
	
	private SeekBar progress;
	public static final int ADD_BOOKMARK = 110;
	private Handler handler = new Handler();
	/**
	 * Text of the bundled script, read on first use and then reused by every instance in the
	 * process.
	 */
	private static String jscontent;
	/**
	 * Anchor page numbers as strings, reported by the page script; setAnchorPages reads them once
	 * and then empties the array.
	 */
	private String[] pages = new String[]{};
	/**
	 * Table-of-contents entries whose resource is the current file, in table order; startpage and
	 * pagecount stay at -1 and 0 until setAnchorPages fills them.
	 */
	private List<BookChap> bookChaps = new ArrayList<BookChap>();
	/**
	 * Sum of all spine file sizes, which becomes the seek bar maximum.
	 */
	private int allfilesize = 0;
	
	/**
	 * One entry per spine file in spine order, scanned in order by gotoPage.
	 */
	private List<BookFileSize> htmlFileSizeRateList = new ArrayList<BookFileSize>();
	
	/**
	 * The same entries keyed by href, used by setProgressBar to find the current file.
	 */
	private Map<String, BookFileSize> htmlFileSizeRate = new HashMap<String, BookFileSize>();
	
	/**
	 * Static so that the static saveBookReadConfig can persist colors and font size; each new
	 * instance replaces it in onCreate.
	 */
	private static BookViewConfig config;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookview);
		fromDir = getIntent().getBooleanExtra("FROMDIR", false);
		url = getIntent().getStringExtra("URL");
		
		//添加默认设置
		config = new BookViewConfig();
		
		// Nothing below runs without a book, so every other member may assume
		// MRApplication.application.book is set.
		if(MRApplication.application.book == null){
			this.finish();
		}
		else{
			// A saved read config for this book overrides the URL from the intent and restores the
			// page count and current page; the book id must parse as a long.
			BookReadConfig bookConfig = LocalStore.getLocalStoreInstance().getBookReadConfig(Long.parseLong(MRApplication.application.book.getId()));
			if(bookConfig != null){
				config.pagecount = bookConfig.pagecount;
				config.currentPage = bookConfig.currentpage;
				url = bookConfig.url;
			}
			
			config.backColor = LocalStore.getLocalStoreInstance().get("backColor", "#FFFFFF");
			config.fontColor = LocalStore.getLocalStoreInstance().get("fontColor", "#000000");
			// The font size is stored as a string scale factor, 1 by default.
			config.fontSize = Float.parseFloat(LocalStore.getLocalStoreInstance().get("fontSize","1f"));
			positionHint = findViewById(R.id.positionHint);
			number_in_chapter = (TextView)findViewById(R.id.number_in_chapter);
			number_in_book = (TextView)findViewById(R.id.number_in_book);
			chap_title = (TextView)findViewById(R.id.chap_title);
			this.setTitle(MRApplication.application.book.getTitle());
			// These three item ids are handled in onHandleActionBarItemClick.
			this.addActionBarItem(ActionBarItem.Type.List, R.id.main_action_gallery);
			this.addActionBarItem(ActionBarItem.Type.Star, R.id.book_action_bookmark).setDrawable(R.drawable.bookmark_touming);
			this.addActionBarItem(ActionBarItem.Type.Add, R.id.book_action_bookmark_add);
			
			book_background_btn = (ImageButton)this.findViewById(R.id.book_background_btn);
			book_background_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each color flips between white and black on its own, so the default white
					// background with black text becomes black with white text; the script
					// function then repaints the page.
					config.backColor = config.backColor.equalsIgnoreCase("#FFFFFF")?"#000000":"#FFFFFF";
					config.fontColor = config.fontColor.equalsIgnoreCase("#FFFFFF")?"#000000":"#FFFFFF";
					
					runJs(mWebView, String.format("setBackColorFontColor('%s','%s');", 
							config.backColor,config.fontColor));
				}
			});
			
			book_fontsize_big = (ImageButton)this.findViewById(R.id.book_fontsize_big);
			book_fontsize_big.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Grows the scale by 0.2 and keeps it only when the result is at most 2.0;
					// Locale.US keeps a decimal point, not a comma, in the JavaScript number.
					float font_size = config.fontSize + 0.2f;
					
					if(font_size <=2.0f){
						runJs(mWebView,String.format(Locale.US, "changefontsize(%f);",font_size));
						config.fontSize = font_size;
					}
				}
			});
			
			book_fontsize_small = (ImageButton)this.findViewById(R.id.book_fontsize_small);
			book_fontsize_small.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shrinks by 0.2 with a floor of 0.4, formatted the same way.
					float font_size = config.fontSize - 0.2f;
					if(font_size >=0.4){
						runJs(mWebView,String.format(Locale.US, "changefontsize(%f);",font_size));
						config.fontSize = font_size;
					}
				}
			});
			
			bookprogressbar = this.findViewById(R.id.bookprogressbar);
			progress = (SeekBar)this.findViewById(R.id.progress);
			
			// Must run after the seek bar is found, since it sets the bar maximum, and before
			// setProgressBar, which reads the size map.
			initFileSizeRate(MRApplication.application.book);
			
			setProgressBar();
			progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
					// The jump is made only when the finger lifts, not on every move.
					gotoPage(seekBar.getProgress());
					
				}
	
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
	
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// While dragging, only the percentage is shown, by integer division: a value
					// of 500 on a bar whose maximum is 2000 reads 25%.
					if(config.pagecount > 0){
						chap_title.setVisibility(View.GONE);
						number_in_chapter.setVisibility(View.GONE);
						number_in_book.setText("位于全书的" + progress*100/seekBar.getMax() + "%处"); 
					}
				}
				
			});
			
			// Starts a background fetch of the table of contents when the book has none.
			ncx();
			mWebView = (WebView) this.findViewById(R.id.webView);
			mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 1.6; zh-cn; HTC Magic Build/DRC83) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1");
			
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setPluginsEnabled(false);
			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setLightTouchEnabled(true);
			
			// With a network the cache is tried first and the network second; without one only
			// cached pages can load.
			if(ActivityUtil.checkNetwork(this)){
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			else{
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			}
			
			mWebView.getSettings().setAllowFileAccess(true);
			
			// The page script reaches BookScriptInterface under the name "bookBean".
			mWebView.addJavascriptInterface(new BookScriptInterface(this), "bookBean");
			
			// Shows script alerts as a native dialog that cannot be cancelled, so the script's
			// alert is confirmed only through the OK button.
			mWebView.setWebChromeClient(new WebChromeClient(){
				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						final JsResult result) 
				{
					new AlertDialog.Builder(BookViewActivity.this)
					.setTitle("javaScript dialog").setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
										}
									}).setCancelable(false).create().show();
					return true;
				};
			});
			
			mWebView.setWebViewClient(new WebViewClient() {

				// Set by onReceivedError and read, then cleared, in onPageFinished, so one failed
				// load does not mark the next.
				private boolean error = false;
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link followed inside the page loads in this same WebView.
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {					
					
					// Each load starts with the loading indicator on and the action bar hidden.
					BookViewActivity.this.setProgressBarIndeterminateVisibility(true);
	        		BookViewActivity.this.showLoading(handler, true);
	        		BookViewActivity.this.getGDActionBar().setVisibility(View.GONE);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					error = true;
					ActivityUtil.checkNetwork(BookViewActivity.this);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					if(!error){
						if (url.startsWith("http://")){
							view.setVisibility(View.VISIBLE);
						}
						else{
							// For pages loaded from data rather than over http, the loading
							// indicator is hidden three seconds after the load finishes.
							handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									BookViewActivity.this.showLoading(false);
								}
							}, 3000);
						}
					}
					
					// A failed load hides the WebView; otherwise the bundled script is injected
					// into the page that just finished.
					if(error){
						view.setVisibility(View.GONE);
						error = false;
						BookViewActivity.this.showLoading(handler, false);
					}
					else{
						String injectJS = BookViewActivity.this.getBookJs();
						runJs(view,injectJS);
					}
				}
			});
			// The url may be the one restored from the saved read config rather than the intent's.
			loadUrl(url);
		}
	}
	
	/**
	 * A cached chapter is read on the calling thread; an uncached one is downloaded on a new
	 * thread, written to the cache and read back. Every "<head>" gets a fixed viewport meta tag
	 * inserted after it. Empty content falls back to letting the WebView load the url itself, and
	 * when no network is available after a failure the activity finishes. Chapters are rebuilt
	 * first so they match the url being loaded.
	 */
	private void loadUrl(final String url)
	{
		// Toolbars stay hidden while a chapter loads; the page script can show them again through
		// showToolBar.
		setFullWindow(true);
		if(!ActivityUtil.isEmpty(url)){
			showLoading(handler,true);
			String content="";
			initBookChaps();
			try{
				if(CacheUtil.getCacheUtil().containsKey(url)){
					File file = CacheUtil.getCacheUtil().getTheCacheFile(url);
					if(file.exists()){
						content = getContentFromInputStream(new FileInputStream(file));
					}
					
					if(ActivityUtil.isEmpty(content)){
						mWebView.loadUrl(url);
					}
					else{
						content = content.replace("<head>", "<head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>");
						mWebView.loadDataWithBaseURL(null, content,"text/html", "utf-8", null);
					}
				}
				else{
					new Thread((new Runnable() {
						public void run() {
							try{
								// Only a 200 response is cached and used; any other status or an
								// IOException falls back to a direct load, or finishes without a
								// network.
								WS.HttpResponse response = WS.url(url).get();
								if(response!= null && response.getStatus() == 200){
									CacheUtil.getCacheUtil().set(url, response.getStream());
									String content = "";
									File file = CacheUtil.getCacheUtil().getTheCacheFile(url);
									if(file.exists()){
										content = getContentFromInputStream(new FileInputStream(file));
									}
									
									if(ActivityUtil.isEmpty(content)){
										// The WebView is touched only on the UI thread, so results
										// from this thread go through loadOnUiThread.
										loadOnUiThread(url, null);
									}
									else{
										content = content.replace("<head>", "<head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>");
										loadOnUiThread(url, content);
									}
								}
								else{
									if(ActivityUtil.checkNetwork(BookViewActivity.this)){
										loadOnUiThread(url, null);
									}
									else{
										BookViewActivity.this.finish();
									}
								}
							}
							catch(IOException e){
								if(ActivityUtil.checkNetwork(BookViewActivity.this)){
									loadOnUiThread(url, null);
								}
								else{
									BookViewActivity.this.finish();
								}
							}
						}
					})).start();
				}
			}catch(Exception e){
				// Any other failure in the cache path takes the same fallback as a failed
				// download.
				if(ActivityUtil.checkNetwork(BookViewActivity.this)){
					mWebView.loadUrl(url);
				}
				else{
					BookViewActivity.this.finish();
				}
			}
		}
	}
	
	/**
	 * Loads the page, or the given html when it is not null, on the UI thread: the chapter
	 * download runs on its own thread.
	 */
	private void loadOnUiThread(final String url, final String html){
		runOnUiThread(new Runnable() {
			public void run() {
				if(html == null){
					mWebView.loadUrl(url);
				}
				else{
					mWebView.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);
				}
			}
		});
	}
	
	/**
	 * Reads the asset once; if reading fails the field stays empty and the next call tries again.
	 */
	private String getBookJs(){
		if(ActivityUtil.isEmpty(jscontent)){
			try{
				jscontent = getContentFromInputStream(getAssets().open("book.js"));
			}catch(IOException e){
			}
		}
		return jscontent;
	}
	
	/**
	 * Lines are joined with no separator, so "a\nb" comes back as "ab"; the platform default
	 * charset is used, and on an exception the text read so far is returned.
	 */
	private String getContentFromInputStream(final InputStream is){
		String content = "";
		try{
			InputStreamReader isr = new InputStreamReader(is);
			
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				content += line;
			}					
			is.close(); 
		}
		catch(Exception e){
		}
		return content;
	}
	
	/**
	 * Finds the first file whose range [beforeSize, beforeSize + filesize] holds the value,
	 * boundaries included; with sizes 1000 and 3000, a value of 1000 falls in the first and 2500
	 * in the second. If no range matches, pos ends on the last file; an empty list leaves pos at
	 * -1 and nothing happens.
	 */
	private void gotoPage(int progressvalue){
		int pos = -1;
		
		for(BookFileSize item : htmlFileSizeRateList){
			pos++;
			if(item.beforeSize <= progressvalue && item.beforeSize + item.filesize >= progressvalue){
				break;
			}
			else{
				continue;
			}
		}
		 
		if(pos >= 0){
			BookFileSize bookFileSize = htmlFileSizeRateList.get(pos);
		
			// Same file, ignoring any fragment: the page is proportional to the offset; with 30
			// pages, beforeSize 1000, filesize 3000 and a value of 2500, 30*1500/3000 = 15, sent
			// as toPage(16).
			if(getRealUrl(bookFileSize.url).equals(getRealUrl(url))){
				//跳页
				int topage = (config.pagecount*(progressvalue - bookFileSize.beforeSize))/bookFileSize.filesize;
				if(topage<0) topage = 0;
				runJs(mWebView, String.format("toPage(%d);",topage+1));
			}
			else{
				//换页
				url = bookFileSize.url;
				config.currentPage = progressvalue - bookFileSize.beforeSize;
				config.pagecount = bookFileSize.filesize;
				initBookChaps();
				loadUrl(url);
			}
		}
	}
	
	/**
	 * Returns the text before the first '#', or the whole string when it has none.
	 */
	private String getRealUrl(String theurl){
		return theurl.split("#")[0];
	}
	
	private void setProgressBar(){
		// Looks up the current file without its fragment, then retries with one host form swapped
		// for the other; if still not found, no view is updated.
		BookFileSize bookFileSize = htmlFileSizeRate.get(url.split("#")[0]);
		
		if(bookFileSize == null){
			if(url.indexOf("http://202.96.31.100")>-1){
				bookFileSize = htmlFileSizeRate.get(url.replace("202.96.31.100", "wap.nlc.gov.cn").split("#")[0]);
			}
			
			if(bookFileSize == null && url.indexOf("http://wap.nlc.gov.cn")>-1){
				bookFileSize = htmlFileSizeRate.get(url.replace("wap.nlc.gov.cn", "202.96.31.100").split("#")[0]);
			}
		}
		
		if(bookFileSize != null){
			if(bookFileSize.beforeSize == 0 && config.currentPage == 1){
				progress.setProgress(0);
			}
			else{
				if(config.pagecount > 0){
					// Bar value is beforeSize plus the page's share of the file, minus one when
					// positive: beforeSize 1000, filesize 3000, page 15 of 30 gives 2500, set as
					// 2499. Page 1 of the first file is set to 0.
					int progressInt = bookFileSize.beforeSize + (config.currentPage*bookFileSize.filesize)/config.pagecount;
					if(progressInt > 0){
						progressInt = progressInt - 1;
					}
					progress.setProgress(progressInt);
				}
			}
			
			int pos = -1;
			// Picks the first chapter whose pages [startpage, startpage + pagecount - 1] hold the
			// current page; reaching the last chapter with no match, or an empty list, leaves pos
			// at -1 and hides the title.
			for(BookChap item : bookChaps){
				pos++;
				if(item.startpage <= config.currentPage && item.startpage + item.pagecount - 1 >= config.currentPage){
					break;
				}
				else if(pos == bookChaps.size() - 1){
					// No chapter holds the page
					pos = -1;
				}
			}
			if(pos < 0){
				chap_title.setVisibility(View.GONE);
				chap_title.setText("");
			}
			else{
				chap_title.setVisibility(View.VISIBLE);
				chap_title.setText(bookChaps.get(pos).title);
			}
			number_in_chapter.setVisibility(View.VISIBLE);
			// Page 0 is displayed and kept as page 1.
			if(config.currentPage == 0){
				config.currentPage = 1;
			}
			number_in_chapter.setText("页码" + config.currentPage + "/" + config.pagecount); 
			number_in_book.setText("位于全书的" + progress.getProgress()*100/progress.getMax() + "%处"); 
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Saves the one config in a single-item list under "READCONFIG", logging any error, then
	 * stores the display settings of the static config when one exists.
	 */
	public static void saveBookReadConfig(final BookReadConfig bookConfig){
		List<BookReadConfig> configs = new ArrayList<BookReadConfig>();
		configs.add(bookConfig);
		try {
			LocalStore.getLocalStoreInstance().saveOrUpdate("READCONFIG",configs);
		} catch (Exception e) {
			Log.e("BookView", Log.getStackTraceString(e));
		}
		
		if(config != null){
			LocalStore.getLocalStoreInstance().update("backColor", config.backColor);
			LocalStore.getLocalStoreInstance().update("fontColor", config.fontColor);
			LocalStore.getLocalStoreInstance().update("fontSize", ""+config.fontSize);
		}
	}
	
	/**
	 * The position and url are saved on every pause, so a later onCreate reopens the same spot;
	 * this expects the book to still be set.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		BookReadConfig bookConfig = new BookReadConfig();
		bookConfig.id = Long.parseLong(MRApplication.application.book.getId());
		bookConfig.currentpage = config.currentPage;
		bookConfig.pagecount = config.pagecount;
		bookConfig.url = url;
		saveBookReadConfig(bookConfig);
	}
	
	private void runJs(WebView webview, String js) {
		// Wraps the code in a function call and runs it as a javascript: URL in the page currently
		// loaded.
		webview.loadUrl("javascript:(function() { " + js + "})()");
	}
	
	/**
	 * Builds script text that appends a meta tag to the head; name and content are placed between
	 * single quotes as given.
	 */
	private String addMeta(String name,String content){
		String js = "var meta=document.createElement('meta');"; 
        js += "meta.name='"+name+"';";
        js += "meta.content='"+content+"';";
        js += "document.getElementsByTagName('head').item(0).appendChild(meta);";
        return js;
	}
	
	/**
	 * Builds script text that appends a script tag with the given source to the head, quoting the
	 * URL the same way.
	 */
	private String addJavascriptFile(String jsFileURL){
		String js = "var script=document.createElement('script');";
		js += "script.type='text/javascript';";
		js += "script.src='"+jsFileURL+"';";
		js += "document.getElementsByTagName('head').item(0).appendChild(script);";
		return js;
	}
	
	/**
	 * Keeps the table entries whose href matches the current url without its fragment,
	 * case-insensitively, also trying the url with one host form swapped; start pages are unknown
	 * until setAnchorPages runs.
	 */
	private void initBookChaps(){
		bookChaps.clear();
		List<TOCReference> tOCReferences = MRApplication.application.book.getTableOfContents().getTocReferences();
		for(TOCReference tOCReference : tOCReferences){
			String href = tOCReference.getResource().getHref();
			if(href.equalsIgnoreCase(getRealUrl(url)) 
				|| href.equalsIgnoreCase(getRealUrl(url.replace("wap.nlc.gov.cn", "202.96.31.100")))){
				BookChap chap = new BookChap();
				chap.title = tOCReference.getTitle();
				chap.anchor = tOCReference.getFragmentId();
				chap.startpage = -1;
				bookChaps.add(chap);
			}
		}
	}
	
	/**
	 * First pass sums the file sizes; second pass, run only when the sum is positive, records each
	 * file's size and the total before it. Sizes 1000, 3000 and 500 give beforeSize 0, 1000 and
	 * 4000 and a bar maximum of 4500.
	 */
	private void initFileSizeRate(Book book){
		htmlFileSizeRate.clear();
		int fileCount = book.getSpine().getSpineReferences().size();
		allfilesize = 0;
		for(int i=0; i<fileCount; i++){
			SpineReference spine = book.getSpine().getSpineReferences().get(i);
			allfilesize = (int) (allfilesize + spine.getResource().getFilesize());
		}
		
		if(allfilesize > 0){
			int beforeSize = 0;
			for(int i=0; i<fileCount; i++){
				SpineReference spine = book.getSpine().getSpineReferences().get(i);
				BookFileSize bookFileSize = new BookFileSize();
				// The size goes through a string to become an int; a size outside the int range
				// throws NumberFormatException.
				bookFileSize.filesize = Integer.parseInt("" + spine.getResource().getFilesize());
				bookFileSize.beforeSize = beforeSize;
				bookFileSize.url = spine.getResource().getHref(); 
				htmlFileSizeRate.put(spine.getResource().getHref(), bookFileSize);
				htmlFileSizeRateList.add(bookFileSize);
				beforeSize = beforeSize + bookFileSize.filesize;
			}
		}
		progress.setMax(allfilesize);
	}
	
	/**
	 * onCreate always prefers a saved url, so opening from the directory resets the saved position
	 * to 0 of 0 and stores the chosen url in place of the old one; otherwise the saved url
	 * replaces the given one.
	 */
	public static void showPage(final Context ctx,String url,boolean fromDir) {
		BookReadConfig bookConfig = LocalStore.getLocalStoreInstance().getBookReadConfig(Long.parseLong(MRApplication.application.book.getId()));
		if(bookConfig != null && !fromDir){
			url = bookConfig.url;
		}
		
		if(bookConfig != null && fromDir){
			bookConfig.currentpage = 0;
			bookConfig.pagecount = 0;
			List<BookReadConfig> configs = new ArrayList<BookReadConfig>();
			bookConfig.url = url;
			configs.add(bookConfig);
			try {
				LocalStore.getLocalStoreInstance().saveOrUpdate("READCONFIG",configs);
			} catch (Exception e) {
			}
		}
		
		Intent i = new Intent(ctx,BookViewActivity.class);
		i.putExtra("URL", url);
		i.putExtra("FROMDIR", fromDir);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		ctx.startActivity(i);
	}
	
	/**
	 * Writes the bookmark's page, count and url into the saved read config, which onCreate then
	 * restores; FROMDIR is not set, so the activity reads it as false.
	 */
	public static void showPageFromBookMark(final Context ctx,BookMark bookMark) {
		String url = bookMark.url;

		BookReadConfig bookConfig = LocalStore.getLocalStoreInstance().getBookReadConfig(Long.parseLong(MRApplication.application.book.getId()));
		if(bookConfig == null) bookConfig = new BookReadConfig();
		bookConfig.currentpage = bookMark.currentpage;
		bookConfig.pagecount = bookMark.pagecount;
		bookConfig.url = bookMark.url;
		BookViewActivity.saveBookReadConfig(bookConfig);
	
		Intent i = new Intent(ctx,BookViewActivity.class);
		i.putExtra("URL", url);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		ctx.startActivity(i);
	}
	
	/**
	 * Runs only when a book exists but its table of contents is null or empty; on success the
	 * fetched book replaces the global one, chapters are rebuilt and page numbers assigned.
	 */
	private void ncx() {
		if(MRApplication.application.book!=null 
			&& (MRApplication.application.book==null || MRApplication.application.book.getTableOfContents()==null 
			|| MRApplication.application.book.getTableOfContents().size()<=0)
		) {
					new XuancuiThread(this, handler) {
					protected Result<Book> callServer() throws Exception {
						return CommonApi.ncx(MRApplication.application.book.getId(),MRApplication.application.book);
					}
					protected void onResult(Result res) {
						if(Result.SUCCESS==res.code && res.items!=null && res.items.size()>0) {
							MRApplication.application.book = (Book)res.items.get(0);
							initBookChaps();
							setAnchorPages();
						}
					}
				}.start();
		}
	}
	
	/**
	 * Needs both the reported pages and the chapters, so whichever arrives second, from
	 * resetFinish or from ncx, fills them. Chapter i takes pages[i] and the one before gets the
	 * gap: pages "1,5,12" with 20 pages give starts 1, 5, 12 and counts 4, 7, 9. A chapter with no
	 * anchor gets -1 and zeroes its predecessor's count. A value that does not parse stops the
	 * pass early and keeps pages; otherwise pages is emptied so the pass runs once.
	 */
	private void setAnchorPages(){
		if(pages != null && pages.length > 0 && bookChaps != null && bookChaps.size() > 0){
			int i = 0;
			BookChap before = null;
			for(BookChap chap : bookChaps){
				if(!ActivityUtil.isEmpty(chap.anchor)){
					try{
						chap.startpage = Integer.parseInt(pages[i]);
					}
					catch(Exception e){
						return;
					}
					if(before != null) before.pagecount = chap.startpage - before.startpage;
				}
				else{
					chap.startpage = -1;
					chap.pagecount = 0;
					if(before != null){
						before.pagecount = 0;
					}
				}
				before = chap;
				i++;
			}
			if(before != null) before.pagecount = config.pagecount - before.startpage + 1;
			if(pages != null && pages.length > 0){
				Log.d("resetFinish","pages length:" + pages.length);
			}
			pages = new String[]{};
		}
	}
	
	/**
	 * Posted to the handler so it can be called from any thread; true hides the action bar,
	 * progress panel and hint, false shows each one and brings it to the front.
	 */
	private void setFullWindow(final boolean fullwin){
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (fullwin) {
					BookViewActivity.this.getGDActionBar().setVisibility(View.GONE);
					BookViewActivity.this.bookprogressbar.setVisibility(View.GONE);
					BookViewActivity.this.positionHint.setVisibility(View.GONE);
				} else {
					BookViewActivity.this.getGDActionBar().setVisibility(View.VISIBLE);
					BookViewActivity.this.getGDActionBar().bringToFront();
					BookViewActivity.this.bookprogressbar.setVisibility(View.VISIBLE);
					BookViewActivity.this.bookprogressbar.bringToFront();
					BookViewActivity.this.positionHint.setVisibility(View.VISIBLE);
					BookViewActivity.this.positionHint.bringToFront();
				}
			}
		});
	}

	/* ******************************************************************* */
	/* Class for embedded JavaScript communication via mWebView.addJavascriptInterface */
	/* ******************************************************************* */
	public final class BookScriptInterface{
		private Activity context;
		public BookScriptInterface(Activity c){
			context = c;
		}
		
		/**
		 * Joins the non-empty anchors with commas and drops the trailing one: anchors "c1", "" and
		 * "c3" give "c1,c3"; no anchors give an empty string.
		 */
		public String getChaps(){
			StringBuffer sb = new StringBuffer();
			for(BookChap chap:bookChaps){
				if(!ActivityUtil.isEmpty(chap.anchor)){
					sb.append(chap.anchor);
					sb.append(",");
				}
			}
			
			if(sb.length() >0){
				if(sb.substring(sb.length()-1).equals(",")){
					sb.deleteCharAt(sb.length()-1);
				}
			}
			
			return sb.toString(); 
		}
		
		/**
		 * Gives the page script the colors, font size and position as a JSON string.
		 */
		public String getConfig(){
			return config.toJson();
		}
		
		//分页完成后由页面脚本调用
		// The script calls on its own thread; the views and the chapter list change on the UI thread.
		public void resetFinish(final int pagecount, final String anchorPages){
			// Pages and count are stored on the UI thread before the chapter pages are worked out.
			handler.post(new Runnable() {
				public void run() {
					mWebView.setVisibility(View.VISIBLE);
					if(anchorPages != null){
						pages = anchorPages.split(",");
					}
					config.pagecount = pagecount;
					setAnchorPages();
				}
			});
			
			// Three seconds later the bar, chapter title and page number are refreshed and the
			// loading indicator is hidden.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setProgressBar();
					if(config.currentPage == 0){
						config.currentPage = 1;
					}
					BookViewActivity.this.showLoading(false);
				}
			}, 3000);
		}
		
		/**
		 * Toggles the toolbars from the page: visible ones are hidden, hidden ones are shown.
		 */
		public void showToolBar(){
			handler.post(new Runnable() { 

				@Override
				public void run() 
				{
					if (BookViewActivity.this.getGDActionBar().getVisibility() == View.VISIBLE) 
					{  
						BookViewActivity.this.setFullWindow(true);
					}
					else
					{
						BookViewActivity.this.setFullWindow(false);
					}
				}
			});
		}
		
		/**
		 * The page number is stored at once from the script's thread; only the view refresh is
		 * posted to the UI thread.
		 */
		public void setCurrentPageCount(int currentPage){
			config.currentPage = currentPage;
			handler.post(new Runnable() { 

				@Override
					public void run() 
					{
					BookViewActivity.this.setProgressBar();
					}
			});
		}
		
		/**
		 * Moves to the next spine file when one exists, starting it at page 0 of 0 so it opens at
		 * the top; on the last file nothing happens.
		 */
		public void loadNextHtml(){
			handler.post(new Runnable() {
				public void run() {
					int fileCount = MRApplication.application.book.getSpine().getSpineReferences().size();
					int index = MRApplication.application.book.getSpine().getResourceIndex(url);
					if(index+1 < fileCount){
						url = MRApplication.application.book.getSpine().getResource(index+1).getHref();
						config.currentPage = 0;
						config.pagecount = 0;
						initBookChaps();
						loadUrl(url);
					}
				}
			});
		}
		
		/**
		 * Moves to the previous spine file when one exists; currentPage takes the page count of
		 * the file being left while pagecount is kept.
		 */
		public void loadPreHtml(){
			handler.post(new Runnable() {
				public void run() {
					int index = MRApplication.application.book.getSpine().getResourceIndex(url);
					if(index >0){
						url = MRApplication.application.book.getSpine().getResource(index-1).getHref();
						config.currentPage = config.pagecount; 
				
						initBookChaps();
						loadUrl(url);
					}
				}
			});
		}
	}
	
	/**
	 * One chapter of the current file; startpage -1 means its page is not known yet.
	 */
	public final class BookChap implements Comparable<BookChap> {
		public String title;
		public String anchor;
		public int startpage=-1;
		public int pagecount=0;
		
		@Override
		public int compareTo(BookChap that) {
			// Equal when this start falls in that chapter's pages [startpage, startpage +
			// pagecount): a chapter starting at 5 with 7 pages covers 5 to 11, so a start of 8
			// compares as 0; otherwise the starts are subtracted.
			if(this.startpage >= that.startpage && this.startpage < (that.startpage + that.pagecount)){
				return 0;
			}
			else{
				return this.startpage - that.startpage;
			}
		}
	}
	
	/**
	 * Display settings and position shared with the page script; pagecount is pages in the current
	 * file and currentPage is 1-based once set.
	 */
	public final class BookViewConfig{
		public String backColor="#FFFFFF";
		public String fontColor = "#000000";
		public float fontSize = 1.0f;
		public int pagecount=0;
		public int currentPage=0;
		
		public String getResetJsFunc(){
			// Locale.US keeps a decimal point in the font size, as in
			// reset('#FFFFFF','#000000',1.000000).
			return String.format(Locale.US, "reset('%s','%s',%f)", backColor,fontColor,fontSize);
		}
		
		public String toJson(){
			// Built by concatenation with the colors quoted; the defaults give
			// {"backColor":"#FFFFFF","fontColor":"#000000","fontSize":1.0,"pagecount":0,"currentPage":0}
			// apart from spacing.
			return "{ \"backColor\" : \"" + backColor 
			+ "\",\"fontColor\":\"" + fontColor +"\",\"fontSize\":"+fontSize+",\"pagecount\":"+pagecount+",\"currentPage\":"+currentPage+"}";
		}
	}
	
	/**
	 * One spine file's size and the summed size of the files before it, in the seek bar's units.
	 */
	public static class BookFileSize implements Comparable<BookFileSize>{
		public int filesize;
		public int pagecount;
		public int beforeSize;
		public String url;
		
		@Override
		public int compareTo(BookFileSize that) {
			// Unlike BookChap, the upper bound is included: beforeSize equal to that.beforeSize +
			// that.filesize compares as 0.
			if(this.beforeSize >= that.beforeSize && this.beforeSize <= (that.beforeSize + that.filesize)){
				return 0;
			}
			else{
				return this.beforeSize - that.beforeSize;
			}
		}
	}
	
	/**
	 * Refresh reloads the page with toolbars hidden; the list item opens the book's directory and
	 * the star opens its bookmarks, each only when a book is set.
	 */
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) 
	{
		switch (item.getItemId()) 
		{
			case R.id.main_action_refresh:
				setFullWindow(true);
				mWebView.reload();

				return true;
			case R.id.main_action_gallery:	
				if(MRApplication.application.book != null){
					Intent i = new Intent(BookViewActivity.this,BookDirActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				return true;
			case R.id.book_action_bookmark:	
				if(MRApplication.application.book != null){
					Intent i = new Intent(BookViewActivity.this,BookMarkActivity.class);
					i.putExtra("book_id", MRApplication.application.book.getId());
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				return true;
			case R.id.book_action_bookmark_add:
				LayoutInflater inflater = getLayoutInflater();
				// 引入窗口配置文件
				final View layout = inflater.inflate(R.layout.add_bookmark_dialog, (ViewGroup) findViewById(R.id.dialog));
				// 创建对话框
				final EditText titleEditText = (EditText) layout.findViewById(R.id.title);

				// The saved bookmark holds the url, page, page count and seek bar value, enough
				// for showPageFromBookMark to restore the spot.
				final AlertDialog bookMarkDialog = new AlertDialog.Builder(this).setTitle("添加书签").setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The title is trimmed, so a title of only spaces counts as empty.
						if (titleEditText.getText().toString().trim().equals("")) {
							ActivityUtil.showToast(BookViewActivity.this, "标题不能我空");
						}
						else {
							BookMark mark = new BookMark();
							mark.title = titleEditText.getText().toString().trim();
							mark.url = BookViewActivity.this.url;
							mark.book_id = MRApplication.application.book.getId();
							mark.pagecount = config.pagecount;
							mark.currentpage = config.currentPage;
							mark.progressvalue = progress.getProgress();

							try {
								LocalStore.getLocalStoreInstance().saveBookMark(mark);
								ActivityUtil.showToast(BookViewActivity.this, "书签添加成功");
							} catch (Exception e) {
								Log.e("add BookMark:", Log.getStackTraceString(e));
								ActivityUtil.showToast(BookViewActivity.this, "书签添加出错:" + e.getLocalizedMessage());
							}

							dialog.dismiss();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

				// 显示窗口
				bookMarkDialog.show();
				// AlertDialog gives its buttons only once shown, so OK is disabled after show()
				// and enabled by the watcher whenever the trimmed title is not empty.
				bookMarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

				titleEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (!titleEditText.getText().toString().trim().equals("")) {
							bookMarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
						} else {
							bookMarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						}
					}
				});

				return true;
		}			
		// Item ids not handled here go to the parent activity.
		return super.onHandleActionBarItemClick(item, position);
	}
}
