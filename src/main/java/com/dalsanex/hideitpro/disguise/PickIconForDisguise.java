/*
 * Lets the user pick which launcher entry, and so which disguise screen and icon, the app shows,
 * or hide the icon by handing off to an outside intent. onCreate builds a list of DisguiseScreen
 * rows, each holding one or more DisguiseObj icon choices. MyAdapter draws each row's current icon
 * and tags its buttons and icon with the row's screen. onClick reads that tag and chooses an
 * action from the view id. An icon change follows the same steps whether it comes from the confirm
 * dialog or from onActivityResult: disable the active icons, enable the chosen one, update the
 * hideAppIcon preference, broadcast the pin data and restart the home-screen packages.
 */
package com.dalsanex.hideitpro.disguise;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;
import com.dalsanex.util.DonutHelper;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.PopupMenuCompat;

import java.util.ArrayList;
import java.util.List;

public class PickIconForDisguise extends LogoutActivity implements View.OnClickListener{

	/**
	 * The ListView position indexes straight into this list, and each screen's currentIcon indexes
	 * into its own disguiseIcons.
	 */
	ArrayList<DisguiseScreen> disguiseScreens= new ArrayList<DisguiseScreen>(3);
	MyAdapter adapter;
	PackageManager pm;
	ActivityManager activityManager;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The theme is set before setContentView so that the inflated layout uses it.
		this.setTheme(R.style.MyThemeLightGrey);
		this.setTitle("Change app icon");
		setContentView(R.layout.pick_icon_for_disguise);
		pm = getPackageManager();
		
		String pName = getPackageName();
		/************** AudioManager Disguise  **************/
		ArrayList<DisguiseObj> objs = new ArrayList<DisguiseObj>(7);
		// Only the default audio entry passes true, so it counts as active while its component is
		// still in the DEFAULT state.
		objs.add(new DisguiseObj(R.drawable.icon, "AudioDisguiseEntryDefault", pm, pName, true));
		objs.add(new DisguiseObj(R.drawable.ic_disguise_audio_one, "AudioDisguiseEntryOne", pm, pName, false));
		objs.add(new DisguiseObj(R.drawable.ic_disguise_audio_two, "AudioDisguiseEntryTwo", pm, pName, false));
		objs.add(new DisguiseObj(R.drawable.ic_disguise_audio_three, "AudioDisguiseEntryThree", pm, pName, false));
		objs.add(new DisguiseObj(R.drawable.ic_disguise_audio_four, "AudioDisguiseEntryFour", pm, pName, false));
		objs.add(new DisguiseObj(R.drawable.ic_disguise_audio_five, "AudioDisguiseEntryFive", pm, pName, false));
		objs.add(new DisguiseObj(R.drawable.ic_disguise_audio_six, "AudioDisguiseEntrySix", pm, pName, false));
		
		disguiseScreens.add(new DisguiseScreen(objs, pm, "AudioDisguisePreview", pName, "Audio Manager",
				"The default disguise screen with volume controls", 0f));
        /************** Currency Converter Disguise  **************/
		disguiseScreens.add(new DisguiseScreen(R.drawable.ic_disguise_currency_converter_one, "CurrencyDisguiseEntryDefault", pm, pName, false, "CurrencyDisguisePreview", "Currency Converter",
        		"A disguise screen which shows a simple tool to convert one currency to another , for eg. from USD to INR etc.", 
        		0f));
        /************** Jokes Disguise  **************/
		disguiseScreens.add(new DisguiseScreen(R.drawable.ic_disguise_joke_main, "JokesDisguiseEntryDefault", pm, pName,false, "JokesDisguisePreview", "Jokes",
				"A jokes screen which shows a different joke daily",  0f));
       
