/*
 * Lists the subfolders of a vault directory, video or audio as chosen by the "folderType" extra,
 * and lets the user open, rename, unhide, delete, inspect, sort or create them. onCreate picks a
 * layout and reads the intent. onResume rebuilds the folder list from disk with setupDirStr, then
 * either binds the ListView through setupView or, if there are no folders, opens the no-media
 * screen and finishes. A long press stores selectedFolder and selectedPosition, which the options
 * dialog and the rename, unhide and delete AsyncTasks read later; those tasks do the disk work off
 * the UI thread and then call reloadData to rescan.
 */
package com.dalsanex.hideitpro.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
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
import java.io.IOException;
import java.util.ArrayList;

public class GenericFolderActivity extends Activity {

	private String activityTitle;
	private int folderType;
	private String folderPath;
	private Intent childIntent;
	public static final int VIDEO_FOLDER = 0;
	public static final int AUDIO_FOLDER = 1;
	/**
	 * Rebuilt by setupDirStr on every resume and reload. The adapter reads this field on each
	 * call, so reassigning it, as sortFiles does, takes effect after notifyDataSetChanged.
	 */
	ArrayList<Folder> folders;
	mySnippets msnips;
	int totalDirs;
	/**
	 * Index of the option last chosen in showOptionsPopup. It keeps its value between dialogs, so
	 * the list opens with the previous choice checked, and Execute acts on that choice even if
	 * nothing is tapped; the first time it is 0, rename.
	 */
	int selection;
	Resources r;
	String selectedFolder;
	AlertDialog unhidePopup;
	EditText unHideText;
	Toast t;
	MyAdapter adapter;
	/**
	 * List index of the long-pressed folder; renameFolder's progress update writes the new title
	 * at this index.
	 */
	int selectedPosition;
	/**
	 * Destination folder for unhideFolder, taken from the dialog's text when Unhide is pressed or
	 * from FolderSelector's result.
	 */
	String unhidePath;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		msnips = new mySnippets(this);
		r = this.getResources();
		// The catch covers Error as well as Exception, so the screen still opens if the ad view
		// cannot be set up.
		if (msnips.showAds()) {
			setContentView(R.layout.video_browser_parent);
			try {
				MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView) findViewById(R.id.ad);
				adview.addMobclixAdViewListener(new AdListener());
			} catch (Exception | Error e) {
			}
		} else {
			setContentView(R.layout.video_browser_parent_adfree);
		}
		getIntentData();
	}

	private void getIntentData() {
		// An absent key reads as 0, which is VIDEO_FOLDER; any value other than 0 or 1 leaves
		// folderPath, activityTitle and childIntent unset.
		folderType = getIntent().getExtras().getInt("folderType");
		switch (folderType) {
		case VIDEO_FOLDER:
			folderPath = msnips.getMyVideos();
			activityTitle = "Видео";
			childIntent = new Intent(getApplicationContext(),
					VideoBrowserChild.class);
			break;
		case AUDIO_FOLDER:
			folderPath = msnips.getMyAudio();
			activityTitle = "Музыка";
			childIntent = new Intent(getApplicationContext(),
					AudioBrowserChild.class);
			break;
		default:
			break;
		}

	}

	/**
	 * Called from onResume whenever folders exist, so a fresh adapter and fresh listeners are
	 * attached to the current list each time the screen returns.
	 */
	public void setupView() {
		ListView lv = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				// The same childIntent is reused, so each tap overwrites its "directory" extra
				// with the tapped folder's name; the child receives only the name, not the full
				// path.
				childIntent.putExtra("directory", folders.get(pos).title);
				startActivity(childIntent);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				selectedFolder = folders.get(position).title;
				selectedPosition = position;
				showOptionsPopup();
				// Consumed, so the press does not also open the folder as a tap.
				return true;
			}
		});
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setText(activityTitle);

	}

	public void showOptionsPopup() {

		CharSequence[] items = { "Переименовать папку", "Раскрыть папку",
				"Удалить папку", "Детали" };
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(items, selection,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								selection = which;
							}
						})
				.setPositiveButton("Выполнить",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Acts on the stored radio choice, not on which, because here
								// which identifies the positive button. Order: 0 rename, 1 unhide,
								// 2 delete, 3 details.
								switch (selection) {
								case 0:
									renamePopup();
									break;
								case 1:
									unhideMenu();
									break;
								case 2:
									confirmDeleteDialog();
									break;
								case 3:
									startCalc();
									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton("Отмена",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();

	}

	private void startCalc() {
		// Passes the selected folder's full path, for example folderPath followed by "/Trip" for a
		// folder named Trip.
		mySnippets.startCalculation(this,
				new File(folderPath, selectedFolder).getAbsolutePath());
	}

	/**
	 * Replaces folders with one entry per subfolder of folderPath that passes the filter, creating
	 * the root first if it is missing. When the root can neither be found nor created, totalDirs
	 * becomes 0, so callers switch to the no-media screen. Exceptions are swallowed.
	 */
	public void setupDirStr() {
		try {
			folders = new ArrayList<Folder>();
			File f = new File(folderPath);
			Log.i("AppLog", folderPath);
			if (f.isDirectory() || f.mkdirs()) {

				File[] dirs = f.listFiles(FileUtils.Filters.nonHiddenFoldersFilter());
				totalDirs = dirs.length;
				for (File dir : dirs) {
					Folder vf = new Folder();
					vf.title = dir.getName();
					// list() is not recursive, so the count covers only the folder's direct
					// entries that pass the filter.
					vf.count = dir.list(FileUtils.Filters.nonHiddenFileNameFilter()).length;
					folders.add(vf);
				}
			} else {
				totalDirs = 0;
				showToast("Каталоги не установлены, переустановите приложение");
			}
		} catch (Exception e) {

		}
	}

	private void showToast(String msg) {
		// A single Toast is reused: cancel removes any message still showing before the new text
		// appears, so rapid calls do not queue up.
		if (t == null) {
			t = Toast.makeText(GenericFolderActivity.this, msg,
					Toast.LENGTH_SHORT);
		}
		t.cancel();
		t.setText(msg);
		t.show();
	}

	public void confirmDeleteDialog() {
		new AlertDialog.Builder(this)
				.setMessage(r.getString(R.string.thumbView_deleteDialogMsg))
				.setPositiveButton(r.getString(R.string.button_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes selectedFolder as it stands when Yes is pressed.
								new deleteFolder()
										.execute(new String[] { selectedFolder });
							}
						})
				.setNegativeButton(r.getString(R.string.button_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * The dialog is built once and cached in unhidePopup. Each later call only resets the text to
	 * the storage root plus the folder name, for example <storage root>/Trip for a folder Trip.
	 */
	public void unhideMenu() {
		if (unhidePopup == null) {
			unhidePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			unHideText = new EditText(this);
			unHideText.setText(unhidePath);
			unHideText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_URI);
			builder.setMessage(r.getString(R.string.thumbView_unhideDialogMsg));
			builder.setView(unHideText);
			builder.setPositiveButton(r.getString(R.string.unhide),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Read when the button is pressed, so the user's edits become the
							// destination.
							unhidePath = unHideText.getText().toString();
							new unhideFolder()
									.execute(new String[] { selectedFolder });
						}
					});
			// Opens FolderSelector with request code 0; onActivityResult puts the chosen path back
			// into this dialog.
			builder.setNegativeButton(r.getString(R.string.select_folder),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(
									getApplicationContext(),
									FolderSelector.class), 0);
						}
					});
			unhidePopup = builder.create();
		}
		unhidePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + selectedFolder;
		unHideText.setText(unhidePath);
		unhidePopup.show();
	}

	/**
	 * An empty name is ignored without a message. Otherwise renameFolder receives the old and new
	 * names, both relative to folderPath.
	 */
	public void renamePopup() {
		final EditText t = new EditText(this);
		t.setText(selectedFolder);
		new AlertDialog.Builder(this).setTitle(r.getString(R.string.rename_folder))
				.setView(t)
				.setPositiveButton(r.getString(R.string.rename),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String newFolder = t.getText().toString();
								if (newFolder == null || newFolder.equals("")) {

								} else {
									new renameFolder()
											.execute(new String[] {
													selectedFolder, newFolder });
								}
							}
						})
				.setNegativeButton(r.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Rescans the disk after a task. If no folders remain, it moves to the no-media screen and
	 * finishes this activity.
	 */
	public void reloadData() {
		setupDirStr();
		if (totalDirs == 0) {
			startActivity(msnips.noMediaActivity());
			finish();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 0 belongs to the FolderSelector started from unhideMenu; the chosen path
		// comes back as the result intent's action string.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// A new instance, e.g. after a rotation, builds the dialog first.
				if (unhidePopup == null)
					unhideMenu();
				unhidePath = data.getAction();
				unHideText.setText(unhidePath);
				// Shown again as it is: unhideMenu would reset the field to the default path.
				unhidePopup.show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rescanning on each resume picks up folders that changed while a child screen or the
		// settings were open.
		setupDirStr();
		if (totalDirs == 0) {
			startActivity(msnips.noMediaActivity());
			finish();
		} else {
			setupView();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.generic_parent, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The code saved with setFolderSortOrder is the same one passed to FolderUtil.sort:
		// sortAsc 0, sortDesc 1, sortCountAsc 2, sortCountDesc 3. true is returned for every item,
		// including unknown ones.
		switch (item.getItemId()) {
		case R.id.sortAsc:
			msnips.setFolderSortOrder(0);
			sortFiles(0);
			break;
		case R.id.sortDesc:
			msnips.setFolderSortOrder(1);
			sortFiles(1);
			break;
		case R.id.createFolder:
			create_folder_popup();
			break;
		case R.id.details:
			mySnippets.startCalculationForParent(this, folderPath);
			break;
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, Help.class));
			break;
		case R.id.sortCountAsc:
			msnips.setFolderSortOrder(2);
			sortFiles(2);
			break;
		case R.id.sortCountDesc:
			msnips.setFolderSortOrder(3);
			sortFiles(3);
			break;
		default:
			break;
		}
		return true;
	}

	private void sortFiles(int sortOrder) {
		try {
			// If sort throws, folders keeps its previous order and the list is not refreshed.
			folders = FolderUtil.sort(folders, sortOrder);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	public class MyAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public MyAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: only new rows are inflated, and their TextViews are cached in a
			// ViewHolder tag so findViewById runs once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.video_browser_parent_listview, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.folderName);
				holder.sub = (TextView) convertView
						.findViewById(R.id.folderStats);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Folder f = folders.get(position);
			holder.title.setText(f.title);
			// A folder with count 3, for example, shows "3 files".
			holder.sub.setText(f.count + " files");
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Folder; the click handlers read folders
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	static class ViewHolder {
		TextView title;
		TextView sub;
	}

	private class deleteFolder extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// The result is an error flag, true meaning failure. It starts as true, each step
			// overwrites it, and an exception keeps the last value.
			boolean error = true;
			try {
				String folder = params[0];
				File dir = new File(folderPath, folder);
				// list() gives null for a missing or unreadable folder. The loop then throws, the
				// outer catch takes over, and error stays true.
				String[] toDelete = dir.list();
				for (String f : toDelete) {
					try {
						File file = new File(dir.getCanonicalPath(), f);
						// A subfolder such as .thumbs is removed with its contents.
						if (file.isDirectory() ? FileUtils.IO.deleteDirectory(file) : file.delete()) {
							error = false;
						} else {
							error = true;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// File.delete removes only an empty folder, so its result alone tells whether every
				// entry went.
				if (dir.delete()) {
					error = false;
				} else {
					error = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return error;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// result is the error flag, so false means the folder was deleted.
			if (!result) {
				Toast.makeText(getApplicationContext(),
						"Папка успешно удалена", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Произошла ошибка в процессе удаления папки",
						Toast.LENGTH_SHORT).show();
			}
			// Reloads in both cases so the list matches what is left on disk.
			reloadData();
		}

		protected void onPreExecute() {
			Toast.makeText(getApplicationContext(), "Удаление папки",
					Toast.LENGTH_SHORT).show();
		}

	}

	private class renameFolder extends AsyncTask<String, String, Boolean> {

		protected void onPreExecute() {
			Toast.makeText(getApplicationContext(), "Переименование папки",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Unlike the delete and unhide tasks, this returns true on success.
			boolean result;
			String folder = params[0];
			String destFolder = params[1];
			final File toRename = new File(folderPath, folder);
			final File RenameTo = new File(folderPath, destFolder);
			if (toRename.renameTo(RenameTo)) {
				result = true;
				// Hands the new name to the UI thread, where onProgressUpdate updates the row
				// before onPostExecute does the full reload.
				publishProgress(destFolder);
			} else {
				result = false;
			}
			return result;
		}

		protected void onProgressUpdate(String... s) {
			// Depends on selectedPosition still pointing at the row of the folder being renamed.
			folders.get(selectedPosition).title = s[0];
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				reloadData();
				Toast.makeText(getApplicationContext(),
						"Папка успешно переименована", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Произошла ошибка в процессе переименования папки",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * The name is taken relative to folderPath. mkdirs returns false when the folder already
	 * exists, so an existing name reports an error, and a name containing slashes creates nested
	 * folders.
	 */
	public void create_folder_popup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Создать новую папку");
		View v = getLayoutInflater().inflate(R.layout.edittext, null);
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
						if (new File(folderPath, path).mkdirs()) {
							Toast.makeText(getApplicationContext(),
									"Folder created", Toast.LENGTH_SHORT)
									.show();
							// Added with a count of 0 instead of rescanning, so the new folder
							// stays at the end until the next sort or resume.
							folders.add(new Folder(path, 0));
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(),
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

		builder.create().show();
	}

	/**
	 * Moves each entry into unhidePath, the folder the dialog shows, then removes the hidden
	 * folder. Returns an error flag.
	 */
	private class unhideFolder extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean error = true;
			try {
				String folder = params[0];
				File dir = new File(folderPath, folder);
				// A null listing makes the loop throw; the empty catch leaves error true, so the
				// failure message is shown.
				String[] toUnhide = dir.list();
				for (String f : toUnhide) {
					File from = new File(dir.getAbsolutePath(), f);

					File toFolder = new File(unhidePath);
					// The destination is created before each move, so a path typed into the dialog
					// need not exist beforehand.
					toFolder.mkdirs();
					File to = new File(toFolder, f);
					if (FileUtils.IO.renameFile(from, to, false)) {
						// Only the last entry's move sets this value before the folder deletion
						// decides the result.
						error = false;
					} else {
						error = true;
					}
				}
				// This succeeds only if every entry was moved out, so it decides the result.
				error = !dir.delete();
			} catch (Exception e) {
			}
			return error;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the media scanner is triggered first, then the list is rebuilt without
			// the unhidden folder.
			if (!result) {
				scanAllMedia();
				reloadData();
				Toast.makeText(getApplicationContext(),
						"Папка успешно раскрыта", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Произошла ошибка в процессе раскрытия папки",
						Toast.LENGTH_SHORT).show();
			}
		}

		protected void onPreExecute() {
			Toast.makeText(getApplicationContext(), "Раскрытие папки",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Asks the media scanner to index the restored files under the storage root.
	 */
	private void scanAllMedia() {
		msnips.scanMedia();
	}

}
