package com.evnenor.phone.designer.domain;

import java.util.List;

import com.telrivio.library.db.MUser2;

/**
 * Reply of Friend/findFriends2: one page of friends.
 */
public class FriendsBean {
	public int status;
	public FriendsData data;

	public static class FriendsData {
		/**
		 * Gson fills it with an ArrayList; MainActivity casts it so.
		 */
		public List<MUser2> pageItems;
	}
}
