/*
 * Lists the audio files in one subfolder of the app's audio folder and lets the user play, send,
 * rename, unhide, delete or move them. onCreate reads the folder name, setupDirStr fills the
 * static audioFiles list, and setupViews binds MyAdapter to it. Every action works on
 * selectedFiles, a list of positions into audioFiles that the tap handlers, the options popup and
 * the bottom button bar all share. Each AsyncTask reads those positions against audioFiles, then
 * leaves multi-select, reloads the folder with setupDirStr and refreshes the adapter. Sorting
 * stores an order code through msnips and reorders the list in place, remapping any multi-select
 * selection.
 */
package com.dalsanex.hideitpro.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.fileutils.FileUtils.Filters;
import com.dalsanex.fileutils.FileUtils.IO;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.Settings;
import com.dalsanex.hideitpro.objects.VideoFile;
import com.dalsanex.hideitpro.zzz.AdListener;
import com.dalsanex.util.AnimUtils;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the folder to show from the "directory" extra; an empty folder hands off to
 * msnips.noMediaActivity() instead of showing a list.
 */
public class AudioBrowserChild extends Activity {
	private static final int DO_NOT_LOCK=100;	
	
	/**
	 * Set only by a long press, so renamePopup and renameFile work on the row pressed last, not on
	 * a multi-select choice.
	 */
	private VideoFile selectedFile;
	
	/**
	 * Name relative to audioFolder. It is also the title, the folder that rename targets, and the
	 * last part of the default unhide path.
	 */
	private String currentFolder;
	private String audioFolder;
	/**
	 * Holds the current folder listing. Every index in selectedFiles points into this list, so
	 * reloading it changes which files those indices name; sort carries a multi-select selection
	 * along.
	 */
	public static ArrayList<VideoFile> audioFiles;
	private MyAdapter adapter;	
	private Animation slideUp;
	private Animation slideDown;
	Toast t;
	
	AlertDialog createFolder;
	/**
	 * Count from the last setupDirStr call; onCreate checks it to decide between the list and the
	 * no-media screen.
	 */
	int totalFiles;
	/**
	 * Built once and reused, so the edited path survives between openings and onActivityResult can
	 * write into its text field.
	 */
	private AlertDialog unhidePopup;
	private Resources r;
	mySnippets msnips;
	ProgressDialog pDialog;	
	int progress;
	EditText unHideText;
	/**
	 * Destination folder for UnHideFiles, read from unHideText when the unhide button is pressed.
	 */
	String unhidePath;
	Button unhide,move,delete,selectAll,counter;
	/**
	 * Bottom action bar; stays null until setupBottomButtons inflates the stub.
	 */
	LinearLayout ll;
	boolean shouldResetLockTimer=true;	
	/**
	 * Typed as AbsListView so onConfigurationChanged can treat it as a GridView when newLayout is
	 * set.
	 */
	AbsListView lv;
	boolean newLayout=false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		msnips=new mySnippets(this);
		newLayout=msnips.useNewVideosLayout();
		r=getResources();
		// The ad layout differs only by the banner. Failures while attaching the listener,
		// including Errors, are swallowed so that ads cannot stop the screen from opening.
		if(msnips.showAds()){
			setContentView(R.layout.audio_browser_child);
			try{
				MobclixMMABannerXLAdView adview= (MobclixMMABannerXLAdView)findViewById(R.id.ad);
				adview.addMobclixAdViewListener(new AdListener());
			}catch(Exception e){}
			catch(Error e){}
		}else{
			setContentView(R.layout.audio_browser_child_adfree);
		}
		
		Intent i = getIntent();
		// The launching intent must carry extras with a "directory" string; getExtras() returns
		// null when there are none, and this line would then throw.
		currentFolder=i.getExtras().getString("directory");
		
