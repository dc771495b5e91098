/*
 * Holds the fields of one offered version; newVersion starts false and stays false until
 * setNewVersion is called.
 */
package com.velreren.entity;

/**
 * An app version offered for download; newVersion tells whether it is newer than the installed one.
 */
public class Version {
	private int versionCode;
	private String uri;
	private String description;
	private boolean newVersion;

	public Version(int versionCode, String uri, String description) {
		this.versionCode = versionCode;
		this.uri = uri;
		this.description = description;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getUri() {
		return uri;
	}

	public String getDescription() {
		return description;
	}

	public boolean isNewVersion() {
		return newVersion;
	}

	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}
}
