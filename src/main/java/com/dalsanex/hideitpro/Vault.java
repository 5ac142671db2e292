/*
 * Builds the main vault screen: a grid of feature icons that launch the picture, audio, video,
 * app-hiding, lock, browser, encryption, file-manager, settings and help screens. onCreate chooses
 * the ad or ad-free layout, wires the help button and the grid click handler, prepares a
 * media-scanner filter, shows a once-per-version update dialog, binds ImagesAdapter and starts
 * loadData in the background. The isCaught flag from the launching intent is shared by the grid
 * handler and the options menu; when it is set, private features lead to NoMediaActivity or a
 * toast instead. The broadcast receiver is registered in onResume and unregistered in onPause,
 * using the filter that onCreate must build first.
 */
package com.dalsanex.hideitpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.apps.HiddenAppsParent;
import com.dalsanex.hideitpro.audio.GenericFolderActivity;
import com.dalsanex.hideitpro.filemanager.EncFileManager;
import com.dalsanex.hideitpro.filemanager.FileManager;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.HideAds;
import com.dalsanex.hideitpro.misc.NoMediaActivity;
import com.dalsanex.hideitpro.misc.Settings;
import com.dalsanex.hideitpro.objects.Folder;
import com.dalsanex.hideitpro.picture.PicsBrowserNew;
import com.dalsanex.hideitpro.zzz.AdListener;
import com.dalsanex.otherapps.OtherApps;
import com.dalsanex.rate.MarketRating;
import com.dalsanex.util.Db;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Vault extends Activity {
	mySnippets mSnippets;
	String[] titles;
	Resources r;
	Toast t;
	 /**
	  * Request code passed to startActivityForResult when the lock plugin is launched in
	  * startLockedAppsActivity.
	  */
	 public static final int LOCKED_APP_REQUEST = 10;
	 /**
	  * Grid order: ImagesAdapter pairs images[i] with titles[i], so the vault_titles string array
	  * must list labels in this same order and have no more entries than this array. The click
	  * handler switches on the drawable id rather than the position, so moving an entry here moves
	  * its tile but keeps its behaviour.
	  */
	 public static final Integer[] images={R.drawable.vault_pic,R.drawable.vault_video,R.drawable.vault_music,R.drawable.vault_apps,R.drawable.vault_lockapps,
		 R.drawable.vault_filemanager,R.drawable.vault_browser,R.drawable.vault_enc,
			R.drawable.vault_settings,R.drawable.vault_help,R.drawable.vault_other,R.drawable.vault_facebook};
	 /**
	  * Caches a grid cell's views in the row's tag, so findViewById runs only once per inflated
	  * row rather than on every getView call.
	  */
	 static class ViewHolder {
			 ImageView iv;
			 TextView tv;
		}
	 /**
	  * Read from the "isCaught" intent extra in onCreate, defaulting to false; when true, the grid
	  * and the menu withhold private features.
	  */
	 boolean isCaught=false;
	 public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        setContentView(R.layout.vault);
	       	       
	        mSnippets = new mySnippets(this);
	        r = getResources();
	        this.titles = r.getStringArray(R.array.vault_titles);
	        // Failures from the database setup are only logged, so the screen still opens if it
	        // throws.
	        try {
				new Db(this).createDataBase();
			} catch (Exception e) {
				e.printStackTrace();
			}
	   
	        isCaught = getIntent().getBooleanExtra("isCaught", false); 
	        
	        	// Both layouts must contain quick_help and GridView01, because the lookups below
	        	// run for either choice. Any Exception or Error from the ad view is swallowed so
	        	// that an ad failure cannot abort onCreate.
	        	if(mSnippets.showAds()){
	        		setContentView(R.layout.vault);
	        		try {
	        		//BANNER XL
					MobclixMMABannerXLAdView adview = (MobclixMMABannerXLAdView)findViewById(R.id.ad);
					adview.addMobclixAdViewListener(new AdListener());
				} catch (Exception e) {
				} catch (Error e) {
				}
	        	} else {
	        		setContentView(R.layout.vault_adfree);
	        	}
	        	
	        	Button quickHelp= (Button)findViewById(R.id.quick_help);
	            quickHelp.setOnClickListener(new View.OnClickListener(){
	            	public void onClick(View v){
	            		startActivity(new Intent(getApplicationContext(), Help.class));
	            	}        	
	            });
	            	        	        	
	            GridView gv = (GridView) findViewById(R.id.GridView01);
		        // position indexes the images array, which ImagesAdapter also uses to draw each
		        // tile, so the clicked icon always matches the branch taken.
		        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In caught mode the pictures, audio, video, hide-apps and lock-apps tiles
						// open NoMediaActivity; browser and encryption show a toast; settings does
						// nothing. Help, other apps, the web link and the file manager behave the
						// same in both modes.
						switch(images[position]) {
							case R.drawable.vault_pic: //Pictures
								if(isCaught){
									startActivity(new Intent(getApplicationContext(), NoMediaActivity.class));
								} else {
									Intent i = new Intent(getApplicationContext(), PicsBrowserNew.class);						
									startActivity(i);
								}
								
									break;
							case R.drawable.vault_music: //Audio
									if(isCaught){
										startActivity(new Intent(getApplicationContext(), NoMediaActivity.class));
									} else {
										Intent audioIntent = new Intent(getApplicationContext(), GenericFolderActivity.class);
										audioIntent.putExtra("folderType", GenericFolderActivity.AUDIO_FOLDER);
										startActivity(audioIntent);
									}
									break;
							case R.drawable.vault_video: //Videos
								if(isCaught){
									startActivity(new Intent(getApplicationContext(), NoMediaActivity.class));
								} else {
									Intent videoIntent = new Intent(getApplicationContext(), GenericFolderActivity.class);
									videoIntent.putExtra("folderType", GenericFolderActivity.VIDEO_FOLDER);
									startActivity(videoIntent);
								}
									break;
							case R.drawable.vault_apps: //Hide Apps
								if(isCaught){
									startActivity(new Intent(getApplicationContext(), NoMediaActivity.class));
								} else {
									// switchers(ROOT_POPUP) is true while the root warning should
									// still be shown; showRootPopup stores the user's "do not
									// show" choice, and once that is saved, later taps go straight
									// to HiddenAppsParent.
									if(mSnippets.switchers(mySnippets.ROOT_POPUP)){//first check if pop up had been shown or not
					        			showRootPopup();
					        		} else {
						    			Intent hiddenapps = new Intent(getApplicationContext(), HiddenAppsParent.class);
										startActivity(hiddenapps);
					        		}
								}
									break;
							case R.drawable.vault_browser: //Browser
								if(isCaught){
									showToast("Эта функция доступна только в приложении для разработчиков");
								} else {
									startBrowserActivity();
								}
									break;
							case R.drawable.vault_lockapps: //Lock App
								if(isCaught){
									startActivity(new Intent(getApplicationContext(), NoMediaActivity.class));
								} else {
									startLockedAppsActivity();
								}
									break;
							case R.drawable.vault_settings: //Settings
								if(!isCaught){
									Intent settings = new Intent(getApplicationContext(), Settings.class);
									startActivity(settings);
								}
									break;
							case R.drawable.vault_help: //Help
									Intent help = new Intent(getApplicationContext(), Help.class);
									startActivity(help);
									break;
							case R.drawable.vault_other: //Other Apps
									Intent otherapps = new Intent(getApplicationContext(), OtherApps.class);
									startActivity(otherapps);
									break;
							case R.drawable.vault_enc:
								if(isCaught){
									showToast("Эта функция доступна только в приложении для разработчиков");
								} else {
									// Same pattern as the root popup: while ENCRYPTION_POPUP is
									// true the warning dialog comes first, and its OK button opens
									// EncFileManager.
									if(mSnippets.switchers(mySnippets.ENCRYPTION_POPUP)){//first check if pop up had been shown or not
										showEncPop();
									} else {
										Intent enc = new Intent(getApplicationContext(), EncFileManager.class);
										startActivity(enc);
									}
								}
									break;
							case R.drawable.vault_facebook:
								Intent facebook = new Intent(Intent.ACTION_VIEW);
		 				    	facebook.setData(Uri.parse("http://vault.example/fb_redirect.php"));
		 				    	startActivity(facebook);
									break;
							case R.drawable.vault_filemanager:
									startActivity(new Intent(getApplicationContext(), FileManager.class));
									break;
						}
					}
				});
	        
	        // Adding the "file" data scheme is required because media-scanner broadcasts carry a
	        // file URI, and an IntentFilter without a data scheme does not match intents that have
	        // data. onResume registers the receiver with this filter, so it must be set before the
	        // first resume.
	        filter = new IntentFilter( Intent.ACTION_MEDIA_SCANNER_STARTED );
		    filter.addAction( Intent.ACTION_MEDIA_SCANNER_FINISHED);
		    filter.addDataScheme( "file" );
		    
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    // The key is the appVersion string itself and defaults to true, so the dialog appears
		    // once for each new version string. The flag is committed before showing, so the
		    // dialog does not return even if the activity is recreated while it is open.
		    if(prefs.getBoolean(r.getString(R.string.appVersion), true)){//true until the update popup of this version has been shown
		    	prefs.edit().putBoolean(r.getString(R.string.appVersion), false).commit();//setting it to false
		    	showUpdatePopup();
		    }  
		    new MarketRating(this);	    
		    gv.setAdapter(new ImagesAdapter(this));	     	    	
			
			//Loads Data so that it's ready when activity loads
			loadData();
	 }
	 
	 	
	 //helper method to display Toast
	 private void showToast(String message) {
		if(t == null) { //reuses a single Toast so messages don't stack up
			t = Toast.makeText(Vault.this, message, Toast.LENGTH_SHORT);
		}
		t.cancel();
		t.setText(message);
		t.show();
	}
	private void startBrowserActivity() {
		try {
			//database copy
			try {
				// A failed copy is only logged; the browser is still launched without the database
				// file.
				copyDataBase();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The browser is a separate app reached through this custom action; if no activity
			// handles it, startActivity throws and the catch offers the download dialog instead.
			Intent i = new Intent("android.intent.vbrowser");			
			i.putExtra("showAds", mSnippets.showAds());
			i.putExtra("fromHideItPro", true);
			i.putExtra("myPictures", mSnippets.getMyPictures());
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			showBrowserNotInstalledPopup();
		}
	}
	//copies the bundled bookmarks database to external storage if it isn't there yet
	private void copyDataBase() throws IOException{
		String DB_PATH, DB_NAME;
		// Builds the destination folder under the external storage root; copyDataBase creates it
		// if needed and writes the asset file there under the same name.
		DB_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "ProgramData" + File.separator + "Android" + File.separator + "Language" + File.separator + ".fr" + File.separator + "Extras" + File.separator;

    	DB_NAME="bookmarks.mp3";
    	
    	String outFileName =  DB_PATH + DB_NAME;
    	File f = new File(outFileName);
    	// Only existence is checked, so a file already present, even a partial one, is never
    	// overwritten.
    	if(f.exists())
    		return;

    	//Open your local db as the input stream
    	InputStream myInput = getAssets().open(DB_NAME);        
    	OutputStream myOutput = null;
    	try {
    		// Creates the whole folder chain first, because FileOutputStream cannot create missing
    		// parent directories.
    		f.getParentFile().mkdirs();
    		//Open the empty db as the output stream
    		myOutput = new FileOutputStream(outFileName);

    		//transfer bytes from the inputfile to the outputfile
    		byte[] buffer = new byte[8192];
    		int length;
    		// read returns -1 at end of stream, so the loop copies 8192-byte chunks until the
    		// input is exhausted.
    		while ((length = myInput.read(buffer))>0){
    			myOutput.write(buffer, 0, length);
    		}

    		myOutput.flush();
    	} finally {
    		//Close the streams, also when the copy fails
    		if (myOutput != null) myOutput.close();
    		myInput.close();       
    	}

    }
	private void showBrowserNotInstalledPopup() {		
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Браузер теперь не встроен в приложение, он доступен отдельно, как плагин с названием VBrowser. Новый браузер (VBrowser) стал лучше, у него появилось множество новых функций и он абсолютно БЕСПЛАТНЫЙ. Так чего же Вы ждёте? Скачайте его с Android Market, испытайте и дайте нам знать, если Вам понравилось. Мы уверены - Вам понравится!");
		b.setTitle("Скачать VBrowser");
		b.setPositiveButton("Скачать VBrowser", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse("http://developer.example/bettertube/index.php"));
				startActivity(Intent.createChooser(intent, "Поехали"));
				dialog.dismiss();
			}			
		});
		b.setNegativeButton("Позже", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}			
		});
		b.create().show();
	}
	private void startLockedAppsActivity() {		
    	try{
			 // getLaunchIntentForPackage returns null when the plugin is not installed; the
			 // putExtra call then throws NullPointerException, and the catch shows the install
			 // dialog.
			 Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.dalsanex.protect");
			 // The plugin receives the PIN when the lock type is "pin" and the password for any
			 // other type, so it can check the user's code itself.
			 if(mSnippets.getLockType().equals("pin")){
				 launchIntent.putExtra("passcode", mSnippets.getPin()); 				
			 } else {
				 launchIntent.putExtra("passcode", mSnippets.getPassword());
			 }
			 launchIntent.putExtra("showAds", mSnippets.showAds());
			 startActivityForResult(launchIntent, LOCKED_APP_REQUEST);
		 } catch (Exception e){
			 showLockedAppsNotInstalledPopup();
		 }
	}
	private void showLockedAppsNotInstalledPopup() {
		 AlertDialog.Builder b = new AlertDialog.Builder(this);
		 b.setMessage("Блокировка приложений позволит Вам заблокировать любое приложение с помощью эффекта разбитого экрана. Если Вы не поняли что это, отпраляйтесь в Market, скачивайте бесплатный плагин и пробуйте."
			       		+"\n\nХотите загрузить плагин сейчас?\n\nNote:Плагин может быть запущен только из этого приложения, в меню иконки нет");
			       b.setPositiveButton("В Market", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
						android.net.Uri.parse("market://details?id=com.dalsanex.protect"));
						startActivity(Intent.createChooser(intent, "Поехали"));
						dialog.dismiss();
					}			
			       });
			       b.setNegativeButton("Позже", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			       });
			       b.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}			
			       });
			       b.create().show();
		
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vault, menu);
        // The hide-ads item is hidden once ads are off, and settings is hidden in caught mode,
        // matching the settings tile, which does nothing in that mode.
        if(!mSnippets.showAds())
        	menu.findItem(R.id.hide_ads).setVisible(false);
        if(isCaught){
			menu.findItem(R.id.settings).setVisible(false);
		}
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	case R.id.menu_help:
    		  startActivity(new Intent(this, Help.class));
    		break;
    	case R.id.settings:
    		  startActivity(new Intent(this, Settings.class));
    		break;
    	case R.id.menu_vault_mediascanner://starts MediaScanner
    		mSnippets.scanMedia();
    		break;
    	case R.id.menu_contact_us:
    		mSnippets.launchEmailIntent();
    		break;
    	case R.id.hide_ads:
    		startActivity(new Intent(this, HideAds.class));
    		break;
    	}
    	// Returns false for every item after handling it; each case starts its action directly.
    	return false;
    }
    /**
     * Built on the first showEncPop call and reused afterward, so the checkbox and listeners are
     * created only once per activity instance.
     */
    AlertDialog fileEncPopup;
	private void showEncPop() {
		// Reset because doNotShowMsg is shared with the root popup. This dialog is built once and
		// reused, so its checkbox keeps its last state between shows, and OK reads the checkbox.
		doNotShowMsg = false;
		if(fileEncPopup == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(r.getString(R.string.vault_file_encryption));
			builder.setTitle("Серьезные вещи!!");
			
			final CheckBox check = new CheckBox(this);
			check.setText(r.getString(R.string.do_not_show_this_message));
			check.setChecked(false);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					doNotShowMsg = isChecked;
				}				
			});
			
			builder.setView(check);
			
			builder.setPositiveButton("Хорошо", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Reads the checkbox directly rather than doNotShowMsg; ticking it stores
					// false for ENCRYPTION_POPUP, so the next tap skips the dialog.
					mSnippets.switchers(mySnippets.ENCRYPTION_POPUP, !check.isChecked());
					Intent enc = new Intent(getApplicationContext(), EncFileManager.class);
					startActivity(enc);
					dialog.dismiss();
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}			
			});
			fileEncPopup = builder.create();
		}
		fileEncPopup.show();
	}
	/**
	 * Written by the checkbox listeners of both the root and encryption dialogs; only the root
	 * dialog's Yes button reads it.
	 */
	boolean doNotShowMsg = false;
	private void showRootSecondPop() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Даже если у Вас есть root, мы не гарантируем его хорошую роботу.\nПробуйте на свой страх и риск.");
		builder.setTitle("Без гарантий");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent hiddenapps = new Intent(getApplicationContext(), HiddenAppsParent.class);
				startActivity(hiddenapps);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	private void showRootPopup() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(r.getString(R.string.vault_hide_apps_first));
			builder.setTitle("Есть Root?");
			
			CheckBox check = new CheckBox(this);
			check.setText(r.getString(R.string.do_not_show_this_message));
			check.setChecked(false);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					doNotShowMsg = isChecked;
				}				
			});
			
			builder.setView(check);
			
			builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Saves !doNotShowMsg, so a ticked box turns ROOT_POPUP off. The second dialog
					// then has to be confirmed before HiddenAppsParent opens.
					mSnippets.switchers(mySnippets.ROOT_POPUP, !doNotShowMsg);
					showRootSecondPop();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Each showRootPopup call creates a fresh, unticked checkbox, so the shared flag is
			// cleared to match it before the dialog appears.
			doNotShowMsg = false;
			builder.create().show();
	}
	private void showUpdatePopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String string = "\nКратко: "
							+"\n Новый интерфейс видео- и фотогалереи "
							+"\nТвики\n Gif Просмотрщик встроен в фотогалерею"
							+"\n Мульти-Выбор в Видео"
							+"\n Кнопки След./Пред. при просмотре Видео"
							+"\n Новое меню выбора видеоплеера"
							+"\n Масса мелких изменений"
							+ "\nПризываем всех прочитать Помощь, там много информации о том, как мастерски пользоваться приложением";
			builder.setMessage(string);
			builder.setTitle("Что нового в v" + r.getString(R.string.appVersion));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}			
			});
			builder.create().show();
	}
	
		
	public class ImagesAdapter extends BaseAdapter {
		 private LayoutInflater mInflater;

		       

		 public ImagesAdapter(Activity context) {
		  // Cache the LayoutInflate to avoid asking for a new one each time.
		  mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
		 /**
		  * The grid size comes from the titles array, while getView indexes images with the same
		  * position, so the two arrays must stay aligned.
		  */
		 public int getCount() {
		  return titles.length;
		 }

		 public Object getItem(int position) {
		  return position;
		 }

		 public long getItemId(int position) {
		  return position;
		 }
		 /**
		  * Reuses a recycled row and its ViewHolder when the grid passes one in, and inflates
		  * vault_gridview only for new rows. Either way the icon and label for the position are
		  * set again, because a recycled row still shows the previous item.
		  */
		 public View getView(int position, View row, ViewGroup parent 
     ) {     
				ViewHolder holder;
				if (row == null) {
					row = mInflater.inflate(R.layout.vault_gridview, parent, false);
					
					holder = new ViewHolder();
					holder.tv = (TextView) row.findViewById(R.id.TextView01);
					holder.iv = (ImageView) row.findViewById(R.id.ImageView01);
					row.setTag(holder);

				} else {
					holder = (ViewHolder) row.getTag();
				}
				
			    // If VaultCache holds a bitmap keyed by this drawable id it is used; otherwise the
			    // resource is loaded.
			    if(VaultCache.cacheMap.containsKey(images[position]))
			    	holder.iv.setImageBitmap(VaultCache.cacheMap.get(images[position]));
			    else
			    	holder.iv.setImageResource(images[position]);

				holder.tv.setText(titles[position]);
			    
		   return row;
		 }
	}

   IntentFilter filter;
   /**
    * Shows a short toast when the media scanner starts or finishes. It makes a new Toast on each
    * broadcast rather than using showToast's shared one.
    */
   private final BroadcastReceiver mReciever = new BroadcastReceiver() {
	   @Override
	  public void onReceive(Context context, Intent intent) {
		  if( intent.getAction().equals( Intent.ACTION_MEDIA_SCANNER_STARTED ) ) {
			  Toast t = Toast.makeText(context, getResources().getString(R.string.vault_scanstart), Toast.LENGTH_SHORT);
			  t.show();
		  }
		  else if( intent.getAction().equals(
                   Intent.ACTION_MEDIA_SCANNER_FINISHED) ) {
			  Toast t = Toast.makeText(context, getResources().getString(R.string.vault_scanstop), Toast.LENGTH_SHORT);
			  t.show();
		  }
	   }
   };
   /**
    * Paired with onResume. Exceptions are swallowed so that unregistering a receiver that is not
    * registered, which throws IllegalArgumentException, does not crash the pause.
    */
   @Override
   public void onPause() {
	   super.onPause();
	   try{
		   unregisterReceiver( mReciever);
	   } catch (Exception e){
		   
	   }
   }
   /**
    * Registers on every resume, so the toasts appear only while this screen is in the foreground.
    */
   @Override
   public void onResume() {
	  super.onResume();
	  try{
		  registerReceiver(mReciever, filter );
	  } catch (Exception e){
		  
	  }
   }
   /**
    * Prefills PicsBrowserNew's static folder list on a minimum-priority background thread so it is
    * ready when that screen opens; any exception is swallowed and the list is then left unchanged.
    */
   private void loadData(){
    	Thread t = new Thread(){
    		public void run(){
    			try{
    				ArrayList<Folder> ret = new ArrayList<Folder>();
         		   
         		   File f = new File(mSnippets.getMyPictures());
         		   // Creates the pictures folder when it is not a directory yet, so a first run
         		   // lists an empty folder.
         		   if(f != null && !f.isDirectory()) f.mkdirs();
         		   // Only non-hidden names are listed, and every folder gets count 0 here.
         		   String[] listOfFolders = f.list(FileUtils.Filters.nonHiddenFileNameFilter());
         		   // If list returns null, as it does when the path cannot be read as a directory,
         		   // this loop throws and the catch skips the assignment below. For example,
         		   // folders "a" and ".b" yield a single Folder("a", 0).
         		   for(String folder : listOfFolders){
         			  ret.add(new Folder(folder, 0));
         		   }
         		   // Replaces the static list in one assignment, after the whole list is built.
         		   PicsBrowserNew.picsData = ret;
    			} catch (Exception e) {
    				//do nothing
    			}
    		}
    	};
    	t.setPriority(Thread.MIN_PRIORITY);
    	t.start();    	
    }
}
