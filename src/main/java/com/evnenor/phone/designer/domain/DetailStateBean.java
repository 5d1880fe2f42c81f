/*
 * Holds an appointment detail response: an outer status code and a DetailStateData with
 * reservation, designer, branch and user details, plus itemized consumption lines. The inner data
 * has its own status field, separate from the outer one.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

public class DetailStateBean {
	public int status;

	public DetailStateData data;

	public class DetailStateData {
		public String reservationNumber;
		public String address;
		public String city;
		public String arriveTime;
		public String designerPhoto;
		public String serviceItems;
		public String nickName;
		public String userId;
		public String designerUserId;
		public String designerName;
		public String branchName;
		public String serviceItem;
		public int appointmentId;
		public String telephone;
		public int type;
		public int accountType;
		public int status;
		public float monetary;
		public String addTime;
		public String reservationMessage;
		public String userName;
		public String userNick;
		public String userPhoto;
		public int userGender;
		public int branchId;
		/**
		 * Each entry is one billed service line; the field is spelled consumptonDetails and is
		 * read as it stands.
		 */
		public List<serviceDetails> consumptonDetails;

		/**
		 * One consumption line: service id, content, item name, the hairdressingItem code and the
		 * price as a float.
		 */
		public class serviceDetails {

			public long serviceId;
			public String serviceContent;
			public String itemName;
			public int hairdressingItem;
			public float price;
		}

		/**
		 * Reads and writes the inner status only, never the outer DetailStateBean.status.
		 */
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
