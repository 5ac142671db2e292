/*
 * Builds the settings screen from the settings XML and lets the user pick pin or password locking
 * and edit the real and escape value of each. The lockType list decides which pair of entries is
 * enabled, once at startup from the stored lock type and again whenever the list changes. Tapping
 * a credential entry opens an input dialog prefilled from mySnippets. Its change button passes the
 * text to a check-and-save method, which refuses a value that clashes by prefix with its
 * counterpart and reports the outcome in a one-button dialog. The remaining entries open an email
 * chooser, a store page or the OtherApps activity, or reset the video player defaults.
 */
package com.dalsanex.hideitpro.misc;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsanex.hideitpro.R;
import com.dalsanex.otherapps.OtherApps;
import com.dalsanex.util.mySnippets;

/**
 * Serves as click listener for the four credential entries and change listener for lockType, so
 * each callback branches on the preference key.
 */
public class Settings extends PreferenceActivity implements OnPreferenceChangeListener,OnPreferenceClickListener{
	SharedPreferences myPrefs;
	mySnippets mSnippets;
	Preference password,pin,escapePassword,escapePin;
	ListPreference lockType;
	CheckBoxPreference Droid;
	Resources resources;
	/**
	 * One Toast is shared by every showToast call and is created on first use.
	 */
	Toast toast;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mSnippets=new mySnippets(getApplicationContext());
		resources=getResources();
		// Must run before any findPreference call. Each key looked up below has to exist in the
		// settings XML, or findPreference returns null and the listener call on it throws.
		addPreferencesFromResource(R.xml.settings);
		password=findPreference("password");
		pin=findPreference("pin");
		escapePin=findPreference("escapePin");
		escapePassword=findPreference("escapePassword");
		password.setOnPreferenceClickListener(this);
		pin.setOnPreferenceClickListener(this);
		escapePin.setOnPreferenceClickListener(this);
		escapePassword.setOnPreferenceClickListener(this);
		lockType=(ListPreference)findPreference("lockType");
		lockType.setOnPreferenceChangeListener(this);
		
