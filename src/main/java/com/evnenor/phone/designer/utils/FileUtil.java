/*
 * Provides file helpers that close streams while ignoring close errors, save a bitmap as JPEG
 * under the external storage root, and delete a file if it exists.
 */
package com.evnenor.phone.designer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 把图片保存为 SD卡/包名/image/fileName
	 */
	public static void saveMyBitmap(Context context, String fileName, Bitmap bitmap) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(),
				context.getPackageName() + File.separator + "image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// An existing file of that name is overwritten. A failure to open it throws IOException to
		// the caller, and the stream is closed even if compress fails.
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			closeQuietly(fos);
		}
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
