/*
 * Application object that keeps process-wide state in static fields: login session values, a
 * derived device id, screen size, a tablet flag and an exit flag. init must run from an activity
 * after the static application field is set, since it registers listeners on that instance and
 * reads its content resolver. It sets the heap target, the SD card disk cache and the default HTTP
 * response cache, then restores the saved session. Books stay cached in memory until low memory is
 * reported, and exitApp finishes the activities recorded by addActivity.
 */
package com.ralnemex.xuancui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.LocalStore;

import dalvik.system.VMRuntime;

import greendroid.app.GDApplication;
import greendroid.util.cache.CCResponseCache;
import greendroid.util.cache.CacheUtil;

import java.lang.ref.SoftReference;
import java.net.ResponseCache;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.siegmann.epublib.domain.Book;

public class MRApplication extends GDApplication implements GDApplication.OnLowMemoryListener {
	  
	private static final float TARGET_HEAP_UTILIZATION = 0.75F;
	
	public static final int version = 1;
	
	public static String appKey = "01234567890123456789";
	public static String appSecurity = "0123456789abcdefghijklmn";
	
	public static String sessionid = "";
	public static String accessSecret = "";
	  
	public static String unqueId;
	
	public static MRApplication application; 
	  
	public static Class<?> homeActivityClass= null;
	
	public static boolean isTablet = false;
	
	public static boolean toExit = false;
	
	public static int resolution_width;
	public static int resolution_height;
	
	public Book book;
	public Book video;
	public Book zhuanti;
	
	private ConcurrentMap<String, Book> cache = new ConcurrentHashMap<String, Book>();
	
	private List<SoftReference<Activity>> activityList = new LinkedList<SoftReference<Activity>>();
    
    /**
     * Stores the session values both in the static fields and in LocalStore under the keys init
     * reads back, so a later launch restores the login.
     */
    public static void updateSessionSecret(CommonApi.LoginResult lr) {
		sessionid = lr.sessionId;
		accessSecret = lr.accessSecret;
		
		LocalStore.getLocalStoreInstance().update("login_sessionid", sessionid);
		LocalStore.getLocalStoreInstance().update("login_accessSecret", accessSecret);
	}
	
    public static void init(Activity activity) {
    	VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
    	toExit = false;
    	isTablet = ActivityUtil.isTablet(activity);
    	CacheUtil cu = CacheUtil.getCacheUtil("xuancui", 43200L);
    	cu.enableDiskCache(activity, CacheUtil.DISK_CACHE_SDCARD);
    	// Installs a process-wide default ResponseCache, which URL connections consult for cached
    	// HTTP responses.
    	ResponseCache.setDefault(new CCResponseCache());
    	// Both the disk cache and this application receive low-memory callbacks, and the
    	// application's callback empties the in-memory book cache.
    	application.registerOnLowMemoryListener(cu);
    	application.registerOnLowMemoryListener(application);
    	sessionid = LocalStore.getLocalStoreInstance().get("login_sessionid", "");
    	accessSecret = LocalStore.getLocalStoreInstance().get("login_accessSecret", "");
	    
	    // Derive a device id from the device id, SIM serial and Android id
	    final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	    final String tmDevice, tmSerial, androidId;
	    // String concatenation turns a null value into the text "null", so the hashCode calls
	    // below never fail.
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + android.provider.Settings.Secure.getString(application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	
	    // The Android id hash becomes the high 64 bits of the UUID, and the device id hash,
	    // shifted into the upper half of the low 64 bits, is combined by OR with the SIM serial
	    // hash.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    unqueId = deviceUuid.toString();
	     
	    DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    resolution_width = dm.widthPixels;
	    resolution_height = dm.heightPixels;
	    Log.d("Resolutuion:", resolution_width + "");
    }
    
    /**
     * Keys are type, underscore and id; for example, getBook("video", "42") reads "video_42".
     * addBook builds the same key from book.getId(), so both sides must use the same type string.
     */
    public static Book getBook(String type, String id) {
    	return application.cache.get(new StringBuilder(String.valueOf(type)).append("_").append(id).toString());
    }
    
    public static void addBook(String type, Book book) {
    	application.cache.put(new StringBuilder(String.valueOf(type)).append("_").append(book.getId()).toString(), book);
    }
	    
	@Override 
	public void onLowMemoryReceived() {
		application.cache.clear();
	}

	@Override
    public Intent getMainApplicationIntent() {
        return null;
    }

	@Override
    public Class<?> getHomeActivityClass() {
        return TopActivity.class;
    }
    
    @Override
    public void onTerminate() {
    	LocalStore.getLocalStoreInstance().close();
    	super.onTerminate();
    }

    /**
     * If exitApp has already run, a newly registered activity is finished at once, so screens
     * started during shutdown close too.
     */
    public void addActivity(Activity activity) {
        activityList.add(new SoftReference<Activity>(activity));
        if(toExit == true)
        	activity.finish();
    }
    
    public void exitApp() {
    	toExit = true;
    	// Soft references may have been cleared, so null referents are skipped, and exceptions
    	// from finish are swallowed so one failure does not stop the loop.
    	for (SoftReference<Activity> ref : activityList) {
            if (ref != null) {
            	Activity activity = ref.get();
            	if(activity != null) {
            		try {
            			activity.finish();
            		} catch (Exception e) {
            			
            		}
            	}
            }
        }
    }
}
