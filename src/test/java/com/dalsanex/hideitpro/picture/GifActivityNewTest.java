package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import pl.droidsonroids.gif.GifActivityNew;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/** GifActivityNew (pl.droidsonroids.gif), as GalleryNew opens it. */
public class GifActivityNewTest extends PicsTestBase {

	private GifActivityNew start() throws Exception {
		File f = gif(new File(pics, "Общее/anim.dat"));
		return Robolectric.buildActivity(GifActivityNew.class, new Intent().putExtra("path", f.getPath())).setup().get();
	}

	@Test
	public void plays_tapPausesAndPlays_speedBar_flingsAnswerNextOrPrevious() throws Exception {
		GifActivityNew a = start();
		GifImageView v = a.findViewById(R.id.gifimageview);
		assertTrue(v.getDrawable() instanceof GifDrawable);
		assertFalse(v.isPaused());
		stroke(v, 100, 100, 100); // tap
		assertTrue(v.isPaused());
		stroke(v, 100, 100, 100);
		assertFalse(v.isPaused());

		SeekBar bar = a.findViewById(R.id.seekBar1);
		TextView speed = a.findViewById(R.id.textView1);
		assertEquals("Speed : 1.0", speed.getText().toString());
		bar.setProgress(5);
		assertEquals("Speed : 0.5", speed.getText().toString());
		bar.setProgress(0);
		assertEquals("Speed : 0.1", speed.getText().toString());

		stroke(v, 300, 60, 200); // fling left: next
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
		GifActivityNew b = start();
		stroke(b.findViewById(R.id.gifimageview), 60, 300, 200); // fling right: previous
		assertTrue(b.isFinishing());
		assertEquals(2, shadowOf(b).getResultCode());
	}
}
