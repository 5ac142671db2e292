package com.dalsanex.folder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.fileutils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * This activity provides the Folder selector, it will return the path
 * of a selected folder to the calling Activity
 */
public class FolderSelector extends Activity {
	
	private File sdcard;
	private File current;
	private ListView lv;
	private FileFilter filter; // Only folders are to be listed
	
	private TextView tv; // Text label showing the current folder
	
	private TextView noFolder; // view to display if there are no subfolders to select 
	
	private MyAdapter adapter; // adapter for the list view
	
	private File[] fileList = {}; //list of the subfolders of the current folder
	
	/** Does the application show hidden files/folders */
	private boolean showHidden = false; // show hidden files
	
	AlertDialog createFolder = null; // for creating the new folder
    
	/** method to create the setup activity
	 *
	 */
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // show no title
        setContentView(R.layout.folderselector); // inflate the view
        
        sdcard = Environment.getExternalStorageDirectory(); // find the base dir
        
        current = sdcard; // default to base dir
        
        // Get the parameters for the intent that called us
        String path = getIntent().getStringExtra("path"); // where folders are searched from (default external storage)
        if (path!=null) {
        	File p = new File(path);
        	// A path that does not exist is ignored, and the listing starts at external storage.
        	if (p!=null & p.exists()) {
        		current = p; // if a path was passed in the intent, then alter where we search
        	}
        }
        showHidden = getIntent().getBooleanExtra("showHidden", false); // check for show hidden files
        
        // showHidden must be read first; the filter is fixed here and never rebuilt while the
        // activity runs.
        setupFilter(); // set up the filter to show only folders

