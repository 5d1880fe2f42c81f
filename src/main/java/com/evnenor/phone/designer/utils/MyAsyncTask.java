/*
 * Runs a task in three steps and starts a new thread on each execute. Nothing stops execute from
 * being called again, and if doInBackgroundExecute throws, onPostExecute is never posted.
 */
package com.evnenor.phone.designer.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * onPreExecute 在调用线程(主线程)执行, doInBackgroundExecute 在子线程执行,
 * 完成后 onPostExecute 回到主线程执行
 */
public abstract class MyAsyncTask {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	protected void onPreExecute() {
	}

	protected abstract void doInBackgroundExecute();

	protected void onPostExecute() {
	}

	public void execute() {
		onPreExecute();
		new Thread() {
			@Override
			public void run() {
				doInBackgroundExecute();
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute();
					}
				});
			}
		}.start();
	}
}
