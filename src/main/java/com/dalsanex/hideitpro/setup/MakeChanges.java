/*
 * Builds a folder tree on external storage, moves files from an older .myVault folder into it
 * while swapping image extensions, records the new vault path and opens Disguise. onCreate fills
 * the name tables, shows a horizontal progress dialog and starts a background thread that runs
 * makeDirectories, startCopyingFiles and setupPersistantData in that order. The latter two depend
 * on newVault and oldVault, which only makeDirectories sets. The thread changes the dialog only by
 * sending message 0 through handler, which runs on the main thread and copies progress and max
 * into the bar.
 */
package com.dalsanex.hideitpro.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.Disguise;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MakeChanges extends Activity
{
	/**
	 * Array sizes match the entries filled in setNames: 12 folders and 8 files.
	 */
	String[] folderNames = new String[12];               
	String[] fileNames = new String[8];
	/**
	 * Keys are extensions including the dot and are matched exactly, so ".JPG" is not swapped.
	 */
	HashMap<String, String> swappedNames = new HashMap<String, String>();
	Resources r;
	File sdcard, newVault, oldVault;
	FileOutputStream fout;
	FileInputStream fin;
	ProgressDialog dialog;
	Handler handler;
	static final int BUFF_SIZE = 10240;													//  <-- set the copy buffer size
	/**
	 * Shared by every copy; renameFailSafe replaces this array with one sized to what is left of
	 * the current file.
	 */
	static byte[] buffer = new byte[BUFF_SIZE];
	
	/**
	 * Written by the copy thread and read by handler on the main thread. The starting max of 19
	 * equals the last progress value makeDirectories sets.
	 */
	int progress = 0, max = 19;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		sdcard = Environment.getExternalStorageDirectory();
		r = getResources();
		setNames();
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(max);
		dialog.setProgress(0);
		dialog.setTitle(r.getString(R.string.setup_makechanges_dialogTitle));
		dialog.setMessage(r.getString(R.string.setup_makechanges_dialogMsg));
		dialog.show();
		handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
        			dialog.setMax(max);
        			dialog.setProgress(progress);
                break;
                case 1:
        			Toast.makeText(getApplicationContext(), "Файлы перемещены", Toast.LENGTH_LONG).show();
        		break;
                }
            }
		};
		startCopyThread();
	}
		
	/**
	 * Moves every entry of from into to. Each directory raises max by its entry count, each
	 * subdirectory takes one back, and each file moved adds one to progress. Example: 3 files and
	 * 1 folder give max +4 −1 = +3 and progress +3.
	 */
	public void copyDirRecursive(File from, File to) {								
		// Any exception, for example a NullPointerException when list() returns null for an
		// unreadable folder, silently stops work on that folder.
		try {
			String[] list = from.list();
			int length = list.length;
			max = max + length;
			for(int i=0; i<length; i++) {
				handler.sendEmptyMessage(0);

				File toCopy = new File(from, list[i]);							
				if (toCopy.isDirectory()) {												
					File newTo = new File(to, list[i]);									
					newTo.mkdir();
					max = max - 1;
					// For a dot-named folder, the files in the new target folder are deleted and
					// recursion is skipped, so the source folder's contents are not moved.
					if(newTo.getName().startsWith(".")) {	
						String[] thumbs = newTo.list();
						int thumbSize = thumbs.length;
						for (int x=0; x<thumbSize; x++){
							new File(newTo, thumbs[x]).delete();
						}
						continue;
					}
					copyDirRecursive(toCopy, newTo);									
				} else {
					// Naming: "cat.jpg" becomes "cat.bin", "notes.txt" stays the same, "README"
					// becomes "README.php", and ".hidden" (dot at index 0) becomes ".hidden.php".
					String[] split = splitName(list[i]);
						String finalName = split[0] + ".php";
						if(!split[1].equals("")) {
							if(swappedNames.containsKey(split[1]))
								finalName = split[0] + swappedNames.get(split[1]);
							else
								finalName = split[0] + split[1];
						}
					
					// The result of renameFailSafe is ignored, and progress counts the file either
					// way.
					renameFailSafe(toCopy, new File(to, finalName));
					progress+=1;
				}
			}
			// delete only removes an empty folder, so a folder with anything left in it stays.
			from.delete();
		} catch(Exception e) { }
	}
		
	/**
	 * The three steps run in order on one thread. After them, Disguise opens with CLEAR_TOP and
	 * this activity finishes.
	 */
	public void startCopyThread() {
		new Thread() {
			public void run() {
				makeDirectories();
				startCopyingFiles();
				setupPersistantData();
				Intent i = new Intent(getApplicationContext(), Disguise.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}.start();
	}
	/**
	 * folderNames[7], "Language", is the vault's parent; copyDataBase builds the same path from
	 * literal names, so changing one requires changing the other.
	 */
	public void setNames() {
        folderNames[0] = "AMT";
        folderNames[1] = "apd";
        folderNames[2] = "basedata";
        folderNames[3] = "EADM";
        folderNames[4] = "GUIAPT";
        folderNames[5] = "IGX14";
        folderNames[6] = "Lua";
        folderNames[7] = "Language";
        folderNames[8] = "props";
        folderNames[9] = "postFX";
        folderNames[10] = "T2B";
        folderNames[11] = "VDB";
        
        fileNames[0] = "TRK_UNIT202_GR";
        fileNames[1] = "TRK_UNIT204_GR";
        fileNames[2] = "TRK_UNIT205_GR";
        fileNames[3] = "TRK_UNIT206_GR";
        fileNames[4] = "TRK_UNIT207_GR";
        fileNames[5] = "TRK_UNIT208_GR";
        fileNames[6] = "TRK_UNIT209_GR";
        fileNames[7] = ".nomedia";
 
        swappedNames.put(".jpeg", ".bin");
        swappedNames.put(".jpg", ".bin");
        swappedNames.put(".png", ".dll");
        swappedNames.put(".gif", ".dat");
        swappedNames.put(".bmp", ".cue");
	}
	
	/**
	 * Passes the vault's absolute path to mySnippets.completeSetup; newVault must already be set
	 * by makeDirectories.
	 */
	public void setupPersistantData(){
		String vaultPath = newVault.getAbsolutePath();
		mySnippets snippets = new mySnippets(this);
		snippets.completeSetup(vaultPath);
	}
	
	/**
	 * Creates ProgramData/Android with the twelve folders, then nine dot folders under Language,
	 * of which .fr becomes the vault. It also copies the asset, adds three media folders with one
	 * subfolder each, and creates the empty marker files. Progress moves through 8, 12, 14 and 19
	 * to reach the initial max before copying starts.
	 */
	public void makeDirectories() {
		File programDataDir = new File(sdcard, "ProgramData");
		programDataDir.mkdirs();
		File base = new File(programDataDir, "Android");
		base.mkdir();
		int folderSize = folderNames.length;
		for (int i=0; i<folderSize; i++) {
			new File(base, folderNames[i]).mkdir();
		}
		progress=8;
		handler.sendEmptyMessage(0);
		File parentVault = new File(base, folderNames[7]);
		File vault = new File(parentVault, ".fr");
		vault.mkdir();
        new File(parentVault, ".en").mkdir();
        new File(parentVault, ".de").mkdir();
        new File(parentVault, ".sb").mkdir();
        new File(parentVault, ".cs").mkdir();
        new File(parentVault, ".gk").mkdir();
        new File(parentVault, ".sg").mkdir();
        new File(parentVault, ".tp").mkdir();
        new File(parentVault, ".ru").mkdir();
        newVault = vault;
        
        try {
		// A failed asset copy is only logged, and setup continues without the file.
		copyDataBase();
		} catch (Exception e){
			e.printStackTrace();
		}
        progress=12;
		handler.sendEmptyMessage(0);
		File pics = new File(vault, "Картинки");
		pics.mkdir();
		new File(pics, "Общее").mkdir();
		File vids = new File(vault, "Видео");
		vids.mkdir();
		new File(vids, "Общее").mkdir();
		File audio = new File(vault, "Музыка");
		audio.mkdir();
		new File(audio, "Общее").mkdir();
		
		progress=14;
		handler.sendEmptyMessage(0);
		int fileSize = fileNames.length;
		for (int i=0; i<fileSize; i++) {
			try {
				// createNewFile leaves existing files untouched. The .nomedia entry makes the
				// Android media scanner skip base and its subfolders.
				new File(base, fileNames[i]).createNewFile();
			} catch (IOException e) { e.printStackTrace(); }
		}
		oldVault = new File(sdcard, ".myVault");
		progress=19;
		handler.sendEmptyMessage(0);
	}
	
	public void startCopyingFiles() {
		// Files are moved only when both folders exist and are writable; otherwise the move is
		// skipped and setup still completes.
		if (oldVault.exists() && oldVault.canWrite()) {
			if(newVault.exists() && newVault.canWrite())
			{
			copyDirRecursive(oldVault, newVault);
			}
		}
	}
	
	//копирование bookmarks.mp3 из assets в папку Extras хранилища
	private void copyDataBase() throws IOException {
		// Must equal the vault's Extras folder, ProgramData/Android/Language/.fr/Extras.
		String DB_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "ProgramData" + File.separator + "Android" + File.separator + "Language" + File.separator + ".fr" + File.separator + "Extras" + File.separator ;
		String DB_NAME = "bookmarks.mp3" ;

		new File(DB_PATH).mkdirs();
    	// Throws IOException if the asset is missing; makeDirectories catches it.
    	InputStream myInput = getAssets().open(DB_NAME);
    	String outFileName = DB_PATH + DB_NAME;
    	FileOutputStream myOutput = null;
    	try {
    		myOutput = new FileOutputStream(outFileName);
    		byte[] buffer = new byte[8192];
    		int length;
    		while ((length = myInput.read(buffer))>0)
    		{
    			myOutput.write(buffer, 0, length);
    		}
    		myOutput.flush();
    	} finally {
    		// closed also when the copy fails, e.g. on a full storage
    		if (myOutput != null) myOutput.close();
    		myInput.close();
    	}
    }
	//разбить расширение файла
	public String[] splitName(String filename) {
		String[] ret = new String[2];
		// lastIndexOf splits "a.tar.gz" into "a.tar" and ".gz". Requiring dot > 0 treats a
		// leading-dot name as having no extension.
		int dot = filename.lastIndexOf(".");
		if(dot > 0) {
			ret[0] = filename.substring(0, dot);
			ret[1] = filename.substring(dot);
		} else {
			ret[0] = filename;
			ret[1] = "";
		}
		return ret;
	}

	// falls back to copying and deleting when renameTo fails
	public Boolean renameFailSafe(File from, File to) {
		Boolean ret = true;
		// renameTo can fail, for example across file systems; the file is then copied byte by byte
		// instead.
		if (!from.renameTo(to)) {
			try {
				fin = new FileInputStream(from);
				fout = new FileOutputStream(to);

				while ( true ) {
					synchronized (buffer) {

						// The buffer shrinks to the bytes remaining. For a 25,000-byte file the
						// reads are 10240, 10240 and 4520, then a zero-length buffer reads 0 and
						// the loop ends.
						if(fin.available() < BUFF_SIZE) {

							buffer = new byte[fin.available()];

						} else if (buffer.length < BUFF_SIZE) {

							buffer = new byte[BUFF_SIZE];

						}

						int amountRead = fin.read(buffer);

						if ( amountRead > 0 ) {

							fout.write(buffer,0,amountRead);

						} else {

							break;

						}

					}
				}

				fin.close();
				fout.close();

				// The source is deleted only when the target exists after the copy.
				if ( to.exists() ) {
					from.delete();
				}

			} catch ( IOException e ) {
				ret = false;
				// the streams are closed on the failed copy too
				try {
					if (fin != null) fin.close();
					if (fout != null) fout.close();
				} catch (IOException e2) { }
			}
		}
		return ret;
	}

	@Override
	public void onPause() {
		// The dialog is dismissed whenever the activity pauses, and any error from doing so is
		// ignored.
		super.onPause();
		try {
			dialog.dismiss();
		} catch (Exception e) { }
	}

}
