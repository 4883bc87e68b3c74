/*
 * Mutable holder of a version reply. Code, name and update log each have a getter and a setter,
 * while the download url can only be set in this class.
 */
package com.galdevex.bean;

/**
 * App version reply of getversion, filled by JsonData.getVersionMsg.
 */
public class VersionMsg {
	private int versionCode;
	private String versionName;
	private String updateLog;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
