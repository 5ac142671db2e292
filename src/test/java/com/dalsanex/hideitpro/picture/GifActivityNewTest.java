package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.dalsanex.hideitpro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import pl.droidsonroids.gif.*;

/** GifActivityNew (pl.droidsonroids.gif), as GalleryNew opens it. */
public class GifActivityNewTest extends PicsTestBase {

	private GifActivityNew start() throws Exception {
		Intent i = new Intent().putExtra("path", gif(new java.io.File(pics, "Общее/anim.dat")).getPath());
		return Robolectric.buildActivity(GifActivityNew.class, i).setup().get();
	}

	@Test
	public void plays_tapPausesAndPlays_speedBar_flingsAnswerNextOrPrevious() throws Exception {
		GifActivityNew a = start();
		GifImageView v = a.findViewById(R.id.gifimageview);
		assertTrue(v.getDrawable() instanceof GifDrawable && !v.isPaused());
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
		a = start();
		stroke(a.findViewById(R.id.gifimageview), 60, 300, 200); // fling right: previous
		assertEquals(2, shadowOf(a).getResultCode());
	}
}
