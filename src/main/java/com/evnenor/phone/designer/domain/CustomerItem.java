/*
 * Public-field record for one customer: ids, real name, gender, type and photo.
 */
package com.evnenor.phone.designer.domain;

public class CustomerItem {
	public String customerId; 
	public String userId; 
	public String realName; 
	public int gender; 
	public int type; 
	public String photo; 
}
