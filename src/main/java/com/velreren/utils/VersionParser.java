/*
 * Turns a version document stream into a Version entity and always closes the stream, whether
 * parsing succeeds or fails.
 */
package com.velreren.utils;

import com.velreren.entity.Version;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the version document, a JSON object:
 * {"versionCode": 12, "uri": "http://.../app.apk", "description": "what is new"}
 */
public class VersionParser {

	public static Version getNewVersionInfo(InputStream is) throws IOException, JSONException {
		if (is == null)
			throw new IOException("no version document");
		try {
			JSONObject json = new JSONObject(IOUtils.toString(is, "UTF-8"));
			// A missing versionCode throws JSONException; a missing uri or description does not
			// fail, because optString is used.
			return new Version(json.getInt("versionCode"), json.optString("uri"),
					json.optString("description"));
		} finally {
			is.close();
		}
	}
}
