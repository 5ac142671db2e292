package com.dalsanex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The vault's record of hidden media: one row per file (its vault folder's name, its file name and
 * its type, 1 for pictures) with its rotation and the path it came from, where unhide puts it back.
 */
public class MediaDatabase extends SQLiteOpenHelper {

	public static final String TABLE = "media";
	public static final String FOLDER = "folder";
	public static final String FILE = "file";
	public static final String TYPE = "type";
	public static final String ROTATION = "rotation";
	public static final String UNHIDE_PATH = "unhide_path";

	private static MediaDatabase instance;
	private final Context app;

	private MediaDatabase(Context app) {
		super(app, "media.db", null, 1);
		this.app = app;
	}

	/** One database per application. */
	public static synchronized MediaDatabase getDatabase(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.app != app) {
			if (instance != null)
				instance.close();
			instance = new MediaDatabase(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + FOLDER + " TEXT NOT NULL, " + FILE + " TEXT NOT NULL, " + TYPE
				+ " INTEGER NOT NULL, " + ROTATION + " INTEGER NOT NULL DEFAULT 0, " + UNHIDE_PATH + " TEXT, PRIMARY KEY ("
				+ FOLDER + ", " + FILE + ", " + TYPE + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the file's rotation, adding its row when it has none. */
	public synchronized void rotateItem(String folder, String file, int rotate, int type) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put(ROTATION, rotate);
		if (db.update(TABLE, v, FOLDER + "=? AND " + FILE + "=? AND " + TYPE + "=?",
				new String[] { folder, file, String.valueOf(type) }) == 0) {
			v.put(FOLDER, folder);
			v.put(FILE, file);
			v.put(TYPE, type);
			db.insert(TABLE, null, v);
		}
	}

	/** Removes the file's row (the file's folder name and its own name). */
	public synchronized void deleteItems(File f, int type) {
		getWritableDatabase().delete(TABLE, FOLDER + "=? AND " + FILE + "=? AND " + TYPE + "=?",
				new String[] { f.getParentFile().getName(), f.getName(), String.valueOf(type) });
	}

	/** The path the file was hidden from, or null when none is stored. */
	public synchronized String getUnhidePath(String folder, String file, int type) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { UNHIDE_PATH },
				FOLDER + "=? AND " + FILE + "=? AND " + TYPE + "=?", new String[] { folder, file, String.valueOf(type) },
				null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
