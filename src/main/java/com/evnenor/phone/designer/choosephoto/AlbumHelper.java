/*
 * Lazily created singleton that reads every image in external media storage. init stores a
 * ContentResolver once, and getImagesList then queries each image's id and file path, newest
 * modification first. init must run before getImagesList.
 */
package com.evnenor.phone.designer.choosephoto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册帮助类: 从媒体库读取手机中的图片
 */
public class AlbumHelper {
	/**
	 * Shared by all callers and created on the first getHelper call.
	 */
	private static AlbumHelper instance;
	private ContentResolver cr;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context's resolver is kept; later calls do nothing.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * 所有图片, 最新的在前; 读取失败时为空列表
	 */
	public List<ImageItem> getImagesList() {
		List<ImageItem> list = new ArrayList<ImageItem>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// A null cursor, or any exception during the query, yields an empty list.
			while (cursor != null && cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				// The column indexes follow the columns array order: 0 is _ID and 1 is DATA.
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally, on success and error alike.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
