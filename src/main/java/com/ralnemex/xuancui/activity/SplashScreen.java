/*
 * Startup screen that prepares shared application state and picks the home screen. Without a
 * network it goes straight to goNext(). Otherwise it logs in with CommonApi.login; update code 2
 * shows the message and closes the app. Any other login result runs loadData(), which starts two
 * requests that each raise loadMark when they finish. A delayed background thread polls loadMark
 * until it reaches 2, then calls goNext(), which opens PadHostActivity or TopActivity and records
 * it as MRApplication.homeActivityClass.
 */
package com.ralnemex.xuancui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.pad.PadHostActivity;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.XuancuiThread;

public class SplashScreen extends Activity {
	private Handler handler = new Handler();
	/**
	 * Counts finished preload requests, from 0 up to 2; volatile so the polling thread sees
	 * increments made in onResult.
	 */
	private volatile int loadMark = 0;
	
	private void goNext(){
		// The tablet flag picks the home activity, and homeActivityClass records the choice for
		// other screens.
		if (MRApplication.isTablet) {
			MRApplication.homeActivityClass = PadHostActivity.class;
			MRApplication.isTablet = true;
			startActivity(new Intent(this, PadHostActivity.class));
			finish();
		} else {
			MRApplication.homeActivityClass = TopActivity.class;
			Intent mainIntent=new Intent(this, TopActivity.class);
			startActivity(mainIntent);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		MRApplication.toExit = false;
		super.onCreate(icicle);
		setContentView(R.layout.splashscreen);
		
		// Static application state is set up only once per process, on the first splash screen.
		if (MRApplication.application == null) {
			MRApplication.application = (MRApplication) getApplication();
			MRApplication.init(this);
		}
		
		if (ActivityUtil.checkNetwork(this)) {
			new XuancuiThread(this, handler, null) {
				@Override
				protected Result callServer() throws Exception {
					return CommonApi.login();
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onResult(Result result) {
					if (result.code == Result.SUCCESS && result!=null && result.items!=null && result.items.size()>0) {
						CommonApi.LoginResult loginResult = (CommonApi.LoginResult)result.items.get(0);
						// Update code 2 means a forced update: the message is shown and the screen
						// closes after 900 ms without opening any home screen.
						if(loginResult.updateCode==2){//需要强制更新
							Toast.makeText(SplashScreen.this, loginResult.updateDescription, Toast.LENGTH_LONG)
							.show();//弹出对话框提示
							new Handler().postDelayed(new Runnable(){
								public void run() {
									finish();//退出
								}
							}, 900);
						}else{
							// Update code 1 only shows the message, then startup continues.
							if(loginResult.updateCode==1){
								Toast.makeText(SplashScreen.this, loginResult.updateDescription, Toast.LENGTH_LONG)
								.show();//弹出对话框提示
							}
							//加载数据，延迟后等待加载完成再跳转
							loadData();
							Handler handler = new Handler();  
							handler.postDelayed(new Runnable() {  
							    public void run() {  
							    	// Polls until both preload requests have reported, then calls
							    	// goNext() once and stops the loop.
							    	new Thread() {
										boolean toContinue = true;
										public void run() {
											while (toContinue) {
												if (loadMark>=2) {
													toContinue = false;
													goNext();
												}
											}
										}
							    	}.start();
							    }  
							}, 290);
						}
					} else {
						// A failed login still preloads data and moves on, with a 900 ms delay
						// instead of 290 ms.
						ActivityUtil.showToast(SplashScreen.this, "验证出错，将不能更新数据");
						//加载数据，延迟后等待加载完成再跳转
						loadData();
						Handler handler = new Handler();  
						handler.postDelayed(new Runnable() {  
						    public void run() {  
						    	new Thread() {
									boolean toContinue = true;
									public void run() {
										while (toContinue) {
											if (loadMark>=2) {
												toContinue = false;
												goNext();
											}
										}
									}
						    	}.start();
						    }  
						}, 900);
					}
				}
			}.start();
		} else {
			goNext();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void loadData(){
		// Reset to 0 so the two requests started here bring the count to exactly 2.
		loadMark = 0;
		new XuancuiThread(this, handler){
			protected Result callServer() throws Exception{
				return CommonApi.recommend_top();
			}
			
			protected void onResult(Result result){
				loadMark++;
			}
		}.start();
		
		refreshRecommend();
	}
	
	private void refreshRecommend() {
		// The overload only builds the thread, so it is started here.
		Thread thread = refreshRecommend("video");
		if (thread != null) {
			thread.start();
		}
	}
	
	/**
	 * 获取推荐资讯
	 */
	@SuppressWarnings("unchecked")
	private XuancuiThread refreshRecommend(final String modelName){
		return new XuancuiThread(this, handler){
			protected Result callServer() throws Exception{
				return CommonApi.refreshRecommend(modelName);
			}

			@Override
			protected void onResult(Result result) {
				loadMark++;
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
