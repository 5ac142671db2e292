package com.dalsanex.otherapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The maker's other apps that this app refers to. A row opens the app's page in the market; the
 * browser plugin has no market id in the code, so its row opens the download page the vault's
 * "VBrowser" popup uses.
 */
public class OtherApps extends Activity {

	private static final String[] TITLES = {
		"Блокировка приложений (плагин)",
		"Ключ: хранилище без рекламы",
		"VBrowser - браузер (плагин)"
	};

	private static final String[] LINKS = {
		"market://details?id=com.dalsanex.protect",
		"market://details?id=com.dalsanex.hideitprokey",
		"http://developer.example/bettertube/index.php"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Другие приложения");

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TITLES));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LINKS[position])));
			}
		});
		setContentView(list);
	}
}