        // populate the directory list
        try {
        	fileList = current.listFiles(filter);
        	// sort the list
        	fileList = FileUtils.Sort.sort(fileList, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// setup an adapter for the list view
        adapter = new MyAdapter();
        
        // assign items to the view
        setupView();
        
        // if there are no sub folders, then display a text message:
        if (fileList.length==0) {
        	noFolder.setVisibility(View.VISIBLE); // show the message
        } else {
        	noFolder.setVisibility(View.GONE); // hide the message
        }
    }
    
	
    /**
     * Setup reference to the views
     *
     */
    public void setupView() {
       
    	// setup message view
        noFolder = (TextView) findViewById(R.id.textView1);
        // Hidden by default; onCreate and refreshView set the real visibility once the listing is
        // known.
        noFolder.setVisibility(View.GONE);
        
        // setup list view
    	lv = (ListView) findViewById(R.id.ListView01);
    	// The adapter must already exist; onCreate builds it before calling setupView.
    	lv.setAdapter(adapter);
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// user has clicked on a sub directory, navigate to it
				if (fileList[position].canRead()) {
					// Entering a folder needs only read access, while selecting one also needs
					// write access.
					current = fileList[position];
					refreshView();
				} else {
					showToast("Невозможно открыть папку");
				}
			}
    	});
    	
    	// setup button to select current folder
    	Button selectFolder = (Button) findViewById(R.id.Button01);
    	selectFolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a writable folder can be returned; any other folder keeps the user here
				// with a toast.
				if (current.canWrite()) {
					returnPath();
				} else {
					showToast("Выберите другую папку. У вас нет доступа");
				}
			}
		});
    	
    	// setup bundle information from calling intent
    	Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			String btnTitle = bundle.getString("btnTitle");
			
			if (btnTitle!=null) {
				selectFolder.setText(btnTitle); // bundle holds button title
			}
		}

	    // set up listener for cancel button
	    Button cancel = (Button) findViewById(R.id.Button02);
	    cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// cancel, so return RESULT_CANCELED
				FolderSelector.this.setResult(RESULT_CANCELED);
				finish();
			}
	    });

	    // display the current path
	    tv = (TextView) findViewById(R.id.TextView01);
	    // onCreate shows the absolute path, while refreshView later shows the canonical one.
	    tv.setText(current.getAbsolutePath());
    }
    
    /**
     * Finish the activity and return the chosen folder path in the
     * activity result.
     *
     */
    public void returnPath() {
    	// finish and return the result
    	FolderSelector.this.setResult(RESULT_OK, new Intent().setAction(current.getAbsolutePath()));
		// The chosen folder travels back in the result Intent's action string, not in an extra, so
		// the caller reads it with getAction().
		finish();
    }
    
    
    /**
     * Inner class providing the list adapter
     */
    public class MyAdapter extends BaseAdapter {
    	
    	public int getCount() {
    	   return fileList.length;
    	}

    	public Object getItem(int position) {
    	    // Returns the position, not the File; click handling indexes fileList itself.
    	    return position;
    	}

    	public long getItemId(int position) {
    	    return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		
    		if (v==null) {
    			// A row is inflated only when the list has no recycled view to reuse.
    			v = getLayoutInflater().inflate(R.layout.folderselector_listview, null);
    		}
    		
    		// Get the display text
    		TextView tv = (TextView) v.findViewById(R.id.TextView01);
    		tv.setText(fileList[position].getName());
    		return v;
    	}
    }
    

    /**
     * Set up the menu that offers folder creation.
     *
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 must match the case handled in onOptionsItemSelected.
		menu.add(1, 1, 1, "Создать папку").setIcon(R.drawable.ic_menu_add);
		return true;
    }
    
    
    /**
     * Handle the menu selection
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
			case 1:
				// Show the create folder dialog
				createFolderDialog();
	    		break;
		}
    	return true;
    }
    
   
    /**
     * Navigate up a folder if possible
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch(keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		/* If at /mnt or the file system root, then exit */
    		if (!current.getAbsolutePath().equals("/mnt") && current.getParentFile() != null) {
    			// Going up stops at "/mnt" or at the file system root, where Back cancels the
    			// selector instead.
    			current = current.getParentFile();
    			refreshView();
    		} else {
				FolderSelector.this.setResult(RESULT_CANCELED);
				finish();
    		}
    		break;
    	}
    	return false;
    }

    /**
     * Refresh the contents of the list view and associated file details.
     * To be called when folder listing that is assigned to the adapter
     * changes, e.g. when navigating up and down folders.
     */
    public void refreshView() {
    	try {
			fileList = current.listFiles(filter);
	    	fileList = FileUtils.Sort.sort(fileList, 0);
	    	// getCanonicalPath resolves links and relative parts and may throw IOException; if it
	    	// does, fileList is already replaced but the label, adapter and empty message are not
	    	// updated.
	    	tv.setText(current.getCanonicalPath());
	    	// The adapter reads the fileList field directly, so it must be told whenever that
	    	// array is replaced.
	    	adapter.notifyDataSetChanged();
	    	if (fileList.length==0) {
	    		noFolder.setVisibility(View.VISIBLE);
	    	} else {
	    		noFolder.setVisibility(View.GONE);
	    	}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * This method is to create a folder at the current directory
     *
     */
    public void createFolderDialog() {
    	// The dialog is built once and reused, so the EditText keeps whatever name was typed last
    	// time it was shown.
    	if (createFolder==null) {  // create is not instantiated - so create now
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
    		final EditText text = new EditText(this);
    		
			builder.setView(text);
			builder.setPositiveButton("Создать папку", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String folder = text.getText().toString();
					File f  = new File(current, folder);
					// mkdir creates only one level and returns false if the name already exists,
					// so a duplicate name shows the error toast.
					if (f.mkdir()) {
						showToast("Папка создана");
			    		// A new name starting with "." will not appear in the list unless
			    		// showHidden was passed in.
			    		refreshView();
					} else {
						showToast("Произошла ошибка в процессе создания папки");
					}
					
				}
			});
			builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setMessage("Введите имя папки");
			builder.setTitle("Создать новую папку");
			createFolder = builder.create();
    	}

		createFolder.show();
		
    }
    
    /**
     * Display a short toast message
     * @param msg
     */
    public void showToast(String msg) {
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Create the filter for the search, either hidden, or non hidden directories
     */
    public void setupFilter() {
    	// Hidden folders are skipped unless showHidden is set
    	if (!showHidden) {
			filter = new FileFilter() {
				public boolean accept(File pathname) {
					// Hidden means the name starts with "."; plain files are always excluded.
					return (!pathname.getName().startsWith(".") && pathname.isDirectory());
				}
			};
    	} else {
			filter = new FileFilter() {
				public boolean accept(File pathname) {
					return (pathname.isDirectory());
				}
			};
    	}
    }
}
