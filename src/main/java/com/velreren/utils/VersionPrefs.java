/*
 * Stores the last server Version in a private SharedPreferences file; saveVersion writes the three
 * keys that getVersion reads back and marks as new or not.
 */
package com.velreren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velreren.entity.Version;

/**
 * Keeps the last version read from the server; code 0 when there is none.
 */
public class VersionPrefs {
	private static final String NAME = "version";

	/** The kept version, marked new when it is above Const2.nowVersionCode. */
	public static Version getVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// With nothing saved, this gives code 0 and a null uri and description, which count as not
		// new as long as the installed code is not negative.
		Version version = new Version(prefs.getInt("versionCode", 0), prefs.getString("uri", null),
				prefs.getString("description", null));
		version.setNewVersion(Utils.isNewVersion(version.getVersionCode()));
		return version;
	}

	public static void saveVersion(Context context, Version version) {
		// apply updates the in-memory preferences at once and writes to disk later, so an
		// immediate getVersion already sees these values.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putInt("versionCode", version.getVersionCode())
				.putString("uri", version.getUri())
				.putString("description", version.getDescription()).apply();
	}
}
