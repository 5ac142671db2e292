/*
 * Drives GifActivityNew under Robolectric with the three-frame GIF from PicsTestBase, moving the
 * paused main looper's clock to see which frame is drawn. One test covers the following in order:
 * playback, tap to pause and resume, and the speed bar's label. It then covers left and right
 * flings that finish the activity with a result code, and opening by a file: URI from an
 * ACTION_VIEW intent. Last come two files that hold no playable GIF, a JPEG and a cut-off header;
 * each leaves the view empty and the activity open.
 */
package com.dalsanex.hideitpro.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.dalsanex.hideitpro.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import pl.droidsonroids.gif.*;

/** GifActivityNew (pl.droidsonroids.gif), as GalleryNew opens it. */
public class GifActivityNewTest extends PicsTestBase {

	/**
	 * Runs the activity through setup (create, start, resume) with the file's path in the "path"
	 * extra, which is how every file here is opened except the one given by URI.
	 */
	private static GifActivityNew start(File f) {
		return Robolectric.buildActivity(GifActivityNew.class, new Intent().putExtra("path", f.getPath())).setup().get();
	}

	/** The colour in the middle of what the view draws, after ms more on the clock. */
	private static int shownAfter(View v, int ms) {
		// Advancing the paused looper's clock is what lets the drawable's frame timer fire; with
		// ms 0 it only runs tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	@Test
	public void playsFrames_tapPausesAndPlays_speedBar_flingsAnswerNextOrPrevious_noGifShowsNothing() throws Exception {
		File anim = gif(new File(pics, "Общее/anim.dat"));
		GifActivityNew a = start(anim);
		GifImageView v = a.findViewById(R.id.gifimageview);
		assertTrue(v.getDrawable() instanceof GifDrawable && !v.isPaused());
		// Red shows at once and green after the first 100 ms delay; once the tap pauses playback,
		// a further 1000 ms still shows green.
		assertEquals(Color.RED, shownAfter(v, 0));
		assertEquals(Color.GREEN, shownAfter(v, 100));
		stroke(v, 100, 100, 100); // tap
		assertTrue(v.isPaused());
		assertEquals(Color.GREEN, shownAfter(v, 1000));

		SeekBar bar = a.findViewById(R.id.seekBar1);
		TextView speed = a.findViewById(R.id.textView1);
		// The label follows progress / 10 for these values, except that 0 reads 0.1 rather than 0:
		// 20 gives 2.0, and 5 further down gives 0.5.
		assertEquals("Speed : 1.0", speed.getText().toString());
		bar.setProgress(0);
		assertEquals("Speed : 0.1", speed.getText().toString());
		bar.setProgress(20);
		assertEquals("Speed : 2.0", speed.getText().toString());
		stroke(v, 100, 100, 100);
		assertFalse(v.isPaused());
		assertEquals(Color.BLUE, shownAfter(v, 50)); // the 100 ms frame at double speed

		// A 240-pixel stroke over 30 ms counts as a fling; leftward finishes with
		// RESULT_FIRST_USER (1), rightward with 2, so the caller can tell next from previous.
		stroke(v, 300, 60, 200); // fling left: next
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
		// The first activity is already finishing, so a fresh one takes the rightward fling.
		a = start(anim);
		stroke(a.findViewById(R.id.gifimageview), 60, 300, 200); // fling right: previous
		assertEquals(2, shadowOf(a).getResultCode());

		a = Robolectric.buildActivity(GifActivityNew.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(anim))).setup().get();
		assertTrue(((ImageView) a.findViewById(R.id.gifimageview)).getDrawable() instanceof GifDrawable); // opened by its file: URI

		// A JPEG under the same kind of name is not a GIF: the view gets no drawable and the
		// activity does not finish.
		a = start(jpg(new File(pics, "Общее/still.dat"), 4, 4));
		assertNull(((ImageView) a.findViewById(R.id.gifimageview)).getDrawable());
		assertFalse(a.isFinishing());
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(5); // the speed bar only relabels
		assertEquals("Speed : 0.5", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		File cut = new File(pics, "Общее/cut.dat"); // a download cut short after the header's start
		Files.write(cut.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1});
		// The cut-off file ends the same way as the JPEG: no drawable and no finish.
		a = start(cut);
		assertNull(((ImageView) a.findViewById(R.id.gifimageview)).getDrawable());
		assertFalse(a.isFinishing());
	}
}
