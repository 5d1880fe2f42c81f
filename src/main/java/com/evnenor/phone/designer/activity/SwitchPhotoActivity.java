/*
 * Picks photos in one of two modes, chosen by the "flag" extra. With flag 1, or no flag, it shows
 * camera, gallery and cancel options; toFile copies the picked image into a local file, and
 * returnPath sends that path back under result code 2002. With flag 2 it hides those options,
 * loads every device image through AlbumHelper and starts ImageGridActivity. upload then POSTs the
 * returned paths as "photo" parts and sets RESULT_OK only when the reply's status is 200. A
 * progress dialog covers the upload, and onDestroy cancels an upload that is still running.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.choosephoto.AlbumHelper;
import com.evnenor.phone.designer.choosephoto.ImageGridActivity;
import com.evnenor.phone.designer.choosephoto.ImageItem;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片
 * flag=1: 拍照或从相册选一张, 返回结果码 2002 和本地文件路径 "path"
 * flag=2: 从相册选多张(最多9张)并上传, 成功后返回 RESULT_OK
 */
public class SwitchPhotoActivity extends Activity implements View.OnClickListener {
	/**
	 * These request codes keep the camera, single gallery pick and multi-select grid results apart
	 * in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_GRID = 3;
	/**
	 * Set before the camera starts. The camera writes into this Uri, and onActivityResult reads
	 * the photo from here rather than from the returned Intent.
	 */
	private Uri cameraUri;
	private Dialog mdialog;
	/**
	 * Kept so onDestroy can cancel a running upload. It stays null in flag 1 mode, where nothing
	 * is uploaded.
	 */
	private HttpHandler<String> httpHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_photo);
		MyApplication.getInstance().addActivity(this);
		mdialog = DialogUtils.alertProgress(this);
		// Flag 2 skips the option screen and goes straight to the grid. A missing flag defaults to
		// 1.
		if (getIntent().getIntExtra("flag", 1) == 2) {
			findViewById(R.id.ll_switch_photo).setVisibility(View.GONE);
			AlbumHelper helper = AlbumHelper.getHelper();
			helper.init(getApplicationContext());
			List<ImageItem> list = helper.getImagesList();
			Intent intent = new Intent(this, ImageGridActivity.class);
			intent.putExtra("count", 0);
			// The whole image list travels as a Serializable extra, which relies on ImageItem
			// implementing Serializable.
			intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, (Serializable) list);
			startActivityForResult(intent, REQUEST_GRID);
		} else {
			findViewById(R.id.tv_switch_camera).setOnClickListener(this);
			findViewById(R.id.tv_switch_gallery).setOnClickListener(this);
			findViewById(R.id.tv_switch_cancel).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_switch_camera:
			try {
				// Inserting an empty row into the external images table yields a content Uri for
				// the camera to write into. Any exception here, including having no app to handle
				// the capture intent, ends in the toast below.
				cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(camera, REQUEST_CAMERA);
			} catch (Exception e) {
				ToastUtils.showShort(this, "无法打开相机");
			}
			break;
		case R.id.tv_switch_gallery:
			try {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
			} catch (Exception e) {
				ToastUtils.showShort(this, "无法打开相册");
			}
			break;
		case R.id.tv_switch_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result ends the activity only in grid mode, where the option
		// screen is hidden and nothing would remain on screen. In flag 1 mode the user stays on
		// the options.
		if (resultCode != RESULT_OK) {
			if (requestCode == REQUEST_GRID) {
				finish();
			}
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			// data is not checked here because the image is read from cameraUri, not from the
			// returned Intent.
			returnPath(cameraUri);
		} else if (requestCode == REQUEST_GALLERY && data != null) {
			returnPath(data.getData());
		} else if (requestCode == REQUEST_GRID && data != null) {
			// The grid hands back its chosen paths under "result". A missing list is handled
			// inside upload, which just finishes.
			upload(data.getStringArrayListExtra("result"));
		}
	}

	/**
	 * 把选中的图片存为本地文件, 以结果码 2002 返回其路径
	 */
	private void returnPath(Uri uri) {
		// When the copy fails, a toast is shown and the activity stays open so the user can try
		// again.
		String path = toFile(uri);
		if (path == null) {
			ToastUtils.showShort(this, "获取图片失败");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("path", path);
		// The result code is 2002, not RESULT_OK, so the caller must check for this exact code.
		setResult(2002, intent);
		finish();
	}

	private String toFile(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already names a real path, so it is returned as is without copying.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Prefers the external cache directory and falls back to internal cache when
		// getExternalCacheDir returns null.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The millisecond timestamp in the name keeps successive picks from overwriting one
		// another.
		File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Returns the copy's absolute path on success. Any exception while opening, reading or
			// writing returns null, which makes returnPath show its failure toast.
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed in finally, so they are released on the success path and the
			// failure path alike.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传选中的图片
	 */
	private void upload(ArrayList<String> paths) {
		// An empty or missing selection finishes without setResult, so the caller receives
		// RESULT_CANCELED.
		if (paths == null || paths.size() == 0) {
			finish();
			return;
		}
		if (!NetUtils.hasNetwork(this)) {
			ToastUtils.showShort(this, R.string.no_net);
			finish();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
		// Every file is added under the same "photo" field name, so the request carries one part
		// per selected path.
		for (String path : paths) {
			params.addBodyParameter("photo", new File(path));
		}
		String upload_url = "https://api.salon.example/app/HairMobileImgInfo/upload";
		// The handler is stored so onDestroy can cancel the request if the activity goes away
		// first.
		httpHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, upload_url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mdialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mdialog.isShowing()) {
					mdialog.dismiss();
				}
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mdialog.isShowing()) {
					mdialog.dismiss();
				}
				LoginErrorBean bean = new Gson().fromJson(responseInfo.result, LoginErrorBean.class);
				// Only status 200 sets RESULT_OK. Both branches finish, so a failed upload returns
				// RESULT_CANCELED.
				if (bean.status == 200) {
					ToastUtils.showShort(getApplicationContext(), "上传成功");
					setResult(RESULT_OK);
				} else {
					ToastUtils.showShort(getApplicationContext(), "上传失败");
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels only while the request has not yet succeeded, failed or been cancelled.
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}
}