        // && binds tighter than ||, so a pin lock type is enough on its own; otherwise the SDK
        // must be above DONUT and the device must report telephony.
        if(hasDialer()){
	        Intent intent = new Intent("com.dalsanex.hideitpro.hideiconactivity");
	        intent = setDataBundleForHideIcon(intent);
	        // This screen holds an intent instead of a component, has icon -1 and takes its active
	        // flag from the saved hideAppIcon preference; having no previewComponent, it sends
	        // both buttons down the outsideIntent path in onClick.
	        disguiseScreens.add(new DisguiseScreen(new DisguiseObj(intent, -1, prefs.hideAppIcon()),  "No Icon","There will no icon for the app. " +
	        		"Simply open your phone dialpad and dial your ## followed by your pin code to launch the app", 
	        		getString(R.string.no_icon_plugin_promo), 0f));
        }
        adapter = new MyAdapter(this);
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);
	}
	
	
	private void confirmIconChangeDialog(final DisguiseScreen screen, final int index){
		new AlertDialog.Builder(this)
		.setMessage("Change icon change ?")
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// Every icon marked active in any screen is disabled before the chosen index is
	        	// enabled, so the chosen icon ends up the only one marked active.
	        	for(DisguiseScreen s:disguiseScreens)
	        		s.disableAllIcons();
	        	screen.enableIcon(index);
	        	// The preference is cleared before the broadcast, so the hideAppIcon extra the
	        	// broadcast carries is false.
	        	prefs.setHideAppIcon(false);
	        	sendBroadcastForHiddenIcon();
	        	restartLauncher();
	        showToast("Icon changed, your phone may require a restart for changes to take effect");
	       adapter.notifyDataSetChanged();
	        	}
	        })
	        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	               dialog.dismiss();
	            }
	        }).setIcon(screen.disguiseIcons.get(index).icon)
	        .create()
        .show();
	}

	/**
	 * Finds every package with an activity that answers the HOME intent and calls restartPackage
	 * on each one; the first exception is printed and ends the loop, so any later packages are not
	 * restarted.
	 */
	private void restartLauncher(){
		if(activityManager==null){
    		activityManager = (ActivityManager) getSystemService (ACTIVITY_SERVICE); 
		}
         Intent i = new Intent(Intent.ACTION_MAIN, null);
         i.addCategory(Intent.CATEGORY_HOME);
       List<ResolveInfo> pkgAppsList = pm.queryIntentActivities( i, 0);
		 try{
			 for(int j=0; j<pkgAppsList.size(); j++){
				 String launcherPkg = pkgAppsList.get(j).activityInfo.packageName;
				 activityManager.restartPackage(launcherPkg);
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	}
	
	
	/**
	 * Every clickable view carries its DisguiseScreen in its tag, set by the adapter or by
	 * showIconOptions, and the view id picks the action.
	 */
	public void onClick(View v) {
		DisguiseScreen screen = (DisguiseScreen) v.getTag();
		Intent i = new Intent();
		switch(v.getId()){
		case R.id.button1:
			// A screen with a previewComponent opens it with the preview extra; the No Icon screen
			// has none, so it starts its outside intent for a result instead.
			if(screen.previewComponent!=null){
				i.setComponent(screen.previewComponent);
				i.putExtra("preview", true);
				this.startActivity(i);
			}else{
				try{
					startActivityForResult(screen.disguiseIcons.get(0).outsideIntent, 11);
				}catch(ActivityNotFoundException e){
					showToast(R.string.no_icon_plugin_promo);
				}
			}
			break;
		case R.id.button2:
			if(screen.previewComponent!=null){
				i.setComponent(screen.previewComponent);
				i.putExtra("activate", true);
				// The current icon's component is sent as its short string, the form
				// enableIcon(String) compares against when a component extra comes back in
				// onActivityResult.
				i.putExtra("component", screen.disguiseIcons.get(screen.currentIcon).component.toShortString());
				startActivityForResult(i, 11);
			}else{
				try{
					startActivityForResult(screen.disguiseIcons.get(0).outsideIntent, 11);
				}catch(ActivityNotFoundException e){
					try {
						// If the outside intent cannot be resolved, the store page for its package
						// opens through the market scheme, and through the web address if no app
						// handles that scheme.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+screen.disguiseIcons.get(0).outsideIntent.getPackage())));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+screen.disguiseIcons.get(0).outsideIntent.getPackage())));
					}
				}
			}
			break;
		case R.id.imageView1:
			// The popup opens only when a screen has more than one icon, which among the screens
			// built in onCreate is true of the audio screen alone.
			if(screen.disguiseIcons.size()>1)
				showIconOptions(screen, v);
			break;
		default:
			// popup menu entries use the icon index as their view id
			confirmIconChangeDialog(screen, v.getId());
		}
	}
	
	private void showIconOptions(DisguiseScreen screen, View anchor) {
			PopupMenuCompat compat = new PopupMenuCompat(this);
			int size = screen.disguiseIcons.size();
			for(int i=0; i<size; i++){
					// The index i becomes the popup item's id and the screen goes in its tag,
					// which is how the default case of onClick gets both back.
					View v = compat.addView(i, screen.disguiseIcons.get(i).icon, this);
					v.setTag(screen);
				}
				compat.showAtView(anchor, false, null);
	}
	
	
    /**
     * Every request here uses code 11 and the code is not inspected; only RESULT_OK replies are
     * handled, and their extras pick the branch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
		if(resultCode==RESULT_OK){
			String componentName  = intent.getStringExtra("component");
			// A component extra means a screen was activated: all active icons are disabled, then
			// each screen enables any of its icons whose short name matches.
			if(componentName!=null){
				for(DisguiseScreen screen : disguiseScreens){
					screen.disableAllIcons();
				}
				for(DisguiseScreen screen : disguiseScreens){
					screen.enableIcon(componentName);
				}
				adapter.notifyDataSetChanged();
				prefs.setHideAppIcon(false);
				sendBroadcastForHiddenIcon();
			}else{
				// With no component extra, hideAppIcon true disables every active icon and saves
				// the flag, while false enables icon 0 of the first screen, the default audio
				// entry.
				boolean shouldHide = intent.getBooleanExtra("hideAppIcon", false);
				if(shouldHide){
					for(DisguiseScreen screen : disguiseScreens){
						screen.disableAllIcons();
					}
					prefs.setHideAppIcon(true);
				}else{
					disguiseScreens.get(0).enableIcon(0);
					prefs.setHideAppIcon(false);
				}
				sendBroadcastForHiddenIcon();
				adapter.notifyDataSetChanged();
			}
			restartLauncher();
			showToast("Screen changed, your phone may require a restart for changes to take effect");
			adapter.notifyDataSetChanged();
		}
	}
	
    private void sendBroadcastForHiddenIcon(){
    	Intent i= new Intent("com.dalsanex.hideitpro.hideicon");
		i = setDataBundleForHideIcon(i);
		sendBroadcast(i);
    }
    
    /**
     * Adds pin, escapePin and the current hideAppIcon preference to the given intent and returns
     * that same intent, for both the broadcast and the No Icon screen's outside intent.
     */
    private Intent setDataBundleForHideIcon(Intent i){
    	i.putExtra("pin", prefs.getPin());
		i.putExtra("escapePin", prefs.getEscapePin());
		i.putExtra("hideAppIcon", prefs.hideAppIcon());
		return i;
    }
    
    
    private boolean hasDialer(){
    	return prefs.getLockType().equals("pin") || Build.VERSION.SDK_INT>Build.VERSION_CODES.DONUT && DonutHelper.hasTelephony(this);
    }
    

/**
 * Groups the icon choices for one disguise; the adapter draws disguiseIcons at currentIcon, and
 * enableIcon and disableAllIcons use the activity's pm field, not the pm passed to the
 * constructors.
 */
class DisguiseScreen{
	public ArrayList<DisguiseObj> disguiseIcons;
	public int currentIcon;
	public String description;
	public ComponentName previewComponent;
	public float price;
	public String title;
	
	public DisguiseScreen(ArrayList<DisguiseObj> icons, PackageManager pm, String previewActivity,String pName, String title, String desc, float price){
		disguiseIcons = icons;
		int size = icons.size();
		// currentIcon becomes the index of the first active icon, or keeps its default of 0 if
		// none is active.
		for(int i=0; i<size; i++){
			if(icons.get(i).isActive){
				currentIcon = i;
				break;
			}
		}
		previewComponent = new ComponentName(PickIconForDisguise.this, pName + "." + previewActivity);
		description = desc;
		this.title = title;
		this.price = price;
	}
	public DisguiseScreen(int icon, String className, PackageManager pm, String pName, boolean defaultIcon, String previewActivity, String title, String desc, float price){
		disguiseIcons = new ArrayList(1);
		disguiseIcons.add(new DisguiseObj(icon, className, pm, pName, defaultIcon));
		currentIcon = 0;
		previewComponent = new ComponentName(PickIconForDisguise.this, pName + "." + previewActivity);
		description = desc;
		this.title = title;
		this.price = price;
	}
	/**
	 * previewComponent stays null and price stays 0, which onClick and the adapter treat as an
	 * outside-intent screen with an Activate label.
	 */
	public DisguiseScreen(DisguiseObj disguiseObj, String title, String desc, String promoMsg, float price) {
		disguiseIcons = new ArrayList(1);
		disguiseIcons.add(disguiseObj);
		currentIcon = 0;
		this.title = title;
		this.description = desc;
	}
	
	public void enableIcon(int iconIndex){
		currentIcon = iconIndex;
		disguiseIcons.get(currentIcon).enableComponent(pm);
	}
	
	/**
	 * Only icons marked active are touched; the No Icon entry has no component, so only its flag
	 * is cleared.
	 */
	public void disableAllIcons(){
		for(DisguiseObj icon:disguiseIcons){
    		if(icon.isActive){
    			if(icon.component!=null)
    				icon.disableComponent(pm);
    			else
    				icon.isActive = false;
    		}
    	}
	}
	
	/**
	 * Unlike enableIcon(int), this leaves currentIcon unchanged.
	 */
	public void enableIcon(String iconName){
    	for(DisguiseObj icon:disguiseIcons){
    		if(icon.component!=null)
    			if(icon.component.toShortString().equals(iconName))
    				icon.enableComponent(pm);
    	}
	}
}

class DisguiseObj{
	public int icon;
	public String desc;
	public ComponentName component;
	public boolean isActive;
	public Intent outsideIntent;
	public String title;
	
	/**
	 * The component class is pName plus a dot plus className, for example a package p with
	 * AudioDisguiseEntryOne gives p.AudioDisguiseEntryOne; DEFAULT means no run-time change, so
	 * isDefault decides, and any other state except DISABLED counts as active.
	 */
	public DisguiseObj(int icon, String className, PackageManager pm, String pName, boolean isDefault){
		this.icon = icon;
		this.component = new ComponentName(PickIconForDisguise.this, pName + "." + className);
		int state = pm.getComponentEnabledSetting(component);
		switch(state){
		case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
			isActive = isDefault;
			break;
		default:
			isActive = state!=PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			break;
		}
	}

	public DisguiseObj(Intent intent, int icon, boolean isActive){
		this.icon = icon;
		this.outsideIntent = intent;
		this.isActive = isActive;
	}
	
	/**
	 * Both methods write the enabled setting through the given PackageManager and set isActive to
	 * match, and both need a non-null component.
	 */
	public void disableComponent(PackageManager pm){
		pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		isActive = false;
	}
	
	public void enableComponent(PackageManager pm){
		pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, -1);
		isActive = true;
	}
}

/**
 * The MyAdapter class is required to implement a ListView MyAdapter that will cache values inside of
 * views to optimize ListView loading
 * @category ListView MyAdapter
 */
public class MyAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	
	public MyAdapter(Context context) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() { return disguiseScreens.size(); }
	public Object getItem(int position) { return position; }

	public long getItemId(int position) { return position; }

	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder holder;
		
		if (row == null) {
			row = mInflater.inflate(R.layout.pick_icon_for_disguise_list_item, parent, false);
			
			holder = new ViewHolder();
			holder.icon = (ImageView) row.findViewById(R.id.imageView1);
			holder.title = (TextView) row.findViewById(R.id.textView1);
			holder.description = (TextView) row.findViewById(R.id.textView2);
			holder.preview = (Button) row.findViewById(R.id.button1);
			holder.activate = (Button) row.findViewById(R.id.button2);
			// Listeners are attached only when a row is inflated, but the tags below are reset on
			// every call because recycled rows move between screens.
			holder.preview.setOnClickListener(PickIconForDisguise.this);
			holder.activate.setOnClickListener(PickIconForDisguise.this);
			holder.icon.setOnClickListener(PickIconForDisguise.this);
		  
			row.setTag(holder);
		} else { holder = (ViewHolder) row.getTag(); }
		
		DisguiseScreen screen = disguiseScreens.get(position);
		DisguiseObj obj = screen.disguiseIcons.get(screen.currentIcon);
		// An icon of 0 or less, such as the -1 of the No Icon screen, shows the blank launcher
		// image.
		if(obj.icon>0)
			holder.icon.setImageResource(obj.icon);
		else{
			holder.icon.setImageResource(R.drawable.ic_launcher_blank);
		}
		holder.icon.setTag(screen);
		holder.title.setText(screen.title);
		holder.description.setText(screen.description);
		// A price of 0 gives the Activate label, and every screen built in onCreate uses 0.
		holder.activate.setText(screen.price==0f?"Activate":"Buy ($"+screen.price+")");
		holder.activate.setTag(screen);
		holder.preview.setTag(screen);
		// The Activate button is hidden when the screen's current icon is already marked active.
		if(obj.isActive){
			holder.activate.setVisibility(View.GONE);
		}else{
			holder.activate.setVisibility(View.VISIBLE);
		}
		
		return row;
	}
}

static class ViewHolder {
	TextView title, description;
	ImageView icon;
	Button preview, activate;
}

}
