/*
 * Shows a joke fetched over HTTP as a disguise screen: tapping the text area reloads, and a long
 * press on it or on the logo button opens the PIN or password login. GetJoke runs the request off
 * the main thread, parses the JSON into a JokeItem, and swaps the progress bar for the title and
 * text, or for a retry message. The preview and activate extras change where a long press leads,
 * as in Disguise.
 */
package com.dalsanex.hideitpro.disguise;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.http.HttpUtils;
import com.dalsanex.util.MyDialogs;
import com.dalsanex.util.NoTitleLogoutActivity;

import org.json.JSONObject;

public class JokeOfTheDay extends NoTitleLogoutActivity {

	boolean isActivate,isPreview;
	ProgressBar pBar;
	TextView title,text;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The theme is set before setContentView so that the inflated layout picks it up.
		setTheme(R.style.MyThemeLight);
		setContentView(R.layout.activity_disguise_joke_of_the_day);
		View ll = findViewById(R.id.linearLayout1);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new GetJoke().execute();
			}
		});
		ll.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				goPastDisguise();
				return false;
			}
		});
		View pastDisguise = findViewById(R.id.button1);
		pastDisguise.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				goPastDisguise();
				return false;
			}
		});
		pBar = (ProgressBar)findViewById(R.id.progressBar1);
		title = (TextView)findViewById(R.id.textView1);
		text = (TextView)findViewById(R.id.textView2);
		// The first load starts before the extras are read; neither step depends on the other.
		new GetJoke().execute();
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			isPreview = extras.getBoolean("preview", false);
			isActivate = extras.getBoolean("activate", false);
		}
		// In preview or activate mode a popup anchored to the logo button explains the long press,
		// and the stub is inflated.
		if(isPreview){
			MyDialogs.showPopupWindow(JokeOfTheDay.this, pastDisguise, "Tap and hold on the logo above to launch the actual hide it pro app");
			ViewStub stub = (ViewStub)findViewById(R.id.mobclix_stub);
			stub.inflate();
		}
		if(isActivate){
			MyDialogs.showPopupWindow(JokeOfTheDay.this, pastDisguise, "Tap and hold on the logo above to launch the actual hide it pro app");
			ViewStub stub = (ViewStub)findViewById(R.id.mobclix_stub);
			stub.inflate();
		}

	}

	private void goPastDisguise(){
		//tell whoever opened the disguise activity that it was forcefully activated
		if(isActivate) setResult(RESULT_OK,getIntent());
		if(isPreview||isActivate) finish();//for when user is previewing this disguise from settings
		else{
			//else, force go to login		
			Class<?> goTo;
			if(prefs.getLockType().equals("pin")) goTo = PinLogin.class;
			else goTo = PasswordLogin.class;
			if(getIntent().getBooleanExtra("fromRemoteHide", false)){
				//called by remote hide: the login should finish itself and report back
				Intent i = new Intent(this,goTo);
				i.putExtra("shouldFinish", true);
				startActivityForResult(i, Disguise.REMOTE_HIDE);
			}
			else{
				Intent i = new Intent(this,goTo);
				startActivity(i);
			}
		}
	}

	class GetJoke extends AsyncTask<Void, Void, JokeItem>{
		/**
		 * Returns null when the page comes back null, or when fetching or parsing throws,
		 * including a missing catTitle or joke key; onPostExecute treats null as no connection.
		 */
		@Override
		protected JokeItem doInBackground(Void... arg0) {
			try{
				String page = HttpUtils.getStaticPage("http://jokes.example/jokes/1/newjoke.php");
				if(page != null){
					JSONObject object = new JSONObject(page);
					return new JokeItem(object.getString("catTitle"), object.getString("joke"));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		public void onPreExecute(){
			pBar.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		}
		/**
		 * Runs on the main thread after the fetch; in every case the progress bar is hidden at the
		 * end.
		 */
		public void onPostExecute(JokeItem item){
			if(item != null){
				title.setText(item.title);
				title.setVisibility(View.VISIBLE);
				text.setText(item.text);
				text.setVisibility(View.VISIBLE);
			}
			else{
				title.setVisibility(View.GONE);
				text.setText("No Internet connection. Tap to refresh");
				text.setVisibility(View.VISIBLE);
			}
			pBar.setVisibility(View.GONE);
		}
	}

	class JokeItem{
		public String title;
		public Spanned text;
		public JokeItem(String title, String text){
			this.title = title;
			// The joke text is parsed as HTML into styled text, so markup in the response displays
			// as formatting rather than raw tags.
			this.text = Html.fromHtml(text);
		}
	}
}
