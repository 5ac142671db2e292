/*
 * Manages apps hidden by disabling them through a root shell, on a screen that flips between a
 * grid of hidden apps and a list of launchable apps. Background tasks run su with pm commands to
 * list, disable, enable or uninstall packages, and they publish results into the shared hiddenApps
 * and mApps lists on the UI thread, where the two adapters display them. selectedPos, set by the
 * last grid or list click, tells each task and dialog which entry to act on. The list of hidden
 * package names is cached in a serialized file so later starts can skip the full root scan.
 * Launching a hidden app enables it, and MonitorTask then disables it again once it leaves the
 * foreground or the re-hide button is pressed.
 */
package com.dalsanex.hideitpro.apps;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.objects.Apps;
import com.dalsanex.hideitpro.zzz.AdListener;
import com.dalsanex.util.AnimUtils;
import com.dalsanex.util.mySnippets;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HiddenAppsParent extends Activity {

	Button hidApps, myApps, rehide;
	ImageView Imagemsg, notRoot;
	MyGridAdapter gridAdapter;
	MyListAdapter listAdapter;
	ProgressDialog pDialog, loadingApps;
	ActivityManager activityManager;
	/**
	 * hiddenApps backs the grid and mApps backs the list. Tasks change both only in their
	 * UI-thread callbacks, and onRetainNonConfigurationInstance passes both to the next instance.
	 */
	ArrayList<Apps> hiddenApps = new ArrayList<Apps>(), mApps = new ArrayList<Apps>();
	PackageManager pm;
	AlertDialog hideDialog, hiddenAppsOptions;
	Toast toast;
	mySnippets msnips;
	/**
	 * selectedPos indexes mApps after a list click and hiddenApps after a grid click, so it must
	 * be read before either list shifts. selectedHiddenOpt stays set between dialog openings; it
	 * starts at 0, the launch choice.
	 */
	int selectedPos, selectedHiddenOpt, progress = 0;
	/**
	 * Boxed flag that MonitorTask polls from its background thread. LaunchApp sets it false before
	 * starting the monitor, and the re-hide button sets it true to end the wait early.
	 */
	Boolean doHide;

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		msnips = new mySnippets(this);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		pm = getPackageManager();
		if (msnips.showAds()) {
			setContentView(R.layout.apps_hidden_apps_parent);
			// Any exception or error while wiring the ad listener is ignored, so the rest of the
			// screen still loads.
			try {
				MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView) findViewById(R.id.ad);
				adview.addMobclixAdViewListener(new AdListener());
			} catch (Exception e) {
			} catch (Error e) {
			}
		} else
			setContentView(R.layout.apps_hidden_apps_parent_adfree);
		msnips = new mySnippets(this);
		setupView();
		// After a configuration change the previous instance's lists are reused, and the root scan
		// runs only on a fresh start.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			RetainData d = (RetainData) data;
			hiddenApps = d.hiddenApps;
			mApps = d.mApps;
		} else {
			new FindHiddenAppsTask().execute();
		}

	}

	/*
	 * All the display setup work is done here
	 */
	private void setupView() {
		// The flipper's first page is the hidden-apps grid and the next page is the app list, so
		// showNext and showPrevious switch between them.
		final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewAnimator1);
		AnimUtils anim = new AnimUtils();
		Animation slide_out_left, slide_in_right, slide_in_left, slide_out_right;
		slide_out_left = anim.exitLeft();
		slide_in_right = anim.enterRight();
		slide_in_left = anim.enterLeft();
		slide_out_right = anim.exitRight();

		gridAdapter = new MyGridAdapter();
		GridView gv = (GridView) findViewById(R.id.GridView01);
		gv.setAdapter(gridAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedPos = position;
				showHiddenAppsOptions();
			}
		});

		Imagemsg = (ImageView) findViewById(R.id.ImageView01);
		Imagemsg.setVisibility(View.GONE);
		notRoot = (ImageView) findViewById(R.id.ImageView02);
		notRoot.setVisibility(View.GONE);
		notRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myApps = (Button) findViewById(R.id.Button02);
		myApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launchable list is loaded on the first visit only. Later visits reuse mApps,
				// which HideApp and UnHideApp keep updated.
				if (mApps.size() == 0) {
					new LoadApplicationsTask().execute();
				}
				hidApps.setEnabled(true);
				Imagemsg.setVisibility(View.GONE);
				v.setEnabled(false);
				flipper.setInAnimation(slide_in_right);
				flipper.setOutAnimation(slide_out_left);
				flipper.showNext();
			}
		});
		hidApps = (Button) findViewById(R.id.Button01);
		hidApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hiddenApps.size() == 0)
					Imagemsg.setVisibility(View.VISIBLE);
				flipper.setOutAnimation(slide_out_right);
				flipper.setInAnimation(slide_in_left);
				flipper.showPrevious();
				v.setEnabled(false);
				myApps.setEnabled(true);
			}
		});
		// The screen opens on the hidden-apps page, so the button that leads there starts
		// disabled.
		hidApps.setEnabled(false);
		rehide = (Button) findViewById(R.id.button1);
		rehide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is hidden here. MonitorTask sees the flag within about a second, stops
				// waiting and starts HideApp.
				doHide = true;
				showToast("Hiding launched app... Please wait");
			}
		});
		rehide.setVisibility(View.GONE);
		ListView lv = (ListView) findViewById(R.id.ListView01);
		listAdapter = new MyListAdapter();
		lv.setAdapter(listAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedPos = position;
				showHideDialog();
			}
		});
	}

	/**
	 * A single Toast is reused. Cancelling it before showing the new text makes each message
	 * replace the last one instead of queueing behind it.
	 */
	private void showToast(String message) {
		if (toast == null) {
			toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		}
		toast.cancel();
		toast.setText(message);
		toast.show();
	}

	/**
	 * Adapter for the list of launchable (not hidden) apps.
	 */
	private class MyListAdapter extends BaseAdapter {

		public int getCount() {
			// The list reads mApps directly, so every change to mApps must be followed by
			// notifyDataSetChanged on the UI thread.
			return mApps.size();
		}

		public android.view.View getView(int position, View view,
				ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.apps_hidden_apps_parent_listview, parent,
						false);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.TextView01);
				holder.pName = (TextView) view.findViewById(R.id.TextView02);
				holder.icon = (ImageView) view.findViewById(R.id.ImageView01);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Apps app = mApps.get(position);
			holder.title.setText(app.title);
			holder.icon.setImageDrawable(app.icon);
			holder.pName.setText(app.packageName);
			return view;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself. The click handlers use only the position, which they
			// store in selectedPos.
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	static class ViewHolder {
		TextView title, pName;
		ImageView icon;
	}

	static class GridHolder {
		TextView label;
		ImageView icon;
	}

	/**
	 * Asynctask to load hidden apps...
	 */
	private class FindHiddenAppsTask extends
			AsyncTask<Integer, Apps, Integer> {
		/**
		 * Set only after a full root scan, so the cache is rewritten only when it was rebuilt from
		 * scratch.
		 */
		boolean scanned;

		@Override
		protected Integer doInBackground(Integer... params) {
			int c;
			// With a cache, each listed package is checked again, and only those still disabled
			// are shown. A package enabled since then is skipped, and an uninstalled one throws,
			// is caught and is skipped.
			ArrayList<String> packages = retrieveHiddenPackagesCache();
			if (packages != null) {
				int size = packages.size();
				for (int i = 0; i < size; i++) {
					try {
						c = pm.getApplicationEnabledSetting(packages.get(i));
						if (c == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
							Apps app = new Apps();
							ApplicationInfo info = pm.getApplicationInfo(
									packages.get(i), 0);
							app.packageName = packages.get(i);
							app.icon = info.loadIcon(pm);
							app.title = info.loadLabel(pm).toString();
							publishProgress(app);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A cache hit never reaches the shell, so no root prompt appears on this path.
				return 0;
			}
			try {
				Process process = Runtime.getRuntime().exec("su");
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				DataOutputStream os = new DataOutputStream(
						process.getOutputStream());
				String strLine;
				os.writeBytes("pm list packages \n");
				os.writeBytes("exit\n");
				os.flush();
				process.waitFor();
				// An exit value of 255 from su is taken to mean root was refused, and this leads
				// to the not-rooted image in onPostExecute.
				if (process.exitValue() == 255) {
					c = -1;
				} else {
					packages = new ArrayList<String>();
					while ((strLine = reader.readLine()) != null) {
						if (strLine.contains("package:")) {
							// Lines look like "package:com.example.app". The prefix is 8
							// characters, so substring(8) leaves "com.example.app".
							String packageName = strLine.substring(8);
							c = pm.getApplicationEnabledSetting(packageName);
							if (c == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
								Apps app = new Apps();
								ApplicationInfo info = pm
										.getApplicationInfo(packageName, 0);
								app.packageName = packageName;
								app.icon = info.loadIcon(pm);
								app.title = info.loadLabel(pm).toString();
								publishProgress(app);
								packages.add(packageName);
							}
						}
					}
					scanned = true;
					c = 0;
				}
			} catch (IOException e) {
				// Each failure returns -1, which onPostExecute shows as the not-rooted state. A
				// missing package also ends the whole scan at that point.
				c = -1;
			} catch (InterruptedException e) {
				c = -1;
			} catch (PackageManager.NameNotFoundException e) {
				c = -1;
			}
			return Integer.valueOf(c);
		}

		@Override
		protected void onPreExecute() {
			// Cleared on the UI thread before the scan starts, so a refresh does not duplicate
			// entries.
			hiddenApps.clear();
			showLoading("Загрузка скрытых приложений");
		}

		@Override
		protected void onProgressUpdate(Apps... apps) {
			if (apps != null) {
				// Each found app is added as soon as it is published, so the grid fills in while
				// the scan runs.
				hiddenApps.add(apps[0]);
				gridAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result.intValue()) {
			case -1:
				// Both page buttons are disabled, leaving the not-rooted image, which closes the
				// activity when tapped, as the way out.
				notRoot.setVisibility(View.VISIBLE);
				hidApps.setEnabled(false);
				myApps.setEnabled(false);
				break;
			case -2:
				showToast("Произошла ошибка");
				break;
			default:
				// After a scan the cache is written here, once every found app is in hiddenApps.
				if (scanned)
					createhiddenPackagesCache();
				if (hiddenApps.size() == 0)
					Imagemsg.setVisibility(View.VISIBLE);
				break;
			}
			hideLoading();
		}
	}

	/**
	 * AsyncTask to hide apps
	 * 
	 * Pass the apps to be hidden as parameters
	 */
	private class HideApp extends AsyncTask<Apps, Apps, Integer> {
		@Override
		protected Integer doInBackground(Apps... postParams) {
			try {
				Process process = Runtime.getRuntime().exec("su");

				DataOutputStream os = new DataOutputStream(
						process.getOutputStream());

				// The pm disable command hides the package from launchers without uninstalling it.
				// The trailing exit makes su end, so waitFor can return.
				os.writeBytes("pm disable " + postParams[0].packageName + " \n");
				os.writeBytes("exit\n");
				os.flush();
				process.waitFor();
				if (process.exitValue() == 255) {
					return -2;
				} else
					publishProgress(postParams[0]);
				return 0;

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading("Скрытие приложения");
		}

		@Override
		protected void onProgressUpdate(Apps... postParams) {
			// Moves the app from the list to the grid. After a re-hide the app may not be in
			// mApps, and then only the add has an effect.
			mApps.remove(postParams[0]);
			hiddenApps.add(postParams[0]);
			gridAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();
			showToast(postParams[0].title + " успешно скрыто");
		}

		@Override
		protected void onPostExecute(Integer postResult) {
			hideLoading();
			// The cache is rewritten whatever the result, from whatever hiddenApps holds now.
			createhiddenPackagesCache();
			switch (postResult.intValue()) {
			case -1:
				showToast("Произошла ошибка в процессе скрытия приложения");
				break;
			case -2:
				showToast("Ваш телефон не дал root-доступ");
				break;
			case 0:
				break;
			}
			// Any hide, including the one started by MonitorTask, ends the launch session, so the
			// re-hide button is removed.
			rehide.setVisibility(View.GONE);
		}
	}

	/**
	 * Async task that enables the given hidden app and then launches it.
	 */
	private class LaunchApp extends AsyncTask<Apps, Integer, String> {

		@Override
		protected String doInBackground(Apps... params) {
			// Only an IOException leaves this initial message in place, because that catch block
			// is empty. Exit value 255 and other exceptions replace it, and success sets it to
			// null.
			String s = "IOException:Unhiding the app";
			try {
				Process process = Runtime.getRuntime().exec("su");

				DataOutputStream os = new DataOutputStream(
						process.getOutputStream());
				os.writeBytes("pm enable " + params[0].packageName + " \n");
				os.writeBytes("exit\n");
				os.flush();
				process.waitFor();
				if (process.exitValue() == 255)
					s = "Ошибка раскрытия приложения";
				else
					s = null;
			} catch (IOException e) {

			} catch (Exception e) {
				s = "Interrupted:Unhiding the app";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
			hideLoading();
			if (s == null) {
				// Cleared before the monitor starts, so a re-hide request from an earlier launch
				// does not end this one at once.
				doHide = false;
				// The monitor gets the Apps object before the entry is removed from hiddenApps
				// below. It must run first, because selectedPos no longer points at this app
				// afterwards.
				new MonitorTask().execute(hiddenApps.get(selectedPos));

				try {
					startActivityForResult(
							pm.getLaunchIntentForPackage(hiddenApps.get(
									selectedPos).packageName), 0);
				} catch (Exception e) {
					// Also reached when the package has no launch intent. The app stays enabled
					// and monitored either way.
					showToast("Извините, приложение не может быть запущено. Запустите с Launcherа по умолчанию");
				}
				rehide.setVisibility(View.VISIBLE);
				// The launched app leaves the grid while it is enabled. HideApp adds it back once
				// the monitor finishes.
				hiddenApps.remove(selectedPos);
				gridAdapter.notifyDataSetChanged();
			} else
				showToast(s);
		}

		@Override
		protected void onPreExecute() {
			showLoading("Запуск \"" + hiddenApps.get(selectedPos).title + "\"");
		}
	}

	/**
	 * Async task that uninstalls the selected hidden app.
	 */
	private class DeleteAppTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... postParams) {
			try {
				Process process = Runtime.getRuntime().exec("su");

				DataOutputStream os = new DataOutputStream(
						process.getOutputStream());
				// The package is read from hiddenApps[selectedPos] on the background thread, so
				// selectedPos must not change while the task runs.
				os.writeBytes("pm uninstall "
						+ hiddenApps.get(selectedPos).packageName + " \n");
				os.writeBytes("exit\n");
				os.flush();
				process.waitFor();
				if (process.exitValue() == 255)
					return null;
				else
					return Integer.valueOf(selectedPos);
			} catch (IOException e) {
				return null;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading("Удаление приложения");
		}

		@Override
		protected void onPostExecute(Integer postResult) {
			if (postResult != null) {
				// Removes by int index, not by object. The cache is then rewritten so the deleted
				// package is left out.
				hiddenApps.remove(postResult.intValue());
				gridAdapter.notifyDataSetChanged();
				createhiddenPackagesCache();
				showToast("Приложение удалено успешно");
			} else
				showToast("Ошибка удаления приложения");
			hideLoading();
		}
	}

	/**
	 * Async class to return the selected app into its original location
	 */
	private class UnHideApp extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String s = "IOException:Unhiding the app";
			try {
				Process process = Runtime.getRuntime().exec("su");

				DataOutputStream os = new DataOutputStream(
						process.getOutputStream());
				// Also reads selectedPos on the background thread. The result is handled in
				// onPostExecute with the same index.
				os.writeBytes("pm enable "
						+ hiddenApps.get(selectedPos).packageName + " \n");
				os.writeBytes("exit\n");
				os.flush();
				process.waitFor();
				if (process.exitValue() == 255)
					s = "Ошибка раскрытия приложения";
				else
					s = null;
			} catch (IOException e) {
			} catch (Exception e) {
				s = "Interrupted:Unhiding the app";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
			if (s == null) {
				showToast(hiddenApps.get(selectedPos).title
						+ " успешно извлечено");
				// Copies the entry into mApps before removing it by index from hiddenApps. The
				// entry is appended at the end of mApps, not sorted into place. While mApps is
				// still unloaded it stays empty, so the first visit loads the full list.
				if (mApps.size() > 0)
					mApps.add(hiddenApps.get(selectedPos));
				hiddenApps.remove(selectedPos);
				listAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
			} else
				showToast(s);
			hideLoading();
		}

		@Override
		protected void onPreExecute() {
			showLoading("Раскрытие \"" + hiddenApps.get(selectedPos).title
					+ "\"");
		}

	}

	/**
	 * AsyncTask loadingApps. Loads the list of launchable apps, except this
	 * one.
	 * 
	 * Publishes the app whenever found.
	 */
	private class LoadApplicationsTask extends
			AsyncTask<Integer, Apps, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> pkgAppsList = getPackageManager()
					.queryIntentActivities(mainIntent, 0);
			int size = pkgAppsList.size(), i;
			// Sizes the horizontal progress bar to the number of launcher activities found,
			// including the one for this app that is skipped.
			loadingApps.setMax(size);
			for (i = 0; i < size; i++) {
				// Shared field read by onProgressUpdate. Because updates run later on the UI
				// thread, the bar can show a count further on than the app just added.
				progress = i + 1;
				ResolveInfo resolveInfo = pkgAppsList.get(i);
				// This app's own package is left out of the list, so it cannot be hidden from
				// itself. A package with several launcher activities adds one entry for each.
				if (!resolveInfo.activityInfo.packageName
						.equals("com.dalsanex.hideitpro")) {
					Apps app = new Apps();
					app.icon = resolveInfo.loadIcon(pm);
					app.packageName = resolveInfo.activityInfo.packageName;
					app.title = resolveInfo.loadLabel(pm).toString();
					publishProgress(app);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Cleared on the UI thread before loading, so reloading does not duplicate entries.
			mApps.clear();
			showAppsLoading();
		}

		@Override
		protected void onProgressUpdate(Apps... app) {
			try {
				mApps.add(app[0]);
				listAdapter.notifyDataSetChanged();
				loadingApps.setProgress(progress);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Sorting runs only after every app has been added. During the load the list shows
			// apps in the order the query returned them.
			sortAppsNameAscending();
			listAdapter.notifyDataSetChanged();
			try {
				loadingApps.dismiss();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Waits until the launched app is no longer the most recent task (or a
	 * re-hide was requested), then hides it again.
	 */
	private class MonitorTask extends AsyncTask<Apps, Integer, Apps> {
		List<ActivityManager.RecentTaskInfo> info;

		@Override
		protected Apps doInBackground(Apps... apps) {
			try {
				// The first wait gives the launched app time to reach the front of the recent
				// tasks before polling starts.
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// Only the most recent task is read. The loop keeps waiting while that task
					// belongs to the monitored package and no re-hide was requested.
					info = activityManager.getRecentTasks(1, ActivityManager.RECENT_WITH_EXCLUDED);
					if (info.get(0).baseIntent.getComponent().getPackageName()
							.equals(apps[0].packageName) && !doHide) {
						continue;
					}
				} catch (Exception e) {
					// Any failure while reading recent tasks ends the wait, so the app is hidden
					// again instead of being left enabled.
					e.printStackTrace();
				}
				return apps[0];
			}
		}

		@Override
		protected void onPostExecute(Apps aps) {
			// Runs on the UI thread. Starting HideApp from here disables the app again and puts it
			// back in the grid.
			new HideApp().execute(aps);
		}
	}

	/**
	 * Restarts every installed home launcher package.
	 */
	private void restartLauncher() {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_HOME);
		// Every activity that handles the home category is queried, so each installed launcher
		// package is restarted.
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		try {
			for (int i = 0; i < pkgAppsList.size(); i++) {
				String launcherPkg = pkgAppsList.get(i).activityInfo.packageName;
				activityManager.restartPackage(launcherPkg);
			}
			// Shown only if the loop finished. An exception skips the toast and leaves any
			// remaining launchers as they are.
			Toast.makeText(getApplicationContext(), "Launcher перезагружен",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Intentionally empty.
	}

	/*
	 * Show a dialog that asks whether the user REALLY want to hide the app or
	 * not.
	 */
	private void showHideDialog() {
		// The dialog is built once and reused. Only its message changes per call, and the Yes
		// handler reads selectedPos when pressed, so it always acts on the latest click.
		if (hideDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The Apps object itself is passed, so HideApp can move that exact entry from
					// mApps to hiddenApps.
					new HideApp().execute(mApps.get(selectedPos));
				}
			});

			builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {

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

			hideDialog = builder.create();
		}
		hideDialog.setMessage("Вы уверены, что хотите скрыть \n\n"
				+ mApps.get(selectedPos).title + "\n\n Это действие необратимо");
		hideDialog.show();
	}

	/**
	 * For hidden Apps
	 */
	private void showHiddenAppsOptions() {
		// Built once, so the single-choice list keeps showing the last choice made, matching
		// selectedHiddenOpt.
		if (hiddenAppsOptions == null) {
			CharSequence[] items = { "Запустить", "Раскрыть", "Удалить" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(items, selectedHiddenOpt,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int item) {
							selectedHiddenOpt = item;
						}
					});
			builder.setPositiveButton("Выполнить",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int item) {
							switch (selectedHiddenOpt) {
							case 0:
								// Only launching passes the app. Unhiding and deleting read
								// hiddenApps[selectedPos] inside their tasks.
								new LaunchApp()
										.execute(hiddenApps
												.get(selectedPos));
								break;
							case 1:
								new UnHideApp().execute();
								break;
							case 2:
								new DeleteAppTask().execute();
								break;
							}
							dialog.dismiss();
						}
					});

			builder.setNegativeButton("Отмена",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			hiddenAppsOptions = builder.create();
		}
		hiddenAppsOptions.show();
	}

	private void showLoading(String message) {
		// One progress dialog is shared by every task. A later task's message replaces the current
		// one.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("В процессе...");
		}
		if (message != null) {
			pDialog.setMessage(message);
		} else
			pDialog.setMessage("В процессе...");
		pDialog.show();
	}

	private void hideLoading() {
		try {
			// pDialog is null until showLoading has run once. The empty catch makes hiding before
			// that a no-op.
			pDialog.hide();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the loading apps message.
	 */
	private void showAppsLoading() {
		if (loadingApps == null) {
			loadingApps = new ProgressDialog(this);
			loadingApps.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			loadingApps.setMessage("Загрузка приложений...");
		}
		loadingApps.show();
	}

	/**
	 * Returns null when the file is missing or cannot be read. A null result makes
	 * FindHiddenAppsTask run the full root scan instead.
	 */
	private ArrayList<String> retrieveHiddenPackagesCache() {
		try {
			File cacheFile = new File(getApplicationContext().getCacheDir()
					.getAbsolutePath() + "/hiddenApps.dat");
			if (cacheFile.exists()) {
				FileInputStream fin = new FileInputStream(getApplicationContext()
						.getCacheDir().getAbsolutePath()
						+ "/hiddenApps.dat");
				ObjectInputStream ois = new ObjectInputStream(fin);
				@SuppressWarnings("unchecked")
				ArrayList<String> ret = (ArrayList<String>) ois.readObject();
				ois.close();
				return ret;
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void createhiddenPackagesCache() {
		// The package names are copied on the calling thread, so the writer thread never reads
		// hiddenApps while the UI thread changes it.
		final ArrayList<String> cache = new ArrayList<String>();
		int size = hiddenApps.size();
		for (int i = 0; i < size; i++) {
			cache.add(hiddenApps.get(i).packageName);
		}

		// Each call starts its own writer thread. Two close calls can overlap, and whichever
		// thread writes last decides what the file holds.
		new Thread() {
			public void run() {
				try {
					FileOutputStream fout = new FileOutputStream(
							getApplicationContext().getCacheDir()
									.getAbsolutePath() + "/hiddenApps.dat");
					ObjectOutputStream oos = new ObjectOutputStream(fout);
					oos.writeObject(cache);
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/*
	 * Sort the display list....
	 */
	private void sortAppsNameAscending() {
		Collections.sort(mApps, new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				Apps obj1 = (Apps) object1;
				Apps obj2 = (Apps) object2;

				// Titles are compared ignoring case, so "apple" sorts before "Banana" even though
				// 'B' comes before 'a' in plain string order.
				if (obj1.title.compareToIgnoreCase(obj2.title) < 0)
					return -1;
				else if (obj1.title.compareToIgnoreCase(obj2.title) > 0)
					return 1;
				else
					return 0;
			}
		});
	}

	/*
	 * Save array state on orientation change
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		RetainData d = new RetainData();
		// The same list objects are handed on, not copies, so the next instance shows exactly
		// these entries.
		d.hiddenApps = hiddenApps;
		d.mApps = mApps;
		return d;
	}

	private class RetainData {
		ArrayList<Apps> hiddenApps, mApps;
	}

	/*
	 * Creates grid
	 */

	private class MyGridAdapter extends BaseAdapter {

		public int getCount() {
			// The grid reads hiddenApps directly, and every position-based action indexes this
			// same list.
			return hiddenApps.size();
		}

		public android.view.View getView(int position, View view,
				ViewGroup parent) {
			GridHolder gh;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.apps_hidden_apps_parent_gridview, parent,
						false);
				gh = new GridHolder();
				gh.icon = (ImageView) view.findViewById(R.id.ImageView01);
				gh.label = (TextView) view.findViewById(R.id.TextView01);
				view.setTag(gh);
			} else {
				gh = (GridHolder) view.getTag();
			}
			gh.icon.setImageDrawable(hiddenApps.get(position).icon);
			gh.label.setText(hiddenApps.get(position).title);
			return view;
		}

		@Override
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.apps, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// Deleting the cache file forces the next FindHiddenAppsTask to rescan through su and then
		// rewrite the cache.
		case R.id.refreshHidden:
			try {
				File cacheFile = new File(getApplicationContext().getCacheDir()
						.getAbsolutePath() + "/hiddenApps.dat");
				cacheFile.delete();
			} catch (Exception e) {
			}
			new FindHiddenAppsTask().execute();
			break;
		case R.id.restartLauncher:
			restartLauncher();
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, Help.class));
		}
		return true;
	}

}
