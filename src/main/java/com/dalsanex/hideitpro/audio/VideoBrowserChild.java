/*
 * Lists the videos in one subfolder of the hidden-videos root and lets the user play, share,
 * rename, delete, move or unhide them, one at a time or as a marked set. The subfolder name comes
 * from the launching intent, and setupDirStr reads it into the static videoFiles list, sorts it by
 * the saved order and starts a background thread that writes missing thumbnails into a .thumbs
 * folder. MyAdapter draws that list in a ListView or a GridView. A long press fills selectedFiles
 * with one position, while mark-multiple mode lets taps and the bottom buttons build a larger set.
 * The unhide, delete, move and rename AsyncTasks read selectedFiles and videoFiles together, so
 * both must stay in step. Each task except rename ends by leaving mark-multiple mode and calling
 * setupDirStr, which rebuilds the list from disk.
 */
package com.dalsanex.hideitpro.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.Settings;
import com.dalsanex.hideitpro.objects.VideoFile;
import com.dalsanex.hideitpro.picture.ImageLoader;
import com.dalsanex.hideitpro.zzz.AdListener;
import com.dalsanex.imageutils.MyThumbUtil;
import com.dalsanex.imageutils.ThumbnailUtil;
import com.dalsanex.util.AnimUtils;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VideoBrowserChild extends Activity {
	private String videoFolder;
	private String currentFolder;
	ProgressDialog pDialog;
	int progress;
	/**
	 * Set to false just before a tap starts the player.
	 */
	boolean shouldResetLockTimer = true;
	AlertDialog unhidePopup;
	EditText unHideText;
	private Resources r;
	int totalFiles;
	String unhidePath;
	AbsListView lv;
	/**
	 * Static and shared by the adapter, the tasks and the thumbnail thread. setupDirStr replaces
	 * the list, so code that holds a reference to the old list keeps working on that list.
	 */
	public static ArrayList<VideoFile> videoFiles;
	private VideoFile selectedFile;
	private MyAdapter adapter;
	AlertDialog createFolder;
	mySnippets msnips;
	private Animation slideUp, slideDown;
	boolean newLayout = false;
	Toast t;
	Button counter, unhide, move, delete, selectAll;
	LinearLayout ll;
	/**
	 * Request code for the system chooser launch. onActivityResult has no case for it, so its
	 * result is ignored.
	 */
	private static final int DO_NOT_LOCK = 100;
	/**
	 * One video player found by queryIntentActivities. packageName and activityName are set on the
	 * view intent to launch that exact activity.
	 */
	class CustomIntentList {
		public Drawable icon;
		public String title;
		public String activityName;
		public String packageName;
	}
	/**
	 * Cached child views of one video row or cell. cb is an ImageView that is shown only when the
	 * row is marked.
	 */
	static class ViewHolder {
		ImageView iv, cb;
		TextView title, fileSize;
	}
	/**
	 * Cached label and icon views for one row of the player chooser.
	 */
	static class IntentHolder {
		TextView text;
		ImageView image;
	}
	private AlertDialog intentDialog;

	/**
	 * Picks one of four layouts from two flags: whether ads are shown and whether the grid layout
	 * is used. getExtras() must be non-null and carry "directory", or this method throws.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		msnips = new mySnippets(this);
		newLayout = msnips.useNewVideosLayout();
		r = getResources();

		if (msnips.showAds()) {
			if (newLayout) {
				setContentView(R.layout.video_browser_child_grid);
			} else {
				setContentView(R.layout.video_browser_child);
			}
			// Exception and Error are both caught, so a missing ad view, a wrong type or an error
			// in the ad library only leaves the banner without a listener.
			try {
				MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView) findViewById(R.id.ad);
				adview.addMobclixAdViewListener(new AdListener());
			} catch (Exception e) {} catch (Error e1) {}
		} else {
			if (newLayout) {
				setContentView(R.layout.video_browser_child_grid_adfree);
			} else {
				setContentView(R.layout.video_browser_child_adfree);
			}
		}
		Intent i = getIntent();
		currentFolder = i.getExtras().getString("directory");
		videoFolder = msnips.getMyVideos();
		// setupDirStr sets totalFiles. With zero files the no-media screen is opened and this
		// activity finishes, so setupViews never runs and adapter stays null.
		setupDirStr();
		if(totalFiles>0){
			setupViews();
		}else{
			startActivity(msnips.noMediaActivity());
			finish();
		}
	}

	/**
	 * Binds the list or grid to MyAdapter and routes a tap either to selection toggling or to
	 * playback, depending on mark-multiple mode.
	 */
	public void setupViews() {
		TextView tv = (TextView) findViewById(R.id.folderTitle);
		tv.setText(currentFolder);

		if (newLayout) {
			lv = (GridView) findViewById(R.id.list);
			// Grid columns follow orientation, four in landscape and two otherwise.
			// onConfigurationChanged repeats this on rotation.
			Configuration config = r.getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((GridView) lv).setNumColumns(4);
			} else {
				((GridView) lv).setNumColumns(2);
			}
		} else {
			lv = (ListView) findViewById(R.id.list);
		}

		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (markMultiple) {
					// selectedFiles holds Integer objects, so remove(position) would be taken as
					// an index. The element's index is looked up first and then removed. For
					// example, with [5, 2], tapping 2 finds index 1 and leaves [5].
					if (selectedFiles.contains(position)) {
						int index = selectedFiles.lastIndexOf(position);
						selectedFiles.remove(index);
					} else {
						selectedFiles.add(position);
					}
					updateButtons();
					adapter.notifyDataSetChanged();
				} else {
					// Outside mark-multiple mode a tap goes to the player chooser that can
					// remember a default player.
					selectedFile = videoFiles.get(position);
					shouldResetLockTimer = false;
					startVideoPlayer(true);
				}
			}
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
				selectedFile = videoFiles.get(position);
				selectedFiles.clear();
				selectedFiles.add(position);
				showOptionsPopup();
				// Consumed, so the press does not also play the video as a tap.
				return true;
			}
		});
	}

	/**
	 * The Uri is a file Uri, and the MIME type is always video/mp4 whatever the file's extension.
	 * true uses customVideoIntentChooser; false uses the system chooser with request code
	 * DO_NOT_LOCK.
	 */
	public void startVideoPlayer(boolean showCustomSelector) {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		File f = new File(selectedFile.filePath);
		Uri uri = Uri.fromFile(f);
		i.setDataAndType(uri, "video/mp4");
		if (showCustomSelector) {
			customVideoIntentChooser(i);
		} else {
			startActivityForResult(Intent.createChooser(i, "Выбрать видеоплеер"), DO_NOT_LOCK);
		}
	}

	/**
	 * Used by the Play entry of the long-press menu, which always goes through the system chooser
	 * and skips any saved default player.
	 */
	public void startVideo() {
		startVideoPlayer(false);

	}

	/**
	 * Entries are handled by index: 0 plays, 1 unhides, 2 deletes, 3 renames and 4 shares. The
	 * unhide and delete paths act on selectedFiles, which the long press has just set to this one
	 * position.
	 */
	public void showOptionsPopup() {
		Builder builder = new Builder(this);
		CharSequence item[] = { "Воспроизвести", "Раскрыть видео", "Удалить видео", "Переименовать видео", "Отправить видео" };
		builder.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startVideo();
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
					// Shares the file through ACTION_SEND with the file Uri as EXTRA_STREAM.
					Uri uri = Uri.fromFile(new File(selectedFile.filePath));
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("video/mp4");
					i.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(i, "Send Video"));
					break;
				}
			}
		});
		builder.create().show();
	}

	@SuppressWarnings("unchecked")
	public void setupDirStr() {
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			videoFiles = (ArrayList<VideoFile>) data;
			totalFiles = videoFiles.size();
		} else {
			videoFiles = new ArrayList<VideoFile>();
			// The folder read is videoFolder/currentFolder, and only names that pass
			// nonHiddenFileNameFilter are kept. For example, three names give three VideoFile
			// entries, which are then sorted, and one thumbnail thread starts.
			File f = new File(videoFolder, currentFolder);
			if (f != null) {
				String[] files = f.list(FileUtils.Filters.nonHiddenFileNameFilter());
				// A missing or unreadable folder lists as null and counts as empty.
				totalFiles = files == null ? 0 : files.length;
				if (totalFiles > 0) {
					for (int i = 0; i < totalFiles; i++) {
						videoFiles.add(new VideoFile(new File(f, files[i])));
					}
					videoFiles = sort(videoFiles);
					createThumbs();
				}
			}
		}

	}

	/**
	 * Prefills the title and renames in the background. Empty input closes the dialog and does
	 * nothing else.
	 */
	public void renamePopup() {
		Builder builder = new Builder(this);
		builder.setTitle("Переименовать файл");
		final EditText t = new EditText(this);
		t.setText(selectedFile.title);
		builder.setView(t);
		builder.setPositiveButton(r.getString(R.string.rename), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String newFileName = t.getText().toString();
				if (newFileName != null && !newFileName.equals("")) {
					new renameFile().execute(newFileName);
				}
			}
		});
		builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The dialog is built once per activity instance and then reused. Its default target is the
	 * external storage root plus "/" plus the current folder name, so a folder named Trip proposes
	 * <storage root>/Trip.
	 */
	public void unhideMenu() {
		if (unhidePopup == null) {
			unhidePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + currentFolder;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			unHideText = new EditText(this);
			unHideText.setText(unhidePath);
			unHideText.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
			builder.setMessage(r.getString(R.string.thumbView_unhideDialogMsg));
			builder.setView(unHideText);
			builder.setPositiveButton(r.getString(R.string.unhide), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The path is read when the button is pressed, so edits and a path chosen in
					// FolderSelector both take effect.
					unhidePath = unHideText.getText().toString();
					new UnHideFiles().execute();
				}
			});
			builder.setNegativeButton(r.getString(R.string.select_folder), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// FolderSelector is started with request code 0. onActivityResult puts the
					// chosen path into this same dialog and shows it again.
					startActivityForResult(new Intent(getApplicationContext(), FolderSelector.class), 0);
				}
			});
			unhidePopup = builder.create();
		}
		unhidePopup.show();
	}

	/**
	 * Moves each selected video out to unhidePath and deletes its thumbnail. The returned flag is
	 * true when the error toast should be shown.
	 */
	private class UnHideFiles extends AsyncTask<String, Integer, Boolean> {
		protected Boolean doInBackground(String... params) {
			// This local count shadows the field totalFiles and is the size of the selection, not
			// of the folder.
			int totalFiles = selectedFiles.size();
			// The flag is overwritten for each file, so it ends as the outcome of the last one.
			// For example, A moved and then B failed gives true. With an empty selection it stays
			// true.
			boolean error = true;
			// pDialog already exists here, because onPreExecute created it through
			// showProgressDialog.
			pDialog.setMax(totalFiles);
			for (int i = 0; i < totalFiles; i++) {
				VideoFile vFile = videoFiles.get(selectedFiles.get(i));
				String fileName = vFile.fileName;
				File oldFile = new File(vFile.filePath);
				// Creates the target folder before each move, so the first rename does not fail
				// for lack of a directory.
				new File(unhidePath).mkdirs();
				File newFile = new File(unhidePath, fileName);
				if (FileUtils.IO.renameFile(oldFile, newFile, false)) {
					// A video whose thumbnail could not be made is moved all the same.
					new File(vFile.thumbnailPath).delete();
					error = false;
					publishProgress(i);
				} else {
					error = true;
				}
			}
			return error;
		}

		protected void onPreExecute() {
			showProgressDialog("Раскрытие файлов... Подождите");
			pDialog.setProgress(0);
			Toast.makeText(getApplicationContext(), r.getString(R.string.start_unhide), Toast.LENGTH_LONG).show();
		}

		/**
		 * The value is the index of the file just moved, so three files report 0, 1 and 2 against
		 * a maximum of 3.
		 */
		protected void onProgressUpdate(Integer... i) {
			pDialog.setProgress(i[0]);
		}

		protected void onPostExecute(Boolean error) {
			hideProgressDialog();
			if (error)
				Toast.makeText(getApplicationContext(), r.getString(R.string.error_unhide), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(), r.getString(R.string.success_unhide), Toast.LENGTH_LONG).show();
			// After the toast, the selection is cleared and the folder is re-read, because the
			// positions in selectedFiles no longer match the files on disk.
			msnips.scanMedia();
			if (markMultiple)
				exitMarkMultiple();
			setupDirStr();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renames selectedFile inside the current folder, together with its thumbnail when one exists,
	 * and then updates the VideoFile object in place.
	 */
	private class renameFile extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			String dest = params[0];
			File toRename = new File(selectedFile.filePath);
			// The new name is used as typed, with no extension added, and the file stays in
			// videoFolder/currentFolder.
			File RenameTo = new File(videoFolder + "/" + currentFolder + "/" + dest);
			if (toRename.renameTo(RenameTo)) {
				result = true;
				File toRenameThumb = new File(selectedFile.thumbnailPath);
				if (toRenameThumb.exists()) {
					// The thumbnail's new name comes from VideoFile.getThumbnailPath for the
					// renamed file, so later lookups find it.
					File RenameToThumb = new File(VideoFile.getThumbnailPath(RenameTo));
					toRenameThumb.renameTo(RenameToThumb);
				}
				// The new path goes through publishProgress so that reloadFile runs on the UI
				// thread before onPostExecute refreshes the adapter.
				publishProgress(RenameTo.getAbsolutePath());
			} else {
				result = false;
			}
			return result;
		}

		protected void onProgressUpdate(String... s) {
			selectedFile.reloadFile(new File(s[0]));
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "Файл успешно переименован", Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(getApplicationContext(), "Произошла ошибка в процессе переименования файла", Toast.LENGTH_SHORT).show();
		};

		@Override
		protected void onPreExecute() {
			Toast.makeText(getApplicationContext(), "Переименование файла", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adapter over the static videoFiles list. Item and id are both just the position, and callers
	 * index videoFiles themselves.
	 */
	public class MyAdapter extends BaseAdapter {
		private Activity activity;
		public ImageLoader imageLoader;
		LayoutInflater mInflater;

		public MyAdapter(Activity a) {
			activity = a;
			// Thumbnails are loaded by ImageLoader from each file's thumbnailPath. video_nothumb
			// is passed as the image to use in their place.
			imageLoader = new ImageLoader(activity.getApplicationContext());
			mInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return videoFiles.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled view through its ViewHolder tag. The cell layout is inflated to match
		 * the grid or the list layout chosen in onCreate.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				if (newLayout)
					convertView = mInflater.inflate(R.layout.video_browser_child_gridview, parent, false);
				else
					convertView = mInflater.inflate(R.layout.video_browser_child_listview, parent, false);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.ImageView01);
				holder.title = (TextView) convertView.findViewById(R.id.fileName);
				holder.cb = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoFile file = videoFiles.get(position);
			imageLoader.DisplayImage(file.thumbnailPath, activity, holder.iv, R.drawable.video_nothumb);
			holder.title.setText(file.title);
			holder.fileSize.setText(file.sizeStr);
			// The mark is shown only when the mode is on and this position is selected. Leaving
			// the mode therefore hides every mark on the next redraw.
			if (markMultiple && selectedFiles.contains(position)) {
				holder.cb.setVisibility(View.VISIBLE);
			} else {
				holder.cb.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Runs on one low-priority thread. For each listed video with no thumbnail file, it writes a
	 * JPEG at quality 85, made from the frame ThumbnailUtil returns, fitted to 340 by 256 and
	 * given rounded corners.
	 */
	public void createThumbs() {
		Thread t = new Thread() {
			public void run() {
				File thumbFolder = new File(videoFolder + "/" + currentFolder + "/.thumbs/");
				if (thumbFolder != null)
					thumbFolder.mkdirs();
				Bitmap bm;
				// The iterator is bound to the list object present when the thread starts. If
				// setupDirStr later replaces the list, this loop still finishes the old one.
				Iterator<VideoFile> vFiles = videoFiles.iterator();
				while (vFiles.hasNext()) {
					VideoFile vf = vFiles.next();
					// Each file is guarded on its own against Exception and Error, so one
					// unreadable video, or an out-of-memory error while decoding it, skips only
					// that file.
					try {
						try{
						File thumbFile = new File(vf.thumbnailPath);
						if (!thumbFile.exists()) {
							bm = MyThumbUtil.getRoundedCornerBitmap(MyThumbUtil.getThumbnail(ThumbnailUtil.createVideoThumbnail(vf.filePath, 101),340,256));
							// No file is written when no bitmap comes back. The adapter then keeps
							// showing video_nothumb for that video.
							if(bm != null){
								try {
									FileOutputStream fout = new FileOutputStream(thumbFile);
									bm.compress(CompressFormat.JPEG, 85, fout);
									fout.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}						
						} catch (Exception e) {
						}
					} catch (Error e1) {}
				}
			};
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/*
	 * Dialog Stuffs
	 */
	private void showProgressDialog(String msg) {
		try {
			if (pDialog == null) {
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Обработка запроса");
				pDialog.setCancelable(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
			pDialog.setMessage(msg);
			pDialog.show();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * hide() rather than dismiss() keeps the same dialog for the next task.
	 */
	private void hideProgressDialog() {
		try {
			pDialog.hide();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Deletes each selected video and, when that works, its thumbnail. The flag follows the same
	 * last-file rule as UnHideFiles.
	 */
	private class DeleteFiles extends AsyncTask<String, Integer, Boolean> {
		protected Boolean doInBackground(String... params) {
			int totalFiles = selectedFiles.size();
			boolean error = true;
			pDialog.setMax(totalFiles);
			for (int i = 0; i < totalFiles; i++) {
				VideoFile vFile = videoFiles.get(selectedFiles.get(i));
				File toDelete = new File(vFile.filePath);
				// The thumbnail is removed only after the video itself was deleted, so a failed
				// delete keeps its thumbnail.
				if (toDelete.delete()) {
					File thumbDelete = new File(vFile.thumbnailPath);
					thumbDelete.delete();
					error = false;
					publishProgress(i);
				} else {
					error = true;
				}
			}
			return error;
		}

		protected void onProgressUpdate(Integer... i) {
			pDialog.setProgress(i[0]);
		}

		protected void onPreExecute() {
			showProgressDialog("Удаление файлов... Подождите");
			pDialog.setProgress(0);
			Toast.makeText(getApplicationContext(), r.getString(R.string.start_delete), Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(Boolean error) {
			if (error)
				Toast.makeText(getApplicationContext(), r.getString(R.string.error_delete), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(), r.getString(R.string.success_delete), Toast.LENGTH_LONG).show();
			hideProgressDialog();
			if (markMultiple)
				exitMarkMultiple();
			setupDirStr();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * On Yes the delete runs on every position in selectedFiles: one from a long press, or the
	 * whole marked set.
	 */
	private void confirmDialog() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(r.getString(R.string.thumbView_deleteDialogMsg));
		builder.setPositiveButton(r.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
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
	 * Moves each selected video, and then its thumbnail, into another subfolder of videoFolder.
	 * Failures are skipped per file and never reported.
	 */
	private class MoveFiles extends AsyncTask<String, Integer, Boolean> {
		protected Boolean doInBackground(String... params) {
			String moveToDir = params[0];
			int size = selectedFiles.size();
			VideoFile vFile;
			pDialog.setMax(size);
			// The target .thumbs folder is created up front so each thumbnail rename has somewhere
			// to go.
			new File(videoFolder, moveToDir + "/.thumbs").mkdirs();
			for (int i = 0; i < size; i++) {
				try {
					// Progress is set here, inside the loop, not through publishProgress.
					// onProgressUpdate is never reached.
					pDialog.setProgress(i);
					vFile = videoFiles.get(selectedFiles.get(i));
					String filename = vFile.fileName;
					File from = new File(vFile.filePath);
					File to = new File(videoFolder, moveToDir + "/" + filename);
					FileUtils.IO.renameFile(from, to, false);
					FileUtils.IO.renameFile(new File(VideoFile.getThumbnailPath(from)), new File(VideoFile.getThumbnailPath(to)));
				} catch (Exception e) {}
			}
			// null is returned because onPostExecute only cleans up and never reads the value.
			return null;
		}

		protected void onProgressUpdate(Integer... i) {
			pDialog.setProgress(i[0]);
		}

		protected void onPreExecute() {
			showProgressDialog("Перемещение картинок");
		}

		protected void onPostExecute(Boolean ret) {
			hideProgressDialog();
			if (markMultiple)
				exitMarkMultiple();
			setupDirStr();
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Built once and reused, so the field keeps the last typed name. OK, Cancel and Back all
	 * reopen the move dialog, which then lists the new folder.
	 */
	public void create_folder_popup() {
		if (createFolder == null) {
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Создать новую папку");
			View v = getLayoutInflater().inflate(R.layout.edittext, null);
			final EditText text = (EditText) v.findViewById(R.id.editText1);
			text.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
			text.setLines(1);
			builder.setView(v);
			builder.setPositiveButton("Создать папку", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String path = text.getText().toString();
					// mkdirs returns false when the folder already exists, so an existing name
					// also shows the error toast.
					if ((new File(videoFolder, path)).mkdirs()) {
						Toast.makeText(getApplicationContext(), "Folder created", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "Error Occured while creating the folder", Toast.LENGTH_SHORT).show();
					}
					show_folders_popup();
				}
			});
			builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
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
			createFolder = builder.create();
		}
		createFolder.show();
	}

	int itemNo = 0;
	ArrayList<CustomIntentList> players = new ArrayList<CustomIntentList>();

	/**
	 * Offers the subfolders of videoFolder as move targets, the current folder included. mkdirs
	 * first keeps list() from returning null when the root does not exist yet.
	 */
	private void show_folders_popup() {
		File f = new File(videoFolder);
		f.mkdirs();
		final String[] list = f.list(FileUtils.Filters.nonHiddenFileNameFilter());
		CharSequence[] items = list;
		// the dialog opens with the first folder checked
		itemNo = 0;
		Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				itemNo = which;
			}
		});
		builder.setPositiveButton(r.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// With no folders, list[0] throws, and the catch only logs the exception, so
					// nothing moves.
					new MoveFiles().execute(list[itemNo]);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("Создать папку", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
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
		builder.create().show();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return videoFiles;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 0 is the FolderSelector launched from the unhide dialog. The chosen path
		// arrives as the intent's action string.
		case 0:
			if (resultCode == RESULT_OK) {
				// A new instance, e.g. after a rotation, builds the dialog first.
				if (unhidePopup == null)
					unhideMenu();
				unhidePath = data.getAction();
				unHideText.setText(unhidePath);
				unhideMenu();
			}
			break;
		}
	}

	/*
	 * Video Intent Stuffs
	 */
	private void customVideoIntentChooser(final Intent i) {

		String defaultPlayerPackage = msnips.getDefaultSystemVideoPlayerPackage();
		String defaultPlayerActivity = msnips.getDefaultSystemVideoPlayerActivity();

		if (defaultPlayerPackage != null && defaultPlayerActivity != null) {
			try {
				Intent n = new Intent(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(selectedFile.filePath));
				n.setDataAndType(uri, "video/mp4");
				n.setClassName(defaultPlayerPackage, defaultPlayerActivity);
				startActivity(n);
				return;
			} catch (Exception e) {}
		}

		// The player list is queried only once per activity instance, so later taps reuse it.
		if (players.size() == 0) {
			PackageManager pm = getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
			for (ResolveInfo in : list) {
				CustomIntentList item = new CustomIntentList();
				item.icon = in.loadIcon(pm);
				item.title = in.loadLabel(pm).toString();
				item.activityName = in.activityInfo.name;
				item.packageName = in.activityInfo.packageName;
				players.add(item);
			}
		}
		View v = getLayoutInflater().inflate(R.layout.video_intent_parent, null);
		final CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
		ListView lv = (ListView) v.findViewById(R.id.listView1);
		lv.setAdapter(new IntentAdapter(this));
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				CustomIntentList intent = players.get(position);
				// With the box checked, the choice is saved, and later taps go straight to this
				// player through the first branch.
				if (cb.isChecked())
					msnips.setDefaultSystemVideoPlayer(intent.packageName, intent.activityName);
				i.setClassName(intent.packageName, intent.activityName);
				startActivity(i);
				// intentDialog is assigned before any row can be tapped, so it is never null here.
				intentDialog.dismiss();
			}
		});
		Builder dialog = new Builder(this);
		dialog.setView(v);
		dialog.setTitle("Выберите видеоплеер");
		intentDialog = dialog.create();
		intentDialog.show();
	}

	/**
	 * Lists the players collected in players, each with its label and icon.
	 */
	private class IntentAdapter extends BaseAdapter {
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.video_intent_listview, null);
				holder = new IntentHolder();
				holder.text = (TextView) convertView.findViewById(R.id.textView1);
				holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (IntentHolder) convertView.getTag();
			}
			holder.text.setText(players.get(position).title);
			holder.image.setImageDrawable(players.get(position).icon);
			return convertView;
		}
	}

	/*
	 * Mark Multiple Stuffs
	 */
	private boolean markMultiple = false;
	/**
	 * Holds positions into videoFiles, not the files themselves. They stay meaningful only while
	 * videoFiles keeps its order, which is why sort carries them along and every task leaves
	 * mark-multiple mode and reloads the folder when it finishes.
	 */
	ArrayList<Integer> selectedFiles = new ArrayList<Integer>();

	/**
	 * markMultiple drops at once, so taps play videos again right away. The selection is cleared
	 * and the bar hidden only when the slide-out animation ends. Callers must have run
	 * setupBottomButtons, which sets ll.
	 */
	private void exitMarkMultiple() {
		if (slideDown == null) {
			slideDown = AnimUtils.exitBottom();
			slideDown.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation arg0) {
					selectedFiles.clear();
					adapter.notifyDataSetChanged();
					ll.setVisibility(View.GONE);
					updateButtons();
				}
				public void onAnimationRepeat(Animation arg0) {}
				public void onAnimationStart(Animation arg0) {}
			});
		}
		markMultiple = false;
		ll.startAnimation(slideDown);
	}

	private void enterMarkMultiple() {
		// The animation is built once and reused. The bar is made visible when the slide-in ends.
		if (slideUp == null) {
			slideUp = AnimUtils.enterBottom();
			slideUp.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation arg0) {
					ll.setVisibility(View.VISIBLE);
				}
				public void onAnimationRepeat(Animation arg0) {}
				public void onAnimationStart(Animation arg0) {}
			});
		}
		ll.startAnimation(slideUp);
		selectedFiles.clear();
		markMultiple = true;
		adapter.notifyDataSetChanged();
	}

	/**
	 * The counter shows how many are selected, and the select-all button's label switches when
	 * every file is selected. For example, 3 of 3 shows the other label.
	 */
	private void updateButtons() {
		int size = selectedFiles.size();
		counter.setText(String.valueOf(size));
		if (selectedFiles.size() == videoFiles.size()) {
			selectAll.setText("Нет");
		} else {
			selectAll.setText("Все");
		}
	}

	/**
	 * A ViewStub can be inflated only once, so the null check on unhide makes later calls do
	 * nothing. The counter button is disabled so it only shows the number.
	 */
	private void setupBottomButtons() {
		if (unhide == null) {
			View stub = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
			ll = (LinearLayout) stub.findViewById(R.id.LinearLayout01);
			unhide = (Button) stub.findViewById(R.id.button1);
			move = (Button) stub.findViewById(R.id.button2);
			delete = (Button) stub.findViewById(R.id.button3);
			selectAll = (Button) stub.findViewById(R.id.button4);
			counter = (Button) stub.findViewById(R.id.button5);

			counter.setEnabled(false);
			selectAll.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Acts as a toggle. When all are selected it clears them, and otherwise it
					// selects positions 0 to size-1.
					if (selectedFiles.size() == videoFiles.size()) {
						selectedFiles.clear();
					} else {
						int size = videoFiles.size();
						selectedFiles.clear();
						for (int i = 0; i < size; i++)
							selectedFiles.add(i);
					}
					updateButtons();
					adapter.notifyDataSetChanged();
				}
			});
			move.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (selectedFiles.size() > 0) {
						show_folders_popup();
					} else {
						showToast("Select at least one file");
					}
				}
			});
			unhide.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (selectedFiles.size() > 0) {
						unhideMenu();
					} else {
						showToast("Select at least one file");
					}
				}
			});
			delete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (selectedFiles.size() > 0) {
						confirmDialog();
					} else {
						showToast("Select at least one file");
					}
				}
			});
		}
	}

	/**
	 * A single Toast is kept and reused. It is cancelled before new text is set, so quick repeats
	 * replace the message instead of queuing up.
	 */
	private void showToast(String msg) {
		if (t == null)
			t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		t.cancel();
		t.setText(msg);
		t.show();
	}

	/*
	 * Menu Stuffs
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.generic_child, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.findItem(R.id.markMultiple);
		if (item != null) {
			if (markMultiple)
				item.setTitle(r.getString(R.string.menu_exitMarkMultiple));
			else
				item.setTitle(r.getString(R.string.menu_markMultiple));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_help:
			startActivity(new Intent(this, Help.class));
			break;
		case R.id.markMultiple:
			// The bottom bar has to exist before either animation runs, because both animate ll.
			setupBottomButtons();
			Log.i("Tester", String.valueOf(markMultiple));
			if (markMultiple) {
				exitMarkMultiple();
			} else {
				enterMarkMultiple();
			}
			Log.i("Tester", String.valueOf(markMultiple));
			break;
		case R.id.details:
			mySnippets.startCalculation(this, new File(videoFolder, currentFolder).getAbsolutePath());
			break;
		case R.id.sortAsc:
			try {
				// Each sort entry stores its code first, because sort reads the order back from
				// msnips. The codes are 0 and 1 for name up and down, 2 and 3 for date and 4 and 5
				// for size.
				msnips.setSortOrder(0);
				videoFiles = sort(videoFiles);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {}
			break;
		case R.id.sortDesc:
			try {
				msnips.setSortOrder(1);
				videoFiles = sort(videoFiles);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {}
			break;
		case R.id.sortSizeAsc:
			try {
				msnips.setSortOrder(4);
				videoFiles = sort(videoFiles);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {}
			break;
		case R.id.sortSizeDesc:
			try {
				msnips.setSortOrder(5);
				videoFiles = sort(videoFiles);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {}
			break;
		case R.id.sortDateAsc:
			try {
				msnips.setSortOrder(2);
				videoFiles = sort(videoFiles);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {}
			break;
		case R.id.sortDateDesc:
			try {
				msnips.setSortOrder(3);
				videoFiles = sort(videoFiles);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {}
			break;
		case R.id.settings:
			startActivity(new Intent(this, Settings.class));
			break;
		}
		return true;
	}

	/**
	 * Sorts the given list in place and returns it, then rebuilds selectedFiles to follow the
	 * moved files. An unknown order code, or an exception while sorting, leaves the order
	 * unchanged.
	 */
	private ArrayList<VideoFile> sort(ArrayList<VideoFile> file) {
		ArrayList<VideoFile> files = new ArrayList<VideoFile>();
		// In mark-multiple mode the selection holds positions, so it is kept as files across the
		// sort.
		ArrayList<VideoFile> marked = new ArrayList<VideoFile>();
		if (markMultiple)
			for (int i : selectedFiles)
				marked.add(file.get(i));
		try {
			switch (msnips.getSortOrder()) {
			case 0:
				files = sortFileByNameAsc(file);
				break;
			case 1:
				files = sortFileByNameDesc(file);
				break;
			case 2:
				files = sortFileByDateAsc(file);
				break;
			case 3:
				files = sortFileByDateDesc(file);
				break;
			case 4:
				files = sortFileBySizeAsc(file);
				break;
			case 5:
				files = sortFileBySizeDesc(file);
				break;
			default:
				files = file;
				break;
			}
		} catch (Exception e) {}
		// For example, with [A, B, C] and selection [0, 2], a descending name sort gives [C, B,
		// A], and the marked A and C become [2, 0].
		if (markMultiple) {
			selectedFiles.clear();
			for (VideoFile v : marked)
				selectedFiles.add(files.indexOf(v));
		}
		return files;
	}

	private ArrayList<VideoFile> sortFileByNameDesc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<Object>() {
			public int compare(Object object1, Object object2) {
				VideoFile ob1 = (VideoFile) object1;
				VideoFile ob2 = (VideoFile) object2;
				// Compares titles without regard to case and flips the sign, so the order is Z to
				// A. The ascending version below keeps the sign.
				return ob1.title.compareToIgnoreCase(ob2.title) < 0 ? 1 : ob1.title.compareToIgnoreCase(ob2.title) > 0 ? -1 : 0;
			}
		});
		return file;
	}

	private ArrayList<VideoFile> sortFileByNameAsc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<Object>() {
			public int compare(Object object1, Object object2) {
				VideoFile ob1 = (VideoFile) object1;
				VideoFile ob2 = (VideoFile) object2;
				return ob1.title.compareToIgnoreCase(ob2.title) < 0 ? -1 : ob1.title.compareToIgnoreCase(ob2.title) > 0 ? 1 : 0;
			}
		});
		return file;
	}

	static ArrayList<VideoFile> sortFileBySizeAsc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<Object>() {
			public int compare(Object object1, Object object2) {
				VideoFile ob1 = (VideoFile) object1;
				VideoFile ob2 = (VideoFile) object2;
				// Compares the numeric size values, smallest first. The descending version swaps
				// the two operands.
				return new Long(ob1.size.longValue()).compareTo(new Long(ob2.size.longValue()));
			}
		});
		return file;
	}

	static ArrayList<VideoFile> sortFileBySizeDesc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<Object>() {
			public int compare(Object object1, Object object2) {
				VideoFile ob1 = (VideoFile) object1;
				VideoFile ob2 = (VideoFile) object2;
				return new Long(ob2.size.longValue()).compareTo(new Long(ob1.size.longValue()));
			}
		});
		return file;
	}

	static ArrayList<VideoFile> sortFileByDateAsc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				VideoFile ob1 = (VideoFile) o1;
				VideoFile ob2 = (VideoFile) o2;
				// Compares lastModified, oldest first. The descending version swaps the two
				// operands.
				return new Long(ob1.lastModified).compareTo(new Long(ob2.lastModified));
			}
		});
		return file;
	}

	static ArrayList<VideoFile> sortFileByDateDesc(ArrayList<VideoFile> file) {
		Collections.sort(file, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				VideoFile ob1 = (VideoFile) o1;
				VideoFile ob2 = (VideoFile) o2;
				return new Long(ob2.lastModified).compareTo(new Long(ob1.lastModified));
			}
		});
		return file;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In mark-multiple mode, Back only leaves the mode and does not close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && markMultiple) {
			exitMarkMultiple();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newLayout) {
			// This keeps the grid at 4 columns in landscape and 2 otherwise, matching setupViews.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((GridView) lv).setNumColumns(4);
			} else {
				((GridView) lv).setNumColumns(2);
			}
		}
	}
}
