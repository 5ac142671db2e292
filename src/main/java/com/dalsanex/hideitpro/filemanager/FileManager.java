/*
 * Lists the contents of one folder on external storage and lets the user open, send, move, delete,
 * rename and sort its entries, or create a folder in it. onCreate picks the start folder from the
 * launching intent's "path" extra, or the storage root if there is none. Every listing runs
 * through loadDirectory, which cancels any running FilesLoader, leaves multi-select mode and lists
 * currentFolder in the background. MyAdapter draws rows straight from the shared files list. The
 * actions work on selectedPaths, or on selectedPos for folders. Moves ask FolderSelector for a
 * target, come back through onActivityResult and are confirmed in a dialog before a task runs.
 */
package com.dalsanex.hideitpro.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.picture.ImageLoader;
import com.dalsanex.hideitpro.zzz.AdListener;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.util.ArrayList;

public class FileManager extends Activity implements OnClickListener {
	/**
	 * Static, so it is shared by every instance of this activity; onCreate resets it to basePath
	 * each time.
	 */
	private static File currentFolder;
	
	private static String basePath = "";
	/**
	 * Index into the eight choices of showSortDialog, passed unchanged to FileUtils.Sort.sort; 6
	 * preselects the seventh choice.
	 */
	private static int sortOrder = 6;
	
	private static String sdcard;

	/**
	 * FilesLoader.onPostExecute swaps in a new list object, so the adapter must read this field on
	 * each call and never keep its own reference.
	 */
	private ArrayList<MFile> files = new ArrayList<MFile>();
	
	private Resources r;
	
	/**
	 * Null until the first loadDirectory call.
	 */
	private FilesLoader filesLoader;

	private MyAdapter adapter;
	
	public static final int REQUEST_MOVE_HERE = 10;
	public static final int REQUEST_MOVE_FOLDER = 11;
	
	//Variables for mark multiple
	Button share,move,delete,all,counter;
	LinearLayout ll;
	/**
	 * Static, so the mode is shared across instances like currentFolder.
	 */
	private static boolean isMarkMultiple = false;
	/**
	 * Absolute paths the send, move, delete and rename actions work on; single-entry actions
	 * refill it with just the one chosen path.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Target folder returned by FolderSelector, read by the move tasks on their background thread.
	 */
	String movePath;
	/**
	 * FilesLoader scrolls back to listPosition only while this is true, then clears it, so each
	 * restore happens at most once.
	 */
	boolean shouldScroll;
	ProgressDialog pDialog;
	Toast t;
	/**
	 * Pending choice of the sort dialog; it becomes sortOrder only when OK is pressed.
	 */
	int selection;
	int progress;
	ListView lv;
	
	int selectedPos;//used for folder/file options dialogs
	
	//FolderOpts
	AlertDialog folderoptsDialog;
	/**
	 * Last item ticked in the folder dialog; it keeps its value across showings because the dialog
	 * is reused.
	 */
	int folderoptWhich = 0;
	
	//FileOpts
	AlertDialog fileoptsDialog;
	int fileoptWhich = 0;

	public static boolean isMoving;//skips reloading the directory on the resume that follows the result

	int listPosition = 0;//used for saving current position of listview
	
	TextView noFiles;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		setProgressBarVisibility(false);
		
		r = getResources();
		sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Falls back to the storage root when the intent carries no "path" extra.
		basePath = sdcard;
		
		Bundle b = getIntent().getExtras();
		if(b != null) {
			String path = b.getString("path");
			if(path != null) basePath = path;
		}
		
