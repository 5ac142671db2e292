/*
 * Shows a working currency converter whose logo button, when long-pressed, either closes the
 * screen in preview or activate mode or opens the login screen that matches the stored lock type.
 * Each currency pick or convert tap calls doConvert, which cancels a running GetDataTask and
 * starts a new one. The task joins the two button tags into one pair id and fetches its rate
 * through API.getData off the main thread. On the main thread, it then multiplies the typed amount
 * by that rate. The button tags hold the chosen currency codes and are the state the task reads.
 */
package com.dalsanex.hideitpro.disguise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.disguise.objects.DataObject;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.http.HttpUtils;
import com.dalsanex.util.MyDialogs;
import com.dalsanex.util.NoTitleLogoutActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YahooFinance extends NoTitleLogoutActivity {

	Button fromBtn, toBtn, pastDisguise;
	EditText fromEdit, toEdit;
	View convertBtn;
	ProgressBar pBar;
	/**
	 * The most recent fetch, replaced by every doConvert call.
	 */
	GetDataTask task;
	/**
	 * Read from the launch extras "preview" and "activate"; both stay false when the intent has no
	 * extras.
	 */
	boolean isPreview, isActivate;

	/**
	 * Currency codes offered in the picker; entries 0 and 1 are the default from and to
	 * currencies.
	 */
	final CharSequence[] items = { "USD", "INR", "EUR", "GBP", "AUD" };

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTheme(R.style.MyThemeLight);
		setContentView(R.layout.activity_disguise_currency_converter);

		pastDisguise = (Button) findViewById(R.id.button1);
		pastDisguise.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				goPastDisguise();
				// Returning false leaves the long press unconsumed, so the normal click handling
				// may still follow it.
				return false;
			}
		});

		fromBtn = (Button) findViewById(R.id.button2);
		toBtn = (Button) findViewById(R.id.button3);

		fromBtn.setText(items[0]);
		// The tag, not the text, is what the picker compares against and what GetDataTask reads as
		// the currency code.
		fromBtn.setTag(items[0]);
		toBtn.setText(items[1]);
		toBtn.setTag(items[1]);
		pBar = (ProgressBar) findViewById(R.id.progressBar1);

		fromBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCurrencyDialog((Button) v);
			}
		});

		toBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCurrencyDialog((Button) v);
			}
		});

		fromEdit = (EditText) findViewById(R.id.editText1);
		toEdit = (EditText) findViewById(R.id.editText2);
		convertBtn = findViewById(R.id.imageButton1);
		convertBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doConvert();
			}
		});

		// Fetches the rate for the default pair, USD to INR, right away, before the launch extras
		// are read.
		doConvert();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isPreview = bundle.getBoolean("preview", false);
			isActivate = bundle.getBoolean("activate", false);
		}
		if (isPreview) {
			MyDialogs
					.showPopupWindow(
							this,
							pastDisguise,
							"Tap and hold on the logo above to launch the actual hide it pro app");
			// Inflating the stub adds its layout only in preview or activate mode.
			ViewStub stub = (ViewStub) findViewById(R.id.mobclix_stub);
			@SuppressWarnings("unused")
			View inflated = stub.inflate();
		}
		if (isActivate) {
			MyDialogs
					.showPopupWindow(
							this,
							pastDisguise,
							"Tap and hold on the logo above to launch the actual hide it pro app");
			ViewStub stub = (ViewStub) findViewById(R.id.mobclix_stub);
			@SuppressWarnings("unused")
			View inflated = stub.inflate();
		}
	}

	private void goPastDisguise() {
		// Activate mode hands the launch intent back as RESULT_OK. Preview or activate mode then
		// just closes this screen. A normal launch opens PinLogin when the lock type is "pin" and
		// PasswordLogin for any other value.
		if (isActivate) {
			setResult(Activity.RESULT_OK, getIntent());
		}
		if (isPreview || isActivate) {
			finish();
		} else {
			Class<?> activity;
			if (prefs.getLockType().equals("pin")) {
				activity = PinLogin.class;
			} else {
				activity = PasswordLogin.class;
			}
			// When launched with fromRemoteHide, the login is started for result with request code
			// REMOTE_HIDE and told to finish through shouldFinish.
			if (getIntent().getBooleanExtra("fromRemoteHide", false)) {
				Intent intent = new Intent(this, activity);
				intent.putExtra("shouldFinish", true);
				startActivityForResult(intent, Disguise.REMOTE_HIDE);
			} else {
				Intent intent = new Intent(this, activity);
				startActivity(intent);
			}
		}
	}

	private void showCurrencyDialog(final Button btn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking the code already shown does nothing, so no fetch starts for an unchanged
				// pair.
				if (!btn.getTag().equals(items[which])) {
					btn.setTag(items[which]);
					btn.setText(items[which]);
					doConvert();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void doConvert() {
		// Only a task in the RUNNING state is cancelled; a cancelled task skips onPostExecute, so
		// its result never reaches the fields.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new GetDataTask();
		task.execute();
	}

	class GetDataTask extends AsyncTask<Void, Void, DataObject[]> {

		@Override
		protected DataObject[] doInBackground(Void... params) {
			StringBuilder sb = new StringBuilder();
			// For USD to INR the pair id is "USDINR".
			sb.append(fromBtn.getTag());
			sb.append(toBtn.getTag());

			DataObject[] data = null;

			try {
				// getData catches its own failures and returns null, so data stays null when the
				// fetch or the parse fails.
				data = API.getData(sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return data;
		}

		@Override
		protected void onPreExecute() {
			// The convert button is hidden while a fetch runs and comes back in onPostExecute.
			convertBtn.setVisibility(View.INVISIBLE);
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(DataObject[] result) {
			// A null result or an amount that is empty or not a number leaves the target field
			// unchanged. For example, 2.5 at rate 82.0 gives 205.0.
			if (!isCancelled()) {
				if (result != null) {
					try {
						float from = Float.parseFloat(fromEdit.getText()
								.toString());
						// Only the first rate is used, since a single pair id is requested.
						float toVal = from * result[0].rate;
						toEdit.setText(String.valueOf(toVal));
					} catch (NumberFormatException e) {
					}
				} 
			}
			convertBtn.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.INVISIBLE);
		}

	}

	static class API {

		static final String url_pre = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20yahoo.finance.xchange%20where%20pair%20in%20(";
		static final String url_post = ")&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys&callback=";

		// Returns null if the request or parsing fails
		public static DataObject[] getData(String... pairIds)
				throws JSONException {
			DataObject[] r = null;
			try {
				r = new DataObject[pairIds.length];
				// The query is url_pre, then each pair id in quotes with commas between them, then
				// url_post.
				StringBuilder sb = new StringBuilder();
				sb.append(url_pre);
				for (String pairId : pairIds) {
					sb.append("\"").append(pairId).append("\"").append(",");
				}
				// Removes the comma after the last pair id, leaving for example ("USDINR","EURGBP"
				// before url_post closes the list.
				sb.deleteCharAt(sb.length() - 1);
				sb.append(url_post);

				String url = sb.toString();
				HttpUtils http = new HttpUtils();
				String resultString = http.getPage(url);

				JSONObject obj = new JSONObject(resultString);
				JSONObject results = obj.getJSONObject("query").getJSONObject(
						"results");

				// With several pairs the response holds "rate" as an array, which is read into r
				// in order; with one pair it holds a single object.
				if (pairIds.length > 1) {
					JSONArray array = results.getJSONArray("rate");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						r[i] = new DataObject(array.getJSONObject(i));
					}
				} else {
					JSONObject jObj = results.getJSONObject("rate");
					r[0] = new DataObject(jObj);
				}

			} catch (Exception e) {
				e.printStackTrace();
				r = null;
			}
			return r;
		}
	}

}
