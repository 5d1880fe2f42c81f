/*
 * Holds one friend's userId, name and photo; the empty constructor serves Gson, and the other
 * builds rows read by FriendsDao.
 */
package com.telrivio.library.db;

/**
 * 好友（联系人表的一行）：Gson 从 Friend/findFriends2 的 data.pageItems 解析
 */
public class MUser2 {

	private String userId;
	private String name;
	private String photo;

	public MUser2() {
	}

	public MUser2(String userId, String name, String photo) {
		this.userId = userId;
		this.name = name;
		this.photo = photo;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}
}