		// The ad-free layout is chosen when showAds() is false. Any Exception or Error raised
		// while hooking up the ad listener is swallowed, so the list still loads.
		if(new mySnippets(this).showAds()) {
			setContentView(R.layout.filemanager);
			try {
				MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView)findViewById(R.id.ad);
				adview.addMobclixAdViewListener(new AdListener());
			} catch (Exception e) {
				
			} catch (Error e) {
				
			}
		} else {
			setContentView(R.layout.filemanager_adfree);
		}
		
		currentFolder = new File(basePath);
		// Creating the folder means its listing does not come back null; a null listing would make
		// FilesLoader finish the activity.
		if(!currentFolder.exists()) currentFolder.mkdirs();
		
		// No listing starts here; the first load comes from onResume, which runs right after
		// onCreate.
		setupView();
	}



	private void loadDirectory() {
		// Leaving multi-select first clears selectedPaths, so paths from the old folder never
		// carry over to the new one.
		exitMarkMultiple();
		try {
			// On the first call filesLoader is null; the exception is caught and printed. A
			// cancelled AsyncTask delivers onCancelled instead of onPostExecute, so an older
			// listing cannot overwrite the new one.
			filesLoader.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		filesLoader = new FilesLoader();
		filesLoader.execute(currentFolder);
		setTitle(currentFolder.getAbsolutePath());
	}
	
	protected void setupView() {
		noFiles = (TextView) findViewById(R.id.textView1);
		ll = (LinearLayout)findViewById(R.id.LinearLayout01);
		adapter = new MyAdapter(this);
		lv = (ListView)findViewById(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MFile file = files.get(position);
				// In multi-select only files toggle; a folder tap still falls through and opens
				// the folder, and loadDirectory then ends the mode.
				if(isMarkMultiple && file.isFile) {
					if(selectedPaths.contains(file.fullPath)) {
						selectedPaths.remove(file.fullPath);
					} else {
						selectedPaths.add(file.fullPath);
					}
					updateButtons();
					adapter.notifyDataSetChanged();
					return;
				}
				if(!file.isFile) {
					// Saved so that pressing back from the child can scroll the parent to this
					// row.
					listPosition = lv.getFirstVisiblePosition();
					currentFolder = new File(currentFolder, file.title);
					loadDirectory();
				} else {

					Intent i = new Intent(android.content.Intent.ACTION_VIEW);
					Uri u = Uri.fromFile(new File(currentFolder,file.title));
					String mime = null;
					try {
						mime = MediaFile.getFileType(file.fullPath).mimeType;
					} catch (Exception e1) {
					}
					if(mime == null) mime = "application/*";

					i.setDataAndType(u,mime);
					startActivity(Intent.createChooser(i,"View"));
				}

			}
			
		});

		lv.setOnItemLongClickListener(new OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Kept for the dialogs and folder tasks, which read files.get(selectedPos) later,
				// after this handler has returned.
				selectedPos = arg2;
				if(files.get(selectedPos).isFile) {
					showFileOptsDialog();
				} else {
					showFolderOptsDialog();
				}
				// Returning true consumes the long press, so releasing it does not also click the row.
				return true;
			}

		});
		
		share = (Button)findViewById(R.id.button1);
		move = (Button)findViewById(R.id.button2);
		delete = (Button)findViewById(R.id.button3);
		all = (Button)findViewById(R.id.button4);
		counter = (Button)findViewById(R.id.button5);
		// The counter only shows the selection size and takes no clicks.
		counter.setEnabled(false);
		
		share.setOnClickListener(this);
		move.setOnClickListener(this);
		delete.setOnClickListener(this);
		all.setOnClickListener(this);
	}


	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the one on screen instead of queuing
		// behind it.
		if(t ==null) t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		t.cancel();
		t.setText(msg);
		t.show();
	}
	
	private void updateButtons() {
		int size = selectedPaths.size();
		counter.setText(size+"");
		// The label switches once the selection count equals the entry count; for example, 5
		// selected of 5 entries shows the other label.
		if(size == files.size()) all.setText("Нет");
		else all.setText("All");
		setTitle(currentFolder.getAbsolutePath() + " ("+size+")");
	}
	
	
	private void showFolderOptsDialog() {
		// Built once and reused; only the title is updated per entry before each showing.
		if(folderoptsDialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			CharSequence[] items = {"Отправить","Переместить","Удалить","Переименовать"};
			b.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						folderoptWhich = which;

					}

			});
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					switch (folderoptWhich) {
					case 0://Send
						try {
							Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
							String mime = "";
							ArrayList<Uri> parcel = new ArrayList<Uri>();
							// Only the folder's direct files are sent. If the folder cannot be
							// listed, the exception is caught and nothing happens.
							File[] list = new File(files.get(selectedPos).fullPath).listFiles();
							for(File file:list) {
								if(file.isFile()) parcel.add(Uri.fromFile(file));
							}
							// One MIME type, taken from the first entry of the listing, is used
							// for the whole batch.
							if(list.length > 0)
								mime = MediaFile.getFileType(list[0].getAbsolutePath()).mimeType;
							Log.i("Anuj", mime);
							i.setType(mime);
							i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, parcel);
							i.putExtra(Intent.EXTRA_STREAM, parcel);
							startActivity(Intent.createChooser(i, "Send Via"));
						} catch (Exception e) {
						}

					break;

					case 1://Move Folder
						// The result arrives in onActivityResult under REQUEST_MOVE_FOLDER;
						// selectedPos must still point at this folder by then.
						Intent i = new Intent(getApplicationContext(),FolderSelector.class);
						i.putExtra("btnTitle", "Move Here");
						startActivityForResult(i, REQUEST_MOVE_FOLDER);
						break;

					case 2://Delete
						showDeleteFolderConfirmDialog();
						break;

					case 3://Rename
						// rename_popup reads its source from selectedPaths.get(0), so this
						// folder's path is loaded as the only entry.
						selectedPaths.clear();
						selectedPaths.add(files.get(selectedPos).fullPath);
						rename_popup();
						break;

					}

				}
			});
			b.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			b.setOnCancelListener(new OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			
			folderoptsDialog = b.create();
			folderoptsDialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		}
		folderoptsDialog.setTitle(files.get(selectedPos).title);
		folderoptsDialog.show();
	}

	private void showFileOptsDialog() {
		if(fileoptsDialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			CharSequence[] items = {"Отправить","Переместить","Удалить","Переименовать","Детали"};
			b.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					fileoptWhich = which;
				}

			});

			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (fileoptWhich) {
					case 0://Send File
						try {
							// If the type lookup returns null, reading mimeType throws; the catch
							// then ends the send silently.
							Uri uri = Uri.fromFile(new File(files.get(selectedPos).fullPath));
							String type = MediaFile.getFileType(files.get(selectedPos).fullPath).mimeType;
							Intent i = new Intent(android.content.Intent.ACTION_SEND);
							if(type != null) i.setDataAndType(uri,type);
							i.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(Intent.createChooser(i,"View"));
						} catch (Exception e) {
							
						}

						break;

					case 1:
						// Loads this single path so the move result and MoveFiles can use the same
						// path list as multi-select.
						selectedPaths.clear();
						selectedPaths.add(files.get(selectedPos).fullPath);
						Intent i = new Intent(getApplicationContext(),FolderSelector.class);
						i.putExtra("btnTitle", "Move Here");
						startActivityForResult(i, REQUEST_MOVE_HERE);

						break;

					case 2:
						selectedPaths.clear();
						selectedPaths.add(files.get(selectedPos).fullPath);
						showDeleteConfirmDialog();
						break;

					case 3:
						selectedPaths.clear();
						selectedPaths.add(files.get(selectedPos).fullPath);
						rename_popup();
						break;

					case 4:
						showFileDetails();
						break;
					}
				}
			});
			b.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});
			b.setOnCancelListener(new OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

				}
			});
			fileoptsDialog = b.create();
			fileoptsDialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		}

		fileoptsDialog.setTitle(files.get(selectedPos).title);
		fileoptsDialog.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
			// Back climbs one level at a time until it reaches the storage root; at the root the
			// default handling runs.
			if(!currentFolder.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				currentFolder = currentFolder.getParentFile();
				// listPosition still holds the row saved when the child was opened, so the parent
				// reopens near that row. This works only one level up, because opening a deeper
				// folder overwrites it.
				shouldScroll = true;
				loadDirectory();
				b= false;
			} else {
				b =  super.onKeyDown(keyCode, event);
			}
			break;

		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
		
		
	private void enterMarkMultiple() {
		isMarkMultiple = true;
		// ll is the bar holding the share, move, delete, all and counter buttons.
		ll.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}
	
	private void exitMarkMultiple() {
		isMarkMultiple = false;
		selectedPaths.clear();
		ll.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		// Refreshes the counter, the label of the all button and the title after the selection is
		// cleared.
		updateButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.filemanager, menu);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.markMultiple);
		// Returns early if the inflated menu has no mark-multiple item.
		if(item == null) return true;
		if(isMarkMultiple) {
			item.setTitle(r.getString(R.string.menu_exitMarkMultiple));
		} else {
			item.setTitle(r.getString(R.string.menu_markMultiple));
			updateButtons();
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_help:
			startActivity(new Intent(this,Help.class));
			break;

		case R.id.createFolder:
			create_folder_popup();
			break;
			
		case R.id.sortBy:
			showSortDialog();
			break;

		case R.id.markMultiple:
			if(isMarkMultiple) exitMarkMultiple();
			else enterMarkMultiple();
			break;

		}
		return true;
	}  


	private void showProgressDialog(String msg) {
		if(pDialog == null) {
			// One dialog is created lazily and shared by all four tasks; each showing only
			// replaces the message.
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Обработка запроса");
			// It cannot be cancelled by the user, so it stays up until the task's onPostExecute
			// hides it.
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		} 
		pDialog.setMessage(msg);

		pDialog.show();
	}

	private void setIndeterminate() {
		pDialog.setIndeterminate(true);
	}

	private void setDialogMax(int max) {
		pDialog.setMax(max);
	}

	private void setDialogProgress(int progress) {
		pDialog.setProgress(progress);
	}

	private void hideProgressDialog() {
		try {
			// hide() keeps the dialog for reuse; the exception is swallowed when no dialog has
			// been created yet.
			pDialog.hide();
		} catch (Exception e){}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
		case REQUEST_MOVE_HERE:
			if(Activity.RESULT_OK == resultCode) {
				// FolderSelector returns the chosen folder path as the result intent's action
				// string.
				movePath = intent.getAction();
				showMoveConfirmDialog();
				// onActivityResult runs before onResume, so the flag is already set when onResume
				// checks it.
				isMoving = true;
			}
			break;

		case REQUEST_MOVE_FOLDER:
			if(Activity.RESULT_OK == resultCode) {
				movePath = intent.getAction();
				showMoveFolderConfirmDialog();
				isMoving = true;
			}
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1://Send
			try {
				Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
				ArrayList<Uri> parcel = new ArrayList<Uri>();
				for(String path:selectedPaths) {
					parcel.add(Uri.parse("file:///" + path));
				}

				// The type of the first selected path is used for the whole batch. An empty
				// selection throws here, and the catch prints the error and skips sending.
				String mime = MediaFile.getFileType(selectedPaths.get(0)).mimeType;


				i.setType(mime);
				i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, parcel);
				i.putExtra(Intent.EXTRA_STREAM, parcel);
				startActivity(Intent.createChooser(i, "Send Via"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.button2://Move
			Intent i = new Intent(getApplicationContext(),FolderSelector.class);
			i.putExtra("btnTitle", "Переместить сюда");
			startActivityForResult(i, REQUEST_MOVE_HERE);
			break;

		case R.id.button4://exclude all/select all
			// Selects every listed entry, folders included; for example, 3 files and 2 folders
			// give 5 paths. If all are already selected, pressing again clears them.
			if(selectedPaths.size() < files.size()) {
				selectedPaths.clear();
				for(MFile file:files) {
					selectedPaths.add(file.fullPath);
				}
			} else selectedPaths.clear();
			updateButtons();
			adapter.notifyDataSetChanged();
			break;

		case R.id.button3://Delete
			showDeleteConfirmDialog();
			break;

		}

	}


	private void showMoveConfirmDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Are you sure you want to move "+selectedPaths.size()+" files to \n\n" + movePath);
		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i("Anuj", "Moving " + selectedPaths.size() + " files to " + movePath);
				// MoveFiles copies selectedPaths when it is constructed, here on the UI thread.
				new MoveFiles().execute();
			}
		});
		b.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		b.setTitle("Переместить файлы");

		AlertDialog x = b.create();

		x.show();
	}

	private void showMoveFolderConfirmDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// Relies on selectedPos still pointing at the long-pressed folder chosen before
		// FolderSelector opened.
		b.setMessage("Вы уверены, что хотите переместить " + files.get(selectedPos).title + " папку в \n\n" + movePath);
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new MoveFolder().execute();
			}
		});
		b.setNegativeButton("Отмена",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		b.setTitle("Переместить папку");

		AlertDialog x = b.create();

		x.show();
	}

	private void showDeleteConfirmDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Вы уверены, что хотите удалить " + selectedPaths.size() + " файлы\n\nВнимание:Это действие необратимо");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// DeleteFiles copies the current selectedPaths when it is created.
				new DeleteFiles().execute();
			}
		});
		b.setNegativeButton("Отмена",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}	
		});
		b.setTitle("Удалить файлы");

		AlertDialog x = b.create();

		x.show();
	}

	
	private void showDeleteFolderConfirmDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Вы уверены, что хотите удалить "+files.get(selectedPos).title + " папку\n\n"
				+ "Внимание:Все файлы в этой папке будут удалены и это действие необратимо");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new DeleteFolder().execute();
			}
		});
		b.setNegativeButton("Отмена",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}	
		});
		b.setTitle("Удалить папку");

		AlertDialog x = b.create();

		x.show();
	}

	
	/**
	 * Rows read the outer files and selectedPaths fields directly, so any change there needs
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		
        private Activity activity;
        private LayoutInflater mInflater;
        public ImageLoader imageLoader;
        
        public MyAdapter(Activity act) {
        	activity = act;
        	mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Used only for rows whose icon is the picture drawable, to show the image itself.
            imageLoader = new ImageLoader(activity.getApplicationContext(), true);
        }
        
		public int getCount() {
			return files.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the MFile.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so every field below is set on each call to
            // clear values left by an earlier row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.filemanager_listview, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.textView1);
                holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.folder = (ImageView) convertView.findViewById(R.id.imageView2);
                holder.data = (TextView) convertView.findViewById(R.id.textView2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
			MFile f = files.get(position);
			holder.title.setText(f.splitTitle[0]);
			// Picture entries get a thumbnail of the file itself; all other entries use their
			// static icon.
			if(f.icon == R.drawable.icon_picture) {
				imageLoader.DisplayImage(f.fullPath, activity, holder.icon);
			} else {
				holder.icon.setImageResource(f.icon);
			}
				
			if(f.isFile) {
				if(isMarkMultiple && selectedPaths.contains(f.fullPath)) {
					holder.folder.setImageResource(R.drawable.checkbox_tick);
				} else {
					// Clears any tick left on a recycled row.
					holder.folder.setImageBitmap(null);
				}
				
				holder.data.setText(f.size);
				holder.data.setVisibility(View.VISIBLE);
			} else {
				// Folders show an arrow and hide the size line.
				holder.folder.setImageResource(R.drawable.arrow);
				holder.data.setText("");
				holder.data.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	static class ViewHolder {
        TextView title,data;
        ImageView icon,folder;
    }
	
	
	private class MoveFiles extends AsyncTask<String, Integer, Boolean> {
		// Taken on the UI thread, where a reload may clear selectedPaths while this task runs.
		ArrayList<String> paths = new ArrayList<String>(selectedPaths);

		@Override
		protected Boolean doInBackground(String... params) {
			int i = 0;
			// Each path is moved into movePath under its own name; progress counts files handled,
			// e.g. 2 of 5.
			for(String path:paths) {
				Log.i("Anuj","Перемещение:" + path);
				Log.i("Anuj", movePath);
			
				File from = new File(path);
				File to = new File(movePath, from.getName());
				// The result of the rename is not checked, so a failed move still counts as
				// handled.
				FileUtils.IO.renameFile(from, to);
				i++;

				publishProgress(i);
			}
			
			return null;
		}
		
		@Override
	    protected void onProgressUpdate(Integer... integers) {
			setDialogProgress(integers[0]);
			
	    }

	
		@Override
	    protected void onPreExecute() {
			// Runs on the UI thread right after construction, so selectedPaths still matches the
			// copied paths here.
			Log.i("Anuj","Перемещение " + selectedPaths.size() + " файлов в " + movePath);
			setProgressBarIndeterminateVisibility(true);
			showProgressDialog("Перемещение " + selectedPaths.size() + " файлов в \n" + movePath);
			setDialogMax(selectedPaths.size());
			setDialogProgress(0);
	    }
		
		@Override
		protected void onPostExecute(Boolean x) {
			// Resets the flag in case onResume did not consume it.
			isMoving = false;
			exitMarkMultiple();
			loadDirectory();
			setProgressBarIndeterminateVisibility(false);
			hideProgressDialog();
		}


	}
	
	
	private class DeleteFiles extends AsyncTask<Void, Integer, Boolean> {
		ArrayList<String> paths = new ArrayList<String>(selectedPaths);

		@Override
		protected Boolean doInBackground(Void... params) {
			int i = 0;
			for(String path:paths) {
				// The delete result is ignored; File.delete leaves a non-empty folder in place.
				new File(path).delete();
				i++;
				publishProgress(i);
			}
			return null;
		}
		
		@Override	
	    protected void onProgressUpdate(Integer... integers) {
			setDialogProgress(integers[0]);
			
	    }

	
		@Override
	    protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			showProgressDialog("Удаление " + selectedPaths.size() + " файлов");
			// Each deleted path advances the bar by one up to this maximum.
			setDialogMax(selectedPaths.size());
	    }
		
		@Override
		protected void onPostExecute(Boolean x) {
			isMoving = false;
			exitMarkMultiple();
			loadDirectory();
			setProgressBarIndeterminateVisibility(false);
			hideProgressDialog();
		}
	}

	
	private class DeleteFolder extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Reads selectedPos and files at the moment the task runs on the background thread.
			FileUtils.IO.deleteDirectory(new File(files.get(selectedPos).fullPath));
			return null;
		}
		
		@Override
	    protected void onProgressUpdate(Integer... integers) {}

		@Override
	    protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			showProgressDialog("Удаление \"" + files.get(selectedPos).title + "\" папки");
			// The folder delete reports no steps, so the bar is switched to indeterminate.
			setIndeterminate();
	    }
		
		@Override
		protected void onPostExecute(Boolean x) {
			loadDirectory();
			setProgressBarIndeterminateVisibility(false);
			hideProgressDialog();
		}
	}
	
	private class MoveFolder extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// The folder is handed to FileUtils.IO.moveDirectory with movePath as the target.
			FileUtils.IO.moveDirectory(new File(files.get(selectedPos).fullPath), new File(movePath));
			return null;
		}
		
		@Override
	    protected void onProgressUpdate(Integer... integers) {}

		@Override
	    protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			// movePath was set by onActivityResult before the confirm dialog was shown.
			showProgressDialog("Перемещение \"" + files.get(selectedPos).title + "\" папки в " + movePath);
			setIndeterminate();
	    }
		
		@Override
		protected void onPostExecute(Boolean x) {
			loadDirectory();
			setProgressBarIndeterminateVisibility(false);
			hideProgressDialog();
		}

		 
	}
	
	
	private void showSortDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		CharSequence[] items = {"Имя по возрастанию","Имя по убыванию","Дата по возрастанию","Дата по убыванию","Размер по возрастанию","Размер по убыванию","Тип по возрастанию","Тип по убыванию"};
		// The current sortOrder is preselected, but selection keeps its previous value until an
		// item is tapped.
		b.setSingleChoiceItems(items, sortOrder, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						selection = which;
				}
		});
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sortOrder = selection;
				// Reloads so FilesLoader sorts the listing with the new order.
				loadDirectory();
			}
		});
		b.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setTitle("Сортировать файлы");
		AlertDialog x = b.create();
		x.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		x.show();
	}

	
	private class FilesLoader extends AsyncTask<File, MFile, ArrayList<MFile>> {
		/**
		 * Cleared by onCancelled; the loop and onPostExecute check it so a cancelled listing is
		 * not applied.
		 */
		boolean shouldRun = true;
		@Override
		protected ArrayList<MFile> doInBackground(File... params) {
			ArrayList<MFile> newFiles = new ArrayList<MFile>();
			File x = params[0];
			// A null folder or a null listing both publish null, which makes onProgressUpdate show
			// a toast and finish the activity.
			if(x == null){
				publishProgress((MFile[])null);
				return null;
			}
			
			// listFiles returns null when the path is not a readable directory.
			File[] files = x.listFiles();
			if(files != null) files = FileUtils.Sort.sort(files, sortOrder);
			else  {
				publishProgress((MFile[])null);
				return null;
			}
			for (File f:files) {
				// Once shouldRun is false, the loop keeps going but adds nothing more.
				if(shouldRun)
					newFiles.add(new MFile(f));
			}

			return newFiles;
		}

		@Override
		protected void onProgressUpdate(MFile... f) {
			if(f != null) {
				// Appends a batch of entries; the null case below is the failure signal sent from
				// doInBackground.
				for(MFile file:f)  files.add(file);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), "Карта памяти размонтирована",Toast.LENGTH_SHORT).show();
				FileManager.this.finish();
			}
		
		}

		@Override
		protected void onPreExecute() {
			noFiles.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(true);
			// Clearing at once stops the old folder's rows from showing while the new listing
			// loads.
			files.clear();
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(ArrayList<MFile> x) {
			try {
				// An empty result leaves files as the list cleared in onPreExecute, which shows
				// the empty-folder text below.
				if(x != null && x.size() > 0 && shouldRun) {
					files = x;
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {}
			
			
			// Bounds check: for example, a saved row 30 with only 12 entries does not scroll.
			if(listPosition < files.size() && shouldScroll) lv.setSelection(listPosition);
			
			if(files.size() > 0) noFiles.setVisibility(View.GONE);
			else noFiles.setVisibility(View.VISIBLE);

			shouldScroll = false;
			
			setProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		protected void onCancelled() {
			Log.i("Anuj", "отменено");
			shouldRun = false;
		}

	}

	
    private void rename_popup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Переименовать");
        
        View v = getLayoutInflater().inflate(R.layout.edittext, null);
        
        final EditText text = (EditText) v.findViewById(R.id.editText1);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        text.setLines(1);
        
        // Prefills the current title; the extension is added back when the rename is applied.
        text.setText(FileUtils.IO.getTitle(selectedPaths.get(0)));

        builder.setView(v);
        
        builder.setPositiveButton("Переименовать", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String title = text.getText().toString().trim();

                    if(!title.equals("")) {
                        // The old extension is kept; for example, "a.jpg" renamed to "b" becomes
                        // "b.jpg". A name with no extension is used as typed.
                        String ext = FileUtils.IO.getExt(selectedPaths.get(0));

                        if(!ext.equals(""))
                            title = title + "." + ext;

                        // The target is always placed in currentFolder, beside the original entry.
                        File to = new File(currentFolder,title);
                        File from = new File(selectedPaths.get(0));
                        FileUtils.IO.renameFile(from, to);
                        loadDirectory();
                        showToast("File renamed");
                    } else showToast("Error occured while renaming file/folder");
                }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
        });
        builder.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
        });
        AlertDialog x = builder.create();
        x.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
        x.show();
    }
    
    private void create_folder_popup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Создать новую папку");
        
        View v = getLayoutInflater().inflate(R.layout.edittext, null);
        
        final EditText text = (EditText) v.findViewById(R.id.editText1);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        text.setLines(1);
        
        builder.setView(v);
        
        builder.setPositiveButton("Создать папку", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String path = text.getText().toString();
                    // mkdirs returns false if the folder exists or cannot be made. An empty name
                    // resolves to currentFolder itself, which exists, so it also returns false.
                    if(new File(currentFolder,path).mkdirs()) {
                        showToast("Folder Created");
                        loadDirectory();
                    } else showToast("Error occured while deleting folder");
                }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
        });
        builder.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
        });
        AlertDialog x = builder.create();
        x.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
        x.show();
    }
    
    private void showFileDetails() {
    	// Shows details for the long-pressed entry.
    	mySnippets.showFileDetails(files.get(selectedPos).fullPath, this);
    }
    
	@Override
	public void onPause() {
		// Dismisses any progress dialog before pausing; the exception is swallowed when none was
		// ever created.
		try { pDialog.dismiss(); }
		catch(Exception e) { }
		
		shouldScroll = true;
		// Saved with shouldScroll set, so the reload in onResume scrolls back to the same row.
		listPosition = lv.getFirstVisiblePosition();
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Every resume reloads the folder, including the first one after onCreate, unless a move
		// result is pending.
		super.onResume();
		// Skipped once, on the return from FolderSelector, so the selection needed for the move
		// survives; the flag is spent here, whether the move is then done, cancelled or a folder move.
		if(!isMoving) {
			try { loadDirectory();
			} catch (Exception e){}
		} else isMoving = false;
	}
}
