/*
 * Serves hidden images to other apps as a content provider. openFile maps a URI of folder and file
 * name onto a directory on external storage, trying the disguised name from createSwappedName
 * before the plain one, and refuses any path that resolves outside that directory. query returns a
 * cursor from the Db made in onCreate, while delete, insert and update only log.
 */
package com.dalsanex.hideitpro.zzz;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.dalsanex.util.Db;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ImageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.dalsanex.hideitpro.Send";


    Db myDb;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.i("Anuj", "delkete");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG, whatever the real file type.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.i("Anuj", "insert");
        return null;
    }

    @Override
    public boolean onCreate() {
        myDb = new Db(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // All query arguments are ignored; the cursor comes from the Db search alone.
        return myDb.searchProvider("");
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Log.i("Anuj", "update");
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {


        // The first segment is the folder and the second the file name; with fewer than two
        // segments get throws.
        List<String> segments = uri.getPathSegments();
        // Prefer the disguised file name, fall back to the original one
        File path = new File(Environment.getExternalStorageDirectory(),
                "/ProgramData/Android/Language/.fr/Картинки/"
                        + segments.get(0) + "/"
                        + createSwappedName(segments.get(1)));

        // Falls back to the name as given, e.g. cat.png is looked up first as cat.dll, then as
        // cat.png.
        if (!path.exists()) {
            path = new File(Environment.getExternalStorageDirectory(),
                    "/ProgramData/Android/Language/.fr/Картинки/"
                            + segments.get(0) + "/" + segments.get(1));

        }

        File base = new File(Environment.getExternalStorageDirectory(),
                "/ProgramData/Android/Language/.fr/Картинки/");
        boolean inside;
        try {
            // Canonical paths resolve .. segments and links, so a name like ../x escapes the base
            // and is rejected; an IOException also counts as outside.
            inside = isInside(base, path);
        } catch (IOException e) {
            inside = false;
        }
        if (!inside) {
            throw new FileNotFoundException(uri.toString());
        }

        Log.i("Anuj", "PATH2:" + path.getAbsolutePath());

        // Flags are OR-ed: rw combines write-only and read-only into read-write, and + adds
        // append.
        int imode = 0;
        if (mode.contains("w")) {
            imode |= ParcelFileDescriptor.MODE_WRITE_ONLY;

            if (!path.exists()) {
                try {
                    // A failed create is only printed and does not stop the open below.
                    path.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        if (mode.contains("r")) {
            imode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains("+")) {
            imode |= ParcelFileDescriptor.MODE_APPEND;
        }

        return ParcelFileDescriptor.open(path, imode);
    }

    private static boolean isInside(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = f.getCanonicalPath();
        // The appended separator rejects the base itself and sibling folders whose names merely
        // start with the base name.
        return filePath.startsWith(basePath + File.separator);
    }

    public String createSwappedName(String filename) {
        String[] ret = new String[2];
        HashMap<String, String> swappedNames = new HashMap<String, String>();
        swappedNames.put(".jpeg", ".bin");
        swappedNames.put(".jpg", ".bin");
        swappedNames.put(".png", ".dll");
        swappedNames.put(".gif", ".dat");
        swappedNames.put(".bmp", ".cue");

        String swapped = filename;

        int marker = filename.lastIndexOf(".");
        // A dot at index 0 or 1 counts as no extension, so a.jpg or .png come back unchanged.
        if (marker > 1) {
            ret[0] = filename.substring(0, marker);
            ret[1] = filename.substring(marker);
        } else
            return filename;

        if (!ret[1].equals("")) {
            // Lookup is case-sensitive, so photo.JPG keeps its extension; unknown extensions also
            // pass through.
            if (swappedNames.containsKey(ret[1])) {
                swapped = ret[0] + swappedNames.get(ret[1]);
            }

        }

        return swapped;

    }

}
