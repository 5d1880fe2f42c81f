/*
 * Parsed login reply, where status decides whether data or error is meaningful. data holds the
 * designer's profile and error holds only an errorCode. LoginData can be filled field by field by
 * a parser, or built whole on the client through its full constructor. Only gender, photo, mobile
 * and name have setters; the other values are read through getters or the public fields.
 */
package com.evnenor.phone.designer.domain;

/**
 * Reply of User/appLogin (and User/appEdit with a photo): status, the designer's data, and an
 * error code on status 400.
 */
public class LoginBean {
	public int status;
	public LoginData data;
	public LoginError error;

	public static class LoginData {
		public String branchId;
		public String branchName;
		public int gender; // 1 男, 2 女
		public int count1;
		public int count2;
		public int count3;
		public String photo;
		public String level;
		public String systemId;
		public String userId;
		public String mobile;
		public String name;
		public String nickName;
		public int isPlush;
		public String rongToken;
		public String groupCode;

		/**
		 * Declared explicitly because adding the full constructor removes Java's implicit
		 * no-argument constructor, which a parser may rely on.
		 */
		public LoginData() {
		}

		/**
		 * Each argument is assigned, in the same order, to the field of the same name; gender
		 * keeps the 1/2 coding noted on the field.
		 */
		public LoginData(String branchId, String branchName, int gender, int count1, int count2,
				int count3, String photo, String level, String systemId, String userId,
				String mobile, String name, String nickName, int isPlush, String rongToken,
				String groupCode) {
			this.branchId = branchId;
			this.branchName = branchName;
			this.gender = gender;
			this.count1 = count1;
			this.count2 = count2;
			this.count3 = count3;
			this.photo = photo;
			this.level = level;
			this.systemId = systemId;
			this.userId = userId;
			this.mobile = mobile;
			this.name = name;
			this.nickName = nickName;
			this.isPlush = isPlush;
			this.rongToken = rongToken;
			this.groupCode = groupCode;
		}

		public String getBranchId() {
			return branchId;
		}

		public String getBranchName() {
			return branchName;
		}

		public int getGender() {
			return gender;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getLevel() {
			return level;
		}

		public String getUserId() {
			return userId;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNickName() {
			return nickName;
		}

		public String getRongToken() {
			return rongToken;
		}

		public String getGroupCode() {
			return groupCode;
		}
	}

	/**
	 * Carries only the numeric errorCode, with no message text, unlike LoginErrorBean.ErrorData.
	 */
	public static class LoginError {
		public int errorCode;
	}
}
