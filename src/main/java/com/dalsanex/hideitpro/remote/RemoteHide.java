/*
 * Receives images shared from other apps through a send or send-multiple intent and moves them
 * into a folder the user picks under the app's pictures directory. onCreate collects the stream
 * URIs into picsList and may require the PIN or password screen first. It then opens the first
 * popup, where the user creates or selects a folder. Choosing a folder sets destFolder and starts
 * HideTask, which walks picsList on a background thread, turns each entry into a file, renames it
 * into the folder and hands thumbnail jobs to the shared pool. A progress dialog tracks the count,
 * and a final popup offers to go back or open the app.
 */
package com.dalsanex.hideitpro.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.filemanager.ThumbUtils;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.hideitpro.setup.StartSetup;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteHide extends Activity{
	int currentFile=1;
	/**
	 * copyMode picks the hide path for the whole batch: 1 resolves content URIs through the media
	 * store and 2 treats entries as file URIs. itemNo holds the index checked in the folder list.
	 */
	int copyMode=1,itemNo=0;
	/**
	 * myPictures is the base directory from the settings helper. destFolder is the full path of
	 * the chosen folder under it, and destDir is just the folder's name.
	 */
	String myPictures,destFolder,destDir;
	ProgressDialog dialog;
	ArrayList<String> picsList;
	private static final int LOCKSCREEN =10;
	HideTask hide;
	Resources r;
	Dialog popupOne;
	PackageManager pm;
	mySnippets msnips;
	/**
	 * ScreenWidth ends up as the shorter display side and sets the thumbnail size for content-URI
	 * hides. error is 1 while a content-URI hide is attempted and 0 once the move succeeds.
	 */
	int error,ScreenWidth,ScreenHeight;
	ContentResolver cr;
	ExecutorService ex;
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		picsList=new ArrayList<String>();
		cr=getContentResolver();
		r=getResources();
		pm = getPackageManager();
		msnips=new mySnippets(this);
		// Until setup is done, the setup screen opens instead and this activity finishes without
		// reading the intent.
		if (!msnips.isSetupCompleted()){
			startActivity(new Intent(getApplicationContext(),StartSetup.class));
			finish();
		}
		else {
			Display d = getWindowManager().getDefaultDisplay();
			ScreenWidth=d.getWidth();
			ScreenHeight=d.getHeight();
			// Keeping the shorter side makes the size the same in either orientation: a 1280x720
			// landscape display gives 720, so content-URI thumbnails are 180 pixels.
			if (ScreenWidth>ScreenHeight)
				ScreenWidth=ScreenHeight;
			Intent i=getIntent();
			String intentAction=i.getAction();
			// Only send and send-multiple intents carry work; an intent with no action, or with
			// any other action, just ends the activity.
			if(intentAction == null){
				finish();
				return;
			}

			if(intentAction.equals(Intent.ACTION_SEND)){
				picsList.add(i.getParcelableExtra(Intent.EXTRA_STREAM).toString());
			}
			else{
				if (intentAction.equals(Intent.ACTION_SEND_MULTIPLE) && i.hasExtra(Intent.EXTRA_STREAM)){
					ArrayList<Uri> streams=i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					// A bad entry is logged and skipped, so the remaining URIs are still
					// collected.
					for(int x=0;x<streams.size();x++){
						try{
							String uri=streams.get(x).toString();
							picsList.add(uri);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else{
					finish();
					return;
				}
			}
			// file:// URIs are moved directly, content URIs are resolved through the media store first
			if(picsList.get(0).startsWith("file"))
				copyMode=2;
			myPictures=msnips.getMyPictures();
			// Thumbnails are built on three worker threads while HideTask keeps moving files. The
			// pool is shut down in onPostExecute or onCancelled, after every submit, and already
			// queued jobs still run.
			ex=Executors.newFixedThreadPool(3);
			popupOne=popup_one();

			// The lock screen is shown when the settings ask for it on every hide or when the
			// caller sets showLockFirst. Its result arrives in onActivityResult, which shows the
			// first popup only on RESULT_OK.
			boolean showLockFirst=getIntent().getBooleanExtra("showLockFirst", false);
			if (msnips.showLockOnHiding() || showLockFirst){
				if(msnips.getLockType().equals("pin")){
					Intent x=new Intent(getApplicationContext(),PinLogin.class);
					x.putExtra("shouldFinish", true);
					startActivityForResult(x,LOCKSCREEN);
				}
				else{
					Intent x=new Intent(getApplicationContext(),PasswordLogin.class);
					x.putExtra("shouldFinish", true);
					startActivityForResult(x,LOCKSCREEN);
				}
			}
			else{
				popupOne.show();
			}
		}
	}

	/**
	 * Reads the DATA and MIME_TYPE columns of the first row for the URI and returns the path only
	 * when the MIME type contains "image". So image/jpeg yields the path, while video/mp4 or an
	 * empty cursor yields null. managedQuery leaves the cursor to the activity's lifecycle.
	 */
	public String ImgpathFromUri(Uri uri){
		String s=null;
	    String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
	    Cursor c = managedQuery(uri, projection, null, null, null);
	    if(c!=null && c.getCount()>0){
	    	int dataColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    int mime=c.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
	    	c.moveToFirst();
	    	Log.i("Devon", (c.getString(mime)+""));
	    	if ((c.getString(mime)).contains("image"))
	    		s=c.getString(dataColumn);
	    }
		return s;
	}

	/**
	 * Handles file URIs by taking the path straight from the URI. The file is moved only if it
	 * exists, is writable, lies outside the app's data directory and has an image type according
	 * to MediaFile. The destination folder is created when missing. If that creation fails, or
	 * newFileName returns null, the file is skipped without a message.
	 */
	public void hidePicFromFile(String fileUri){

		Uri uri=Uri.parse(fileUri);
		File f=new File(uri.getPath());
		if (f!=null && f.exists() && f.canWrite() && !isInAppDataDir(f)){
			if (MediaFile.isImageFileType(MediaFile.getFileType(f.getAbsolutePath()).fileType)){
				File newFile=new File(destFolder, msnips.createSwappedName(f.getName()));
				File destDir=new File(destFolder);
				if (destDir.isDirectory() || destDir.mkdirs()){
					if ( (newFile=FileUtils.IO.newFileName(newFile))!=null)
						if (FileUtils.IO.renameFile(f, newFile, false)){
							// The .thumbnail file is written only while it is absent, so the first
							// image moved into a folder supplies it. Per-file thumbnails go to
							// .thumbs through the pool.
							if (!new File(destFolder,".thumbnail").exists())
								ThumbUtils.createAndSaveThumbnailFullPath(newFile.getAbsolutePath(), 101, new File(destFolder,".thumbnail").getAbsolutePath());
							ex.submit(new Thumbnails(newFile.getAbsolutePath(), 100,destFolder+"/.thumbs/"));
						}
						else showToast("Произошла ошибка в процессе скрытия файла");
				}
			}
		}
		else{
			showToast("Write Permissions error:This file cannot be hidden");
		}

	}

	/**
	 * Handles content URIs by resolving them to a path with ImgpathFromUri. A null path (a
	 * non-image or unknown entry) or a path inside the app's data directory is skipped without a
	 * toast. Unlike the file-URI path, this one neither checks the type with MediaFile nor creates
	 * destFolder.
	 */
	private void hidePicture(String cUri){
		error=1;
		Uri uri=Uri.parse(cUri);
		String path=ImgpathFromUri(uri);
		if (path!=null && !isInAppDataDir(new File(path))){
			File toCopy=new File(path),newFile;


				newFile=new File(destFolder, msnips.createSwappedName(toCopy.getName()));
				if ( (newFile=FileUtils.IO.newFileName(newFile))!=null)
					if (FileUtils.IO.renameFile(toCopy, newFile, false)){
						if (!new File(destFolder,".thumbnail").exists())
							ThumbUtils.createAndSaveThumbnailFullPath(newFile.getAbsolutePath(), 200, new File(destFolder,".thumbnail").getAbsolutePath());
						// Here the thumbnail size is a quarter of the shorter screen side, while
						// the file-URI path uses a fixed 100.
						ex.submit(new Thumbnails(newFile.getAbsolutePath(), ScreenWidth/4,destFolder+"/.thumbs/"));
						error=0;
					}
					else showToast("Произошла ошибка в процессе скрытия файла");
		}
	}

	/**
	 * The hide methods run in HideTask's worker thread, which has no Looper, so their toasts are
	 * shown from the UI thread.
	 */
	private void showToast(final String msg){
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Compares canonical paths, so links and .. segments are resolved before the check. Appending
	 * the separator stops a sibling directory whose name only starts with the data directory's
	 * name from matching. If a path cannot be resolved the result is true, so the file is refused.
	 */
	private boolean isInAppDataDir(File f){
		try{
			String base=new File(getApplicationInfo().dataDir).getCanonicalPath();
			String p=f.getCanonicalPath();
			return p.equals(base) || p.startsWith(base+File.separator);
		}
		catch (IOException e) {
			return true;
		}
	}

	/**
	 * Asks for a folder name and creates it under myPictures. mkdirs returns false when the folder
	 * already exists or cannot be made; that shows an error and returns to the first popup. On
	 * success the folder list opens so the new folder can be picked, and cancelling also returns
	 * to the first popup.
	 */
	private void create_folder_popup(){
		AlertDialog.Builder builder=new AlertDialog.Builder(RemoteHide.this);
		builder.setTitle("Создать новую папку");
		LayoutInflater li=getLayoutInflater();
		View v;
		final EditText text;
		v=li.inflate(R.layout.edittext, null);
		text=(EditText) v.findViewById(R.id.editText1);
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		text.setLines(1);
		builder.setView(v);
		builder.setPositiveButton("Создать папку", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String path=text.getText().toString().trim();
				if(new File(myPictures,path).mkdirs()){
					Toast.makeText(getApplicationContext(), "Folder created", Toast.LENGTH_SHORT).show();
					show_folders_popup();
				}
				else{
					Toast.makeText(getApplicationContext(), "Error Occured while creating the folder", Toast.LENGTH_SHORT).show();
					popupOne.show();
				}
			}
		});
		builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				popupOne.show();
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				popupOne.show();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Built once in onCreate, this menu is shown first and after most back-outs. Item 0 creates a
	 * folder, item 1 lists folders and item 2 ends the activity; cancelling the dialog ends it
	 * too.
	 */
	private AlertDialog popup_one(){
		AlertDialog.Builder builder = new AlertDialog.Builder(RemoteHide.this);
		CharSequence[] items={r.getString(R.string.create_folder),r.getString(R.string.select_folder),r.getString(R.string.cancel)};
		builder.setTitle(r.getString(R.string.rHidePic_popupOneTitle));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				switch (item){
				case 0:
					create_folder_popup();
					break;

				case 1:
					show_folders_popup();
					break;

				case 2:
					dialog.cancel();
					finish();
					break;
				}
			}

		});
		builder.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				finish();
			}

		});
		
		return builder.create();
	}

	/**
	 * Lists the non-hidden entries of myPictures, creating the directory first if needed. OK fixes
	 * destFolder and destDir from the checked entry and starts the hide task; cancel returns to
	 * the first popup.
	 */
	private void show_folders_popup(){
		File f=new File(myPictures);
		f.mkdirs();
		final String[] list=f.list(FileUtils.Filters.nonHiddenFileNameFilter());
		CharSequence[] items = list;
		// Item 0 starts checked, so the choice starts there too.
		itemNo=0;

		AlertDialog.Builder builder = new AlertDialog.Builder(RemoteHide.this);
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				itemNo=item;
			}

		});
		builder.setPositiveButton(r.getString(R.string.button_ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				try{
					// With no folders, the lookup throws. The exception is caught and logged, no
					// task starts, and the first popup offers to create a folder.
					destFolder=(myPictures+"/"+list[itemNo]);
					destDir=list[itemNo];
					startThread();
					dialog.dismiss();
				}
				catch(Exception e){
					e.printStackTrace();
					popupOne.show();
				}
			}

		});
		builder.setNegativeButton(r.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				popupOne.show();
				dialog.dismiss();
			}

		});
		builder.setTitle(r.getString(R.string.select_folder));
		builder.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				popupOne.show();
				dialog.dismiss();
			}

		});

		builder.create().show();
	}

	/**
	 * Shown after a completed run. The positive button ends the activity. The negative one starts
	 * the launch intent for the app's own package in a new task, then finishes.
	 */
	private void show_final_popup(){
			AlertDialog.Builder builder = new AlertDialog.Builder(RemoteHide.this);
			builder.setTitle("Куда дальше?");
			builder.setMessage("Управление файлами завершено, Куда дальше?");
			builder.setPositiveButton("Назад", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("Audio Manager", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Intent i=pm.getLaunchIntentForPackage("com.dalsanex.hideitpro");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}
			});
			builder.setOnCancelListener(new OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					finish();
				}

			});
			builder.create().show();
	}

	/**
	 * The bar's maximum is the number of collected URIs. HideTask publishes one step per entry,
	 * success or failure, so the bar reaches the maximum when the list is done. The user cannot
	 * cancel it.
	 */
	private void show_progress_dialog(){
		dialog=new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setMax(picsList.size());
		dialog.setMessage("Настройка аудио");
		dialog.show();
	}

	/**
	 * Each call creates a new HideTask, since an AsyncTask instance can execute only once.
	 */
	public void startThread(){
		hide=new HideTask();
		hide.execute();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent in){
		switch (requestCode) {
		case LOCKSCREEN:
			if(resultCode==Activity.RESULT_OK){
				popupOne.show();
			}
			else
				finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Leaving the screen cancels a running hide with interruption, and files already moved stay
	 * where they are. dialog is still null before any task has started, which the empty catch
	 * absorbs.
	 */
	public void onPause(){
		super.onPause();
		if(hide!=null)
			hide.cancel(true);
		try{
			dialog.dismiss();
		}
		catch (Exception e) {
			
		}
	}

	public void onDestroy(){
		super.onDestroy();
		Log.i("Devon", "destroyed");
	}

	/**
	 * isRunning is set when the work starts and cleared on cancel, so progress updates and the
	 * final popup are skipped once the activity has paused.
	 */
	private class HideTask extends AsyncTask<Void, Integer, Void>{
		boolean isRunning;
		@Override
		protected Void doInBackground(Void... arg0) {
			int counter=0;
			isRunning=true;
			if(picsList!=null){
				for (String uri : picsList) {
					Log.i("Devon", uri);
					// Each entry's failure is caught here, so one bad file does not stop the rest
					// of the batch.
					try {
						if (copyMode==1)
							hidePicture(uri);
						else
							hidePicFromFile(uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					// The counter rises for failed entries too, which keeps the bar in step with
					// picsList.
					counter++;
					publishProgress(counter);
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if(isRunning)
				dialog.setProgress(progress[0]);
		}
		
		@Override
		protected void onPreExecute() {
			show_progress_dialog();
		}

		@Override
		protected void onPostExecute(Void voids) {

			if (isRunning){
				try{
					dialog.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
				}

				try{
					show_final_popup();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A cancelled task ends in onCancelled instead, which shuts the pool down too.
			msnips.scanMedia();
			ex.shutdown();
		}

		@Override
		protected void onCancelled() {
			isRunning=false;
			// Runs once doInBackground has returned, so every thumbnail job is already queued.
			ex.shutdown();
		}
	}

	/**
	 * Makes one thumbnail of the given size for src under dest on a pool thread. Any Exception or
	 * Error is swallowed, so a failure leaves that file without a thumbnail and nothing is
	 * reported.
	 */
	private class Thumbnails implements Runnable{
		String src,dest;
		int size;

		public Thumbnails(String src,int size,String dest){
			this.src=src;
			this.dest=dest;
			this.size=size;
		}

		public void run() {
			try{
				ThumbUtils.createAndSaveThumbnail(src,size,dest);
			} catch (Exception e) {
			} catch (Error e ){}
		}
	}
}
