/*
 * Unlocks the vault with a numeric PIN typed on ten digit buttons; the pin and escape pin are read
 * again from storage on each resume. Each digit press or delete rebuilds the entered string from
 * the display and checks it at once, so there is no submit step. A match with the stored pin opens
 * Vault, or with the "shouldFinish" extra returns RESULT_OK, and a match with the escape pin opens
 * Vault with "isCaught" set. A forgot-pin dialog, built once and reused, either offers to contact
 * support or mails the pin to the recovery address on a background task.
 */
package com.dalsanex.hideitpro.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.Vault;
import com.dalsanex.hideitpro.VaultCache;
import com.dalsanex.util.PassRecovery;
import com.dalsanex.util.mySnippets;

import java.util.ArrayList;

public class PinLogin extends Activity implements View.OnClickListener {

	/**
	 * Entry i here and entry i of ids both belong to digit i, so the position that indexOf finds
	 * in onClick is the digit that was pressed.
	 */
	Button buttons[] = new Button[10];
	Button delButton;
	ArrayList<Integer> ids = new ArrayList<Integer>();
	String pinCode;
	String entered;
	TextView text;
	mySnippets msnips;
	AlertDialog dialog;
	Resources r;
	String escapePin;
	// If shouldFinish is true, a correct pin sets the result and finishes
	// rather than starting the vault anew
	boolean shouldFinish;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Введите пин-код, чтобы продолжить");
		msnips  = new mySnippets(PinLogin.this);
		entered = "";
		r = getResources();
		// The order of these adds matters: each id's list position is the digit it types.
		ids.add(R.id.button0);
		ids.add(R.id.button1);
		ids.add(R.id.button2);
		ids.add(R.id.button3);
		ids.add(R.id.button4);
		ids.add(R.id.button5);
		ids.add(R.id.button6);
		ids.add(R.id.button7);
		ids.add(R.id.button8);
		ids.add(R.id.button9);
		
		setContentView(R.layout.pinview);
		// buttons.length is 10, matching the ten ids added above.
		for(int i=0;i < buttons.length; i++) 
		{
			buttons[i] = (Button)findViewById(ids.get(i));
			buttons[i].setOnClickListener(this);
		}
		
		// Whether the result should be passed back and the activity then finished
		shouldFinish = getIntent().getBooleanExtra("shouldFinish", false);
		// This is read again in onResume, which follows onCreate.
		pinCode = msnips.getPin();
		
		text = (TextView)findViewById(R.id.textView1);
		text.setText("");
		
		delButton = (Button)findViewById(R.id.button10);
		delButton.setOnClickListener(this);
		
		Button help = (Button)findViewById(R.id.button11);
		help.setOnClickListener(this);
		// Just adds all the String to cache
		if(VaultCache.cacheMap.size() == 0)
		{
			VaultCache.addToCache(getResources());
		}
		
		
	}


	@Override
	public void onClick(View v) {
		int index;
		index = ids.indexOf(v.getId());
		
		if(index > -1)
		{
			// Example: with "12" displayed, the button at index 3 gives "123". The check runs
			// right away, so a pin is accepted as soon as its last digit is typed.
			entered = text.getText().toString().concat(String.valueOf(index));
	    	text.setText( entered );
	    	checkLogin();
		}
		else
		{
			switch( v.getId() )
			{
			
			case R.id.button11: //Forgot pin clicked
				showForgotPinDialog();
				break;
			
			case R.id.button10:
				// Delete on an empty display does nothing and skips the check.
				if( text.getText().length()  > 0  ) //Delete
				{
					// Drops the last character, so "123" becomes "12". The check runs again, so
					// deleting back onto the pin also unlocks.
					entered =  text.getText().subSequence(0, text.getText().length()-1).toString();
			    	text.setText( entered );
			    	checkLogin();
				}
				break;
			}
		}
	}
	
	private void checkLogin() {
		
		try
		{
			
			// The stored pin is checked before the escape pin, so if both are equal the normal
			// vault opens.
			if(entered.equals( pinCode ) )
			{ 
				if( !shouldFinish)
				{
					startActivity( new Intent(this,Vault.class));
					finish();
				}
				else
				{
					Log.i("Maxim","установка результата");
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
			else if( entered.equals(escapePin) && !shouldFinish)
			{
				//Escape pin: open the vault flagged as caught
				Intent i = new Intent(this,Vault.class);
				i.putExtra("isCaught", true);
				startActivity(i);
				finish();
			}
		}	
		catch(Exception e)
		{
			
		}
	}
	
	public void showForgotPinDialog()
	{
		// The dialog is built on the first request and kept. Later calls show it again, with the
		// message and buttons chosen from the recovery email as it was read the first time.
		if( dialog == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if( msnips.getRecoveryEmail().equals("") )
			{
				builder.setMessage("Вы не написали резервный email во время установки приложения.\n\n"
						+ "Поэтому мы не можем его отправить. Однако, Вы можете переустановить приложение, "
						+ "чтобы сбросить пароль без потери Ваших файлов. Или Вы можете связаться с нами, "
						+ "если появятся проблемы\n\nКстати, пароль по умолчанию - 8888");
				
				builder.setPositiveButton(r.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int id) {
					                dialog.dismiss();
				      }
				});
				
				builder.setNegativeButton(r.getString(R.string.button_contact_dev), new DialogInterface.OnClickListener() 
			   	{
				      public void onClick(DialogInterface dialog, int id) 
				      {
				    	  launchEmailIntent();
				      }
				});
			}
			else
			{
				builder.setMessage("Нажмите ниже, чтобы отправить пароль его на резервный email: \n\n"
						+ msnips.getRecoveryEmail());
				
				builder.setPositiveButton(r.getString(R.string.button_sendemail), new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int id) {
				    	  String email = msnips.getRecoveryEmail();
			    	      // The stored pin is sent in the password slot, as params[1] of
			    	      // SendPassword.
			    	      String password = msnips.getPin();
			    	      new SendPassword().execute(email, password);  
			    	      dialog.dismiss();
				      }
				});
				
				builder.setNegativeButton(r.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int id) {
						                dialog.dismiss();
				      }
				});
			}
		    dialog = builder.create();
		 }
		 dialog.show();
	}
	
	public void launchEmailIntent()
	{
		// Same plain-text chooser as on the password screen, with a fixed recipient, its own
		// subject and an empty body.
		Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    String subject = "Hide It Pro[забыл пароль]";
	    String text = "";
	    String[] email = new String[1];	
	    email[0] = "support@vendor.example";
	    i.putExtra(Intent.EXTRA_EMAIL, email );
	    i.putExtra(Intent.EXTRA_SUBJECT, subject);
	    i.putExtra(Intent.EXTRA_TEXT, text);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity( Intent.createChooser(i, "Отправить нам сообщение" ));
	}
	
	/**
	 * Sends the pin off the main thread. The string returned by PassRecovery.sendPassword is shown
	 * as a long toast after a short "sending" toast.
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
	
	@Override 
	public void onResume() {
		super.onResume();			
		// Reading both values on each resume picks up changes made while the activity was in the
		// background. escapePin is first set here, because onCreate does not read it.
		pinCode = msnips.getPin();
		escapePin = msnips.getEscapePin();
	}   
	
}
