/*
 * Downloads a file over HTTP into the app's cache directory on a background thread while a
 * horizontal progress dialog shows the percentage done, then opens the package installer on the
 * file. Progress updates and the final result are posted to the main thread through handler,
 * because the dialog may only be touched there. downloadNewVersion creates and shows the dialog
 * directly, so it has to be called on the main thread.
 */
package com.evnenor.phone.designer.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.telrivio.library.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包, 显示下载进度, 完成后打开安装界面
 */
public class DownloadUtil {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public DownloadUtil(Context context) {
		this.context = context;
	}

	public void downloadNewVersion(final String url, final String apkName) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
		File dir = context.getExternalCacheDir();
		// External cache can be unavailable, so internal cache is the fallback.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		final File apkFile = new File(dir, apkName);
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				boolean success = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					// Any status other than 200 leaves success false and ends in the failure
					// toast.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						int total = conn.getContentLength();
						is = conn.getInputStream();
						fos = new FileOutputStream(apkFile);
						byte[] buffer = new byte[4096];
						int len;
						int count = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							count += len;
							// Content length is -1 when the server sends none, and then the bar
							// stays at 0.
							if (total > 0) {
								// The 100L keeps the product in a long: 2048 of 8192 bytes gives
								// 25, while files over about 21 MB would overflow an int.
								final int progress = (int) (count * 100L / total);
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.setProgress(progress);
									}
								});
							}
						}
						fos.flush();
						success = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					FileUtil.closeQuietly(is);
					FileUtil.closeQuietly(fos);
				}
				final boolean ok = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (ok) {
							installApk(apkFile);
						} else {
							ToastUtils.showShort(context, "下载失败");
						}
					}
				});
			}
		}.start();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This flag is needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
