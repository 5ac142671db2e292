/*
 * Keeps an Android app's settings and file helpers around two SharedPreferences stores and a few
 * dialogs. An instance built from a Context reads and writes settings in the default store, mostly
 * through synchronous commits, and reads a private legacy store only in moveData. Its constructor
 * also fills the two static extension maps that createSwappedName and removeSwappedName use to
 * disguise and restore image file names. The static helpers run directory statistics on AsyncTasks
 * that show a progress dialog and then an HTML summary, or show one file's name, date, image size
 * and byte size in a list dialog backed by DetailsAdapter.
 */
package com.dalsanex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.http.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class mySnippets {
	public void scanMedia(){
		// Broadcasts a mount event for the storage root so media indexes rescan it. From Android
		// 4.4 that broadcast is the system's own, so the media scanner is asked directly.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+Environment.getExternalStorageDirectory())));
		else
			MediaScannerConnection.scanFile(context, new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);
	}
	
	public static final String DISGUISE_FIRST_RUN="disguiseFirstRun";
	
	/**
	 * Sorts the given array in place by name, ignoring case, in descending order, and returns that
	 * same array; the comparator returns 1 when the first name is smaller, e.g. {"b","A","c"}
	 * becomes {"c","b","A"}.
	 */
	public String[] sortFileByNameDesc(String[] file){
		Arrays.sort(file, new Comparator() {
			
			@Override
			public int compare(Object ob1, Object ob2) {
				 String sfile1 = (String) ob1;
	                String sfile2 = (String) ob2;   
	                 return (sfile1.compareToIgnoreCase(sfile2) < 0 ? 1 :
	               (sfile1.compareToIgnoreCase(sfile2) > 0 ? -1 : 0));
			}
		});
		return file;
	}

	/**
	 * Ascending counterpart, e.g. {"b","A","c"} becomes {"A","b","c"}; names equal apart from case
	 * compare as 0 and keep their relative order, since Arrays.sort on objects is stable.
	 */
	public String[] sortFileByNameAsc(String[] file){
		Arrays.sort(file, new Comparator() {
			
			@Override
			public int compare(Object ob1, Object ob2) {
				 String sfile1 = (String) ob1;
	                String sfile2 = (String) ob2;   
	                return (sfile1.compareToIgnoreCase(sfile2) < 0 ? -1 :
	                			(sfile1.compareToIgnoreCase(sfile2) > 0 ? 1 : 0));
			}
		});
		return file;
	}
	
	SharedPreferences prefManager,myPrefs;
	String sdcard;
	/**
	 * Marks whether isLowMem has been loaded from the stored "lowmem" flag yet.
	 */
	boolean lowMeminit=false;
	boolean isLowMem=false;
	Context context;

	/**
	 * Reads the stored flag once and then serves the cached value, so later changes reach callers
	 * only through the two setters below.
	 */
	public boolean isLowMemory(){
		if(!lowMeminit){
			lowMeminit=true;
			isLowMem=prefManager.getBoolean("lowmem", false);
		}
		return isLowMem;
	}

	/**
	 * Changes the cached flag for this instance without storing it; if called before the first
	 * isLowMemory(), the cache isn't marked loaded, so that call still replaces this value with
	 * the stored one.
	 */
	public void tempIsLowMemory(boolean what){
		this.isLowMem=what;
	}

	/**
	 * Updates the cache and stores the flag, returning whether the synchronous commit succeeded.
	 */
	public boolean isLowMemory(boolean what){
		isLowMem=what;
		return prefManager.edit().putBoolean("lowmem",what).commit();
	}

	/**
	 * Falls back to "8888" until setPin stores a value; getPassword uses the same fallback for its
	 * own key.
	 */
	public String getPin(){
		return prefManager.getString("pin", "8888");
	}



	public String getLockType(){
		return prefManager.getString("lockType", "pin"); //Default is PIN
	}

	public void setLockType(String lockType){
		prefManager.edit().putString("lockType", lockType).commit();
	}

	public boolean showDisguise(){
		return prefManager.getBoolean("showDisguise", true);
	}
	public boolean showLockOnHiding(){
		return prefManager.getBoolean("showLockOnHide", false);
	}

	/**
	 * Each media path is the storage root, then vaultLoc, which supplies the separator after the
	 * root, then the folder name.
	 */
	public String getMyAudio(){
		return getSdcard()+vaultLoc+"Музыка";
	}
	/**
	 * Resolves the external storage root on the first call and reuses it for the life of this
	 * instance.
	 */
	public String getSdcard(){
		if(sdcard==null){
			sdcard=Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return sdcard;
	}
	public String getMyPictures(){
		return getSdcard()+vaultLoc+"Картинки";
	}

	public String getMyVideos(){
		return getSdcard()+vaultLoc+"Видео";
	}

	public static final String vaultLoc="/ProgramData/Android/Language/.fr/";

	/**
	 * Stores each media folder's path under its folder name as key, e.g. "/x/Видео" for vaultPath
	 * "/x", and marks setup done, all in one commit whose result is returned.
	 */
	public boolean completeSetup(String vaultPath){
		SharedPreferences.Editor editor = prefManager.edit();
		editor.putString("Картинки", vaultPath+"/Картинки");
		editor.putString("Видео", vaultPath+"/Видео");
		editor.putString("Музыка", vaultPath+"/Музыка");
		editor.putBoolean("setupCompleted", true);
		return editor.commit();
	}

	public int getSortOrder(){
		return prefManager.getInt("sortInt", 0);
	}

	/**
	 * The Integer is unboxed for putInt, so a null order throws a NullPointerException.
	 */
	public boolean setSortOrder(Integer order){
		return prefManager.edit().putInt("sortInt", order).commit();
	}

	public boolean setFolderSortOrder(Integer order){
		return prefManager.edit().putInt("sortFolderInt", order).commit();
	}


	public int getFolderSortOrder(){
		return prefManager.getInt("sortFolderInt", 0);
	}

	public String getRecoveryEmail(){
		return prefManager.getString("recoveryEmail", "");
	}

	/**
	 * True while the stored code is below UPDATE_CODE: a fresh install reads 0 < 2, and after
	 * setUpdateCode it reads 2 and returns false until UPDATE_CODE is raised.
	 */
	public boolean isFirstRunAfterUpdate(){
		return prefManager.getInt("updateCode", 0)<UPDATE_CODE;
	}

	public void setUpdateCode(){
		prefManager.edit().putInt("updateCode", UPDATE_CODE).commit();
	}

	private static final int UPDATE_CODE=2;

	public String getPassword(){
		return prefManager.getString("password", "8888");
	}

	/**
	 * Generic boolean flag read by key; any key never set reads as true.
	 */
	public boolean switchers(String key){
		return prefManager.getBoolean(key, true);
	}
	public boolean switchers(String key,boolean what){
		return prefManager.edit().putBoolean(key,what).commit();
	}

	/**
	 * The setting is stored as text, so it is parsed here; text that isn't an integer, or a value
	 * stored under another type, leaves the 5000 default.
	 */
	public int slideshowDuration(){
		int duration=5000;
		try{
			duration=Integer.parseInt(prefManager.getString("slideshowDuration", "5000"));
		}catch(Exception e){
			
		}
		return duration;
	}	
	public String slideshowAnim(){
		return prefManager.getString("slideshowAnimation", "fade");
	}

	public String slideshowOrder(){
		return prefManager.getString("slideshowOrder", "sequential");
	}

	public void setKeyEnteredTime(long time){
		prefManager.edit().putLong("keyTime", time).commit();
	}

	public boolean functionalDisguise(){
		return prefManager.getBoolean("functionalDisguise", false);
	}

	public Boolean supportsPinchZoom(){
		return prefManager.getBoolean("supportsPinchZoom", true);
	}

	public boolean isSetupCompleted(){
		return (prefManager.getBoolean("setupCompleted", false));
	}

	public void setPassword(String pass){
		prefManager.edit().putString("password", pass).commit();
	}

	public boolean showAds(){
		return (prefManager.getBoolean("showAds",true));
	}
	public boolean showAds(Boolean what){
		return (prefManager.edit().putBoolean("showAds", what).commit());
	}

	/**
	 * Copies four settings from the "hideitpro" private file into the default preferences. A
	 * setting the old file lacks keeps its current value, so a fresh setup is not undone.
	 */
	public boolean moveData(){
		SharedPreferences.Editor editor=prefManager.edit();
		editor.putBoolean("showAds",myPrefs.getBoolean("showAds", showAds()));
		editor.putString("password", myPrefs.getString("password", getPassword()));
		editor.putBoolean("setupCompleted", myPrefs.getBoolean("setupCompleted", isSetupCompleted()));
		editor.putBoolean("supportsPinchZoom", myPrefs.getBoolean("supportsPinchZoom", supportsPinchZoom()));
		return editor.commit();
	}

	public boolean whichVideoPlayer(){
		return prefManager.getBoolean("whichPlayer", false);
	}

	/**
	 * Both names stay null until setDefaultSystemVideoPlayer stores them together in one commit.
	 */
	public String getDefaultSystemVideoPlayerPackage(){
		return prefManager.getString("videoPlayerPackageName", null);
	}

	public String getDefaultSystemVideoPlayerActivity(){
		return prefManager.getString("videoPlayerActivityName", null);
	}

	public boolean setDefaultSystemVideoPlayer(String packageName, String activityName){
		SharedPreferences.Editor editor=prefManager.edit();
		editor.putString("videoPlayerPackageName", packageName);
		editor.putString("videoPlayerActivityName", activityName);
		return editor.commit();
	}

	public void setRecoveryEmail(String email){
		prefManager.edit().putString("recoveryEmail",email).commit();
	}

	public void setPin(String pin){
		prefManager.edit().putString("pin", pin).commit();
	}
	public void setEscapePin(String pin){
		prefManager.edit().putString("escapePin",pin).commit();
	}

	public String getEscapePin(){
		return prefManager.getString("escapePin","2222");
	}

	public String getEscapePassword(){
		return prefManager.getString("escapePassword","2222");
	}

	public void setEscapePassword(String pin){
		prefManager.edit().putString("escapePassword",pin).commit();
	}
	public boolean useNewPicsLayout(){
		return (prefManager.getBoolean("newPicsLayout",true));
	}
	public static final String BROWSER_POPUP="showBrowserPop";
	public static final String ROOT_POPUP="showRootPop";
	public static final String ENCRYPTION_POPUP="showEncPop";
	public boolean useNewVideosLayout(){
		return (prefManager.getBoolean("newVideosLayout",false));
	}


	/**
	 * Each construction puts the same entries into the static maps again, which leaves them
	 * unchanged; removeSwappedName sees empty maps until at least one instance has been built.
	 */
	public mySnippets(Context context) {
		this.context=context;
		myPrefs=context.getSharedPreferences("hideitpro", Context.MODE_PRIVATE);
		prefManager= PreferenceManager.getDefaultSharedPreferences(context);
		swappedNames.put(".jpeg",".bin");
		swappedNames.put(".jpg",".bin");
		swappedNames.put(".png",".dll");
		swappedNames.put(".gif",".dat");
		swappedNames.put(".bmp",".cue");

		// Both .jpeg and .jpg map to .bin above, and here the later put replaces the earlier one,
		// so ".bin" restores to ".jpg".
		reverseSwappedNames.put(".bin",".jpeg");
		reverseSwappedNames.put(".bin",".jpg");
		reverseSwappedNames.put(".dll",".png");
		reverseSwappedNames.put(".dat",".gif");
		reverseSwappedNames.put(".cue",".bmp");
	}

	/**
	 * Opens a chooser for a plain-text message with a fixed recipient, subject and greeting; the
	 * new-task flag is set on the inner message intent.
	 */
	public void launchEmailIntent() {
		Intent email=new Intent(android.content.Intent.ACTION_SEND);
		email.setType("plain/text");
		String []emailaddress={"support@vault-app.example"};

		email.putExtra(android.content.Intent.EXTRA_EMAIL,emailaddress);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT,"Hide It Pro");
		String emailtext="Привет ,\n\n";
		email.putExtra(android.content.Intent.EXTRA_TEXT,emailtext);
		email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(Intent.createChooser(email, "Отправить нам сообщение"));
	}

	/**
	 * Keys include the leading dot and are matched case-sensitively; being static, the maps are
	 * shared by all instances and by the static removeSwappedName.
	 */
	static HashMap<String, String> swappedNames=new HashMap<String, String>();
	static HashMap<String, String> reverseSwappedNames=new HashMap<String, String>();

	/**
	 * Splits at the last dot and swaps the extension back if it is a known disguise, e.g.
	 * "beach.dll" gives "beach.png". A name with no dot, a dot at index 0 or 1 (".bin", "a.bin"),
	 * or an unknown or differently cased extension comes back unchanged.
	 */
	public static String removeSwappedName(String filename){
		String []ret = new String[2];
		int dot = filename.lastIndexOf(".");
		if(dot>1){
			ret[0] = filename.substring(0, dot);
			ret[1] = filename.substring(dot);
			if(reverseSwappedNames.containsKey(ret[1])){
				return ret[0]+reverseSwappedNames.get(ret[1]);
			}
		}
		return filename;
	}

	/**
	 * Same split rule in the other direction: "beach.png" gives "beach.dll", while "x.png" stays
	 * as it is because its dot sits at index 1.
	 */
	public String createSwappedName(String filename){
		String []ret = new String[2];
		int dot = filename.lastIndexOf(".");
		if(dot>1){
			ret[0] = filename.substring(0, dot);
			ret[1] = filename.substring(dot);
			if(!ret[1].equals("")){
				if(swappedNames.containsKey(ret[1])){
					return ret[0]+swappedNames.get(ret[1]);
				}
			}
		}
		return filename;
	}

	public void noMediaActivity(Context ctx){
	}
	/**
	 * Returns an implicit intent carrying only this custom action; which activity handles it
	 * depends on the manifests that declare it.
	 */
	public Intent noMediaActivity(){
		return new Intent("com.dalsanex.nomedia");
	}
	/**
	 * Call on the UI thread: the task's constructor shows the progress dialog at once, and
	 * AsyncTask.execute must be invoked there.
	 */
	public static void startCalculation(Activity activity,String path){
		new CalculateDetails(activity).execute(path);
	}
	public static void startCalculationForParent(Activity activity,String path){
		new CalculateParentDetails(activity).execute(path);
	}
	/**
	 * Shows progress while sizing one directory, then replaces it with an OK dialog holding the
	 * HTML summary; isCancelled keeps onPostExecute from touching dialogs after a cancel.
	 */
	static class CalculateDetails extends AsyncTask<String, Void, String>{
		private boolean isCancelled=false;
		ProgressDialog progressDialog;
		Activity activity;
		public CalculateDetails(Activity activity) {
			super();
			this.activity=activity;
			this.progressDialog=new ProgressDialog(activity);
			progressDialog.setMessage("Вычисление... Подождите...");
			progressDialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			// Exceptions are swallowed here, e.g. when the activity has already finished and can
			// no longer host a dialog.
			try {
				if(!isCancelled){
					progressDialog.dismiss();
					new AlertDialog.Builder(activity)
					.setMessage(Html.fromHtml(result))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create()
					.show();}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * The result starts as the error text and is replaced only if every step succeeds; a path
		 * that isn't a listable directory makes listFiles return null, and the exception leaves
		 * that text. The count covers direct entries the filter accepts, while the size comes from
		 * sizeOfDirectory.
		 */
		@Override
		protected String doInBackground(String... path) {
			String ret="Произошла ошибка, Подождите";
			try {
				File dir=new File(path[0]);
				Long size=FileUtils.Calculate.sizeOfDirectory(dir);
				String sizeStr=FileUtils.Calculate.sizeToStr(size);
				int numFiles=dir.listFiles(FileUtils.Filters.nonHiddenFileNameFilter()).length;
				// The bold tags are rendered by Html.fromHtml in onPostExecute.
				ret="В этой папке <b>"+numFiles+"</b> файлов размером <b>"+sizeStr+" ("+size+" байт)</b>";
			} catch (Exception e) {

			}
			return ret;
		}

		/**
		 * Marks the task cancelled and removes the progress dialog, ignoring errors from a dialog
		 * whose window is gone.
		 */
		@Override
		protected void onCancelled() {
			isCancelled=true;
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Same flow as CalculateDetails, but totals over each visible child of the path; the
	 * constructor is private, so only code inside mySnippets can build it.
	 */
	static class CalculateParentDetails extends AsyncTask<String, Void, String>{
		private boolean isCancelled=false;
		ProgressDialog progressDialog;
		Activity activity;
		private CalculateParentDetails(Activity activity) {
			super();
			this.activity=activity;
			this.progressDialog =new ProgressDialog(activity);
			progressDialog.setMessage("Вычисление... Подождите...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if(!isCancelled){
					progressDialog.dismiss();
					new AlertDialog.Builder(activity)
					.setMessage(Html.fromHtml(result))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create()
					.show();}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
		}
		/**
		 * Counts the children as folders and adds up each child's filtered entry count and size,
		 * e.g. two folders holding 3 and 4 files give 2 folders and 7 files. Every child the
		 * filter passes must be listable, since a null from d.list throws and the whole result
		 * falls back to the error text.
		 */
		@Override
		protected String doInBackground(String... path) {
			String s="Произошла ошибка, Повторите";
			try {
				File dir =new File(path[0]);
				int count=0,folders;
				Long size=new Long(0);

				if(dir!=null && dir.canRead()){
					File[] sub = dir.listFiles(FileUtils.Filters.nonHiddenFilter());
					folders=sub.length;
					for(File d:sub){
						Log.i("Sam", d.getName());
						count+=d.list(FileUtils.Filters.nonHiddenFileNameFilter()).length;
						size+=FileUtils.Calculate.sizeOfDirectory(d);
					}
					String sizeStr=FileUtils.Calculate.sizeToStr(size);
					s="Всего <b>"+folders+" папок</b> и <b>"+count+" files</b> размером <b>"+sizeStr+"</b> ("+size+" байт)";
				}else
					s="Произошла ошибка, Повторите";

			} catch (Exception e) {

			}
			return s;
		}
		@Override
		protected void onCancelled() {
			isCancelled=true;
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Builds parallel title and value lists and shows them as rows in a ListView dialog; the i-th
	 * title pairs with the i-th value, so rows are always added to both lists together.
	 */
	public static void showFileDetails(String path, Context ctx){

		ArrayList<String> titles=new ArrayList<String>();
		ArrayList<String> details=new ArrayList<String>();
		File file=new File(path);
		Log.i("Sam", path);
		titles.add("Имя");
		// Shows the name with its disguised extension restored.
		details.add(mySnippets.removeSwappedName(file.getName()));

		titles.add("Последнее изменение:");
		// File.lastModified returns 0 for a missing file, which formats as the epoch date.
		details.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(file.lastModified()));

		BitmapFactory.Options opts = new BitmapFactory.Options();
	    // Decodes only the image header, filling outWidth and outHeight without allocating pixels;
	    // for a file that isn't a decodable image the width stays non-positive and no resolution
	    // row is added.
	    opts.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	    if(opts.outWidth>0){
	    	titles.add("Разрешение");
	    	details.add(opts.outWidth+"x"+opts.outHeight);
	    }

		Long bytes=file.length();
		titles.add("Размер");
		details.add(FileUtils.Calculate.sizeToStr(bytes)+" ("+bytes+" байт)");

		ListView lv=new ListView(ctx);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setAdapter(new DetailsAdapter(titles, details, ctx));

		AlertDialog.Builder builder=new AlertDialog.Builder(ctx);
		builder.setView(lv);
		builder.setTitle("Детали");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// A cancel, such as a back press, also dismisses the dialog.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Adapter over the two parallel lists: the row count comes from titles, so details needs at
	 * least as many entries.
	 */
	static class DetailsAdapter extends BaseAdapter{
		ArrayList<String> titles;
		ArrayList<String> details;
		LayoutInflater mInflater;
		public DetailsAdapter(ArrayList<String> titles,
				ArrayList<String> desc,Context ctx) {
			super();
			this.titles = titles;
			this.details=desc;
			mInflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		/**
		 * Returns the position itself rather than a row's data.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is offered; a reused row keeps its two
		 * TextViews and has both texts overwritten, so no stale text remains.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null)
				convertView=mInflater.inflate(R.layout.filemanager_detailsview, parent, false);
			TextView title=(TextView) convertView.findViewById(R.id.textView1);
			TextView desc=(TextView) convertView.findViewById(R.id.textView2);
			title.setText(titles.get(position));
			desc.setText(details.get(position));
			return convertView;
		}

	}
}
