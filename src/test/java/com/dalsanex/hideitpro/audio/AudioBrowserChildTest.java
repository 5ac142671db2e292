package com.dalsanex.hideitpro.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.MediaTestSupport;
import com.dalsanex.hideitpro.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioBrowserChildTest extends MediaTestSupport {
	File songs;

	@Before
	public void songs() throws Exception {
		songs = new File(audio, "Songs");
		file(songs, "a.mp3", 20);
		file(songs, "b.mp3", 30);
		file(songs, "c.mp3", 10);
	}

	private AudioBrowserChild start() {
		return Robolectric.buildActivity(AudioBrowserChild.class, new Intent().putExtra("directory", "Songs")).setup().get();
	}

	private AbsListView list(Activity a) {
		return (AbsListView) a.findViewById(R.id.list);
	}

	private Intent chosen(Activity a) {
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void listsTheFolderAndPlaysAndSendsAsAudio() {
		pref("newVideosLayout", true);
		AudioBrowserChild a = start();
		assertTrue(list(a) instanceof ListView);
		assertEquals(Arrays.asList("a.mp3", "b.mp3", "c.mp3"), titles(list(a)));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.sortSizeDesc));
		assertEquals(Arrays.asList("b.mp3", "a.mp3", "c.mp3"), titles(list(a)));

		tap(list(a), 0);
		Intent play = chosen(a);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/mp3", play.getType());
		assertEquals(Uri.fromFile(new File(songs, "b.mp3")), play.getData());

		longPress(list(a), 2);
		pick(4);
		Intent send = chosen(a);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/mp3", send.getType());
		assertEquals(Uri.fromFile(new File(songs, "c.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Mend: the row used to keep the old name and path, so later actions missed the file. */
	@Test
	public void renameUpdatesTheRow() {
		AudioBrowserChild a = start();
		longPress(list(a), 0);
		pick(3);
		inDialog(EditText.class).setText("z.mp3");
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(songs, "z.mp3").exists());
		assertEquals("Файл успешно переименован", ShadowToast.getTextOfLatestToast());
		assertEquals("z.mp3", titles(list(a)).get(0));
		longPress(list(a), 0);
		pick(4);
		assertEquals(Uri.fromFile(new File(songs, "z.mp3")), chosen(a).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Mend: unhiding audio (no thumbnails) used to report the error toast. */
	@Test
	public void unhideAndDeleteReportSuccess() {
		AudioBrowserChild a = start();
		longPress(list(a), 1);
		pick(1);
		assertEquals(new File(sd, "Songs").getAbsolutePath(), inDialog(EditText.class).getText().toString());
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(sd, "Songs/b.mp3").exists());
		assertEquals(app().getString(R.string.success_unhide), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("a.mp3", "c.mp3"), titles(list(a)));

		longPress(list(a), 0);
		pick(2);
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(songs, "a.mp3").exists());
		assertEquals(app().getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("c.mp3"), titles(list(a)));
	}

	@Test
	public void markMultipleMovesToANewFolderAndBackLeavesIt() {
		AudioBrowserChild a = start();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		tap(list(a), 0);
		tap(list(a), 2);
		assertEquals("2", ((Button) a.findViewById(R.id.button5)).getText().toString());
		a.findViewById(R.id.button2).performClick();
		idle();
		button(DialogInterface.BUTTON_NEGATIVE);
		inDialog(EditText.class).setText("Live");
		button(DialogInterface.BUTTON_POSITIVE);
		pick(Arrays.asList(audio.list(FileUtils.Filters.nonHiddenFileNameFilter())).indexOf("Live"));
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(audio, "Live/a.mp3").exists());
		assertTrue(new File(audio, "Live/c.mp3").exists());
		assertEquals(Arrays.asList("b.mp3"), titles(list(a)));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.markMultiple));
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		tap(list(a), 0);
		assertEquals(Intent.ACTION_VIEW, chosen(a).getAction());
	}
}
