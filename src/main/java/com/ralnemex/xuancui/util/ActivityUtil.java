/*
 * Static helpers for screens: toasts, a cancellable spinner dialog, a tablet test, a connectivity
 * check, a blank-string test, pruning of old cache files, and trimming share text. The methods are
 * independent, except that checkNetwork reports through showToast and getWeiboContent uses
 * isEmpty.
 */
package com.ralnemex.xuancui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;

/**
 * 界面常用工具：提示、进度框、网络检查、缓存清理
 */
public class ActivityUtil {
	/**
	 * 微博一条最多的字数
	 */
	private static final int WEIBO_MAX_LENGTH = 140;

	/**
	 * 提示; 活动的工作线程调用时在界面线程上显示
	 */
	public static void showToast(final Context context, final String message) {
		// Only an Activity offers runOnUiThread; any other context toasts on the calling thread.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	public static ProgressDialog createProgressDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 大屏或超大屏按平板处理
	 */
	public static boolean isTablet(Activity activity) {
		// Masks the size bucket out of screenLayout, so both large and xlarge count as tablet.
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 有网络连接时返回true，否则提示用户
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or null info both mean no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		showToast(context, "网络不可用,请检查网络设置");
		return false;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 删除应用缓存目录下早于days天的文件，目录本身保留
	 */
	public static void clearCache(Context context, int days) {
		// days * 86400000L is computed in long, so large day counts do not overflow; days 0
		// deletes every file modified up to now.
		deleteOlder(context.getCacheDir(), System.currentTimeMillis() - days * 86400000L);
	}

	private static void deleteOlder(File dir, long before) {
		// listFiles gives null for an unreadable path or a non-directory, which ends the
		// recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Subdirectories are walked but never deleted, even when emptied.
			if (f.isDirectory()) {
				deleteOlder(f, before);
			} else if (f.lastModified() <= before) {
				f.delete();
			}
		}
	}

	/**
	 * 微博内容：链接完整保留，正文超长时截断加省略号
	 */
	public static String getWeiboContent(String text, String url) {
		String link = isEmpty(url) ? "" : " " + url;
		String body = text == null ? "" : text.trim();
		// Example: a 20-character url makes link 21, so room is 119 and a 200-character body
		// becomes 116 characters plus "...", 140 in all; the link itself is never cut.
		int room = WEIBO_MAX_LENGTH - link.length();
		if (body.length() > room) {
			body = body.substring(0, Math.max(0, room - 3)) + "...";
		}
		return body + link;
	}
}
