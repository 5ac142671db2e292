/*
 * Lets the user browse external storage and a hidden encrypted folder as two lists in a
 * ViewFlipper, and move a file between them by encrypting or decrypting it. A tap on a file row
 * stores its index in selectedPos and opens an options dialog. The dialog's OK button then starts
 * EncryptFiles, DecryptFiles, a rename dialog or a delete, and each of these reads that same
 * index, so selectedPos is shared by both lists. FilesLoader rebuilds files in the background and
 * swaps it in when done, while loadEncFiles reads the encrypted folder on the UI thread. Both
 * adapters read the activity's files and encFiles directly, so every change to either list is
 * followed by notifyDataSetChanged.
 */
package com.dalsanex.hideitpro.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.zzz.AdListener;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.util.AnimUtils;
import com.dalsanex.util.EncUtils;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EncFileManager extends Activity {

	/**
	 * Built in onCreate; its showAds result picks between the layout with the banner and the
	 * ad-free layout.
	 */
	private mySnippets msnips;
	private EncUtils enc;
	
	/**
	 * Static, so every instance shares the last values assigned in onCreate.
	 */
	private static File sdcard;
	private static File encryptedFolder;

	/**
	 * Rows of the directory in currentDir. FilesLoader replaces this reference in onPostExecute,
	 * so code that holds the old list does not see the new rows.
	 */
	private ArrayList<MFile> files = new ArrayList<MFile>();
	private ArrayList<MFile> encFiles = new ArrayList<MFile>();

	private MyAdapter adapter;
	private EncAdapter encAdapter;
	
	Button fileManager;
	Button encManager;
	ViewFlipper flipper;
	Animation slide_out_left, slide_in_right, slide_in_left, slide_out_right;

	/**
	 * True while the encrypted list is on screen; onKeyDown uses it so Back first returns to the
	 * file list.
	 */
	boolean encVisible = false;
	/**
	 * Hold the row picked in the single-choice lists of the two options dialogs until OK is
	 * pressed.
	 */
	int optWhich = 0, encOptWhich = 0;

	ProgressDialog pDialog;
	AlertDialog renameDialog, optsDialog, encDialog, encRenameDialog;
	EditText renText, encRenText;
	/**
	 * Index of the row last tapped in either list; the dialogs and async tasks all index into
	 * files or encFiles with it.
	 */
	int selectedPos;

	/**
	 * Directory whose contents are listed; it starts at external storage and moves one level per
	 * tap or Back press.
	 */
	private File currentDir;

	private FilesLoader filesLoader;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		msnips= new mySnippets(getApplicationContext());
		enc = new EncUtils();		

		// The layout with the ad view is used only when ads are enabled; otherwise the ad-free
		// layout is inflated.
		if (msnips.showAds()) 
		{
			setContentView(R.layout.enc_filemanager);

			// Both Error and Exception are swallowed so that a missing or failing ad view cannot
			// stop the activity from starting.
			try 
			{
				MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView)findViewById(R.id.ad);
				adview.addMobclixAdViewListener(new AdListener());
			} 
			catch (Error e) 
			{
				
			} 
			catch (Exception e) 
			{
				
			}
		} 
		else
		{
			setContentView(R.layout.enc_filemanager_adfree);
		}


		/* Initialize variables here */
		sdcard = Environment.getExternalStorageDirectory();
		currentDir = sdcard;

		// mkdirs creates the folder and any missing parents, so loadEncFiles and EncryptFiles have
		// a directory to list and write into.
		encryptedFolder = new File(sdcard + "//ProgramData/Android/Language/.fr//Encrypted/");
		encryptedFolder.mkdirs();

		adapter = new MyAdapter(this);
		encAdapter = new EncAdapter(this);

		// Must run after the adapters exist, because setupView attaches them to the two ListViews.
		setupView();

		/* This retrieves the stored value of files list and its folder */
		Object data = getLastNonConfigurationInstance();
		// These are the list and folder returned by onRetainNonConfigurationInstance across a
		// configuration change, so the directory is not read again unless the list was still loading.
		if (data != null)
		{
			files = (ArrayList<MFile>) ((Object[]) data)[0];
			currentDir = (File) ((Object[]) data)[1];
		}
		if (files.isEmpty())
			loadDirectory();

		// The encrypted list is not retained across configuration changes, so it is read again
		// every time.
		loadEncFiles();
	}

	/* Sets up the initial view */
	protected void setupView() {

		flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

		AnimUtils anim = new AnimUtils();
		slide_out_left = anim.exitLeft();
		slide_in_right = anim.enterRight();
		slide_in_left = anim.enterLeft();
		slide_out_right = anim.exitRight();

		ListView encList = (ListView) findViewById(R.id.listView2);
		encList.setAdapter(encAdapter);
		encList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				selectedPos = position;
				encOptsDialog();
			}
		});

		// A tap on a file opens its options; a tap on a folder appends its title to currentDir and
		// loads that folder.
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			{
				MFile file = files.get(position);
				if (file.isFile) 
				{
					selectedPos = position;					
					showOptsDialog();
				} 
				else
				{
					currentDir = new File(currentDir, file.title);
					loadDirectory();
				}

			}
		});

		fileManager = (Button)findViewById(R.id.button1);
		// The file list is the one shown first, so its button starts disabled and only the other
		// button can be pressed.
		fileManager.setEnabled(false);
		encManager = (Button)findViewById(R.id.button2);

		fileManager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFileList();
			}
		});
		encManager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEncList();
			}
		});

		pDialog = new ProgressDialog(this);
	}

	/**
	 * Disables the button of the list now shown and enables the other, so each button switches to
	 * the view it names.
	 */
	private void showEncList()
	{
		fileManager.setEnabled(true);
		encManager.setEnabled(false);

		flipper.setInAnimation(slide_in_right);
		flipper.setOutAnimation(slide_out_left);
		flipper.showPrevious();
		encVisible = true;
	}
	private void showFileList()
	{
		fileManager.setEnabled(false);
		encManager.setEnabled(true);
		
		flipper.setInAnimation(slide_in_left);
		flipper.setOutAnimation(slide_out_right);
		flipper.showNext();
		encVisible = false;
	}
	private void encRenameDialog()
	{
		// The dialog and its EditText are built once and reused; only the prefilled text changes
		// for each selected row.
		if (encRenameDialog == null) 
		{
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			encRenText = new EditText(this);
			encRenText.setMaxLines(1);
			encRenText.setInputType(InputType.TYPE_CLASS_TEXT);
			b.setView(encRenText);
			b.setMessage("Введите имя файла и нажмите Сохранить");

			b.setPositiveButton("Сохранить",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							String newName = encRenText.getText().toString();
							// An empty name is rejected with a toast. Otherwise the file is
							// renamed inside encryptedFolder to the typed name plus the second
							// part of splitTitle, so that part is kept, and the folder is reread.
							if (newName.length()>0)
							{
								FileUtils.IO.renameFile(new File(encryptedFolder, encFiles.get(
										selectedPos).title), new File(encryptedFolder,
												newName + encFiles.get(selectedPos).splitTitle[1]),
												false);
								
								loadEncFiles();
							}
							else
							{
								Toast.makeText(getApplicationContext(), "Please enter a file name", Toast.LENGTH_SHORT).show();
							}

						}
					});

			b.setNegativeButton("Отмена",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

				}
			});

			encRenameDialog = b.create();
		}
		// Prefills the box with the first part of splitTitle, the same part the list shows as the
		// row title.
		encRenText.setText(encFiles.get(selectedPos).splitTitle[0]);
		encRenameDialog.show();
		
	}
	private void fileRenameDialog() {

		// Built once and reused like encRenameDialog. Unlike that dialog, Save does not check for
		// an empty name.
		if (renameDialog == null) 
		{
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			renText = new EditText(this);
			renText.setMaxLines(1);
			renText.setInputType(InputType.TYPE_CLASS_TEXT);
			b.setView(renText);
			b.setMessage("Введите имя файла и нажмите Сохранить");

			b.setPositiveButton("Сохранить",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							FileUtils.IO.renameFile(new File(currentDir, files.get(
									selectedPos).title), new File(currentDir,
											renText.getText().toString() + files.get(selectedPos).splitTitle[1]),
											false);
							// Rereads currentDir through FilesLoader so the renamed file shows up
							// in its sorted place.
							loadDirectory();
						}
					});

			b.setNegativeButton("Отмена",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

				}
			});

			renameDialog = b.create();
		}

		renText.setText(files.get(selectedPos).splitTitle[0]);
		renameDialog.show();
	}

	private void encOptsDialog()
	{
		// The dialog is created once, so its checked radio item and encOptWhich carry over to the
		// next file it is opened for.
		if (encDialog == null) 
		{
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			CharSequence[] items = { "Расшифровать", "Переименовать", "Удалить" };
			b.setSingleChoiceItems(items, encOptWhich,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The radio choice is only stored in encOptWhich, and OK acts on whatever
							// value it holds.
							encOptWhich = which;
						}
					});
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// 0 decrypts the selected file, 1 opens the rename dialog and 2 deletes it.
					// Delete removes the row by selectedPos and notifies the adapter without
					// rereading the folder.
					switch (encOptWhich) 
					{
					case 0:
						new DecryptFiles().execute();
						break;
					case 1:
						encRenameDialog();
						break;
					case 2:
						new File(encryptedFolder, encFiles.get(selectedPos).title).delete();
						encFiles.remove(selectedPos);
						encAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			});

			b.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

				}
			});

			encDialog = b.create();
		}

		// The title is set on every show because the reused dialog would otherwise keep the
		// previous file's name.
		encDialog.setTitle(encFiles.get(selectedPos).title);
		encDialog.show();
	}
	private void showOptsDialog() {

		// The first item is checked at creation, matching optWhich's initial 0, so pressing OK at
		// once opens the file for viewing.
		if (optsDialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			CharSequence[] items = { "Просмотр", "Зашифровать", "Переименовать", "Удалить" };
			b.setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							optWhich = which;
						}
					});
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					switch (optWhich) 
					{
					// Builds an ACTION_VIEW intent whose MIME type comes from MediaFile for the
					// file's fullPath and shows a chooser. Any exception thrown while doing this
					// is swallowed, so the dialog just closes.
					case 0:
						try 
						{				
							Uri uri = Uri.fromFile(new File(currentDir, files.get(selectedPos).title));
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(uri, MediaFile.getFileType(files.get(selectedPos).fullPath).mimeType);
							startActivity(Intent.createChooser( i, "View"));	
						} 
						catch (Exception e)
						{	
							
						}
						break;
					case 1:
						new EncryptFiles().execute();
						break;
					case 2:
						fileRenameDialog();
						break;
					case 3:
						// Deleting removes the row by selectedPos and notifies the adapter instead
						// of reloading the directory.
						new File(currentDir, files.get(selectedPos).title).delete();
						files.remove(selectedPos);
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			});

			b.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

				}
			});

			optsDialog = b.create();
		}
		optsDialog.setTitle(files.get(selectedPos).title);
		optsDialog.show();
	}

	/**
	 * Reads encryptedFolder on the UI thread. When list() returns null, for example if the folder
	 * cannot be read, encFiles stays empty.
	 */
	private void loadEncFiles()
	{
		encFiles.clear();
		if (encryptedFolder != null)
		{
			String[] list = encryptedFolder.list();
			if (list != null)
			{
				for (String x: list)
				{
					encFiles.add(new MFile(new File(encryptedFolder,x)));
				}
			}
		}	
		encAdapter.notifyDataSetChanged();	
	}
	
	private void loadDirectory() 
	{
		try 
		{
			// Cancels a load that is still running so its result cannot replace the list of the
			// newer directory. On the first call filesLoader is still null, and the resulting
			// exception is swallowed by the empty catch.
			if (filesLoader.getStatus().equals(AsyncTask.Status.RUNNING))
			{
				filesLoader.cancel(true);
			}
		} 
		catch (Exception e)
		{

		}

		// A new task is needed each time because an AsyncTask instance can be executed only once.
		filesLoader = new FilesLoader();
		filesLoader.execute(currentDir.getAbsolutePath());			
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back first leaves the encrypted view. At the external storage root it falls through to
		// the default handling; below the root it moves to the parent directory and consumes the
		// key.
		case KeyEvent.KEYCODE_BACK:

			if (encVisible)
			{
				showFileList();
				return false;
			}

			if (currentDir.getAbsolutePath().equals(
					Environment.getExternalStorageDirectory().getAbsolutePath())) 
			{
				return super.onKeyDown(keyCode, event);
			} 
			else 
			{
				currentDir = currentDir.getParentFile();
				loadDirectory();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Index 0 holds the list and index 1 the directory, the order onCreate reads them back in.
		return new Object[] { files, currentDir };
	}
	/**
	 * Sorts the list in place and returns it. Entries with length 0 come first and the rest follow
	 * by case-insensitive name. For example, if ob1 has length 0 and ob2 has length 5, ret is -1
	 * and ob1 sorts first. If both have length 0, -1 and +1 cancel to 0, and the names decide:
	 * "apple" before "Banana" gives -1.
	 */
	public ArrayList<MFile> specialSortFolderFileName(ArrayList<MFile> file) {

		Collections.sort(file, new Comparator() {

			@Override
			public int compare(Object object1, Object object2) {

				MFile ob1 = (MFile) object1;
				MFile ob2 = (MFile) object2;

				int ret = 0;
				if (ob1.length == 0)
					ret -= 1;
				if (ob2.length == 0)
					ret += 1;

				if (ret == 0) {
					if (ob1.splitTitle[0].compareToIgnoreCase(ob2.splitTitle[0]) > 0)
						ret += 1;
					else if (ob1.splitTitle[0].compareToIgnoreCase(ob2.splitTitle[0]) < 0)
						ret -= 1;
					else
						ret += 0;
				}
				return ret;
			}

		});
		return file;
	}
	/**
	 * Caches the four child views of a recycled row so getView does not call findViewById again.
	 */
	static class ViewHolder {
		TextView title, data;
		ImageView icon, folder;
	}
	/**
	 * Renders encFiles. getItem returns the position rather than the MFile, so click handlers
	 * index encFiles themselves.
	 */
	public class EncAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public EncAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return encFiles.size();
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
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.filemanager_listview, parent,false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.textView1);
				holder.icon  = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.folder = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.data = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			MFile f = encFiles.get(position);
			holder.title.setText(f.splitTitle[0]);

			// A row shows its bitmap when image is set, and the icon resource otherwise.
			if (f.image == null)
			{
				holder.icon.setImageResource(f.icon);
			}
			else
			{
				holder.icon.setImageBitmap(f.image);
			}

			// File rows show their size; folder rows show the arrow and hide the size line.
			if (f.isFile) 
			{
				holder.folder.setImageBitmap(null);
				holder.data.setText(f.size);
				holder.data.setVisibility(View.VISIBLE);
			} 
			else
			{
				holder.folder.setImageResource(R.drawable.arrow);
				holder.data.setText("");
				holder.data.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
	/**
	 * Same row rendering as EncAdapter, but over files, the list for currentDir.
	 */
	public class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public MyAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return files.size();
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
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.filemanager_listview, parent,false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.textView1);
				holder.icon  = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.folder = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.data = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			MFile f = files.get(position);
			holder.title.setText(f.splitTitle[0]);

			if (f.image==null)
			{
				holder.icon.setImageResource(f.icon);
			}
			else
			{
				holder.icon.setImageBitmap(f.image);
			}

			if (f.isFile) 
			{
				holder.folder.setImageBitmap(null);
				holder.data.setText(f.size);
				holder.data.setVisibility(View.VISIBLE);
			} 
			else
			{
				holder.folder.setImageResource(R.drawable.arrow);
				holder.data.setText("");
				holder.data.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Decrypts encryptedFolder/title into the external storage root under the same title, then
	 * moves the row from encFiles to files.
	 */
	private class DecryptFiles extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean b;
			try
			{
				// Any exception is reported as false, which onPostExecute turns into the failure
				// toast.
				b = enc.decryptAndCopy(new File(encryptedFolder, encFiles.get(selectedPos).title), new File(Environment.getExternalStorageDirectory(), encFiles.get(selectedPos).title));	
			}
			catch (Exception e)
			{	
				return false;
			}
			return b;
		}

		protected void onPreExecute() {
			pDialog.setTitle("Расшифровка");
			pDialog.setMessage("Расшифровка файл... Подождите...");
			// Not cancelable, so the dialog stays up until onPostExecute hides it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected void onPostExecute(Boolean b) {

			pDialog.hide();

			if (b) 
			{
				Toast.makeText(getApplicationContext(), "Файл расшифрован в /sdcard/", Toast.LENGTH_SHORT).show();
				// The new row is built from encFiles.get(selectedPos) before that row is removed;
				// swapping these two steps would read the wrong entry or go past the end of the
				// list.
				files.add(new MFile(new File(Environment.getExternalStorageDirectory(), encFiles.get(selectedPos).title)));
				adapter.notifyDataSetChanged();
				encFiles.remove(selectedPos);
				encAdapter.notifyDataSetChanged();
			} 
			else
			{
				Toast.makeText(getApplicationContext(), "Расшифровка файла провалена", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Encrypts the selected file from currentDir into encryptedFolder under the same title, then
	 * moves the row from files to encFiles.
	 */
	private class EncryptFiles extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean b;
			try
			{
				b =enc.encryptAndCopy(new File(currentDir, files.get(selectedPos).title), new File(encryptedFolder, files.get(selectedPos).title));		
			}
			catch (Exception e)
			{	
				return false;
			}
			return b;
		}

		protected void onPreExecute() {
			pDialog.setTitle("Шифрование");
			pDialog.setMessage("Шифрование файла... Подождите...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected void onPostExecute(Boolean b) {

			pDialog.hide();

			if (b) 
			{
				Toast.makeText(getApplicationContext(), "Файл зашифрован", Toast.LENGTH_SHORT).show();
				// The entry is added to encFiles while files still holds it at selectedPos, and
				// only then removed from files.
				encFiles.add(new MFile(new File(encryptedFolder, files.get(selectedPos).title)));
				encAdapter.notifyDataSetChanged();
				files.remove(selectedPos);
				adapter.notifyDataSetChanged();
			} 
			else 
			{
				Toast.makeText(getApplicationContext(), "Шифрование файла провалено", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Lists the directory passed as the first parameter in the background and hands the rows to
	 * onPostExecute, which sorts and shows them.
	 */
	private class FilesLoader extends AsyncTask<String, Void, ArrayList<MFile>> {

		@Override
		protected ArrayList<MFile> doInBackground(String... arg0) {

			File x = new File(arg0[0]);
			ArrayList<MFile> mfile = null;

			// A directory that cannot be read yields null, which onPostExecute reports with a
			// toast while the list stays empty.
			if (x != null && x.canRead()) {
				mfile = new ArrayList<MFile>();
				String[] files = x.list();
				int size = files.length;
				for (int i = 0; i < size; i++) {
					mfile.add(new MFile(new File(currentDir, files[i])));
				}
				return mfile;
			} else
				return mfile;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before loading, so rows from the previous directory disappear
			// while the new one is read.
			files.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(ArrayList<MFile> x) {
			if (x == null) {
				Toast.makeText(getApplicationContext(), "Невозможно прочитать каталог", Toast.LENGTH_SHORT).show();
			}

			else {
				// The list is replaced rather than filled, so retained or earlier references to
				// the old list no longer match what the adapter shows.
				files = x;
				files = specialSortFolderFileName(files);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
