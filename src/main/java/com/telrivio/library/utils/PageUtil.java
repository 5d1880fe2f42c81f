package com.telrivio.library.utils;

public class PageUtil {

	/**
	 * The next zero-based page: the number of pages already loaded. A partly filled last page
	 * counts as loaded, so the result then passes totalPage - 1. Before the first reply pageSize
	 * is 0 and the next page is 0.
	 */
	public static int getPage(int loadedCount, int pageSize) {
		if (pageSize <= 0) {
			return 0;
		}
		return (loadedCount + pageSize - 1) / pageSize;
	}
}