		// Any stored lock type other than "pin" falls into password mode, so the pin pair and the
		// password pair never start enabled together.
		if (mSnippets.getLockType().equals("pin")) {
			enablePin();
		}
		else {
			enablePassword();
		}
		Preference contactUs = findPreference("contactUs");
		contactUs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				launchEmailIntent();
				// Returning false leaves the click unconsumed, so the framework's default handling
				// for the preference still runs.
				return false;
			}
		});
		
		Preference giveFeedback = findPreference("giveFeedback");
		giveFeedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				launchMarketIntent();
				return false;
			}
		});
		
		Preference otherApps = findPreference("otherApps");
		otherApps.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getApplicationContext(), OtherApps.class));
				return false;
			}
		});
		
		android.preference.Preference clearDefaults=findPreference("clearVideoDefaults");
		clearDefaults.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Null is passed for both arguments, and the confirmation toast appears only when
				// the call returns true.
				if(mSnippets.setDefaultSystemVideoPlayer(null, null))
					showToast("Умолчания видео сброшены");
				return false;
			}
		});
	}

	private void showToast(String msg){
		if (toast==null) {
			toast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		// Cancelling before setText replaces a toast that is still on screen at once, instead of
		// queueing the new text behind it.
		toast.cancel();
		toast.setText(msg);
		toast.show();
	}
	public void launchEmailIntent()
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		String[] email = { "support@vault-app.example" };

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
		// The subject comes from the app name resource, and the body is a short fixed greeting for
		// the user to continue.
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name));
		String emailtxt = "Привет ,\n\n";
				
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtxt);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(Intent.createChooser(emailIntent, "Отправить нам сообщение"));
	}

	private void launchMarketIntent() {
		Intent launchPlayerIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.vault"));
		Intent chooser = Intent.createChooser(launchPlayerIntent, "Поехали");
		startActivity(chooser);
	}
	
	/**
	 * Exactly one credential pair is enabled at a time, and enablePassword is the mirror image of
	 * this method.
	 */
	private void enablePin(){
		pin.setEnabled(true);
		password.setEnabled(false);
		escapePin.setEnabled(true);
		escapePassword.setEnabled(false);
	}
	private void enablePassword(){
		pin.setEnabled(false);
		password.setEnabled(true);
		escapePin.setEnabled(false);
		escapePassword.setEnabled(true);
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key=preference.getKey();
		// This is never changed, so the listener always accepts the new lockType value and it is
		// stored after the entries are switched.
		boolean toReturn=true;
		if (key.equals("lockType")) {
			// newValue is the selected list value, compared as text the same way getLockType() is
			// compared in onCreate.
			if (newValue.toString().equals("pin")) {
				enablePin();
			}
			else 
			{
				enablePassword();
			}
		}
		return toReturn;
	}
	
	private void showDefaultPinDialog(){
		AlertDialog.Builder popUp=new Builder(this);
		popUp.setMessage("Пин-код по умолчанию - \n\n 8888.\n\n Мы рекомендуем изменить его сразу");
		popUp.setPositiveButton("OK", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog=popUp.create();
		alertDialog.show();
	}

	private void pinPopup(){
		AlertDialog.Builder popUp=new Builder(this);
		popUp.setMessage("Вводите только цифры (0-9).");
		popUp.setPositiveButton("OK", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog=popUp.create();
		alertDialog.show();
	}
	
	private void escapePinEntryPopup(){
		// Inflates the same single-field layout as the other entry dialogs. The numeric input type
		// only shapes the keyboard, so checkAndSaveEscapePin still parses the text itself.
		View v=getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text=(EditText)v.findViewById(R.id.editText1);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setLines(1);
		text.setText(mSnippets.getEscapePin());
		final AlertDialog alertDialog=new Builder(this).setMessage("Спасательный пин-код используется тогда, когда Вас поймают. " +
				"Он сделает вид, что хранилище пусто.\n\n Вводите только цифры (0-9).").setView(v).setPositiveButton("Изменить", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is read when the button is pressed, not when the dialog was built,
				// which is why the EditText is captured as final.
				checkAndSaveEscapePin(text.getText().toString());
				dialog.dismiss();
				
			}
		}).setNegativeButton("Отмена", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).setTitle("Изменить спасательный пин-код").create();
		alertDialog.show();
	}

	private void checkAndSaveEscapePin(String pinToSave){
		try {
			// Only a parse check whose result is discarded. Empty text, non-digits or a number
			// above 2147483647 throw NumberFormatException and land in the catch, which keeps both
			// stored values.
			Integer.parseInt(pinToSave);
			// the real pin must not begin with the escape pin, or the two would clash on entry
			if (!mSnippets.getPin().startsWith(pinToSave)) {
				// Example: with a real pin of 1234, an escape pin of 12 or 1234 is refused, while
				// 56 or 21 is saved.
				mSnippets.setEscapePin(pinToSave);
				showDialog("Ваш спасательный пин-код успешно изменен на \n\n"+pinToSave);
			}
			else {
				showDialog("Ваш спасательный пин-код совпадает с нынешним пин-кодом. Измените его так, чтобы не было конфликта.\n\nДействительный пин-код : "+mSnippets.getPin()+"\nСпасательный пин-код : "+mSnippets.getEscapePin());
			}
		} catch (Exception e) {
			// The message repeats both stored values, so the user sees that nothing changed.
			showDialog("Пин-код может состоять только из цифр.\n\nДействительный пин-код : "+mSnippets.getPin()+"\nСпасательный пин-код : "+mSnippets.getEscapePin());
		}
	}
	private void passwordEntryPopup(){
		View v=getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text=(EditText)v.findViewById(R.id.editText1);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		text.setLines(1);
		// Prefills the field with the current password, so pressing the change button without
		// editing re-saves the same value through the same check.
		text.setText(mSnippets.getPassword());
		final AlertDialog alertDialog=new Builder(this).setMessage("Введите новый пароль").setView(v).setPositiveButton("Изменить", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkAndSavePassword(text.getText().toString());
				dialog.dismiss();
				
			}
		}).setNegativeButton("Отмена", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).setTitle("Изменить пароль").create();
		alertDialog.show();
	}
	
	private void checkAndSavePassword(String password){
		try {
			// Trimming means leading and trailing spaces are never stored, and the trimmed form is
			// what is saved and shown.
			String passwordToSave=password.trim();
			// Rejects a new password that begins with the stored escape password. For example,
			// with an escape password of abc, abcd is refused and xabc is saved.
			if (!passwordToSave.startsWith(mSnippets.getEscapePassword())) {
				mSnippets.setPassword(passwordToSave);
				showDialog("Ваш пароль успешно изменен на \n\n"+passwordToSave);
			}
			else {
				showDialog("Ваш пароль совпадает со спасательным паролем. Измените его так, чтобы не было конфликта.\nДействительный пароль : "+mSnippets.getPassword()+"\nСпасательный пароль : "+mSnippets.getEscapePassword());
			}
		} catch (Exception e) {
			// The catch covers any exception from the trim or the mySnippets calls and leaves both
			// stored values as they were.
			showDialog("Произошла ошибка\nДействительный пароль : "+mSnippets.getPassword()+"\nСпасательный пароль : "+mSnippets.getEscapePassword());
		}
	}
	
	private void escapePasswordEntryPopup(){
		View v=getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text=(EditText)v.findViewById(R.id.editText1);
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		text.setLines(1);
		text.setText(mSnippets.getEscapePassword());
		final AlertDialog alertDialog=new Builder(this).setMessage("Введите новый спасательный пароль").setView(v).setPositiveButton("Изменить", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkAndSaveEscapePassword(text.getText().toString());
				dialog.dismiss();
				
			}
		}).setNegativeButton("Отмена", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).setTitle("Изменить спасательный пароль").create();
		alertDialog.show();
	}
	
	private void checkAndSaveEscapePassword(String escapePassword){
		try {
			String passwordToSave=escapePassword.trim();
			// This check runs the other way from checkAndSavePassword: the stored password must
			// not begin with the new escape value. For example, a password of secret rejects an
			// escape value of sec but accepts cret.
			if (!mSnippets.getPassword().startsWith(passwordToSave)) {
				mSnippets.setEscapePassword(passwordToSave);
				showDialog("Ваш спасательный пароль успешно изменен на \n\n"+passwordToSave);
			}
			else {
				showDialog("Ваш нынешний пароль совпадает со спасательным паролем. Измените его так, чтобы не было конфликта.\n\nДействительный пароль : "+mSnippets.getPassword()+"\nСпасательный пароль : "+mSnippets.getEscapePassword());
			}
		} catch (Exception e) {
			showDialog("Произошла ошибка\nДействительный пароль : "+mSnippets.getPassword()+"\nСпасательный пароль : "+mSnippets.getEscapePassword());
		}
	}
	
	private void pinEntryPopup(){
		View v=getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText text=(EditText)v.findViewById(R.id.editText1);
		// The numeric keyboard is a convenience only, because checkAndSavePin parses the entered
		// text again before saving.
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setLines(1);
		text.setText(mSnippets.getPin());
		final AlertDialog alertDialog=new Builder(this).setMessage("Вводите только цифры (0-9).").setView(v).setPositiveButton("Изменить", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkAndSavePin(text.getText().toString());
				dialog.dismiss();
				
			}
		}).setNegativeButton("Отмена", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).setTitle("Изменить пин-код").create();
		alertDialog.show();
	}
	
	private void checkAndSavePin(String pinToSave){
		try {
			// Applies the same parse check as checkAndSaveEscapePin, so text that is not a number
			// stays unsaved.
			Integer.parseInt(pinToSave);
			// The new pin must not begin with the stored escape pin. For example, an escape pin of
			// 99 rejects 9912 but accepts 1299.
			if (!pinToSave.startsWith(mSnippets.getEscapePin())) {
				// Saved only after both checks pass, and the success dialog echoes the new value.
				mSnippets.setPin(pinToSave);
				showDialog("Ваш пин-код успешно изменен на \n\n"+pinToSave);
			}
			else {
				showDialog("Ваш пин-код совпадает со спасательным пин-кодом. Измените его так, чтобы не было конфликта.\n\nДействительный пин-код : "+mSnippets.getPin()+"\nСпасательный пин-код : "+mSnippets.getEscapePin());
			}
		} catch (Exception e) {
			showDialog("Pin code can only be numbers.\n\nActual Pin : "+mSnippets.getPin()+"\nEscape Pin : "+mSnippets.getEscapePin());
		}
	}
	/**
	 * Builds a fresh message dialog on each call and reports the result of every save. Its OK
	 * button only dismisses it.
	 */
	private void showDialog(String message){
		AlertDialog.Builder popUp=new Builder(this);
		popUp.setMessage(message);
		popUp.setPositiveButton("OK", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog=popUp.create();
		alertDialog.show();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key=preference.getKey();
		if (key.equals("pin")) {
			pinEntryPopup();
		}
		else if(key.equals("escapePin")){
			escapePinEntryPopup();
		}
		else if (key.equals("password")) {
			passwordEntryPopup();
		}
		else if(key.equals("escapePassword")){
			escapePasswordEntryPopup();
		}
		return false;
	}

}
