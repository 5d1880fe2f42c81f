/*
 * Parsed address-list reply: a status, then data.pageItems with one AddressItem per address.
 * defStatus is the only field with a setter, so the client can move the default mark between rows
 * without parsing the reply again.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

/**
 * Reply of UserAddress/findList: the user's delivery addresses.
 */
public class ReceivedAddressBean {
	public int status;
	public ReceivedAddressData data;

	public static class ReceivedAddressData {
		public List<AddressItem> pageItems;
	}

	/**
	 * One address; defStatus 1 marks the default one.
	 */
	public static class AddressItem {
		public int id;
		public String userName;
		public String usertel;
		public String useraddress;
		public int defStatus;

		public int getId() {
			return id;
		}

		public String getUserName() {
			return userName;
		}

		public String getUsertel() {
			return usertel;
		}

		public String getUseraddress() {
			return useraddress;
		}

		public int getDefStatus() {
			return defStatus;
		}

		public void setDefStatus(int defStatus) {
			this.defStatus = defStatus;
		}
	}
}
