/*
 * Holds a dynamic detail response: a status code and a DynamicDetailsData with the poster's photo,
 * message, gender and authentication fields, plus a list of DynamicDesigners. Unlike the other
 * types here, DynamicDesigners keeps private fields behind plain getters and setters and has both
 * a full and an empty constructor. Both nested classes are inner, not static, so creating one in
 * code needs an enclosing DynamicDetailsBean instance, as in bean.new DynamicDesigners().
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

public class DynamicDetailsBean {
	public int status;
	public DynamicDetailsData data;
	/**
	 * Public fields of the poster's entry; its status is separate from the outer response status.
	 */
	public class DynamicDetailsData
	{
		public String addTime; 
		public String userPhoto; 
		public int gender; 
		public int status; 
		public String photo; 
		public String message; 
		public String name; 
		public int authenticationLevel; 
		public int  authenticationStatus; 
		/**
		 * The designers linked to this entry, each with branch, profile and location data.
		 */
		public List<DynamicDesigners> designList;
	}
	/**
	 * One linked designer; branchId and designerUserId are kept as Strings here, and the
	 * coordinates as doubles.
	 */
	public class DynamicDesigners
	{
		 private String branchId; // 店id
		 private String branchName; // 店名
		 private String city;
		 private String designerAddTime; // 入驻时间
		 private int designerAuthenticationLevel; // 认证等级
		 private int designerAuthenticationStatus; // 认证状态
		 private int designerGender; // 性别
		 private String designerMassage; // 简介
		 /**
		  * Three separate slots for modeling photos rather than a list, so callers read each slot
		  * on its own.
		  */
		 private String designerModelingPhoto1;
		 private String designerModelingPhoto2;
		 private String designerModelingPhoto3;
		 private String designerName;
		 private String designerPhoto;
		 private int designerRefusal; // 是否拒绝
		 private String designerUserId; // 用户编号
		 private double latitude; // 纬度坐标
		 private double longitude; // 经度坐标
		/**
		 * Each getter returns its field as is and each setter stores the given value with no
		 * checks, so null strings pass through unchanged.
		 */
		public String getBranchId() {
			return branchId;
		}
		public void setBranchId(String branchId) {
			this.branchId = branchId;
		}
		public String getBranchName() {
			return branchName;
		}
		public void setBranchName(String branchName) {
			this.branchName = branchName;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public String getDesignerAddTime() {
			return designerAddTime;
		}
		public void setDesignerAddTime(String designerAddTime) {
			this.designerAddTime = designerAddTime;
		}
		public int getDesignerAuthenticationLevel() {
			return designerAuthenticationLevel;
		}
		public void setDesignerAuthenticationLevel(int designerAuthenticationLevel) {
			this.designerAuthenticationLevel = designerAuthenticationLevel;
		}
		public int getDesignerAuthenticationStatus() {
			return designerAuthenticationStatus;
		}
		public void setDesignerAuthenticationStatus(int designerAuthenticationStatus) {
			this.designerAuthenticationStatus = designerAuthenticationStatus;
		}
		public int getDesignerGender() {
			return designerGender;
		}
		public void setDesignerGender(int designerGender) {
			this.designerGender = designerGender;
		}
		public String getDesignerMassage() {
			return designerMassage;
		}
		public void setDesignerMassage(String designerMassage) {
			this.designerMassage = designerMassage;
		}
		public String getDesignerModelingPhoto1() {
			return designerModelingPhoto1;
		}
		public void setDesignerModelingPhoto1(String designerModelingPhoto1) {
			this.designerModelingPhoto1 = designerModelingPhoto1;
		}
		public String getDesignerModelingPhoto2() {
			return designerModelingPhoto2;
		}
		public void setDesignerModelingPhoto2(String designerModelingPhoto2) {
			this.designerModelingPhoto2 = designerModelingPhoto2;
		}
		public String getDesignerModelingPhoto3() {
			return designerModelingPhoto3;
		}
		public void setDesignerModelingPhoto3(String designerModelingPhoto3) {
			this.designerModelingPhoto3 = designerModelingPhoto3;
		}
		public String getDesignerName() {
			return designerName;
		}
		public void setDesignerName(String designerName) {
			this.designerName = designerName;
		}
		public String getDesignerPhoto() {
			return designerPhoto;
		}
		public void setDesignerPhoto(String designerPhoto) {
			this.designerPhoto = designerPhoto;
		}
		public int getDesignerRefusal() {
			return designerRefusal;
		}
		public void setDesignerRefusal(int designerRefusal) {
			this.designerRefusal = designerRefusal;
		}
		public String getDesignerUserId() {
			return designerUserId;
		}
		public void setDesignerUserId(String designerUserId) {
			this.designerUserId = designerUserId;
		}
		public double getLatitude() {
			return latitude;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		public double getLongitude() {
			return longitude;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		/**
		 * Sets all seventeen fields in declaration order; the call must pass the arguments in that
		 * same order because many share a type.
		 */
		public DynamicDesigners(String branchId, String branchName, String city, String designerAddTime,
				int designerAuthenticationLevel, int designerAuthenticationStatus, int designerGender,
				String designerMassage, String designerModelingPhoto1, String designerModelingPhoto2,
				String designerModelingPhoto3, String designerName, String designerPhoto, int designerRefusal,
				String designerUserId, double latitude, double longitude) {
			super();
			this.branchId = branchId;
			this.branchName = branchName;
			this.city = city;
			this.designerAddTime = designerAddTime;
			this.designerAuthenticationLevel = designerAuthenticationLevel;
			this.designerAuthenticationStatus = designerAuthenticationStatus;
			this.designerGender = designerGender;
			this.designerMassage = designerMassage;
			this.designerModelingPhoto1 = designerModelingPhoto1;
			this.designerModelingPhoto2 = designerModelingPhoto2;
			this.designerModelingPhoto3 = designerModelingPhoto3;
			this.designerName = designerName;
			this.designerPhoto = designerPhoto;
			this.designerRefusal = designerRefusal;
			this.designerUserId = designerUserId;
			this.latitude = latitude;
			this.longitude = longitude;
		}
		/**
		 * Leaves the strings null and the numbers at 0 until the setters fill them.
		 */
		public DynamicDesigners() {
		}
	}
}
