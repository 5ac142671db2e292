/*
 * Takes one or more videos shared to it (ACTION_SEND or ACTION_SEND_MULTIPLE), moves them into a
 * folder the user picks under the app's video directory, and writes a JPEG thumbnail for each one.
 * onCreate collects the shared URIs into vidList and picks a handling mode from the first one,
 * then either opens the folder menu directly or asks for the lock screen first. The dialog chain
 * (popup_one, then create_folder_popup or show_folders_popup) sets destFolder, which must happen
 * before HideTask runs. HideTask moves each item on a worker thread, then rescans media and shows
 * the closing dialog.
 */
package com.dalsanex.hideitpro.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.hideitpro.objects.VideoFile;
import com.dalsanex.hideitpro.setup.StartSetup;
import com.dalsanex.hideitpro.zzz.ThumbnailCompatibility;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.imageutils.MyThumbUtil;
import com.dalsanex.imageutils.ThumbnailUtil;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RemoteHideVideo extends Activity {
	mySnippets msnips;
	ProgressDialog pDialog;
	/**
	 * URI strings taken from the incoming intent; HideTask iterates them, and their count is the
	 * progress dialog's maximum.
	 */
	ArrayList<String> vidList = new ArrayList<String>();
	Thread t;
	String myVideos, destFolder, myVideosRandom;
	Resources r;
	PackageManager pm;
	Handler handler;
	int error;
	boolean isThumbnailCompatible = false;
	/**
	 * Request code for the lock screen; onActivityResult matches on it.
	 */
	private static final int LOCKSCREEN = 10;
	/**
	 * currentFile counts processed items; copyMode 1 resolves content URIs through MediaStore and
	 * 2 treats them as file URIs; itemNo holds the folder index chosen in show_folders_popup.
	 */
	int currentFile = 1,copyMode=1,itemNo=0;

	/* activity lifecycle */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		pm = getPackageManager();
		msnips = new mySnippets(RemoteHideVideo.this);
		r = getResources();
		// Without a completed setup the activity hands off to setup and finishes, so none of the
		// intent handling below runs.
		if (msnips.isSetupCompleted() == false) {
			// setup is not completed!
			startActivity(new Intent(getApplicationContext(), StartSetup.class));
			finish();
		} else {

			Intent i = getIntent();
			String intentAction = i.getAction();
			if (intentAction.equals(Intent.ACTION_SEND)) {
				vidList.add(i.getParcelableExtra(Intent.EXTRA_STREAM)
						.toString());
			} else if (intentAction
					.equals(Intent.ACTION_SEND_MULTIPLE)) {
				if (i.hasExtra(Intent.EXTRA_STREAM)) {
					ArrayList<Parcelable> streams = i
							.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					for (int x = 0; x < streams.size(); x++) {
						vidList.add(streams.get(x).toString());
					}
				}
			}
			if(!vidList.isEmpty() && vidList.get(0).startsWith("file")) copyMode=2;
			myVideos = msnips.getMyVideos();

			isThumbnailCompatible = true;
			boolean showLockFirst = getIntent().getBooleanExtra("showLockFirst",
					false);
			// The lock is skipped only when neither the setting nor the showLockFirst extra asks
			// for it; otherwise the folder menu opens from onActivityResult after a successful
			// unlock.
			if (!msnips.showLockOnHiding() && !showLockFirst)
				popup_one();
			else {
				if (msnips.getLockType().equals("pin")) {
					Intent x = new Intent(getApplicationContext(), PinLogin.class);
					x.putExtra("shouldFinish", true);
					startActivityForResult(x, LOCKSCREEN);
				} else {
					Intent x = new Intent(getApplicationContext(),
							PasswordLogin.class);
					x.putExtra("shouldFinish", true);
					startActivityForResult(x, LOCKSCREEN);
				}
			}

		}
	}

	/* activity internal methods */
	private String VideoPathFromUri(Uri uri) {
		// Returns the file path of the first matching MediaStore row, but only when its MIME type
		// contains "video"; it returns null for no rows or a non-video type, and hideVideo then
		// skips the item.
		String[] projection = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.MIME_TYPE };
		Cursor c = managedQuery(uri, projection, null, null, null);
		String s = null;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			// get File
			int columnIndex = c
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			String videoPath = c.getString(columnIndex);
			// get Mime
			int mime = c
					.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
			String mimeType = c.getString(mime);
			// if VALID VIDEO then
			if (mimeType.contains("video"))
				s = videoPath;

		}
		return s;
	}

	/**
	 * Reads the _ID of the first row for the URI and asks ThumbnailCompatibility for a bitmap by
	 * that id; it returns null when the query gives no rows, which makes hideVideo fall back to
	 * createThumbnail.
	 */
	private Bitmap getVideoThumb(Uri uri) {
		String[] projection = { MediaStore.Video.Media._ID };
		Cursor c = managedQuery(uri, projection, null, null, null);

		Bitmap bm = null;
		if (c != null && c.getCount() > 0) {
			Log.i("Morgan", "Count:" + c.getCount());
			int columnIndex = c
					.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			startManagingCursor(c);
			c.moveToFirst();
			ThumbnailCompatibility tc = new ThumbnailCompatibility();
			int id = c.getInt(columnIndex);

			bm = tc.getThumbnail(getContentResolver(), id);

		}
		return bm;
	}

	/**
	 * Decodes a frame from the already moved file, scales it to 340x256, rounds its corners and
	 * saves it as JPEG quality 85 at VideoFile's thumbnail path. It writes nothing if that
	 * thumbnail already exists. Any Exception or Error is swallowed, so a failed thumbnail does
	 * not stop HideTask's loop.
	 */
	private void createThumbnail(File newFile) {
		{
			Log.i("Morgan", "newFile:" + newFile.getAbsolutePath());
			// The .thumbs folder is created inside the chosen destination before the thumbnail
			// file is opened there.
			File thumbFolder = new File(destFolder, ".thumbs");
			if (thumbFolder != null) {
				thumbFolder.mkdirs();
			}
			try {
				File thumbFile = new File(VideoFile.getThumbnailPath(newFile));
				Log.i("Morgan", "thumbFile:" + thumbFile.getAbsolutePath());
				if (!thumbFile.exists()) {
					Bitmap bm = MyThumbUtil
							.getRoundedCornerBitmap(MyThumbUtil.getThumbnail(
									ThumbnailUtil.createVideoThumbnail(
											newFile.getAbsolutePath(), 100),
									340, 256));
					if (bm != null) {

						try {
							FileOutputStream fout = new FileOutputStream(
									thumbFile);
							bm.compress(
									android.graphics.Bitmap.CompressFormat.JPEG,
									85, fout);
							fout.close();
							Log.i("Morgan", "saved at:" + thumbFile.getAbsolutePath());

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			} catch (Exception e) {
			} catch (Error e) {
			}
		}
	}
	/**
	 * Canonical paths resolve ".." and symlinks before comparing. The separator suffix keeps a
	 * sibling such as "/data/data/appX" from matching "/data/data/app". An IOException counts as
	 * inside, so that file is not hidden.
	 */
	private boolean isInAppDataDir(File f) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.equals(dataDir)
					|| path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Used in copyMode 2. It takes the filesystem path from the file URI and, if the file is
	 * missing, not writable or inside the app data dir, shows a toast and leaves it alone. Only
	 * files that MediaFile classifies as video are renamed into destFolder under the same name;
	 * other files are skipped without a message.
	 */
	public void hideVideoFromFile(String fileUri){
		Log.i("Morgan", fileUri);

				Uri uri = Uri.parse(fileUri);
				File f = new File(uri.getPath());
				if (!f.exists() || !f.canWrite() || isInAppDataDir(f)) {
					showToast("Запись Разрешений ошибка:Этот файл не может быть спрятан");
				} else {
					
					MediaFile.MediaFileType metadata = MediaFile.getFileType(f.getAbsolutePath());
					if (metadata != null && MediaFile.isVideoFileType(metadata.fileType)) {

						File newFile = new File(destFolder, f.getName());
						if (newFile != null) {
							// The thumbnail is only made after the move succeeds, because it is
							// built from the file at its new location.
							if (FileUtils.IO.renameFile(f, newFile, false))
								createThumbnail(newFile);

							else
								showToast("Произошла ошибка в процессе скрытия файла");
						}

					}
				}
	}
	/**
	 * Used in copyMode 1. It resolves the content URI to a path through MediaStore, renames that
	 * file into destFolder, then prefers MediaStore's own thumbnail and uses createThumbnail only
	 * when none is returned. A null path or one inside the app data dir skips the item without a
	 * toast.
	 */
	public void hideVideo(String cUri) {

		Log.i("Morgan", cUri);
		Uri uri = Uri.parse(cUri);
		String path = VideoPathFromUri(uri);
		
		if (path != null && !isInAppDataDir(new File(path))) {
			File toCopy = new File(path);
			File newFile = new File(destFolder, toCopy.getName());
			if (newFile != null) {
				if (FileUtils.IO.renameFile(toCopy, newFile, false)) {
					try {
						// and video is succesfully saved
						Bitmap bm = getVideoThumb(uri);

						if (bm == null)
							createThumbnail(newFile);
						else {
							// Unlike createThumbnail, this branch writes the thumbnail even when
							// one already exists at that path.
							bm = MyThumbUtil.getRoundedCornerBitmap(MyThumbUtil
									.getThumbnail(bm, 340, 256));
							try {
								File thumbFolder = new File(destFolder,
										".thumbs");
								if (thumbFolder != null) {
									thumbFolder.mkdirs();
								}
								Log.i("Morgan", "thumbFolder:"
										+ thumbFolder.getAbsolutePath());
								File thumbFile = new File(
										VideoFile.getThumbnailPath(newFile));
								Log.i("Morgan", "thumbFile:"
										+ thumbFile.getAbsolutePath());
								FileOutputStream fout = new FileOutputStream(
										thumbFile.getAbsolutePath());
								bm.compress(
										android.graphics.Bitmap.CompressFormat.JPEG,
										85, fout);
								fout.close();
								Log.i("Morgan", "CREATED THUMB");

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e2) {
						e2.printStackTrace();
					}

				} else {
					showToast("Произошла ошибка в процессе скрытия файла");
				}
			}

		}

	}

	/**
	 * The hide methods run in HideTask's worker thread, which has no Looper, so their toasts are
	 * shown from the UI thread.
	 */
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The maximum equals the number of shared items, and the dialog cannot be cancelled, so the
	 * user cannot leave while HideTask is moving files.
	 */
	private void showProgressdialog() {
		this.pDialog = new ProgressDialog(RemoteHideVideo.this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setCancelable(false);
		pDialog.setMax(vidList.size());
		pDialog.setMessage("Управление видео");
		pDialog.setProgress(0);
		pDialog.show();

	}

	/**
	 * Creates the typed name as a folder under myVideos. On success the folder list opens so the
	 * new folder can be chosen. mkdirs returns false when the folder already exists, so an
	 * existing name also ends in the error toast and the first menu.
	 */
	private void create_folder_popup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RemoteHideVideo.this);
		builder.setTitle("Создать новую папку");
		final EditText text = new EditText(this);
		builder.setView(text);
		builder.setPositiveButton("Создать папку",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String path = text.getText().toString().trim();
						if (new File(myVideos, path).mkdirs()) {
							Toast.makeText(getApplicationContext(),
									"Folder created", Toast.LENGTH_SHORT)
									.show();
							show_folders_popup();
						} else {
							Toast.makeText(
									getApplicationContext(),
									"Error Occured while creating the folder",
									Toast.LENGTH_SHORT).show();
							popup_one();
						}
					}
				});
		builder.setNegativeButton("Отмена",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						popup_one();
						dialog.dismiss();

					}
				});

		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				popup_one();
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The switch indexes follow the order of items: 0 create, 1 select, 2 cancel. Cancelling this
	 * menu by any route finishes the activity without hiding anything.
	 */
	private void popup_one() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RemoteHideVideo.this);

		final CharSequence[] items = { r.getString(R.string.create_folder),
				r.getString(R.string.select_folder),
				r.getString(R.string.cancel) };
		builder.setTitle(r.getString(R.string.rHideVid_popupOneTitle));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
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
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void show_folders_popup() {
		File f = new File(myVideos);
		// The directory is created first so that list() has a real directory to read.
		f.mkdirs();
		final String[] list = f.list(FileUtils.Filters.nonHiddenFileNameFilter());
		CharSequence items[] = list;
		// Item 0 is preselected, so the choice starts there too. OK without tapping a folder
		// picks the first entry.
		itemNo = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						itemNo = which;
					}
				});

		builder.setPositiveButton(r.getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// destFolder must be set before HideTask starts, because both hide
							// methods build their target paths from it.
							destFolder = myVideos + "/"
									+ list[itemNo];

							dialog.dismiss();
							new HideTask().execute();
						} catch (Exception e) {
							// With no folders the lookup throws; the first menu offers to create one.
							e.printStackTrace();
							popup_one();
						}
					}
				});

		builder.setNegativeButton(r.getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						popup_one();
						dialog.dismiss();
					}
				});

		builder.setTitle(r.getString(R.string.select_folder));
		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				popup_one();
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shown after HideTask finishes. The negative button starts the app's own launcher activity in
	 * a new task, and every choice finishes this activity.
	 */
	public void show_final_popup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Куда дальше?");
		builder.setMessage("Скрытие файлов закончено, Куда дальше?");
		builder.setPositiveButton("Назад",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton("Audio Manager",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent i = pm
								.getLaunchIntentForPackage("com.dalsanex.hideitpro");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						finish();
					}
				});

		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/* android events */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the lock screen result is handled: RESULT_OK opens the folder menu, and any other
		// result, such as backing out, finishes the activity.
		switch (requestCode) {
		case LOCKSCREEN:
			if (resultCode == Activity.RESULT_OK)
				popup_one();
			else
				finish();
			break;
		}
	}

	/**
	 * onPreExecute runs on the UI thread and shows the progress dialog. doInBackground hides each
	 * URI on a worker thread in the mode chosen in onCreate. onPostExecute dismisses the dialog,
	 * rescans media and asks where to go next.
	 */
	public class HideTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			if (vidList != null) {
				for (String uri : vidList) {
					if(copyMode==1)hideVideo(uri);
					else  hideVideoFromFile(uri);
					currentFile++;
				}
				// Progress is published once, after the loop, carrying the number of processed
				// items; three URIs leave currentFile at 3.
				publishProgress(currentFile);
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			pDialog.setMessage("Managing " + currentFile + " of "
					+ vidList.size());
			pDialog.setProgress(currentFile);
		}

		@Override
		protected void onPostExecute(Void result) {
			// An exception from dismiss is ignored, so the media scan and the final dialog still
			// run.
			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
			msnips.scanMedia();
			show_final_popup();
		}

		@Override
		protected void onPreExecute() {
			// The counter restarts at 0 before the dialog appears, replacing its starting value of
			// 1.
			currentFile = 0;
			showProgressdialog();
		}

	}
}
