package com.dalsanex.util;

import java.io.File;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * Remembers the vault file that was last sent or set as (GalleryNew), so that ImageProvider can
 * describe it to the app that receives its content:// URI. The table holds at most one row.
 */
public class Db extends SQLiteOpenHelper {

	private static final String DB_NAME = "provider.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "last_sent";

	private static final String[] COLUMNS = {
		"_id",
		OpenableColumns.DISPLAY_NAME,
		OpenableColumns.SIZE,
		MediaStore.MediaColumns.MIME_TYPE
	};
	// Kept for the search, not handed out: the receiving app reads the file through the URI.
	private static final String PATH = "path";

	private Context context;

	public Db(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ OpenableColumns.DISPLAY_NAME + " TEXT, "
				+ OpenableColumns.SIZE + " INTEGER, "
				+ PATH + " TEXT, "
				+ MediaStore.MediaColumns.MIME_TYPE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** Creates the database file and its table if they don't exist yet. */
	public void createDataBase() {
		getWritableDatabase();
		close();
	}

	/** Records path as the file last sent or set as, replacing the one before. */
	public void updateEntry(String path) {
		File f = new File(path);
		// The constructor fills the static map that removeSwappedName reads. The name is the one
		// the content:// URI shows ("photo.jpg" for the stored "photo.bin").
		new mySnippets(context);
		ContentValues values = new ContentValues();
		values.put(OpenableColumns.DISPLAY_NAME, mySnippets.removeSwappedName(f.getName()));
		values.put(OpenableColumns.SIZE, f.length());
		values.put(PATH, f.getAbsolutePath());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			db.insert(TABLE, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		close();
	}

	/**
	 * The recorded file, if its path contains text ("" matches it always); an empty cursor when
	 * nothing was recorded. The database stays open for the cursor.
	 */
	public Cursor searchProvider(String text) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLE, COLUMNS, "instr(" + PATH + ", ?) > 0",
				new String[] { text }, null, null, "_id DESC");
	}
}
