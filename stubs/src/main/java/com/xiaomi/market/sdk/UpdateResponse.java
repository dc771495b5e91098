// Stand-in for the Xiaomi app store's update SDK, which can't be had here: what the store says about
// a newer version.
package com.xiaomi.market.sdk;

public class UpdateResponse {
	public String versionName;
	public int versionCode;
	public String updateLog;
	public String path;
}
