/*
 * Scans QR codes from the camera preview and returns the first decoded text to the caller as the
 * result extra, with RESULT_OK. The camera is opened in onResume and released in onPause, while
 * the surface callbacks track whether a preview surface exists. Preview starts from whichever of
 * the two becomes ready last. Each preview frame goes through handleFrame, which decodes it with
 * ZXing. Once text is found, handleFrame sets the done flag so later frames are ignored while the
 * screen finishes.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: 相机预览, 逐帧识别二维码, 识别结果以 "result" 返回 (RESULT_OK)
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceView preview_view;
	private Camera camera;
	private Camera.Size previewSize;
	/**
	 * True while the surface exists, so onResume knows whether to start the preview itself or
	 * leave it to surfaceCreated.
	 */
	private boolean hasSurface = false;
	/**
	 * Set after the first successful decode, so frames that arrive before finish takes effect
	 * return at once.
	 */
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		MyApplication.getInstance().addActivity(this);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		preview_view.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			camera = Camera.open();
			// The rotation affects only the on-screen preview; frame bytes given to onPreviewFrame
			// keep the camera's own layout.
			camera.setDisplayOrientation(90);
			// The preview size is read once here and used to read the bytes of every frame.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewCallback(this);
			if (hasSurface) {
				startPreview(preview_view.getHolder());
			}
		} catch (Exception e) {
			// Any failure, such as no camera or no permission, releases whatever was opened and
			// leaves the screen with no preview.
			releaseCamera();
			ToastUtils.showShort(this, "无法打开相机，请检查相机权限");
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			ToastUtils.showShort(this, "无法打开相机，请检查相机权限");
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no frames arrive during release. Setting
			// camera to null makes startPreview and a second release do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// previewSize is set in onResume before this callback is registered, so every frame has
		// it.
		handleFrame(data, previewSize.width, previewSize.height);
	}

	/**
	 * 识别一帧预览图 (NV21), 识别到二维码时返回结果并关闭
	 */
	public boolean handleFrame(byte[] data, int width, int height) {
		if (done) {
			return true;
		}
		String text = decode(data, width, height);
		if (text == null) {
			return false;
		}
		done = true;
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}

	/**
	 * 二维码内容, 未识别到时为 null
	 */
	public static String decode(byte[] data, int width, int height) {
		try {
			// The whole frame is the scan area: offsets 0, 0, full width and height, not mirrored.
			// Only the luminance plane at the start of the NV21 data is read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// The hint asks the reader to decode the code's text as UTF-8.
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			return new QRCodeReader().decode(bitmap, hints).getText();
		} catch (ReaderException e) {
			// A frame with no readable code, or sizes that do not fit the data, yields null
			// instead of an exception.
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
