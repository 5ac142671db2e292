/*
 * Keeps a single SQLite helper for a database file named "sys", stored in the vault location read
 * from PrefManager through a context wrapper chosen by platform version. getDatabase creates the
 * instance on first use and closeDatabase closes and clears it, both under the same lock, so a
 * later getDatabase call opens it again. onCreate creates a media table and a passkey table if
 * they do not exist.
 */
package com.dalsanex.hideitpro.sharebox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.dalsanex.util.DatabaseContext;
import com.dalsanex.util.DatabaseContextHoneyComb;
import com.dalsanex.util.PrefManager;

import java.io.File;

public class UploadLocalDatabase extends SQLiteOpenHelper {

	private static UploadLocalDatabase database;
	private static final Object syncObject = new Object();
	private static PrefManager prefs;

	private UploadLocalDatabase(Context context, String loc) {
		// Schema version 1 with no cursor factory; the wrapped context decides which folder holds
		// the file.
		super(getContext(context, loc), "sys", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String mediaTableFormat = "CREATE TABLE IF NOT EXISTS media (id INTEGER PRIMARY KEY, album TEXT, title TEXT , filename TEXT, originalPath TEXT , "
				+ "added NUMERIC,dateTaken NUMERIC , size NUMERIC, type NUMERIC, duration NUMERIC, rot NUMERIC, ord NUMERIC, latitude NUMERIC, longitude NUMERIC)";
		String passTableFormat = "CREATE TABLE IF NOT EXISTS passkey(id INTEGER PRIMARY KEY, pass TEXT, type NUMERIC)";
		db.execSQL(mediaTableFormat);
		db.execSQL(passTableFormat);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

	// Places the database file under the given location instead of the app's default directory
	private static Context getContext(Context context, String loc) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return new DatabaseContextHoneyComb(context, loc);
		else
			return new DatabaseContext(context, loc);
	}

	public static UploadLocalDatabase getDatabase(Context appContext) {
		synchronized (syncObject) {
			// The vault location matters only when no instance exists, so a changed location is
			// not picked up until closeDatabase has cleared the instance.
			prefs = new PrefManager(appContext);
			if (database == null) {
				database = new UploadLocalDatabase(appContext, prefs.getVaultLoc());
			}
			return database;
		}
	}

	public static void closeDatabase() {
		synchronized (syncObject) {
			if (database != null) {
				database.close();
				// Clearing the field makes the next getDatabase call build a new helper instead of
				// returning the closed one.
				database = null;
			}
		}
	}

	public void addFileToUploadQueue(File file, String smartShareId) {
	}
	
	public void updateFileStatus(int status, File file) {
	
	}
	
	public void deleteFile(File file) {
		
	}
}
