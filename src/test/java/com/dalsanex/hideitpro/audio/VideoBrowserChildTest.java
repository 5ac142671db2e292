/*
 * Robolectric tests for VideoBrowserChild, the screen that lists the videos inside one hidden
 * folder named relative to the videos root. Each test starts from Trips, which holds three files
 * whose names, sizes and modification times sort in three different orders, so every sort item
 * gives its own result. Thumbnails are same-named files in a .thumbs subfolder, and the tests
 * check that rename, unhide, delete and move keep them in step with the videos. Play, send and the
 * player choice are checked through the intents the activity starts.
 */
package com.dalsanex.hideitpro.audio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.hideitpro.MediaTestSupport;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoBrowserChildTest extends MediaTestSupport {
	/**
	 * trips is the hidden folder under test and thumbs is its .thumbs subfolder. Both are set
	 * again before each test.
	 */
	File trips, thumbs;

	@Before
	public void videos() throws Exception {
		trips = new File(videos, "Trips");
		thumbs = new File(trips, ".thumbs");
		// Sizes and dates run in other orders than the names, so each sort gives its own order.
		file(trips, "a.mp4", 20).setLastModified(1000000);
		file(trips, "b.mp4", 30).setLastModified(3000000);
		file(trips, "c.mp4", 10).setLastModified(2000000);
	}

	private VideoBrowserChild start() {
		// The directory extra is a folder name that the activity resolves against the videos root.
		// Later, "Gone" names a folder that does not exist.
		return Robolectric.buildActivity(VideoBrowserChild.class, new Intent().putExtra("directory", "Trips")).setup().get();
	}

	/**
	 * R.id.list is a ListView or a GridView depending on the newVideosLayout preference, so the
	 * common AbsListView type is used.
	 */
	private AbsListView list(Activity a) {
		return (AbsListView) a.findViewById(R.id.list);
	}

	private void thumbs() throws Exception {
		// Writes a 5-byte placeholder thumbnail for each video, so later steps can check whether
		// the thumbnail is carried along or removed.
		for (String n : new String[] { "a.mp4", "b.mp4", "c.mp4" }) file(thumbs, n, 5);
	}

	@Test
	public void listsTheFolderWritesThumbnailsAndShowsThePlaceholder() throws Exception {
		String a = new File(trips, "a.mp4").getAbsolutePath();
		// Only a.mp4 gets a width, height, duration and frame from the metadata shadow, so only
		// a.mp4 can get a real thumbnail. b.mp4 and c.mp4 stay without one.
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "80");
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
		ShadowMediaMetadataRetriever.addFrame(a, 0, Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
		VideoBrowserChild v = start();
		assertEquals("Trips", ((TextView) v.findViewById(R.id.folderTitle)).getText().toString());
		assertEquals("a.mp4 b.mp4 c.mp4", titles(list(v)));
		File thumb = new File(thumbs, "a.mp4");
		// The thumbnail is written off the main thread, so the length is polled for up to 100 × 50
		// ms = 5 s before the assert.
		for (int i = 0; i < 100 && thumb.length() == 0; i++) Thread.sleep(50);
		assertTrue(thumb.length() > 0);
		// Row 1 is b.mp4, which has no frame, so its image view shows the video_nothumb drawable.
		ImageView none = (ImageView) rowView(list(v), 1).findViewById(R.id.ImageView01);
		assertEquals(R.drawable.video_nothumb, shadowOf(none.getDrawable()).getCreatedFromResId());

		// All four combinations of showAds and newVideosLayout start a fresh activity. Grid mode
		// gives a GridView, and the ad view exists only when ads are on.
		for (boolean ads : new boolean[] { true, false })
			for (boolean grid : new boolean[] { true, false }) {
				pref("showAds", ads);
				pref("newVideosLayout", grid);
				Activity s = start();
				assertEquals(grid, list(s) instanceof GridView);
				assertEquals(ads, s.findViewById(R.id.ad) != null);
			}
		// listFiles returns the videos and the .thumbs folder. File.delete cannot remove .thumbs
		// while it still holds a.mp4's thumbnail, so the folder left behind has no videos, and
		// that must still open the no-media screen.
		for (File f : trips.listFiles()) f.delete();
		assertEquals("com.dalsanex.nomedia", shadowOf(start()).getNextStartedActivity().getAction());
		// a folder that is gone lists as empty too
		assertEquals("com.dalsanex.nomedia", shadowOf(Robolectric.buildActivity(VideoBrowserChild.class,
				new Intent().putExtra("directory", "Gone")).setup().get()).getNextStartedActivity().getAction());
	}

	@Test
	public void tapPlaysWithThePickedPlayerAndRemembersIt() {
		VideoBrowserChild v = start();
		// Tapping b.mp4 with no remembered player opens a dialog that lists the activity's players
		// and has a checkbox to remember the choice.
		tap(list(v), 1);
		int ours = -1;
		// VideoPlayer's index in players is looked up, so the test does not depend on the order of
		// the offered players.
		for (int i = 0; i < v.players.size(); i++)
			if (v.players.get(i).activityName.equals(VideoPlayer.class.getName())) ours = i;
		assertTrue("the app's own player is offered", ours >= 0);
		// Checking the box before picking makes the choice stick for later taps.
		inDialog(CheckBox.class).setChecked(true);
		shadowOf(inDialog(ListView.class)).performItemClick(ours);
		Intent play = shadowOf(v).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(trips, "b.mp4")), play.getData());

		// With VideoPlayer remembered, tapping c.mp4 starts it with c.mp4's file Uri.
		tap(list(v), 2);
		play = shadowOf(v).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(trips, "c.mp4")), play.getData());
	}

	@Test
	public void longPressPlaysSendsRenamesUnhidesAndDeletes() throws Exception {
		thumbs();
		VideoBrowserChild v = start();
		longPress(list(v), 0);
		// Option 0 plays the video by starting a chooser for a result, with an ACTION_VIEW intent
		// wrapped inside.
		pick(0);
		Intent chooser = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		longPress(list(v), 0);
		// Option 4 sends the video: the intent checked is an ACTION_SEND that carries a.mp4's file
		// Uri as EXTRA_STREAM.
		pick(4);
		Intent send = chosen(v);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(trips, "a.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress(list(v), 0);
		// Option 3 renames in place. The renamed row keeps its position, so z.mp4 stays first
		// instead of sorting last.
		pick(3);
		inDialog(EditText.class).setText("z.mp4");
		button(BUTTON_POSITIVE);
		assertTrue(new File(trips, "z.mp4").exists());
		// the thumbnail follows to .thumbs/<new name>
		assertTrue(new File(thumbs, "z.mp4").exists());
		assertEquals("z.mp4 b.mp4 c.mp4", titles(list(v)));

		longPress(list(v), 1);
		// Option 1 unhides the video. Its dialog offers sd/Trips, a target named after the hidden
		// folder.
		pick(1);
		assertEquals(new File(sd, "Trips").getAbsolutePath(), inDialog(EditText.class).getText().toString());
		button(BUTTON_POSITIVE);
		assertTrue(new File(sd, "Trips/b.mp4").exists());
		// Unhiding removes the thumbnail, and the list is rebuilt in name order, so c.mp4 now
		// comes before z.mp4.
		assertFalse(new File(thumbs, "b.mp4").exists());
		assertEquals(app().getString(R.string.success_unhide), ShadowToast.getTextOfLatestToast());
		assertEquals("c.mp4 z.mp4", titles(list(v)));

		longPress(list(v), 0);
		// Option 2 deletes after a confirming positive press, and both the video and its thumbnail
		// are removed.
		pick(2);
		button(BUTTON_POSITIVE);
		assertFalse(new File(trips, "c.mp4").exists() || new File(thumbs, "c.mp4").exists());
		assertEquals(app().getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
		assertEquals("z.mp4", titles(list(v)));
	}

	@Test
	public void withoutThumbnailsRenameAndUnhideStillWork() throws Exception {
		VideoBrowserChild v = start(); // these videos give no frame, so no thumbnail is made
		// With no .thumbs files, the same rename and unhide steps must still work and must not
		// stop on the absent thumbnail.
		longPress(list(v), 0);
		pick(3);
		inDialog(EditText.class).setText("z.mp4");
		button(BUTTON_POSITIVE);
		assertEquals("z.mp4 b.mp4 c.mp4", titles(list(v)));
		longPress(list(v), 1);
		pick(1);
		button(BUTTON_POSITIVE);
		assertTrue(new File(sd, "Trips/b.mp4").exists());
		assertEquals(app().getString(R.string.success_unhide), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void markMultipleSelectsMovesAndBackLeavesIt() throws Exception {
		thumbs();
		// Other is a second hidden folder that the marked files are moved into.
		new File(videos, "Other").mkdirs();
		VideoBrowserChild v = start();
		v.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		// In mark mode, button5 shows how many files are marked and button4 toggles all or none.
		// button3 with nothing marked only shows a toast.
		TextView counter = (TextView) v.findViewById(R.id.button5), all = (TextView) v.findViewById(R.id.button4);
		v.findViewById(R.id.button3).performClick();
		assertEquals("Select at least one file", ShadowToast.getTextOfLatestToast());
		// Taps now toggle marks. Row 2 is marked and then unmarked, which leaves one mark.
		tap(list(v), 0);
		tap(list(v), 2);
		tap(list(v), 2);
		assertEquals("1", counter.getText().toString());
		// The first press marks all three and switches the button's label. The second press clears
		// every mark and restores the label.
		all.performClick();
		assertEquals("3 Нет", counter.getText() + " " + all.getText());
		all.performClick();
		assertEquals("0 Все", counter.getText() + " " + all.getText());

		// Under the name sort, rows 0 and 1 are a.mp4 and b.mp4.
		tap(list(v), 0);
		tap(list(v), 1);
		v.onOptionsItemSelected(new RoboMenuItem(R.id.sortDateDesc)); // the marks follow their files
		// After the date sort the rows read b.mp4 c.mp4 a.mp4. button2 then moves the marked a.mp4
		// and b.mp4 into a folder chosen in a dialog.
		v.findViewById(R.id.button2).performClick();
		idle();
		pick(videos, "Other");
		button(BUTTON_POSITIVE);
		assertTrue(new File(videos, "Other/a.mp4").exists() && new File(videos, "Other/b.mp4").exists());
		// The thumbnail moves with its video into Other/.thumbs.
		assertTrue(new File(videos, "Other/.thumbs/a.mp4").exists());
		assertEquals("c.mp4", titles(list(v)));

		v.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		// Mark mode is entered again. Back leaves it, and onKeyDown returns false.
		assertFalse(v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Outside mark mode a tap leaves the counter at 0 and opens the player dialog instead.
		tap(list(v), 0);
		assertEquals("0", counter.getText().toString());
		assertNotNull(inDialog(CheckBox.class));
	}

	@Test
	public void menuSortsAndOpensScreens() {
		VideoBrowserChild v = start();
		int[] items = { R.id.sortDesc, R.id.sortSizeAsc, R.id.sortSizeDesc, R.id.sortDateAsc, R.id.sortDateDesc, R.id.sortAsc };
		// With sizes a 20, b 30, c 10 and times a 1000000, b 3000000, c 2000000, the orders are:
		// size ascending c a b, size descending b a c, date ascending a c b, date descending b c
		// a. The final sortAsc restores a b c.
		String[] orders = { "cba", "cab", "bac", "acb", "bca", "abc" };
		for (int i = 0; i < items.length; i++) {
			v.onOptionsItemSelected(new RoboMenuItem(items[i]));
			// The titles are reduced to their letters, so each order compares as a three-letter
			// string.
			assertEquals(orders[i], titles(list(v)).replace(".mp4", "").replace(" ", ""));
		}
		v.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		assertEquals(Settings.class.getName(), started(v));
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals(Help.class.getName(), started(v));
		v.onOptionsItemSelected(new RoboMenuItem(R.id.details));
		// The details dialog must be showing before message() reads the count of three videos.
		idle();
		assertTrue(message().contains("В этой папке 3 файлов"));
	}
}
