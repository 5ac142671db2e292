/*
 * Lists two launcher disguises and lets the user try one or switch to it. onCreate fills the
 * disguises list and builds a ListView in code. MyAdapter draws each entry, and a tap opens a
 * dialog for that entry. Demo starts the entry's component. Activate disables every entry marked
 * active, enables the chosen one and redraws the list. Each DisguiseObj caches its component's
 * enabled state in isActive, which only its two methods update.
 */
package com.dalsanex.hideitpro.disguise;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.hideitpro.R;
import com.dalsanex.util.LogoutActivity;

import java.util.ArrayList;

public class PickDisguise extends LogoutActivity {
	/**
	 * Entries are kept in display order, and the ListView position indexes straight into this
	 * list, so the adapter and the click handler rely on that order.
	 */
	ArrayList<DisguiseObj> disguises = new ArrayList<DisguiseObj>(2);
	PackageManager pm;
	ListView lv;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// pm must be set before the entries below are built, because each DisguiseObj constructor
		// reads its component's enabled state through it.
		pm = getPackageManager();
		
		disguises.add(new DisguiseObj(R.drawable.icon, "Audio Manager","The default audio manager disguise", Disguise.class));
		disguises.add(new DisguiseObj(R.drawable.ic_launcher_light, "White Light","White light to lighten up the world", ColorsDisguise.class));
		
		// The layout is built in code rather than inflated: a full-size ListView inside a
		// RelativeLayout.
		lv = new ListView(this);
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lv.setLayoutParams(params);
		rl.addView(lv);
		lv.setAdapter(new MyAdapter(this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showDescriptionDialog(disguises.get(position));
				
			}
			
		});
		this.setContentView(rl);
		
		}

	private void showDescriptionDialog(final DisguiseObj obj){
		new AlertDialog.Builder(this)
		.setTitle(obj.title)
		.setMessage(obj.desc)
		.setPositiveButton("Demo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try {
            		startActivity(new Intent().setComponent(obj.component));
            	} catch (ActivityNotFoundException e) {
            		// another disguise's Activate turned this one off, so it can't be started
            		Toast.makeText(PickDisguise.this, "Activate " + obj.title + " to see it", Toast.LENGTH_SHORT).show();
            	}
            }
        })
        .setNegativeButton("Activate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Every entry marked active is disabled first, including obj if it was active, and
            	// obj is enabled last, so after the click obj is the only entry marked active;
            	// notifyDataSetChanged then redraws the active markers.
            	for(DisguiseObj d:disguises){
            		if(d.isActive)
            			d.disableComponent();
            	}
            	obj.enableComponent();
            	((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
            }
        })
        .show();
  	}
    
	/**
	 * Pairs display data with a launcher component; isActive is read once from the PackageManager
	 * here and is afterwards changed only by disableComponent and enableComponent.
	 */
	class DisguiseObj{
		public int icon;
		public String title;
		public String desc;
		public ComponentName component;
		public boolean isActive;
		
		public DisguiseObj(int icon, String title, String desc, Class className){
			this.icon = icon;
			this.title = title;
			this.desc = desc;
			this.component = new ComponentName(PickDisguise.this, className);
			// Only the explicit ENABLED state counts as active, so a component never changed at
			// run time reports DEFAULT and shows as inactive here.
			isActive = pm.getComponentEnabledSetting(component)==PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		}
		
		public void disableComponent(){
			pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			isActive = false;
		}
		
		public void enableComponent(){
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
		
		public int getCount() { return disguises.size(); }
		/**
		 * Returns the boxed position, not the DisguiseObj; getView and the click handler read
		 * disguises directly.
		 */
		public Object getItem(int position) { return position; }

		public long getItemId(int position) { return position; }

		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			
			// row is null only when the ListView has no recycled view to reuse; otherwise the
			// ViewHolder in its tag saves the findViewById lookups.
			if (row == null) {
				row = mInflater.inflate(R.layout.activity_disguise_picker_listview, parent, false);
				
				holder = new ViewHolder();
				holder.title = (TextView) row.findViewById(R.id.textView1);
				holder.desc = (TextView) row.findViewById(R.id.textView2);
				holder.icon = (ImageView) row.findViewById(R.id.imageView1);
				holder.isActive = (ImageView) row.findViewById(R.id.imageView2);
			        
				row.setTag(holder);
			} else { holder = (ViewHolder) row.getTag(); }
			
			DisguiseObj c = disguises.get(position);
			holder.title.setText(c.title);
			holder.desc.setText(c.desc);
			holder.icon.setImageResource(c.icon);
			// GONE, rather than INVISIBLE, takes the active marker out of the row layout for
			// inactive entries.
			if(c.isActive)
				holder.isActive.setVisibility(View.VISIBLE);
			else
				holder.isActive.setVisibility(View.GONE);
			
			return row;
		}
	}

	static class ViewHolder {
		TextView title, desc;
		ImageView icon;
		ImageView isActive;
	}

}
