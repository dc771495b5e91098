/*
 * openDatabase must run before getDatabase returns anything. It opens or creates the file and,
 * while the SQLite user_version is 0, runs the asset's statements in one transaction and then sets
 * the version to 1. closeDatabase closes whatever was opened.
 */
package com.velreren.region.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the region database in the app's database folder. On the first open it is filled from
 * assets/CityRegion.sql, one statement per line ("--" lines are comments).
 */
public class RegionDBManager {

	private static final String DB_NAME = "CityRegion.db";
	private static final String SQL_ASSET = "CityRegion.sql";

	private Context context;
	private SQLiteDatabase database;

	public RegionDBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// user_version 0: the data is not loaded yet
		if (database.getVersion() == 0) {
			// One transaction makes the load all or nothing: an IOException or a failing statement
			// skips setTransactionSuccessful, the work rolls back, and the version stays 0, so the
			// next open tries again.
			database.beginTransaction();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open(SQL_ASSET), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// Each line must hold one complete statement, since every kept line goes to
					// execSQL on its own.
					if (line.length() > 0 && !line.startsWith("--"))
						database.execSQL(line);
				}
				reader.close();
				database.setVersion(1);
				database.setTransactionSuccessful();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null)
			database.close();
	}
}
