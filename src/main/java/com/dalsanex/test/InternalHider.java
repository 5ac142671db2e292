/*
 * Shows device pictures or videos from the media store in a grid, chosen by the "type" intent
 * extra, and moves the selected files into a subfolder of an app folder. Each onResume reloads the
 * list on a background thread and registers for media-scanner broadcasts, and a finished scan
 * reloads it again. A tap toggles a grid position in selectedIds. The hide button opens a folder
 * picker, and MoveImages then renames each selected file into that folder under a swapped name
 * while a progress dialog is shown. MyAdapter binds each cell and gets its thumbnail from
 * ImageStoreLoader.
 */
package com.dalsanex.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.filemanager.ThumbUtils;
import com.dalsanex.http.R;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.util.ArrayList;

public class InternalHider extends Activity {
    public final static int TYPE_PICTURE = 1;
    public final static int TYPE_VIDEO = 2;
	public final static int TYPE_AUDIO = 3;
    /**
     * Replaced as a whole on the UI thread by loadData and never changed in place. The adapter
     * reads it for count and items.
     */
    private ArrayList<GalleryImage> imgs = new ArrayList<GalleryImage>();
	private ContentResolver cr;
	private mySnippets msnips;
	private Resources r;
	private MyAdapter adapter;
	private String myFolder;
	/**
	 * TYPE_PICTURE selects the pictures folder and the Images URI. Any other value selects the
	 * videos folder and the Video URI.
	 */
	private int TYPE = TYPE_PICTURE;
	private Runnable refreshRunnable = new Runnable(){
		@Override
		public void run() {
			updateUI();
		}};
	/**
	 * Holds grid positions into imgs, not media ids, so it is only valid for the list it was built
	 * against.
	 */
	ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_hider_adfree);
        cr = getContentResolver();
        msnips = new mySnippets(this);
        r = getResources();

        TYPE = getIntent().getIntExtra("type", TYPE_PICTURE);
        if(TYPE==TYPE_PICTURE){
        	myFolder =msnips.getMyPictures();
        }else{
        	myFolder = msnips.getMyVideos();
        }
        
        // Scanner broadcasts carry file: data URIs. An IntentFilter with no data scheme does not
        // match intents that have data, so the scheme is required.
        intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
    	intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
    	intentFilter.addDataScheme("file");
        setupView();
    }
    /**
     * Runs the query on a new thread, newest modified first, and builds a GalleryImage with path
     * and id for each row. The list is handed to the UI thread afterwards.
     */
    private void loadData(){
    	new Thread(){
			@Override
			public void run() { 
				ArrayList<GalleryImage> ids = new ArrayList<GalleryImage>();
				Uri uri;
				if(TYPE == TYPE_PICTURE)
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				Cursor cc = cr.query(uri, new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID },
						null, null, MediaStore.MediaColumns.DATE_MODIFIED+" DESC");
				int size = cc.getCount();
				// Stepping getCount() times from the first row visits every row. An empty cursor
				// skips the loop.
				cc.moveToFirst();
				int DATA_COLUMN = cc.getColumnIndex(MediaStore.MediaColumns.DATA);
				int ID_COLUMN = cc.getColumnIndex(MediaStore.MediaColumns._ID);
				for (int i = 0; i < size; i++) {
					String path = cc.getString(DATA_COLUMN);

					GalleryImage gi = new GalleryImage();
					gi.filePath = path;
					// The integer id is stored as text, and ImageStoreLoader parses it back with
					// parseLong.
					gi.id = cc.getInt(ID_COLUMN) + "";
					if(TYPE == TYPE_VIDEO)
						gi.isVideo = true;
					else
						gi.isVideo = false;
					ids.add(gi);
					cc.moveToNext();
				}
				cc.close();
				// Selection is cleared together with the list swap because its positions refer to
				// the old list. Both happen on the UI thread, just before the grid is told.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						selectedIds.clear();
						imgs = ids;
						refreshRunnable.run();
					}});
			}

		}.start();
    }
    private void setupView(){
    	// counter must be assigned before the updateUI call at the end of this method, which
    	// writes to it.
    	counter = (TextView)findViewById(R.id.textView2);
    	GridView gv = (GridView) findViewById(R.id.thumb_view_grid);
		adapter = new MyAdapter(this);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// remove(int) removes by index, not by value, so the position's index in the list
				// is looked up first.
				if(selectedIds.contains(position)){
					// Example: with [3, 7], tapping 7 finds index 1 and removes it, leaving [3].
					int index = selectedIds.lastIndexOf(position);
					selectedIds.remove(index);
				}else
				selectedIds.add(position);
				updateUI();
			}});
		
		Button hide = (Button)findViewById(R.id.button1);
		Button cancel = (Button)findViewById(R.id.button2);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		hide.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				show_folders_popup();
			}});
		updateUI();
    }
    /**
     * Index of the chosen folder. It is reset to 0 each time because the dialog preselects the
     * first item.
     */
    int itemNo = 0;
    private void show_folders_popup(){
    	//make sure myFolder exists
    	File f = new File(myFolder);
    	// Creating the folder means list() reads an existing directory. With no subfolders the
    	// array is empty, list[itemNo] throws in the OK handler, and the catch means no move
    	// starts.
    	f.mkdirs();
		final String[] list = f.list(FileUtils.Filters.nonHiddenFileNameFilter());
		itemNo = 0;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
	    builder.setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		itemNo = which;
	    	}
	    });               
	    
	    builder.setPositiveButton(r.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		try{
	    			// MoveImages copies the selection and list reference here, on the UI thread.
	    			new MoveImages().execute(list[itemNo]);
	    			dialog.dismiss();
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    });               
	    
	    // Every exit from the create-folder dialog reopens this picker, so a newly made folder
	    // appears in the list.
	    builder.setNegativeButton("Создать папку", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	create_folder_popup();
	        	dialog.dismiss();
	        }
	    });
	    
        builder.setTitle("Выбрать папку");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
        builder.setInverseBackgroundForced(true);
	    builder.create().show();
    }
    ProgressDialog pDialog;
    int progress;
    /**
     * One dialog is reused for every call. Indeterminate is reset because the scanner receiver
     * sets it to true.
     */
    private void showProgressDialog(String msg){
    	if(pDialog==null){
    		pDialog = new ProgressDialog(this);
    		pDialog.setCancelable(false);
    		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	}
		pDialog.setIndeterminate(false);
		pDialog.setMessage(msg);
    	pDialog.show();
    }
    /**
     * hide keeps the dialog for reuse. If a scan finishes before any dialog was created, pDialog
     * is null and the catch absorbs the failure.
     */
    private void hideProgressDialog(){
    	try{
    		pDialog.hide();
    	}catch(Exception e){

    	}
    }
    IntentFilter intentFilter;
	/**
	 * The parameter is a folder name under myFolder. The Boolean result is always null and
	 * onPostExecute ignores it.
	 */
	private class MoveImages extends AsyncTask<String,Integer,Boolean>{
		// The selection and the list it points into, as they were when the task was made on the
		// UI thread; a reload meanwhile replaces the fields, not these.
		private final ArrayList<Integer> selectedIds = new ArrayList<Integer>(InternalHider.this.selectedIds);
		private final ArrayList<GalleryImage> imgs = InternalHider.this.imgs;
		@Override
		protected Boolean doInBackground(String... params) {
			String moveToDir = params[0];
			File destFolder = new File(myFolder,moveToDir);
			// Selections are read by position from the copies above. The same count sets the
			// progress maximum in onPreExecute.
			int size = selectedIds.size();
			//Create thumbnail folder
			new File(destFolder,"/.thumbs").mkdirs();
			for(int i=0;i<size;i++){
				// Each file is handled in its own try, so a failure on one item still lets the
				// later items move.
				try{
					// Progress is published before each move. Example: three items report 0, 1, 2
					// against a maximum of 3.
					publishProgress(i);
					int index = selectedIds.get(i);
					File from  = new File(imgs.get(index).filePath);
					String filename = msnips.createSwappedName(from.getName());

					File to = new File(myFolder,moveToDir+"/"+filename);
					FileUtils.IO.renameFile(from, to, false);
					// The folder's ".thumbnail" image, 200 pixels, is made from the first moved
					// file while none exists; later files skip this step.
					if(!new File(destFolder,".thumbnail").exists()){
						ThumbUtils.createAndSaveThumbnailFullPath(to.getAbsolutePath(), 200, new File(destFolder,".thumbnail").getAbsolutePath());
					}
				}catch(Exception e){
				}
				}
			return null;
			}
			
			@Override
			protected void onProgressUpdate(Integer... i) {
				pDialog.setProgress(i[0]);
			}
			@Override
			protected void onPreExecute() {
				showProgressDialog("Скрытие картинок");
				// The maximum is the size of the task's selection copy, the same count the loop
				// runs over.
				pDialog.setMax(selectedIds.size());
				pDialog.setProgress(0);
			}
			@Override
			protected void onPostExecute(Boolean ret) {
				hideProgressDialog();
				// The receiver reloads the grid when a scanner-finished broadcast arrives while
				// this screen is resumed.
				msnips.scanMedia();
			}
	}
    public void create_folder_popup(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Создать новую папку");
    	View v = getLayoutInflater().inflate(R.layout.edittext, null);
    	final EditText text = (EditText) v.findViewById(R.id.editText1);
    	text.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
    	text.setLines(1);
    	builder.setView(v);
    	
    	// Set up the buttons
    	builder.setPositiveButton("Создать папку", new DialogInterface.OnClickListener() {
    		@Override
	        	public void onClick(DialogInterface dialog, int which) {
	        		String path = text.getText().toString();
	        			// mkdirs returns false when the folder already exists, so an existing name
	        			// shows the error toast.
	        			if((new File(myFolder, path)).mkdirs()){
	        				Toast.makeText(getApplicationContext(), "Папка создана", Toast.LENGTH_SHORT).show();
	        			}else
				        	Toast.makeText(getApplicationContext(), "Произошла ошибка в процессе создания папки", Toast.LENGTH_SHORT).show();
	    			show_folders_popup();
	        	}
	    });
	    builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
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
	    builder.create().show();
	}
    TextView counter;
	/**
	 * Rebinding the grid redraws the check marks. The counter shows "(n)" for n selected and is
	 * empty otherwise.
	 */
	private void updateUI(){
		adapter.notifyDataSetChanged();
		int size = selectedIds.size();
		if(size>0){
			counter.setText("("+selectedIds.size()+")");
		}else
			counter.setText("");
	}
	Toast t;
	/**
	 * The single Toast is cancelled before it is shown again, so a new message replaces the
	 * current one instead of queueing behind it.
	 */
	private void showToast(String msg){
		if(t==null)
			t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		t.cancel();
		t.setText(msg);
		t.show();
	}
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Activity activity;
		private ImageStoreLoader imageLoader;

		public MyAdapter(Activity ctx) {
			activity = ctx;
			mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The loader gets cr so getBitmap can ask the media store for thumbnails.
			imageLoader=new ImageStoreLoader(activity.getApplicationContext(), cr);
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position. The data is read directly from imgs.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			// Recycled cells reuse their ViewHolder, and only new cells are inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.internal_hider_grid, parent, false);
				h = new ViewHolder();
				h.image = (ImageView) convertView.findViewById(R.id.image);
				h.checkbox = (ImageView) convertView.findViewById(R.id.imageView1);
				h.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			
			// Set on every bind because a recycled cell keeps the check mark from its previous
			// position.
			if(selectedIds.contains(position))
				h.checkbox.setVisibility(View.VISIBLE);
			else
				h.checkbox.setVisibility(View.GONE);
			//Loads the thumbnail in the background (and caches it)
			imageLoader.DisplayImage(imgs.get(position), activity, h.image);
			return convertView;
		}
	}
	static class ViewHolder {
		ImageView image, checkbox;
	}
	@Override
	public void onResume(){
		super.onResume();
		// Reloading on each resume picks up changes made while the screen was away. Registration
		// failures are swallowed.
		loadData();
		try{
			registerReceiver(mReciever,intentFilter);
		}catch(Exception e){
			
		}
	}
	@Override 
	public void onPause(){
		super.onPause();
		try{
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is swallowed here.
			unregisterReceiver(mReciever);
		}catch(Exception e){
			
		}
	}
	private final BroadcastReceiver mReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A scan start shows an indeterminate dialog. A scan finish hides it and reloads the
			// list.
			if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED))
			{
				showProgressDialog("Обновление галереи");
				pDialog.setIndeterminate(true);
			}
			else if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)){
				hideProgressDialog();
                loadData();
			}
		}
	};
}
