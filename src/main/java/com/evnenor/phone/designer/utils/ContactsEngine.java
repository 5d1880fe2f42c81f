/*
 * Reads every phone-number row from the contacts provider into ContactsInfo objects with a name, a
 * number and a photo, each marked not chosen. A contact with several numbers yields one entry per
 * number. The method returns null when the contacts permission is missing or the provider gives no
 * cursor, and an empty list when there are no rows.
 */
package com.evnenor.phone.designer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evnenor.phone.designer.domain.ContactsInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机联系人 (姓名, 号码, 头像); 不能读取时返回 null
 */
public class ContactsEngine {

	public static List<ContactsInfo> getAllContacts(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID };
		Cursor cursor;
		try {
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		} catch (SecurityException e) {
			return null;
		}
		if (cursor == null) {
			return null;
		}
		List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
		try {
			// Cursor indexes follow the projection: 0 is the name, 1 the number, 2 the contact id
			// and 3 the photo id.
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				ContactsInfo info = new ContactsInfo();
				info.setName(cursor.getString(0));
				// Spaces and hyphens are stripped, so "12 34-56" becomes "123456".
				info.setNum(number.replace(" ", "").replace("-", ""));
				Bitmap photo = null;
				// A photo is read only when the row has a photo id, and decodeStream can still
				// return null.
				if (cursor.getLong(3) > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(2));
					InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
					if (is != null) {
						photo = BitmapFactory.decodeStream(is);
						FileUtil.closeQuietly(is);
					}
				}
				info.setPhoto(photo);
				info.setIsChoose("0");
				contacts.add(info);
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}
}
