/*
 * Reports whether a path names an existing file, returning false for null.
 */
package com.evnenor.phone.designer.choosephoto;

import java.io.File;

public class FileUtils {

	/**
	 * 文件是否存在
	 */
	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}
}
