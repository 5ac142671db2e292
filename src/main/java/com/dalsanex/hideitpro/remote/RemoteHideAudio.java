/*
 * Takes audio shared from other apps through a send or send-multiple intent and moves each file
 * into a chosen subfolder of the folder returned by getMyAudio. onCreate gathers the stream URIs,
 * then either asks for the PIN or password first or goes straight to a menu for creating or
 * picking a destination folder. Picking a folder sets destDir, shows a progress dialog and starts
 * a worker thread that moves the files one by one. The thread posts a running count to a UI-thread
 * Handler, which moves the progress bar and opens a closing popup once the count equals the number
 * of files.
 */
package com.dalsanex.hideitpro.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.hideitpro.setup.StartSetup;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RemoteHideAudio extends Activity {

	/**
	 * URI strings taken from EXTRA_STREAM, in the order the sending app gave them.
	 */
	String[] audioFiles;
	PackageManager pm;
	Resources resources;

	mySnippets msnips;

	/**
	 * Stays null until a folder is chosen in show_folders_popup; the worker thread is started only
	 * after that.
	 */
	String destDir = null;
	String myAudio;

	/**
	 * Request code for the lock screen, checked in onActivityResult.
	 */
	private final static int LOCKSCREEN = 10;

	boolean isRunning = false;
	Thread thread;
	Handler handler;

	ProgressDialog dialog;
	Dialog popupOne;

	Dialog create_folder;
	int currentFile = 1, error;

	/**
	 * 1 resolves each URI to a path through MediaStore; 2 treats it as a file URI and uses its
	 * path directly.
	 */
	int copyMode = 1;
	int itemNo = 0;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		resources = getResources();
		pm = getPackageManager();

		msnips = new mySnippets(this);

		if (msnips.isSetupCompleted() == false) {
			startActivity(new Intent(getApplicationContext(), StartSetup.class));
			finish();
		} else {

			try {
				Intent i = getIntent();
				String intentAction = i.getAction();

				if (intentAction == null) {
					Toast.makeText(getApplicationContext(), ("Ошибка"),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (intentAction.equals(Intent.ACTION_SEND)) {

					// If the intent has no EXTRA_STREAM, toString throws here, and the catch below
					// shows the error toast and finishes.
					audioFiles = new String[1];
					audioFiles[0] = i
							.getParcelableExtra(Intent.EXTRA_STREAM)
							.toString();

					Log.i("Anuj", "uri:" + audioFiles[0]);
				}

				else if (intentAction.equals(Intent.ACTION_SEND_MULTIPLE)) {
					if (i.hasExtra(Intent.EXTRA_STREAM)) {

						ArrayList<Parcelable> streams = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

						audioFiles = new String[streams.size()];

						for (int x = 0; x < streams.size(); x++) {
							audioFiles[x] = (streams.get(x)).toString();
						}
					}
				}
				// The mode is chosen from the first URI only and then used for all of them. An
				// action other than the two send actions leaves audioFiles null, and an empty list
				// leaves it with no first entry, so this line throws and the catch finishes the
				// activity.
				if (audioFiles[0].startsWith("file")) {
					copyMode = 2;
				}

			} catch (Exception e) {
				Toast.makeText(this, ("Ошибка"), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			myAudio = msnips.getMyAudio();

			// Created on the UI thread, so messages from the worker are handled there. With three
			// files it gets arg1 values 1, 2 and 3, and the closing popup opens on 3.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						if (msg.what == 0) {
							// arg1 is the count when the message was sent; currentFile may be
							// further on by now.
							dialog.setProgress(msg.arg1);

							if (msg.arg1 == audioFiles.length) {
								show_final_popup();
							}
						}
					} catch (Exception e) {

					}
				}
			};

			thread = new Thread() {
				public void run() {
					// This Looper never runs, so the hide methods show their toasts through
					// showToast on the UI thread.
					Looper.prepare();

					// The loop does one pass over the files and then clears isRunning, so the
					// thread ends after a single batch.
					while (isRunning) {

						if (audioFiles != null) {

							int length = audioFiles.length;
							for (int i = 0; i < length; i++) {
								if (audioFiles[i] != null) {

									if (copyMode == 1) {
										hideAudio(audioFiles[i]);
									} else {
										hideAudioFromFile(audioFiles[i]);
									}
									currentFile = i + 1;
									handler.sendMessage(handler.obtainMessage(0, currentFile, 0));
									Log.i("Anuj", "Files hid");
								}
							}
							Log.i("Anuj", "Thread is running");
							// Runs after all moves so the media store sees the files' new places.
							msnips.scanMedia();
							isRunning = false;
						}
					}
				}
			};

			create_folder = create_folder_popup();

			popupOne = popup_one();

			boolean showLockFirst = getIntent().getBooleanExtra("showLockFirst", false);

			// The lock screen returns through onActivityResult, which shows popupOne only on
			// RESULT_OK.
			if (msnips.showLockOnHiding() || showLockFirst) {
				String lockType = msnips.getLockType();

				if (lockType.equals("pin")) {
					Intent x = new Intent(getApplicationContext(),
							PinLogin.class);
					x.putExtra("shouldFinish", true);
					startActivityForResult(x, LOCKSCREEN);
				} else {
					Intent x = new Intent(getApplicationContext(),
							PasswordLogin.class);
					x.putExtra("shouldFinish", true);
					startActivityForResult(x, LOCKSCREEN);
				}
			} else {
				popupOne.show();
			}
		}// End setup check else
	}

	/**
	 * Queries only the DATA column and reads it from the first row. Returns null when the query
	 * gives no cursor or no rows.
	 */
	public String AudioPathFromUri(Uri uri) {
		String[] projection = { MediaStore.Audio.Media.DATA };
		Cursor c = managedQuery(uri, projection, null, null, null);
		String filePath = null;
		if (c != null && c.getCount() > 0) {
			int column_index = c
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			// Ties the cursor to the activity's lifecycle.
			startManagingCursor(c);
			c.moveToFirst();
			filePath = c.getString(column_index);

		}
		return filePath;
	}

	/**
	 * Used for file URIs. The file must exist, be writable and lie outside the app's data
	 * directory before it is moved into destDir under the same name.
	 */
	public void hideAudioFromFile(String uri) {

		Uri cUri = Uri.parse(uri);
		File f = new File(cUri.getPath());

		if (!f.exists() || ! f.canWrite() || isInAppDataDir(f)) {
			showToast("Запись Разрешений ошибка:Этот файл нельзя скрыть");
		} else {
			MediaFile.MediaFileType type = MediaFile.getFileType(f.getAbsolutePath());

			// Files that are not audio, or whose name has no known extension, are skipped without
			// any message.
			if (type != null && MediaFile.isAudioFileType(type.fileType)) {
				File newFile = new File(destDir, f.getName());
				if (!FileUtils.IO.renameFile(f, newFile, false)) {
					showToast("Произошла ошибка в процессе скрытия файлов");
				}
			}
		}
	}

	/**
	 * Used for content URIs. error stays 1 unless the move into destDir succeeds.
	 */
	public void hideAudio(String cUri) {

		error = 1;

		Uri uri = Uri.parse(cUri);
		String path = AudioPathFromUri(uri);

		// A null path means MediaStore had no row for the URI, and that case gets the same toast
		// as a file inside the app's data directory.
		if (path != null && !isInAppDataDir(new File(path))) {

			File toCopy = new File(path);
			File newFile = new File(destDir, toCopy.getName());

			if (FileUtils.IO.renameFile(toCopy, newFile, false)) {
				error = 0;
			} else {
				showToast("Произошла ошибка в процессе скрытия файлов");
			}
		} else {
			showToast("Невозможно спрятать файлы");
		}
	}

	/**
	 * The hide methods run on the worker thread, so their toasts are shown from the UI thread.
	 */
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Canonical paths resolve links and ".." before the comparison. The separator check keeps a
	 * sibling from matching: with base /d/app, /d/app/x.mp3 matches but /d/app2/x.mp3 does not.
	 */
	private boolean isInAppDataDir(File f) {
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = f.getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			// If the path cannot be resolved, the file is treated as inside the data directory and
			// is refused.
			return true;
		}
	}

	public void scanMedia() {
		msnips.scanMedia();
	}

	/**
	 * Makes the new folder directly under myAudio using the trimmed text. On success it goes on to
	 * the folder list, and on failure it returns to the first menu.
	 */
	public Dialog create_folder_popup() {
		Dialog dialog = new Dialog(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Создать новую папку");
		final EditText text = new EditText(this);
		builder.setView(text);

		builder.setPositiveButton("Создать папку",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String path = text.getText().toString().trim();

						File f = new File(myAudio, path);

						// mkdirs returns false when the folder already exists, so an existing name
						// takes the error branch.
						if (f.mkdirs() == true) {
							Toast.makeText(getApplicationContext(), "Folder created", Toast.LENGTH_SHORT).show();
							show_folders_popup();
						} else {
							Toast.makeText(getApplicationContext(), "Error Occured while creating the folder", Toast.LENGTH_SHORT).show();
							popupOne.show();
						}
					}
				});

		builder.setNegativeButton("Отмена",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						popupOne.show();
						dialog.dismiss();
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				popupOne.show();
				dialog.dismiss();
			}
		});

		dialog = builder.create();

		return dialog;
	}

	/**
	 * The order of the item labels must match the switch cases: 0 creates a folder, 1 picks one, 2
	 * cancels.
	 */
	public AlertDialog popup_one() {

		AlertDialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] items = {
				resources.getString(R.string.create_folder),
				resources.getString(R.string.select_folder),
				resources.getString(R.string.cancel)
		};

		builder.setTitle(resources.getString(R.string.rHideAud_popupOneTitle));

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					create_folder.show();
					break;
				case 1:
					show_folders_popup();
					break;
				case 2:
					dialog.cancel();
					finish();
				}
			}
		});

		// Backing out of the first menu ends the activity, because no destination exists yet.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog = builder.create();

		return dialog;
	}

	/**
	 * Creates myAudio if needed and lists its non-hidden entries as the folders to choose from.
	 */
	public void show_folders_popup() {

		File f = new File(myAudio);
		f.mkdirs();

		// Get the list of files
		final String[] list = f.list(FileUtils.Filters.nonHiddenFileNameFilter());
		CharSequence[] items = list;
		// The first item is preselected, so the choice starts there too.
		itemNo = 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						itemNo = which;
					}
				});

		builder.setPositiveButton(resources.getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// itemNo starts at 0, matching the first item that
							// setSingleChoiceItems preselects. With no folders this throws.
							destDir = myAudio + "/" + list[itemNo];

							// The progress dialog must exist before the thread starts. The Handler
							// calls setProgress on it, and a null dialog would throw inside the
							// Handler's silent catch, losing the updates and the closing popup.
							show_progress_dialog();
							startThread();
							dialog.dismiss();

						} catch (Exception e) {
							e.printStackTrace();
							// The first popup offers to create a folder.
							popupOne.show();
						}
					}
				});

		builder.setNegativeButton(resources.getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						popupOne.show();
						dialog.dismiss();
					}
				});

		builder.setTitle(resources.getString(R.string.select_folder));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				popupOne.show();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void show_progress_dialog() {

		// Reuses the dialog field the Handler updates. It cannot be cancelled, so it stays up
		// until the batch ends, and its maximum is the file count that arg1 counts toward.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setMax(audioFiles.length);
		dialog.setMessage("Управление аудио");
		dialog.show();
	}

	/**
	 * Shown by the Handler after the last count. Both buttons and cancelling end this activity,
	 * and the negative button first launches the package's own launch intent in a new task.
	 */
	public void show_final_popup() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Куда дальше?");

		dialog.setMessage("Скрытие файлов завершено, Куда дальше?");

		dialog.setPositiveButton("Назад",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						finish();
					}
				});

		dialog.setNegativeButton("Audio Manager",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Intent i = pm
								.getLaunchIntentForPackage("com.dalsanex.hideitpro");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						finish();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.create().show();
	}

	/**
	 * A Thread object can be started only once, so each activity instance runs a single batch.
	 */
	public void startThread() {
		isRunning = true;
		thread.start();
	}

	/**
	 * Only the lock-screen result is handled. Any result other than RESULT_OK, including a back
	 * press, finishes the activity without hiding anything.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case LOCKSCREEN:
			if (resultCode == RESULT_OK) {
				popupOne.show();
			} else {
				finish();
			}
		}
	}
}
