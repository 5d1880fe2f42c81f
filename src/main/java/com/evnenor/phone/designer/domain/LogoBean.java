/*
 * Response holder with a status and a single picture address.
 */
package com.evnenor.phone.designer.domain;

public class LogoBean {
	public int status;
	public LogoData data;
	public class LogoData
	{
		public String picAddress;
	}
}
