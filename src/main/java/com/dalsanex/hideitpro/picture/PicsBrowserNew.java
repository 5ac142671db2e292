package com.dalsanex.hideitpro.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.Settings;
import com.dalsanex.hideitpro.objects.Folder;
import com.dalsanex.hideitpro.objects.FolderUtil;
import com.dalsanex.hideitpro.zzz.AdListener;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * A activity class for browsing pictures in each Folder
 * 
 * 
 */
public class PicsBrowserNew extends Activity {
	/**
	 * Static, so the folder list outlives this activity instance and is shared with the adapter
	 * and background threads.
	 */
	public static ArrayList<Folder> picsData = new ArrayList<Folder>();
	LazyAdapter adapter;
	AlertDialog confirmDeleteDialog;
	ProgressDialog pDialog;

	GridView grid;
	int position;
	int chosen = 0;
	String unhidePath;
	private mySnippets mSnippets;
	private String myPictures;
	private Resources r;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		r = getResources();

		mSnippets = new mySnippets(this);
		myPictures = mSnippets.getMyPictures();

		if (mSnippets.showAds()) {
			if (mSnippets.useNewPicsLayout()) {
				setContentView(R.layout.pics_browser_large);
			} else {
				setContentView(R.layout.pics_browser);
			}
			try {
				MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView) findViewById(R.id.ad);
				adview.addMobclixAdViewListener(new AdListener());
			} catch (Exception e) {
				// in case we are unable to display mobclix ads, just move on
			} catch (Error e) {
				// in case we are unable to display mobclix ads, just move on
			}
		} else {
			if (mSnippets.useNewPicsLayout()) {
				setContentView(R.layout.pics_browser_large_adfree);
			} else {
				setContentView(R.layout.pics_browser_adfree);
			}
		}

		setPicsData();
	}

	/**
	 * Shows options pop up
	 */
	private void showOpts() {
		// Reset so the first option is preselected each time. The switch cases below must follow
		// the order of items.
		chosen = 0;
		/* Options list */
		final CharSequence[] items = {
				r.getString(R.string.pBrow_startSlideShow),
				r.getString(R.string.rename_folder),
				r.getString(R.string.unhide_folder),
				r.getString(R.string.delete_folder), "Детали" };
		final AlertDialog.Builder optsPopup = new AlertDialog.Builder(this);

		optsPopup.setSingleChoiceItems(items, chosen,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						chosen = which;
					}
				});
		optsPopup.setPositiveButton("Выполнить",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (chosen) {
						case 0:
							// start slide show
							Intent i = new Intent(getApplicationContext(),
									Slideshow.class);
							i.putExtra("picsPath", getFullPath(position));
							i.putExtra("sortOrder", -1);
							startActivity(i);
							break;
						case 1:
							// rename folder
							renamePopup();
							break;
						case 2:
							unhideMenu();
							break;
						case 3:
							// delete folder
							confirmDeleteDialog();
							break;
						case 4:
							// show directory details
							startCalc();
							break;
						}

					}
				});
		optsPopup.setNegativeButton("Отмена",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -1 marks that no folder is selected after cancelling.
						setSelectedFolder(null, -1);
						dialog.dismiss();
					}
				});

		final AlertDialog optsPop = optsPopup.create();
		/* starts the popup */
		optsPop.show();

	}

	private void startCalc() {
		mySnippets.startCalculation(PicsBrowserNew.this,
				new File(myPictures, picsData.get(position).title)
						.getAbsolutePath());
	}

	/**
	 * Sets up the Grid View
	 */
	public void setupGrid() {
		/* Sets up GridView */
		adapter = new LazyAdapter(PicsBrowserNew.this);
		grid = (GridView) findViewById(R.id.PicsBrowser_grid);
		grid.setAdapter(adapter);
		/* onClick Listeners */
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				/*
				 * Intent switches activity to show pictures in a selected
				 * folder
				 */
				Intent i = new Intent(getApplicationContext(), ThumbView.class);
				i.putExtra("directory", getFullPath(position));
				startActivity(i);
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				setSelectedFolder(view, position);
				showOpts();
				return false;
			}
		});
	}

	/* When false, the counting thread skips the remaining folders */
	boolean countingIsRunning = true;

	/**
	 * Sets up the data of this activity
	 */
	public void setPicsData() {
		/* when we have data we setup the UI */
		if (picsData != null && picsData.size() > 0) {
			// loadData runs when the list is null or empty (as it starts in a fresh process). A
			// list with folders goes straight to setupView.
			runOnUiThread(setupView);
		}
		/* If we don't have data, we need to read the SDCARD */
		else {
			loadData();
		}
	}

	/**
	 * Save the position of the selected folder in a Global variable. so if any
	 * action is taken on this folder, we will use this variable.
	 */
	public void setSelectedFolder(View v, int pos) {
		position = pos;
	}

	public void unhideMenu() {
		// unhidePath survives between dialogs. It keeps a folder picked in FolderSelector or a
		// previous entry, and is only rebuilt from external storage plus the folder title after it
		// has been reset to null by a cancel.
		if (unhidePath == null)
			unhidePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + picsData.get(position).title;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View v = this.getLayoutInflater().inflate(R.layout.edittext, null);

		final EditText unHideText = (EditText) v.findViewById(R.id.editText1);
		unHideText.setText(unhidePath);
		unHideText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_URI);
		builder.setMessage(r.getString(R.string.thumbView_unhideDialogMsg));
		builder.setView(v);
		builder.setPositiveButton(r.getString(R.string.unhide),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The edited text is stored before the task starts, because UnHideFolder
						// reads the field, not the dialog.
						unhidePath = unHideText.getText().toString();
						new UnHideFolder().execute(getFullPath(position));
					}
				});
		builder.setNegativeButton(r.getString(R.string.select_folder),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(
								getApplicationContext(), FolderSelector.class),
								0);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling clears the path so the next unhide starts again from the default
				// location.
				unhidePath = null;
			}
		});

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Confirmation dialog for deletion
	 */
	public void confirmDeleteDialog() {
		// Built once and reused. The yes handler reads position when clicked, so it always acts on
		// the current selection.
		if (confirmDeleteDialog == null) {
			/* confirm use has not selected the option by mistake */
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(r.getString(R.string.thumbView_deleteDialogMsg));
			builder.setPositiveButton(r.getString(R.string.button_yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (getFullPath(position) != null) {
								new DeleteFolder()
										.execute(getFullPath(position));
							}
						}
					});

			builder.setNegativeButton(r.getString(R.string.button_no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			confirmDeleteDialog = builder.create();
		}

		confirmDeleteDialog.show();

	}

	/*
	 * called to rename a existing folder. Asks for a new name and then calls
	 * RenameFolder AsyncTask.
	 */
	public void renamePopup() {
		/* popup the dialog */
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(r.getString(R.string.rename_folder));

		/* text field for user input */
		final EditText t = new EditText(this);
		// Only the last path segment of the title is offered for editing.
		String selectedFolder = new java.io.File(picsData.get(position).title)
				.getName();
		t.setText(selectedFolder);

		builder.setView(t);
		builder.setPositiveButton(r.getString(R.string.rename),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newFolder = t.getText().toString();
						// An empty name is ignored without feedback.
						if (newFolder != null && !newFolder.equals("")) {

							new RenameFolder()
									.execute(picsData.get(position).title,
											newFolder);
						}
					}
				});
		builder.setNegativeButton("Отмена",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		final AlertDialog renamePop = builder.create();
		renamePop.show();

	}

	/**
	 * Returns the full path of the folder at the given position
	 */
	private String getFullPath(final int position) {
		// Example: myPictures "/sdcard/P" and title "Trip" give "/sdcard/P/Trip".
		return myPictures + "/" + picsData.get(position).title;
	}

	private String getThumbnail(String title) {
		// Example: "/sdcard/P" and "Trip" give "/sdcard/P/Trip/.thumbnail", the image shown for
		// the folder in the grid.
		return myPictures + "/" + title + "/.thumbnail";
	}

	/**
	 * Asks for a folder name and creates a directory on the SDCARD with
	 * provided name and adds that folder to our GridView.
	 */
	public void create_folder_popup() {
		/* popup the dialog */
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Создать новую папку");

		View v = this.getLayoutInflater().inflate(R.layout.edittext, null);
		/* text field for user input */
		final EditText text = (EditText) v.findViewById(R.id.editText1);
		text.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_URI);
		text.setLines(1);

		builder.setView(v);
		builder.setPositiveButton("Создать папку",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String path = text.getText().toString();
						// mkdirs returns false for an existing folder as well, which shows the
						// error toast. A new folder is appended at the end with count 0, whatever
						// the current sort order.
						if (new File(myPictures, path).mkdirs()) {
							Toast.makeText(getApplicationContext(),
									"Folder created", Toast.LENGTH_SHORT).show();
							picsData.add(new Folder(path, 0));
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(
									getApplicationContext(),
									"Error Occured while creating the folder",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setNegativeButton("Отмена",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		/* create dialog box and show it */
		final AlertDialog createFolderPop = builder.create();
		createFolderPop.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the FolderSelector launch from unhideMenu. The chosen path comes back
		// as the Intent action, and the dialog reopens with it.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			unhidePath = data.getAction();
			unhideMenu();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts are recomputed each time the activity returns to the foreground; with an empty
		// list nothing runs.
		if (picsData.size() > 0) {
			loadCounts();
		}
	}

	/**
	 * Makes the cache empty when the system goes into low memory condition
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			// Clears the image cache shared with ImageLoader; any failure is ignored.
			MemoryCache.clear();
		} catch (Exception e) {

		}
	}

	/**
	 * Runnable to refresh the GridView. Meant to be run on the UI thread
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			adapter.notifyDataSetChanged();

		}
	};

	/**
	 * Runnable to setup the View, including sorting, and setting up the
	 * GridView. Meant to be run on the UI thread
	 */
	private Runnable setupView = new Runnable() {

		@Override
		public void run() {
			// With no folders the activity hands over to the no-media screen and closes.
			if (picsData == null || picsData.size() == 0) {
				noMediaActivity();
				return;
			}
			sortFiles(mSnippets.getFolderSortOrder());
			setupGrid();
			loadCounts();
		}
	};

	private void showProgressDialog(String message) {
		if (pDialog == null)
			pDialog = new ProgressDialog(PicsBrowserNew.this);
		pDialog.setIndeterminate(false);
		pDialog.setMessage(message);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	private void hideProgressDialog() {
		// hide, not dismiss, because showProgressDialog reuses the same dialog.
		pDialog.hide();
	}

	/**
	 * AsyncTask to delete the provided folder
	 * 
	 * 
	 */
	protected class DeleteFolder extends AsyncTask<String, String, String> {

		@Override
		protected void onProgressUpdate(String... strings) {
		}

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			FileUtils.IO.deleteDirectory(new File(path));
			return null;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Удаление папки");

		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// Removes by the index saved at long-click time, so position must not change while the
			// task runs.
			picsData.remove(position);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * AsyncTask for UnHiding the provided folder on a different thread
	 * 
	 * 
	 */

	protected class UnHideFolder extends AsyncTask<String, String, String> {
		int errorCode = 0;

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			unHide(path);
			return null;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Раскрытие папки");

		}

		@Override
		protected void onPostExecute(String result) {
			if (errorCode == 0) {
				mSnippets.scanMedia();
				// A media rescan comes before the entry is dropped from the grid.
				picsData.remove(position);
				adapter.notifyDataSetChanged();
				hideProgressDialog();
			} else {
				hideProgressDialog();
				Toast.makeText(getApplicationContext(),
						r.getString(R.string.error_unhide), Toast.LENGTH_LONG).show();
			}
		}

		protected void unHide(String path) {
			File f = new File(path);
			// list() is null when the path is missing or not a directory, so nothing is moved but
			// the delete is still attempted.
			if (f.list() != null) {
				// The target folder is created under unhidePath, but each file is renamed to
				// unhidePath itself with the swapped-name prefix handling from removeSwappedName.
				File temp = new File(unhidePath, f.getName());
				temp.mkdirs();
				if (temp.isDirectory()) {
					final File[] files = f.listFiles();
					for (File file : files) {
						if (file.getName().equals(".thumbnail")) {
							FileUtils.IO.deleteFile(file);
						} else if (file.getName().equals(".thumbs")) {
							FileUtils.IO.deleteDirectory(file);
						}
						final File unhideTo = new File(unhidePath,
								mySnippets.removeSwappedName(file.getName()));
						FileUtils.IO.renameFile(file, unhideTo);
					}
				} else {
					// errorCode is only set when the target directory cannot be made; failed
					// renames of single files leave it at 0.
					errorCode = 1;
				}
			}
			// Runs in every case, including the error path; File.delete only succeeds once the
			// directory is empty.
			f.delete();
		}

	}

	/**
	 * Background thread to load the counts of every folder
	 */
	private void loadCounts() {
		// Counts are written into the shared Folder objects off the UI thread, walking a copy of
		// the list so a folder created or a sort meanwhile does not break the loop, and the grid is
		// refreshed once after the whole loop. If anything throws, the exception is swallowed and
		// no refresh is posted.
		final Thread t = new Thread() {
			public void run() {
				try {
					final FilenameFilter nonHiddenFilter = FileUtils.Filters
							.nonHiddenFileNameFilter();
					for (Folder f : new ArrayList<Folder>(picsData)) {
						if (countingIsRunning) {
							// Only entries accepted by the non-hidden filter are counted. A folder
							// that cannot be listed shows 0.
							String[] l = new File(myPictures, f.title)
									.list(nonHiddenFilter);
							f.count = (l != null) ? l.length : 0;
						}
					}
					runOnUiThread(refreshRunnable);
				} catch (Exception e) {

				}
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();

	}

	private void loadData() {
		final Thread t = new Thread() {
			public void run() {
				try {
					ArrayList<Folder> ret = new ArrayList<Folder>();

					File f = new File(myPictures);

					// Creates the pictures directory on first use so that the listing below has a
					// directory to read.
					if (f != null && !f.isDirectory()) {
						f.mkdirs();
					}

					String[] listOfFolders = f
							.list(FileUtils.Filters.nonHiddenFileNameFilter());

					for (String folder : listOfFolders) {
						ret.add(new Folder(folder, 0));
					}
					// The finished list replaces picsData in one assignment rather than being
					// filled in place.
					picsData = ret;
					runOnUiThread(setupView);
				} catch (Exception e) {

				}
			}
		};
		// Loading the list runs at top priority, while counting runs at minimum priority.
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	/**
	 * Starts the NoMedia Activity
	 */
	private void noMediaActivity() {
		startActivity(mSnippets.noMediaActivity());
		finish();
	}

	/**
	 * Inflates the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pics_browser_actual, menu);
		return true;
	}

	/**
	 * Does action based on the User Selected Option
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			break;
		case R.id.createFolder:
			create_folder_popup();
			break;
		case R.id.sortAsc:
			mSnippets.setFolderSortOrder(0);
			sortFiles(0);
			break;
		case R.id.sortDesc:
			mSnippets.setFolderSortOrder(1);
			sortFiles(1);
			break;
		case R.id.sortCountAsc:
			mSnippets.setFolderSortOrder(2);
			sortFiles(2);
			break;
		case R.id.sortCountDesc:
			mSnippets.setFolderSortOrder(3);
			sortFiles(3);
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, Help.class));
			break;
		case R.id.details:
			mySnippets.startCalculationForParent(this, myPictures);
			break;
		}
		return true;
	}

	/**
	 * Sort Files
	 */
	private void sortFiles(int sortOrder) {
		// In setupView this runs before setupGrid, while adapter is still null. The catch absorbs
		// that, and the sorted list is already stored in picsData before the notify.
		try {
			// Sort codes match the menu: 0 and 1 are the two name orders, 2 and 3 the two count
			// orders. The same code is saved through setFolderSortOrder so setupView applies it
			// again next time.
			picsData = FolderUtil.sort(picsData, sortOrder);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	/**
	 * LazyAdapter for GridView
	 * 
	 * 
	 */
	private class LazyAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater mInflater = null;
		public ImageLoader imageLoader;

		public LazyAdapter(Activity a) {
			activity = a;
			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());

		}

		@Override
		public int getCount() {
			// Reads the static list on every call, so a list replaced by sortFiles or loadData is
			// picked up without a new adapter.
			return PicsBrowserNew.picsData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;

			// The item layout is chosen only when a view is first inflated; recycled views keep
			// their holder from the tag.
			if (convertView == null) {
				if (mSnippets.useNewPicsLayout()) {
					vi = mInflater.inflate(R.layout.pics_browser_large_gridview,
							parent, false);
				} else {
					vi = mInflater.inflate(R.layout.pics_browser_gridview,
							parent, false);
				}
				holder = new ViewHolder();
				holder.tv = (TextView) vi
						.findViewById(R.id.PicsBrowser_textView);
				holder.iv = (ImageView) vi
						.findViewById(R.id.PicsBrowser_imageView);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			Folder data = picsData.get(position);

			holder.tv.setText(data.title + " (" + data.count + ")");
			String thumbNail = getThumbnail(picsData.get(position).title);

			imageLoader.DisplayImage(thumbNail, activity, holder.iv);

			return vi;
		}

	}

	/**
	 * Holds on to the individual views in the grid View
	 * 
	 * 
	 */
	static class ViewHolder {
		TextView count;
		TextView tv;
		ImageView iv;

	}

	/**
	 * AsyncTask to Rename a folder. Renames folder in the background
	 * 
	 * 
	 */
	protected class RenameFolder extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String folder = params[0];
			String destFolder = params[1];
			boolean result = false;

			File toRename = new File(myPictures, folder);

			File RenameTo = new File(myPictures, destFolder);

			/* Renames the folder */
			if (toRename.renameTo(RenameTo)) {
				result = true;
				/* changes name in UI */
				picsData.get(position).title = destFolder;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				/* refresh data */
				adapter.notifyDataSetChanged();
				/* Toast confirmation */
				Toast.makeText(getApplicationContext(),
						"Папка успешно переименована", Toast.LENGTH_SHORT)
						.show();
			} else { /* Toast error message */
				Toast.makeText(getApplicationContext(),
						"Произошла ошибка в процессе переименования папки",
						Toast.LENGTH_SHORT).show();

			}
		}

	}

}
