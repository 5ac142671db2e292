package com.dalsanex.hideitpro.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalsanex.hideitpro.MediaTestSupport;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.Settings;

import java.io.File;
import java.util.Arrays;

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
	File trips, thumbs;

	@Before
	public void videos() throws Exception {
		trips = new File(videos, "Trips");
		thumbs = new File(trips, ".thumbs");
		// Sizes and dates differ in order from the names, so each sort gives its own order.
		file(trips, "a.mp4", 20).setLastModified(1000000);
		file(trips, "b.mp4", 30).setLastModified(3000000);
		file(trips, "c.mp4", 10).setLastModified(2000000);
	}

	private VideoBrowserChild start() {
		return Robolectric.buildActivity(VideoBrowserChild.class, new Intent().putExtra("directory", "Trips")).setup().get();
	}

	private AbsListView list(Activity a) {
		return (AbsListView) a.findViewById(R.id.list);
	}

	@Test
	public void listsTheFolderWritesThumbnailsAndShowsThePlaceholder() throws Exception {
		String a = new File(trips, "a.mp4").getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "80");
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
		ShadowMediaMetadataRetriever.addFrame(a, 0, Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
		VideoBrowserChild v = start();
		assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), titles(list(v)));
		File thumb = new File(thumbs, "a.mp4");
		for (int i = 0; i < 100 && thumb.length() == 0; i++) Thread.sleep(50);
		assertTrue(thumb.length() > 0);
		ImageView none = (ImageView) rowView(list(v), 1).findViewById(R.id.ImageView01);
		assertEquals(R.drawable.video_nothumb, shadowOf(none.getDrawable()).getCreatedFromResId());

		// Ads x newVideosLayout pick the layout: a grid or a list, with or without the banner.
		for (boolean ads : new boolean[] { true, false })
			for (boolean grid : new boolean[] { true, false }) {
				pref("showAds", ads);
				pref("newVideosLayout", grid);
				Activity s = start();
				assertEquals(grid, list(s) instanceof GridView);
				assertEquals(ads, s.findViewById(R.id.ad) != null);
			}
	}

	@Test
	public void anEmptyFolderOpensTheNoMediaScreen() {
		for (File f : trips.listFiles()) f.delete();
		Activity a = start();
		assertEquals("com.dalsanex.nomedia", shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void tapPlaysWithThePickedPlayerAndRemembersIt() {
		VideoBrowserChild v = start();
		tap(list(v), 1);
		ListView players = inDialog(ListView.class);
		int ours = -1;
		for (int i = 0; i < v.players.size(); i++)
			if (v.players.get(i).activityName.equals(VideoPlayer.class.getName())) ours = i;
		assertTrue("the app's own player is offered", ours >= 0);
		inDialog(CheckBox.class).setChecked(true);
		shadowOf(players).performItemClick(ours);
		Intent play = shadowOf(v).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(trips, "b.mp4")), play.getData());

		tap(list(v), 2);
		play = shadowOf(v).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File(trips, "c.mp4")), play.getData());
	}

	@Test
	public void longPressPlaysSendsRenamesUnhidesAndDeletes() throws Exception {
		file(thumbs, "a.mp4", 5);
		file(thumbs, "b.mp4", 5);
		file(thumbs, "c.mp4", 5);
		VideoBrowserChild v = start();
		longPress(list(v), 0);
		pick(0);
		Intent chooser = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		longPress(list(v), 0);
		pick(4);
		Intent send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(trips, "a.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress(list(v), 0);
		pick(3);
		inDialog(EditText.class).setText("z.mp4");
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(trips, "z.mp4").exists());
		// Mend: the thumbnail follows to .thumbs/<new name>.
		assertTrue(new File(thumbs, "z.mp4").exists());
		assertEquals(Arrays.asList("z.mp4", "b.mp4", "c.mp4"), titles(list(v)));

		longPress(list(v), 1);
		pick(1);
		assertEquals(new File(sd, "Trips").getAbsolutePath(), inDialog(EditText.class).getText().toString());
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(sd, "Trips/b.mp4").exists());
		assertFalse(new File(thumbs, "b.mp4").exists());
		assertEquals(app().getString(R.string.success_unhide), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("c.mp4", "z.mp4"), titles(list(v)));

		longPress(list(v), 0);
		pick(2);
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(trips, "c.mp4").exists());
		assertFalse(new File(thumbs, "c.mp4").exists());
		assertEquals(app().getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("z.mp4"), titles(list(v)));
	}

	@Test
	public void markMultipleSelectsMovesAndBackLeavesIt() throws Exception {
		file(thumbs, "a.mp4", 5);
		new File(videos, "Other").mkdirs();
		VideoBrowserChild v = start();
		v.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		Button counter = (Button) v.findViewById(R.id.button5), all = (Button) v.findViewById(R.id.button4);
		v.findViewById(R.id.button3).performClick();
		assertEquals("Select at least one file", ShadowToast.getTextOfLatestToast());
		tap(list(v), 0);
		tap(list(v), 2);
		assertEquals("2", counter.getText().toString());
		tap(list(v), 2);
		assertEquals("1", counter.getText().toString());
		all.performClick();
		assertEquals("3", counter.getText().toString());
		assertEquals("Нет", all.getText().toString());
		all.performClick();
		assertEquals("0", counter.getText().toString());
		assertEquals("Все", all.getText().toString());

		tap(list(v), 0);
		tap(list(v), 1);
		v.findViewById(R.id.button2).performClick();
		idle();
		pick(Arrays.asList(videos.list(com.dalsanex.fileutils.FileUtils.Filters.nonHiddenFileNameFilter())).indexOf("Other"));
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(videos, "Other/a.mp4").exists());
		assertTrue(new File(videos, "Other/.thumbs/a.mp4").exists());
		assertTrue(new File(videos, "Other/b.mp4").exists());
		assertEquals(Arrays.asList("c.mp4"), titles(list(v)));

		v.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		assertFalse(v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		tap(list(v), 0);
		assertEquals("0", counter.getText().toString());
		assertNotNull(inDialog(CheckBox.class));
	}

	@Test
	public void menuSortsAndOpensScreens() {
		VideoBrowserChild v = start();
		int[] items = { R.id.sortDesc, R.id.sortSizeAsc, R.id.sortSizeDesc, R.id.sortDateAsc, R.id.sortDateDesc, R.id.sortAsc };
		String[] orders = { "cba", "cab", "bac", "acb", "bca", "abc" };
		for (int i = 0; i < items.length; i++) {
			v.onOptionsItemSelected(new RoboMenuItem(items[i]));
			assertEquals(orders[i], String.join("", titles(list(v))).replace(".mp4", ""));
		}
		v.onOptionsItemSelected(new RoboMenuItem(R.id.sortDateDesc));
		assertEquals("bca", String.join("", titles(list(start()))).replace(".mp4", ""));

		v.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		assertEquals(Settings.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		v.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals(Help.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		v.onOptionsItemSelected(new RoboMenuItem(R.id.details));
		idle();
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("В этой папке 3 файлов"));
	}
}
