/*
 * Reads a stream to its end into memory and closes it even on error. It then decodes all the bytes
 * as UTF-8 at once, so characters split between buffers come through intact.
 */
package com.evnenor.phone.designer.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/**
	 * 把输入流读成字符串 (UTF-8)
	 */
	public static String parserInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return new String(baos.toByteArray(), "UTF-8");
	}
}
