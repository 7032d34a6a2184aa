/*
 * Runs a subclass's callServer on this background thread and hands its Result to onResult through
 * the handler, which runs posted steps in order. Before the call it posts a step that switches the
 * optional loader on, and afterwards one that switches it off. On the normal path, delivery is
 * posted after the loader is switched off. A null result or an ERROR code shows a network-failure
 * toast, but onResult is still called.
 */
package com.ralnemex.xuancui.util;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ralnemex.xuancui.model.Result;

import greendroid.widget.LoaderActionBarItem;

/**
 * 默认线程执行,包括加载进度条（当参数为LoaderActionBarItem）和错误消息
 */
public abstract class XuancuiThread<T> extends Thread {
	private Handler handler;
	private LoaderActionBarItem refreshItem;
	private Activity activity;
	private Result<T> result;
	/**
	 * Set on the exception path, where onResult has already been posted, so the delivery block
	 * below is skipped and onResult runs only once.
	 */
	private boolean iserror = false;

	public XuancuiThread(Activity activity, final Handler handler) {
		this.handler = handler;
		refreshItem = null;
		this.activity = activity;
	}

	public XuancuiThread(Activity activity, final Handler handler,
			LoaderActionBarItem refreshItem) {
		this.handler = handler;
		this.refreshItem = refreshItem;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (refreshItem != null)
						refreshItem.setLoading(true);

				}
			});
			// Runs on this thread, not the handler's, so it may block; the loader-on step is only
			// queued and may not have run yet.
			result = callServer();
		} catch (final Exception e) {
			iserror = true;
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					Log.d("OpacThread", Log.getStackTraceString(e));
					ActivityUtil.showToast(activity, "获取数据失败,请检查网络是否可用");
				}

			});
			// On an exception, onResult gets a Result with code 3 through the handler, as on
			// success. The finally block still switches the loader off.
			result = new Result<T>();
			result.code = Result.NOT_CHANGE;
			handler.post(new Runnable() {

				@Override
				public void run() {
					onResult(result);
				}
			});
			return;
		} finally {
			if (result != null)
				Log.d("callServer", "result code:" + result.code + ",result:"
						+ result.items);

			handler.post(new Runnable() {

				@Override
				public void run() {
					if (refreshItem != null)
						refreshItem.setLoading(false);

				}
			});
		}

		if (!iserror) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// A null result still reaches onResult, so onResult must accept null.
					if (result == null) {
						iserror = true;
						ActivityUtil.showToast(activity, "获取数据失败,请检查网络是否可用");
					}

					if (result != null && result.code == Result.ERROR) {
						ActivityUtil.showToast(activity, "获取数据失败,请检查网络是否可用");
					}

					onResult(result);
				}
			});
		}

	}

	/**
	 * Any exception thrown here is caught in run, shown as a toast and turned into a NOT_CHANGE
	 * result.
	 */
	protected abstract Result<T> callServer() throws Exception;

	protected abstract void onResult(final Result<T> result);
}