		audioFolder=msnips.getMyAudio();		
		// Must follow the two assignments above because setupDirStr builds its path from
		// audioFolder and currentFolder.
		setupDirStr();
		if(totalFiles>0){			
			setupViews();
		}else{
			startActivity(msnips.noMediaActivity());
			finish();
		}
	}
	
	public void setupViews(){
		
		TextView tv=(TextView) findViewById(R.id.folderTitle);
		tv.setText(currentFolder);

		lv=(ListView) findViewById(R.id.list);

		adapter=new MyAdapter(this);		
		lv.setAdapter(adapter);
		
		// Tap behaviour depends on markMultiple: in multi-select it toggles the row's position,
		// otherwise it plays the row.
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {	
				if(markMultiple){
					if(selectedFiles.contains(position)){
						// Removing by index rather than by value matters here.
						// selectedFiles.remove(position) would pick the remove(int) overload and
						// drop the wrong entry. For example, with [2,5], tapping row 5 finds index
						// 1 and leaves [2].
						int index=selectedFiles.lastIndexOf(position);
						selectedFiles.remove(index);
					}else{
						selectedFiles.add(position);
					}
					updateButtons();
					adapter.notifyDataSetChanged();
				}else{
					// A normal tap replaces the selection with this one row, because
					// startAudioPlayer plays selectedFiles.get(0).
					selectedFiles.clear();
					selectedFiles.add(position);
					startAudioPlayer();
				}
			}
		});
		// A long press makes this row the only selection and records its file for rename, then
		// offers the per-file actions.
		lv.setOnItemLongClickListener(new OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,long arg3) {
				selectedFile=audioFiles.get(position);
				selectedFiles.clear();
				selectedFiles.add(position);
				showOptionsPopup();
				// Consumed, so the press does not also play the file as a tap.
				return true;
			}			
		});		
	}
	/**
	 * Opens the first selected file through a system chooser. The MIME type is always "audio/mp3"
	 * whatever the extension, so only apps that accept that type are listed.
	 */
	private void startAudioPlayer(){
		Intent i = new Intent(Intent.ACTION_VIEW);

		VideoFile vFile=audioFiles.get(selectedFiles.get(0));
		File f=new File(vFile.filePath);
		Uri uri=Uri.fromFile(f) ;
		
		i.setDataAndType(uri,"audio/mp3");
		startActivity(Intent.createChooser(i, getResources().getString(R.string.audio_selectplayer)));
	}
	/**
	 * The order of items must match the switch cases below; reordering one without the other runs
	 * the wrong action. Every case acts on selectedFiles, which the long press has reduced to one
	 * position.
	 */
	public void showOptionsPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CharSequence[] items = {"Воспроизвести", "Раскрыть", "Удалить", "Переименовать", "Отправить"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	switch(which){
		    	case 0:
		    		startAudioPlayer();
		    		break;
		    	case 1:
		    		unhideMenu();
		    		break;
		    	case 2:
		    		confirmDialog();
		    		break;
		    	case 3:
		    		renamePopup();
		    		break;
		    	case 4:
		    		// Shares the file as an EXTRA_STREAM file Uri through a chooser.
		    		VideoFile vFile=audioFiles.get(selectedFiles.get(0));
		    		Uri uri =Uri.fromFile(new File(vFile.filePath));
		    		Intent i = new Intent(Intent.ACTION_SEND);
		    		i.setType("audio/mp3");
		    		i.putExtra(Intent.EXTRA_STREAM, uri);
		    		startActivity(Intent.createChooser(i, "Send Video"));
		    		break;
		    	}		    	
		    }
		});
		builder.create().show();
	}
	
    /**
     * Fills audioFiles either from the list the previous instance retained across a configuration
     * change or by listing the folder on disk. The retained list skips the disk read and keeps its
     * earlier order.
     */
    public void setupDirStr() {
    	Object data = getLastNonConfigurationInstance();    	
        if (data != null) {
        	audioFiles = (ArrayList<VideoFile>)data;
        	totalFiles = audioFiles.size();
        	
        } else {
        	audioFiles = new ArrayList<VideoFile>();
    		File f = new File(audioFolder,currentFolder);
    		if (f != null){
    			String[] files = f.list(Filters.nonHiddenFileNameFilter());
    			// A missing or unreadable folder lists as null and counts as empty.
    			totalFiles = files == null ? 0 : files.length;
    			if(totalFiles > 0){
    				for (int i = 0; i < totalFiles; i++){
    					// Each entry is a VideoFile built from the full path; the adapter and the
    					// sort comparators read its title, size, lastModified and paths.
    					audioFiles.add(new VideoFile(new File(f, files[i])));
    				}
    				// File.list gives no guaranteed order, so the stored sort order is applied
    				// straight after loading.
    				audioFiles=sort(audioFiles);
    			}
    		}
    	}
    	
    }
    /**
     * Prefills the field with the current title; renameFile puts the entered name in currentFolder
     * under audioFolder.
     */
    public void renamePopup(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Переименовать файл");
		final EditText t = new EditText(this);
		t.setText(selectedFile.title);
		builder.setView(t);
	
		builder.setPositiveButton(r.getString(R.string.rename), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				String newFileName=t.getText().toString();
				// An empty name is dropped without a message, and the dialog simply closes.
				if(newFileName!=null && !newFileName.equals("")){
					new renameFile().execute(newFileName);
				}
		 
			}
		});
		builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		  }
		});
		builder.create().show();
    }
    /**
     * The dialog is built on first use only. The default path is the external storage root plus
     * currentFolder: for a folder "Music" it is "<external storage>/Music". The negative button
     * opens FolderSelector with request code 0 instead of cancelling; the result comes back
     * through onActivityResult.
     */
    public void unhideMenu(){
    	if(unhidePopup==null){
    		unhidePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+currentFolder;
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	unHideText= new EditText(this);
	    	unHideText.setText(unhidePath);
	    	unHideText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	
			builder.setMessage(r.getString(R.string.thumbView_unhideDialogMsg));
			builder.setView(unHideText);
			
			builder.setPositiveButton(r.getString(R.string.unhide), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					unhidePath=unHideText.getText().toString();
					new UnHideFiles().execute();
				}
			});
			builder.setNegativeButton(r.getString(R.string.select_folder), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					startActivityForResult(new Intent(getApplicationContext(), FolderSelector.class),0);
				}
			});			
			unhidePopup=builder.create();
    	}
    	unhidePopup.show();    	
    }
    
	/**
	 * A single ProgressDialog is created lazily and shared by all tasks. It is non-cancelable, so
	 * it stays until hideProgressDialog runs. Its message is replaced on every call.
	 */
	private void showProgressDialog(String msg) {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Обработка запроса");
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        pDialog.setMessage(msg);
        pDialog.show();
    }
    /**
     * hide() keeps the dialog for reuse. The catch covers the case where pDialog was never
     * created.
     */
    private void hideProgressDialog() {
    	try{
            pDialog.hide();	        
        }catch(Exception e){}
    }
    /**
     * Confirms before DeleteFiles runs on the current selection; the empty string argument is not
     * read by the task.
     */
    private void confirmDialog(){		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(r.getString(R.string.thumbView_deleteDialogMsg));
		builder.setPositiveButton(r.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				new DeleteFiles().execute("");
			}
		});
		builder.setNegativeButton(r.getString(R.string.button_no), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		  }
		});
		builder.create();
		builder.show();
	}
    
    /**
     * One row per audioFiles entry. It reads the static list directly, so any reassignment of
     * audioFiles must be followed by notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public MyAdapter(Activity a) {
			
			mInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

	
		public int getCount() {
			return audioFiles.size();
		}

		/**
		 * Items are identified by position; callers look up audioFiles themselves.
		 */
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder = null;
			
			// Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
			// reused row reads them back. Every field is therefore rewritten below for the new
			// position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.audio_browser_child_listview,
						parent, false);
				
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.ImageView01);
				holder.title =(TextView) convertView.findViewById(R.id.fileName);
				holder.cb=(ImageView) convertView.findViewById(R.id.imageView1);
				holder.fileSize=(TextView) convertView.findViewById(R.id.fileSize);
				convertView.setTag(holder);
			}else {
				holder=  (ViewHolder) convertView.getTag();
			}
			
			VideoFile file = audioFiles.get(position);
			
			holder.title.setText(file.title);
			holder.fileSize.setText(file.sizeStr);				
			
			// The check image shows only in multi-select and only for selected positions;
			// otherwise it is GONE so it takes no space.
			if(markMultiple && selectedFiles.contains(position)){
				holder.cb.setVisibility(View.VISIBLE);
			}else{
				holder.cb.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}

   
	/**
	 * Creates a folder under audioFolder from the typed name. Every exit, whether create, cancel
	 * button or back, reopens show_folders_popup so the move flow continues with a fresh listing.
	 * mkdirs returns false when the folder already exists, so that case shows the error toast.
	 */
	public void create_folder_popup(){
		if(createFolder==null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Создать новую папку");
			LayoutInflater layoutInflater = getLayoutInflater();
			View v = layoutInflater.inflate(R.layout.edittext, null);
			final EditText text=(EditText) v.findViewById(R.id.editText1);		
			text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			text.setLines(1);
			
			builder.setView(v);
			
			builder.setPositiveButton("Создать папку", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					String path=text.getText().toString();
					File f= new File(audioFolder,path);
					if(f.mkdirs()){
						Toast.makeText(getApplicationContext(),"Folder created", Toast.LENGTH_SHORT).show();
					}else{						
						Toast.makeText(getApplicationContext(),"Error Occured while creating the folder", Toast.LENGTH_SHORT).show();
					}
					show_folders_popup();
				}
			});
			builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					show_folders_popup();
					dialog.dismiss();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					show_folders_popup();
					dialog.dismiss();				
				}
			});
			createFolder=builder.create();
		}
		createFolder.show();		
	}
	
	int itemNo=0;
	/**
	 * Lists every non-hidden entry of audioFolder, including the current folder itself, as move
	 * targets. mkdirs first ensures the folder exists so that list() has a directory to read.
	 */
	private void show_folders_popup(){
		File f = new File (audioFolder);
		f.mkdirs();
		String[] list = f.list(Filters.nonHiddenFileNameFilter());
		final CharSequence[] items = list;
		// The dialog opens with the first folder checked, so the choice starts there too.
		itemNo=0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        itemNo=which;
		    }
		});
		builder.setPositiveButton(r.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        try{		        	
		        	// The catch also covers an empty or null listing, where items[itemNo] or items
		        	// itself cannot be read; the dialog then stays open and nothing moves.
		        	new MoveFiles().execute(items[itemNo].toString());
		        	dialog.dismiss();
		        }catch(Exception e){
		        		e.printStackTrace();
		        }
		    }
		});
		builder.setNegativeButton("Создать папку", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				create_folder_popup();				
				dialog.dismiss();
			}
		});	
		builder.setTitle("Переместить?");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();			
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	 /**
	  * Hands the loaded list to the next instance, where setupDirStr picks it up instead of
	  * rereading the folder.
	  */
	 @Override
	 public Object onRetainNonConfigurationInstance() {
		return audioFiles;
	 }
	 /**
	  * FolderSelector returns the chosen path in the result intent's action string.
	  */
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==0 && resultCode==RESULT_OK){
			// A new instance, e.g. after a rotation, builds the dialog first.
			if(unhidePopup==null) unhideMenu();
			unhidePath=data.getAction();
			unHideText.setText(unhidePath);
			// The selector replaced the dialog, so it is shown again with the chosen path for the
			// user to confirm.
			unhideMenu();
		}
	}
	/**
	 * Cache of activities that resolve the chooser intent. It is filled on first use and kept for
	 * the life of this activity.
	 */
	ArrayList<CustomIntentList> players=new ArrayList<CustomIntentList>();
	// Opens the remembered player directly, otherwise lets the user pick one from a list
	private void customVideoIntentChooser(final Intent i){
		String defaultPlayerPackage=msnips.getDefaultSystemVideoPlayerPackage();
		String defaultPlayerActivity=msnips.getDefaultSystemVideoPlayerActivity();
		// Launching the saved default player may throw, for example when that activity no longer
		// exists; the exception is swallowed and the code falls through to the picker list.
		if(defaultPlayerPackage!=null && defaultPlayerActivity!=null){
			try{					
				Intent n=new Intent(Intent.ACTION_VIEW);
				Uri uri =Uri.fromFile(new File(selectedFile.filePath));
				// This direct launch builds its own intent from selectedFile with type
				// "video/mp4"; the passed intent i is used only for the picker path.
				n.setDataAndType(uri,"video/mp4");
				n.setClassName(defaultPlayerPackage,defaultPlayerActivity);
				startActivity(n);				
				return;
			}catch(Exception e){}
		}
		
		if(players.size()==0){
			PackageManager pm = getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(i, 0);			
			for(ResolveInfo in:list){				
				CustomIntentList item=new CustomIntentList();
				item.icon=in.loadIcon(pm);
				item.title=in.loadLabel(pm).toString();
				item.activityName=in.activityInfo.name;
				item.packageName=in.activityInfo.packageName;
				players.add(item);				
			}
		}
		View v = getLayoutInflater().inflate(R.layout.video_intent_parent, null);
		
		final CheckBox cb=(CheckBox) v.findViewById(R.id.checkBox1);
		ListView lv=(ListView) v.findViewById(R.id.listView1);
		lv.setAdapter(new IntentAdapter(this));		
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {				
				CustomIntentList intent=players.get(position);	
				// A checked box stores this package and activity as the default, so later calls
				// take the direct path above.
				if(cb.isChecked()){
					msnips.setDefaultSystemVideoPlayer(intent.packageName,intent.activityName);
				}
				i.setClassName(intent.packageName,intent.activityName);				
				startActivity(i);
				intentDialog.dismiss();					
			}
		});
		
		AlertDialog.Builder dialog= new AlertDialog.Builder(this);
		dialog.setView(v);
		dialog.setTitle("Выберите видеоплеер");
		
		intentDialog = dialog.create();
		intentDialog.show();
	}
	
	/**
	 * Assigned before the dialog can receive clicks, so the item listener can always dismiss it.
	 */
	private AlertDialog intentDialog;
	
	/**
	 * One resolved activity as shown in the picker: its icon and label for display, and its
	 * package and class for setClassName.
	 */
	class CustomIntentList{
		public Drawable icon;
		public String title;
		public String packageName;
		public String activityName;
	}
	
	/**
	 * Binds the players cache to the picker rows, reusing rows through IntentHolder tags.
	 */
	private class IntentAdapter extends BaseAdapter{	
		LayoutInflater mInflater;
		
		public IntentAdapter(Context ctx) {			
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {			
			return players.size();
		}
		public Object getItem(int position) {			
			return position;
		}
		public long getItemId(int position) {			
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			IntentHolder holder;
			if(convertView==null){
				
				convertView = mInflater.inflate(R.layout.video_intent_listview, null);
				holder=new IntentHolder();
				holder.text=(TextView) convertView.findViewById(R.id.textView1);
				holder.image=(ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			}else{
				holder=(IntentHolder) convertView.getTag();
			}
			holder.text.setText(players.get(position).title);			
			holder.image.setImageDrawable(players.get(position).icon);
			return convertView;
		}
	}
	
	static class IntentHolder {
		TextView text;
		ImageView image;
	}	
	
	static class ViewHolder {
		ImageView iv;
		TextView title;
		ImageView cb;
		TextView fileSize;
	}
	 
	/**
	 * Renames selectedFile to the name passed as the single argument and keeps its thumbnail in
	 * step.
	 */
	private class renameFile extends AsyncTask<String, String, Boolean>{
		
		 protected void onPreExecute(){			
			 Toast.makeText(getApplicationContext(),"Переименование файла",Toast.LENGTH_SHORT).show();
		 }
		 protected Boolean doInBackground(String ...s){
			 String dest=s[0];
			 File toRename=new File(selectedFile.filePath);

			 // The new name stays in the current folder. A thumbnail, if any, follows to
			 // .thumbs/<new name>.
			 File RenameTo=new File(audioFolder+"/"+currentFolder+"/"+dest);
			 boolean result;
			 // renameTo returns false on failure, for example when the target cannot be written.
			 // In that case nothing else changes and the error toast shows.
			 if(toRename.renameTo(RenameTo)){
				 result=true;
				 File toRenameThumb=new File(selectedFile.thumbnailPath);
				 if(toRenameThumb.exists()){
					 // The new thumbnail path is derived from the renamed file, so the thumbnail
					 // keeps matching the file name.
					 File RenameToThumb=new File(VideoFile.getThumbnailPath(RenameTo));
					 toRenameThumb.renameTo(RenameToThumb);
				 }
				 // The in-memory entry is refreshed on the UI thread through onProgressUpdate.
				 publishProgress(RenameTo.getAbsolutePath());
			 }else{				 
				 result=false;
			 }
			 return result;
		 }
		 /**
		  * Runs on the UI thread, so the shared VideoFile entry is never changed while the adapter
		  * is drawing it.
		  */
		 protected void onProgressUpdate(String ...s){
			 selectedFile.reloadFile(new File(s[0]));
		 }
		 protected void onPostExecute(Boolean result){
			 if(result){
				 adapter.notifyDataSetChanged();			
				 Toast.makeText(getApplicationContext(),"Файл успешно переименован",Toast.LENGTH_SHORT).show();
			 }else{
				 Toast.makeText(getApplicationContext(),"Произошла ошибка в процессе переименования файла",Toast.LENGTH_SHORT).show();
			 }
		 }		
	}	
	
	/**
	 * Moves each selected file, and its thumbnail, into the subfolder of audioFolder named by the
	 * argument.
	 */
	private class MoveFiles extends AsyncTask<String, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			String moveToDir=params[0];
			int size=selectedFiles.size();
			pDialog.setMax(size);
			// mkdirs on the .thumbs path also creates the target subfolder itself, so both renames
			// below have an existing parent.
			File dest=new File(audioFolder,moveToDir+"/.thumbs");
			dest.mkdirs();
			// Exceptions are caught per file, so one failed move does not stop the rest of the
			// selection.
			for(int i=0;i<size;i++){
				try{
					pDialog.setProgress(i);
					VideoFile vFile=audioFiles.get(selectedFiles.get(i));			
					
					String filename=vFile.fileName;
					File from= new File(vFile.filePath);
					File to =new File(audioFolder,moveToDir+"/" +filename);
					
					IO.renameFile(from,to,false);
					
					IO.renameFile(new File(VideoFile.getThumbnailPath(from)),new File(VideoFile.getThumbnailPath(to)));					
				}catch(Exception e){
					
				}
			}
			// The result is not read; onPostExecute always reloads, whatever moved.
			return null;			
		}
		@Override
		protected void onProgressUpdate(Integer ...i){
			pDialog.setProgress(i[0]);
		}
		
		protected void onPreExecute(){
			showProgressDialog("Перемещение картинок");
		}
		/**
		 * Multi-select is left before the reload because the stored positions would name different
		 * files in the new listing.
		 */
		protected void onPostExecute(Boolean ret){			
			hideProgressDialog();
			if(markMultiple){
				exitMarkMultiple();
			}
			setupDirStr();
			adapter.notifyDataSetChanged();
		}		
	}	
	/**
	 * Moves each selected file to unhidePath, creating that folder if needed, and deletes the
	 * file's thumbnail once the move succeeds.
	 */
	private class UnHideFiles extends AsyncTask<String, Integer, Boolean>{
		boolean error=true;
		protected void onPreExecute(){
			showProgressDialog("Раскрытие файлов... Подождите");
			pDialog.setProgress(0);
			Toast.makeText(getApplicationContext(),r.getString(R.string.start_unhide),Toast.LENGTH_LONG).show();
		}
		protected Boolean doInBackground(String ...param){
			
			int totalFiles=selectedFiles.size();
			pDialog.setMax(totalFiles);
			for(int i=0;i<totalFiles;i++){
				VideoFile vFile=audioFiles.get(selectedFiles.get(i));
				
				String fileName=vFile.fileName;				
				File oldFile=new File(vFile.filePath);
				File f= new File(unhidePath);
				f.mkdirs();
				File newFile =new File(unhidePath, fileName);
				
				// error ends up as the result of the last file. Audio has no thumbnail as a rule,
				// so a failed thumbnail delete does not count.
				if(IO.renameFile(oldFile, newFile,false)==true){
					File thumb= new File(vFile.thumbnailPath);
					thumb.delete();
					error=false;
					publishProgress(i);
				}else{
					error=true;
				}
			}
			return error;
		}
		protected void onProgressUpdate(Integer ...i){
			pDialog.setProgress(i[0]);
		}
		protected void onPostExecute(Boolean error){
			hideProgressDialog();
			
			if(error){
				Toast.makeText(getApplicationContext(),r.getString(R.string.error_unhide),Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(),r.getString(R.string.success_unhide),Toast.LENGTH_LONG).show();
			}
			// Runs whatever the outcome, after the toast, so any files already moved are picked
			// up.
			msnips.scanMedia();
			
			if(markMultiple){
				exitMarkMultiple();
			}
			setupDirStr();
			adapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * Deletes each selected file, and its thumbnail when the file delete succeeds. As in
	 * UnHideFiles, error ends as the outcome of the last file.
	 */
	private class DeleteFiles extends AsyncTask<String, Integer, Boolean>{
		boolean error=true;
		protected void onPreExecute(){
			showProgressDialog("Удаление файлов... Подождите");
			pDialog.setProgress(0);
			Toast.makeText(getApplicationContext(),r.getString(R.string.start_delete),Toast.LENGTH_LONG).show();
		}
		protected Boolean doInBackground(String ...param){			
			int totalFiles=selectedFiles.size();
			pDialog.setMax(totalFiles);
			for(int i=0;i<totalFiles;i++){
				VideoFile vFile=audioFiles.get(selectedFiles.get(i));
				
				File oldFile=new File(vFile.filePath);
				if(oldFile.delete()==true){
					File thumb= new File(vFile.thumbnailPath);
					thumb.delete();
					error=false;
					publishProgress(i);
				}else{
					error=true;
				}
			}
			return error;
		}
		protected void onProgressUpdate(Integer ...i){
			pDialog.setProgress(i[0]);
		}
		/**
		 * The toast is raised before the progress dialog is hidden; the rest then matches the
		 * other tasks: leave multi-select, reload, refresh.
		 */
		protected void onPostExecute(Boolean error){
			
			if(error){
				Toast.makeText(getApplicationContext(),r.getString(R.string.error_delete),Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(),r.getString(R.string.success_delete),Toast.LENGTH_LONG).show();
			}
			hideProgressDialog();
			
			if(markMultiple){
				exitMarkMultiple();
			}
			setupDirStr();
			adapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * True while taps toggle selection and the bottom bar is shown; the adapter, the key handler,
	 * sort and the tasks all branch on it.
	 */
	boolean markMultiple=false;
	/**
	 * Holds positions in audioFiles, not files. Leaving multi-select clears it, so positions are
	 * not carried across a reload.
	 */
	ArrayList<Integer> selectedFiles=new ArrayList<Integer>();
	/**
	 * The flag is cleared at once so that new taps act normally, but the selection is cleared and
	 * the bar hidden only when the slide-out ends. Requires ll, which exists because entering the
	 * mode goes through setupBottomButtons.
	 */
	private void  exitMarkMultiple(){
		if(slideDown==null){
			slideDown=AnimUtils.exitBottom();
			slideDown.setAnimationListener(new AnimationListener(){
				public void onAnimationEnd(Animation arg0) {		
					selectedFiles.clear();
					adapter.notifyDataSetChanged();
					ll.setVisibility(View.GONE);
					updateButtons();
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}			
			});
		}
		markMultiple=false;
		ll.startAnimation(slideDown);
	}
	/**
	 * The selection is cleared on entry, so a position left over from a tap or long press is not
	 * carried into multi-select.
	 */
	private void  enterMarkMultiple(){
		if(slideUp==null){
			slideUp=AnimUtils.enterBottom();
			slideUp.setAnimationListener(new AnimationListener(){
				public void onAnimationEnd(Animation arg0) {
					ll.setVisibility(View.VISIBLE);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}			
			});
		}
		ll.startAnimation(slideUp);
		markMultiple=true;
		selectedFiles.clear();
		adapter.notifyDataSetChanged();
	}
	/**
	 * The counter shows the selection size. The select-all label flips to its clearing text when
	 * every row is selected, for example 4 of 4.
	 */
	private void updateButtons(){
		int size=selectedFiles.size();
		counter.setText(String.valueOf(size));
		if(selectedFiles.size()==audioFiles.size()){			
			selectAll.setText("Нет");
		}else{
			selectAll.setText("Все");
		}
	}
	
	/**
	 * A ViewStub can be inflated only once, so the null check on unhide keeps later calls from
	 * inflating it again. The counter is disabled because it only displays the count.
	 */
	private void setupBottomButtons(){
		if(unhide==null){
			ViewStub stub = (ViewStub) findViewById(R.id.viewStub1);
			View v=stub.inflate();
			
			ll=(LinearLayout) v.findViewById(R.id.LinearLayout01);
			unhide=(Button) v.findViewById(R.id.button1);
			move=(Button) v.findViewById(R.id.button2);
			delete=(Button) v.findViewById(R.id.button3);
			selectAll=(Button) v.findViewById(R.id.button4);
			counter=(Button) v.findViewById(R.id.button5);
			counter.setEnabled(false);
			// Toggles between no selection and every position 0..size-1; the list is rebuilt
			// rather than appended to, so it holds no duplicates.
			selectAll.setOnClickListener(new OnClickListener(){
				public void onClick(View view){
					if(selectedFiles.size()==audioFiles.size()){
						selectedFiles.clear();
					}else{
						int size=audioFiles.size();
						
						selectedFiles.clear();
						
						for(int i=0;i<size;i++){
							selectedFiles.add(i);
						}						
					}
					updateButtons();
					adapter.notifyDataSetChanged();
				}
			});
			// Move, unhide and delete each need at least one selected position before their dialog
			// opens.
			move.setOnClickListener(new OnClickListener(){
				public void onClick(View view){
					if(selectedFiles.size()>0){
						show_folders_popup();
					}else{
						showToast("Select at least one file");
					}
				}
			});
			unhide.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if(selectedFiles.size()>0){
						unhideMenu();
					}else{
						showToast("Select at least one file");
					}
				}
			});
			delete.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if(selectedFiles.size()>0){						
						confirmDialog();
					}else{
						showToast("Select at least one file");
					}
				}
			});
		}
	}	 
	/**
	 * A single Toast is reused; cancelling it first makes a new message replace the one showing
	 * instead of queuing behind it.
	 */
	private void showToast(String msg){
		if(t==null){
			t=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		t.cancel();
		t.setText(msg);
		t.show();		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		 
		MenuInflater inflater = getMenuInflater();		
		inflater.inflate(R.menu.generic_child, menu);
		 
	   return true;
	}
	
	/**
	 * Runs before each menu display, so the multi-select item's title always matches the current
	 * mode.
	 */
	public boolean onPrepareOptionsMenu(Menu menu){		
		MenuItem item=menu.findItem(R.id.markMultiple);
		if(item!=null){
			if(markMultiple){
				item.setTitle(r.getString(R.string.menu_exitMarkMultiple));
			}else{
				item.setTitle(r.getString(R.string.menu_markMultiple));
			}
		}
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		 switch(item.getItemId()){
		 	case R.id.menu_help:
		    		startActivity(new Intent(this,Help.class));			    		
				   break;
			case R.id.markMultiple: {
				// Ensures the bottom bar exists before either toggle animates ll.
				setupBottomButtons();				
				Log.i("Tobin",String.valueOf(markMultiple));
				if (markMultiple){
					exitMarkMultiple();
				}else{
					enterMarkMultiple();					
				}
				Log.i("Tobin",String.valueOf(markMultiple));
				break;
			}
			case R.id.details: {
				mySnippets.startCalculation(this,new File(audioFolder,currentFolder).getAbsolutePath());				
				break;
			}			    		
		 	// Sort codes stored through msnips must match the switch in sort: 0 name ascending, 1
		 	// name descending, 2 date ascending, 3 date descending, 4 size ascending, 5 size
		 	// descending.
		 	case R.id.sortAsc:
		 		try{
		 			msnips.setSortOrder(0);
		 			audioFiles=sort(audioFiles);
					adapter.notifyDataSetChanged();
		 		}catch(Exception e){}	      			 
				break;
			case R.id.sortDesc:
				try{
					msnips.setSortOrder(1);
					audioFiles=sort(audioFiles);
					adapter.notifyDataSetChanged();
			 	}catch(Exception e){}				 
				break;
			case R.id.sortSizeAsc:
				try{
					msnips.setSortOrder(4);
					audioFiles=sort(audioFiles);
					adapter.notifyDataSetChanged();
			 	}catch(Exception e){}				 
				break;
			case R.id.sortSizeDesc:
				try{
					msnips.setSortOrder(5);
					audioFiles=sort(audioFiles);
					adapter.notifyDataSetChanged();
			 	}catch(Exception e){}				 
				break;
				
			 case R.id.sortDateAsc:
				 try{
					 msnips.setSortOrder(2);
					 audioFiles=sort(audioFiles);
					adapter.notifyDataSetChanged();
			 	}catch(Exception e){}				
				break;
			 case R.id.sortDateDesc:
				 try{
					 msnips.setSortOrder(3);
					 audioFiles=sort(audioFiles);
					adapter.notifyDataSetChanged();
			 	}catch(Exception e){}				
				break;
			
			case R.id.settings:
				startActivity(new Intent(this, Settings.class));
				break;
		 }	   
	   return true;
	}
	/**
	 * Sorts the given list in place and returns it; an unknown code returns the list unchanged.
	 * Sort exceptions are swallowed, so the menu handlers still refresh the adapter.
	 */
	private ArrayList<VideoFile> sort(ArrayList<VideoFile> file) {
		ArrayList<VideoFile> files=new ArrayList<VideoFile>();		
		// In multi-select the selection holds positions, so it is kept as files across the sort.
		ArrayList<VideoFile> marked=new ArrayList<VideoFile>();
		if(markMultiple) for(int i:selectedFiles) marked.add(file.get(i));
		try{
			switch(msnips.getSortOrder()){
			case 0:
				files=sortFileByNameAsc(file);
				break;
			case 1:						
				files=sortFileByNameDesc(file);
				break;						
			case 2:						
				files =sortFileByDateAsc(file);
				break;
			case 3:						
				files=sortFileByDateDesc(file);
				break;
		 	
			case 4:						
				files=sortFileBySizeAsc(file);
				break;
			case 5:						
				files=sortFileBySizeDesc(file);
				break;
			default:
				files=file;
		 	}
		}catch(Exception e){}
		if(markMultiple){
			selectedFiles.clear();
			// Maps the remembered files back to their new positions. For example, with [A,B,C] and
			// positions [0,2], a descending name sort gives [C,B,A], and the selection becomes
			// [2,0]. indexOf finds each object because sorting only reorders the same instances.
			for(VideoFile v:marked) selectedFiles.add(files.indexOf(v));
		}
		 return files;
	 }
	 
	 
	 /**
	  * compareToIgnoreCase is reduced to -1, 0 or 1 with the signs swapped, so "abc" before "ABD"
	  * ascending becomes "ABD" before "abc". Case-only differences compare equal and keep their
	  * order, since Collections.sort is stable.
	  */
	 private ArrayList<VideoFile> sortFileByNameDesc(ArrayList<VideoFile> file){
		 Collections.sort(file,  new Comparator(){
			   public int compare(Object object1, Object object2) {
				  VideoFile ob1 = (VideoFile) object1;	
				  VideoFile ob2 = (VideoFile) object2;	
				  return  (ob1.title.compareToIgnoreCase(ob2.title)<0? 1 : (ob1.title.compareToIgnoreCase(ob2.title)>0 ? -1 : 0)); 
			   }
		 });
		 return file;
	}
	 
	private ArrayList<VideoFile> sortFileByNameAsc(ArrayList<VideoFile> file){
		 Collections.sort(file,  new Comparator(){
			   public int compare(Object object1, Object object2) {
				  VideoFile ob1 = (VideoFile) object1;	
				  VideoFile ob2 = (VideoFile) object2;	
				  return  (ob1.title.compareToIgnoreCase(ob2.title)<0? -1 : (ob1.title.compareToIgnoreCase(ob2.title)>0 ? 1 : 0)); 
			   }
		 });
		 return file;
	}
	/**
	 * Sizes are boxed to Long so that compareTo can be used without risking overflow from
	 * subtraction.
	 */
	static ArrayList<VideoFile> sortFileBySizeAsc(ArrayList<VideoFile> file) {		
		 Collections.sort(file,  new Comparator(){
			   public int compare(Object object1, Object object2) {
				  VideoFile ob1 = (VideoFile) object1;	
				  VideoFile ob2 = (VideoFile) object2;
				  Long ob1l=new Long(ob1.size);
				  Long ob2l=new Long(ob2.size);
				  return  ob1l.compareTo(ob2l); 
			   }
		 });		
		return file;		
	}
	 
	/**
	 * Descending order comes from swapping the arguments, with object1 read as ob2, rather than
	 * negating the result.
	 */
	static ArrayList<VideoFile> sortFileBySizeDesc(ArrayList<VideoFile> file) {
		 Collections.sort(file,  new Comparator(){
			   public int compare(Object object1, Object object2) {					  
				  VideoFile ob2 = (VideoFile) object1;	
				  VideoFile ob1 = (VideoFile) object2;
				  Long ob1l=new Long(ob1.size);
				  Long ob2l=new Long(ob2.size);
				  return  ob1l.compareTo(ob2l); 
			   }
		 });
		 return file;
		 
	}

	static ArrayList<VideoFile> sortFileByDateAsc(ArrayList<VideoFile> file) {
		 Collections.sort(file,  new Comparator(){
			   public int compare(Object object1, Object object2) {
				  VideoFile ob1 = (VideoFile) object1;	
				  VideoFile ob2 = (VideoFile) object2;
				  Long ob1l=new Long(ob1.lastModified);
				  Long ob2l=new Long(ob2.lastModified);
				  return  ob1l.compareTo(ob2l); 
			   }
		 });
		 return file;
	 }


	/**
	 * Newest first, using the same argument swap as sortFileBySizeDesc.
	 */
	static ArrayList<VideoFile> sortFileByDateDesc(ArrayList<VideoFile> file) {
		 Collections.sort(file,  new Comparator(){
			   public int compare(Object object1, Object object2) {
				  VideoFile ob2 = (VideoFile) object1;	
				  VideoFile ob1 = (VideoFile) object2;
				  Long ob1l=new Long(ob1.lastModified);
				  Long ob2l=new Long(ob2.lastModified);
				  return  ob1l.compareTo(ob2l); 
			   }
		 });
		 return file;
		
	 }
	 /**
	  * In multi-select, Back leaves the mode instead of closing the screen; false is returned
	  * without the default handling.
	  */
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		 boolean b;
		 if (keyCode == KeyEvent.KEYCODE_BACK && markMultiple) { 
			 exitMarkMultiple();
			 b=false;
		 }else{
			 b=super.onKeyDown(keyCode, event);
		 }
		 return b;
	 }
	 	/**
	 	 * The platform calls this only when the activity handles configuration changes itself.
	 	 * With the newer layout the grid shows 4 columns in landscape and 2 otherwise.
	 	 */
	 	@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if(newLayout){
		    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			    	((GridView)lv).setNumColumns(4);
		    	}else {
			    	((GridView)lv).setNumColumns(2);
		    	}
			}
		}

}
