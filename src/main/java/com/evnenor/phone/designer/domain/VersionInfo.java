/*
 * Carries version update information: version code, description, download address and an int for
 * the update mode, filled by the four-argument constructor or the setters.
 */
package com.evnenor.phone.designer.domain;

public class VersionInfo {

	private String apkCode;// ------ 版本号
	private String des;// ------ 版本描述
	private String apkUrl;// ------ 更新下载地址
	private int apkForceNum;// ------ 更新方式

	public VersionInfo(String apkCode, String des, String apkUrl, int apkForceNum) {
		this.apkCode = apkCode;
		this.des = des;
		this.apkUrl = apkUrl;
		this.apkForceNum = apkForceNum;
	}
	/**
	 * The empty constructor leaves the strings null and apkForceNum at 0 until the setters run.
	 */
	public VersionInfo(){}

	public String getApkCode() {
		return apkCode;
	}

	public void setApkCode(String apkCode) {
		this.apkCode = apkCode;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public int getApkForceNum() {
		return apkForceNum;
	}

	public void setApkForceNum(int apkForceNum) {
		this.apkForceNum = apkForceNum;
	}
}
