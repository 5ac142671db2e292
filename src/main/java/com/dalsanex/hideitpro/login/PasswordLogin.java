/*
 * Gates entry to the vault behind a text password, sending the user to setup when neither the
 * vault folder on external storage nor a completed setup is found, and to PinLogin when the stored
 * lock type is "pin". Typed text reaches checkLogin from the login button, the Enter key or the
 * keyboard's done action. A match with the stored password opens Vault, a match with the escape
 * password opens Vault with "isCaught" set, and anything else clears the field. With the
 * "shouldFinish" extra, a correct password only returns RESULT_OK to the caller, and the
 * forgot-password button either offers a contact email or mails the stored password on a
 * background task.
 */
package com.dalsanex.hideitpro.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.Vault;
import com.dalsanex.hideitpro.VaultCache;
import com.dalsanex.hideitpro.setup.StartSetup;
import com.dalsanex.util.PassRecovery;
import com.dalsanex.util.mySnippets;

import java.io.File;

public class PasswordLogin extends Activity implements View.OnClickListener{
	
	mySnippets mSnippets;
	Button forgotPassword;
	Button login;
	EditText inputText;
	Context context;
	/**
	 * Guards checkLogin. It is set to false as soon as a vault launch starts, so further Enter or
	 * done events before the activity closes cannot start Vault a second time.
	 */
	boolean checkLogin = true;
	boolean shouldFinish;
	/**
	 * True only when onCreate restored text from a configuration change. onResume reads it once
	 * and then resets it.
	 */
	boolean textRestored;
	/**
	 * A single toast reused by showToast, so a new message replaces the one still on screen.
	 */
	Toast t;
	Resources r;
	
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);
		r = getResources();
		mSnippets = new mySnippets(this);
		String state;
		
		//Start StartSetup if no .fr found and if setup hasn't been completed
		String vaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + mySnippets.vaultLoc;
		
		// Either the vault folder or the stored setup flag counts as an existing install. Setup is
		// started only when both are missing.
		if(( new File(vaultPath).exists()) || mSnippets.isSetupCompleted() )
		{
			setTitle(r.getString(R.string.enter_password));
			if(mSnippets.getLockType().equals("pin"))
			{
				startActivity( new Intent(getApplicationContext(),PinLogin.class));
				finish(); 
			}
			
			//If shouldFinish is true, a correct password only sets the result and finishes
			//the activity instead of opening the vault
			shouldFinish = getIntent().getBooleanExtra("shouldFinish", false);
			
			setContentView(R.layout.main);
			state = Environment.getExternalStorageState();
			// This only warns; the login screen is still built when storage is not mounted.
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				Toast.makeText(this,getResources().getString(R.string.error_nosd), Toast.LENGTH_LONG).show();
			}
			
			login = (Button) findViewById(R.id.login);
			login.setOnClickListener(this);
			forgotPassword = (Button) findViewById(R.id.forgotPass);
			forgotPassword.setOnClickListener(this);
			
			String text = "";
			// Holds the string returned by onRetainNonConfigurationInstance before a configuration
			// change, or null on a fresh start, in which case the field starts empty.
			Object data = getLastNonConfigurationInstance();
			if (data != null) {
				text = (String) data;
				textRestored = true;
			}
		
			inputText = (EditText) findViewById(R.id.login_input);
			inputText.setText(text);
			inputText.setOnKeyListener(new View.OnKeyListener() 
			{
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					switch (keyCode) 
					{
					
					case KeyEvent.KEYCODE_ENTER:
						// Acting only on ACTION_DOWN keeps one Enter press, which also sends
						// ACTION_UP, from checking the password twice. Returning false lets the
						// key continue to its default handling.
						if (event.getAction() == KeyEvent.ACTION_DOWN)
							checkLogin();
						break;
					}
					return false;
				}
			});
			
			inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
			{
				public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) 
				{
					if (actionId == EditorInfo.IME_ACTION_DONE) 
					{
						checkLogin();
					}
					// Returning false leaves the keyboard's default done behaviour in place.
					return false;
				}
			});
			// Just adds all the String to cache
			if(VaultCache.cacheMap.size() == 0)
			{
				// This runs only while the shared static map is empty, so a later launch reuses
				// what an earlier screen already loaded.
				VaultCache.addToCache(getResources());
			}
		}
		else
		{
			
			startActivity(new Intent(getApplicationContext(),StartSetup.class));
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login:
			checkLogin();
			break;

		case R.id.forgotPass:
			// An empty recovery email means none was stored. That case shows the help dialog with
			// a contact button; otherwise the dialog offers to mail the password.
			if( (mSnippets.getRecoveryEmail()).equals("") )
				showPopupNotSet();
			else 
				showPopupSet();
			
			break;

		default:
			break;
		}
	}

	
	public void showPopupNotSet()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		builder.setMessage(r.getString(R.string.password_help));
		
		builder.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
			      }
		});
	     
		builder.setNegativeButton(getResources().getString(R.string.button_contact_dev), new DialogInterface.OnClickListener() 
		{
			      public void onClick(DialogInterface dialog, int id) 
			      {
			    	  launchEmailIntent();
			      }
		});
		builder.create().show();
	}
	
	public void launchEmailIntent()
	{
		// Builds a plain-text message with a fixed recipient and subject and an empty body, then
		// offers it through a chooser. NEW_TASK lets it start in a task of its own.
		Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    String subject = "Hide It Pro[Forgot Password]";
	    String text = "";
	    String[] email = new String[1];	
	    email[0] = "support@vendor.example";
	    i.putExtra(Intent.EXTRA_EMAIL, email );
	    i.putExtra(Intent.EXTRA_SUBJECT, subject);
	    i.putExtra(Intent.EXTRA_TEXT, text);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity( Intent.createChooser(i, r.getString(R.string.send_message) ));
	}
	
	public void showPopupSet()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		builder.setMessage(getResources().getString(R.string.password_help_send) + " \n\n " + mSnippets.getRecoveryEmail() );
		
		builder.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int id) {
			    	  
			    	    // Email and password are read again when OK is pressed and passed in this
			    	    // order, which doInBackground reads as params[0] and params[1].
			    	    String email = mSnippets.getRecoveryEmail();
			    	    String password = mSnippets.getPassword();
			    	    
			    	    new SendPassword().execute(email, password);     
			      }
		});
		
		builder.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
		    
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
			
		});
	     
		
		builder.create().show();
	}
	
	/**
	 * Mails the password off the main thread. onPreExecute shows a short "sending" toast, and the
	 * string returned by PassRecovery.sendPassword is shown as a long toast in onPostExecute.
	 */
	public class SendPassword extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params) {
			String email = params[0];
			String password = params[1];
			return PassRecovery.sendPassword(email, password);
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sendingpass), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
		}	
		
	}
	public void checkLogin() 
	{
		if(checkLogin)
		{
			String pass = mSnippets.getPassword(); 
			String escapePass = mSnippets.getEscapePassword();
			inputText = (EditText) findViewById(R.id.login_input);
			// The stored password is compared first, as an exact string match. If the escape
			// password is the same text, the normal vault opens.
			if( pass.equals( inputText.getText() .toString()) )
			{
				if(!shouldFinish)
				{
					checkLogin = false;
					startActivity(new Intent(this, Vault.class));
					finish();
				}
				else
				{
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
			else if( escapePass.equals(inputText.getText().toString()) && !shouldFinish )
			{
				//Escape password: open the vault flagged as caught
				if(!shouldFinish)
				{
					// With shouldFinish set, the escape password never matches here and falls
					// through to the wrong-password branch.
					checkLogin = false;
					Intent i = new Intent(this, Vault.class);
					i.putExtra("isCaught", true);
					startActivity(i);
					finish();
				}
				
			}
			else
			{
				// A wrong entry shows an error and empties the field for the next try.
				showToast( r.getString(R.string.error_wrongpass));
				inputText.setText("");
			}
		}
	}
		
	
	private void showToast(String msg) {
		// The toast is created on first use only. Cancel, setText and show then reuse it, so rapid
		// wrong entries do not queue several toasts.
		if (t == null) 
			t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
	    t.cancel();
		t.setText(msg);
		t.show();
	}

	/**
	 * Keeps the typed text across a configuration change; it is read back
	 * through getLastNonConfigurationInstance() in onCreate.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		inputText = (EditText) findViewById(R.id.login_input);
		return inputText.getText().toString();
	}
	
	@Override public void onResume() {
		super.onResume();		
		// the text kept across a configuration change stays for this first resume only
		if (!textRestored)
			inputText.setText("");
		textRestored = false;
		
	}   
	

}
