/*
 * Shown when a hidden folder has no media. It uses the ad layout or the ad-free layout depending
 * on mySnippets.showAds, then fills textView1 with HTML text listing the likely reasons. The
 * button opens InternalHider for the type passed in the "type" extra, and falls back to Help for
 * any other value.
 */
package com.dalsanex.hideitpro.misc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;
import com.dalsanex.test.InternalHider;
import com.dalsanex.util.mySnippets;

public class NoMediaActivity extends Activity {
	mySnippets msnips;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		msnips=new mySnippets(this);
		// Both layouts must contain textView1 and Button01, because the lines below look them up
		// by those IDs in either case.
		if(msnips.showAds()) {			
            setContentView(R.layout.no_media_layout);
        } else {
        	setContentView(R.layout.no_media_layout_adfree);
        }
		TextView text = (TextView) findViewById(R.id.textView1);
		Spanned t = Html
				.fromHtml("Медиа файлов здесь нет. Это может быть по нескольким причинам<br><br>"
						+ "Вы удалили все файлы, находящиеся здесь<br><br>"
						+ "Вы пока не спрятали здесь ни одного файла <br><small><i>(кнопка внизу)</i></small>");
		text.setText(t);
		text.setTextColor(Color.WHITE);
		
		Button btn = (Button) findViewById(R.id.Button01);
		btn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				launchQuickHelp();
				
			}
		});
		
	}

	private void launchQuickHelp() {
		Intent i;
		
		// Expects "pictures" or "videos"; a missing extra or any other value opens Help.
		String type=getIntent().getStringExtra("type");
		
		if(type!=null && type.equals("pictures")){
			i = new Intent(this, InternalHider.class);		
			i.putExtra("type", InternalHider.TYPE_PICTURE);
		}else if(type!=null && type.equals("videos")){
			i = new Intent(this, InternalHider.class);		
			i.putExtra("type", InternalHider.TYPE_VIDEO);
		} else {
			// Fallback when there is no known type, so the button always opens some screen.
			i = new Intent(this, Help.class);
		}
		startActivity(i);
		
	}
}
