/*
 * Lets the user choose a numeric PIN or a text password in a dialog, stores it and the lock type
 * through mySnippets, asks for an optional recovery email, then hands control to MakeChanges. Each
 * step opens the next from a button handler: setupPin or setupPwd, then showDialog, then
 * showRecoveryEmailDialog, then either showDialog2 or a direct start of MakeChanges. The activity
 * finishes as soon as MakeChanges is started, so Back from there does not return here.
 */
package com.dalsanex.hideitpro.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsanex.hideitpro.R;
import com.dalsanex.util.mySnippets;

public class ChoosePasswordType extends Activity 
{
	/**
	 * Created in onCreate with the application context and shared by all the dialog handlers, so
	 * it must exist before any button is pressed.
	 */
	mySnippets msnips;
	/**
	 * Cached once in onCreate; every dialog takes its strings from here.
	 */
	Resources r;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.setup_lockscreen_type);
		r = getResources();
		msnips = new mySnippets(getApplicationContext());
		// Button01 leads to the PIN dialog and Button02 to the password dialog, so swapping these
		// layout ids swaps the two flows.
		Button pin = (Button)findViewById(R.id.Button01);
		Button password = (Button)findViewById(R.id.Button02);
		pin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { setupPin(); }
		});
		password.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { setupPwd(); }
		});
	}
	
	public void setupPwd() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text = (EditText)v.findViewById(R.id.editText1);
		text.setLines(1);
		// The field starts out filled with "8888", so pressing Save without typing stores that
		// value.
		text.setText("8888");
		// The password variation masks the characters; unlike setupPin, the text is not checked
		// before it is stored.
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		text.setHint(r.getString(R.string.setup_pwd_hint));
		builder.setView(v);
		builder.setMessage(r.getString(R.string.setup_pwd_dialogMsg));
		builder.setTitle(r.getString(R.string.setup_pwd_dialogTitle));
		builder.setPositiveButton(r.getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String pass = text.getText().toString();
				msnips.setPassword(pass);
				// The literal "password" is stored as the lock type, while setupPin stores "pin".
				msnips.setLockType("password");
				// The success message ends with the entered value, and its OK button leads on to
				// the recovery email step.
				showDialog(r.getString(R.string.setup_pwd_success) + pass);
			}
		});
		builder.setNegativeButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void setupPin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text = (EditText)v.findViewById(R.id.editText1);
		text.setLines(1);
		text.setText("8888");
		// The number keyboard only steers input; the parse in the Save handler still checks the
		// text.
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setHint(r.getString(R.string.setup_pin_hint));
		builder.setView(v);
		builder.setMessage(r.getString(R.string.setup_pin_dialogMsg));
		builder.setTitle(r.getString(R.string.setup_pin_dialogTitle));
		builder.setPositiveButton(r.getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String pin = text.getText().toString();
				try {
					// The parsed int is thrown away and the string itself is stored, so "0042" is
					// saved as "0042". Empty text or a value beyond int range, such as
					// "99999999999", throws and is rejected.
					Integer.parseInt(pin);
					msnips.setPin(pin);
					msnips.setLockType("pin");
					showDialog(r.getString(R.string.setup_pin_success) + pin);
				} catch(NumberFormatException e) { 
					// On rejection nothing is stored and only a toast appears; the dialog has
					// already closed, so the user must tap the PIN button again.
					showToast(r.getString(R.string.setup_pin_error));		
				}
			}
		});
		builder.setNegativeButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/**
	 * Confirms that the lock was saved; OK closes it and moves to the recovery email prompt.
	 */
	public void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(r.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showRecoveryEmailDialog();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Confirms that the recovery email was saved; OK starts MakeChanges and finishes this
	 * activity.
	 */
	public void showDialog2(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(r.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(new Intent(getApplicationContext(), MakeChanges.class));
				finish();				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showRecoveryEmailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text = (EditText)v.findViewById(R.id.editText1);
		text.setLines(1);
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		text.setHint(r.getString(R.string.setup_rEmail_hint));
		builder.setView(v);
		builder.setMessage(r.getString(R.string.setup_rEmail_dialogMsg));
		builder.setTitle(r.getString(R.string.setup_rEmail_dialogTitle));
		builder.setPositiveButton(r.getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String rEmail = text.getText().toString();
				// Empty input skips saving and goes straight to MakeChanges; any non-empty text is
				// stored without a format check.
				if (!rEmail.equals("")) {
					msnips.setRecoveryEmail(rEmail);
					showDialog2(r.getString(R.string.setup_rEmail_success) + "\n\n" + rEmail);
				} else {
					dialog.dismiss();
					startActivity(new Intent(getApplicationContext(), MakeChanges.class));
					finish();
				}
			}
		});
		// Cancel also continues to MakeChanges, so the recovery email is optional.
		builder.setNegativeButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
				startActivity(new Intent(getApplicationContext(), MakeChanges.class));
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Uses the application context so the toast does not depend on a dialog still being shown.
	 */
	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
