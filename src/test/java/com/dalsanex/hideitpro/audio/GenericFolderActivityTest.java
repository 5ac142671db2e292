package com.dalsanex.hideitpro.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.MediaTestSupport;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Help;
import com.dalsanex.hideitpro.misc.Settings;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GenericFolderActivityTest extends MediaTestSupport {

	private Activity start(int type) {
		return Robolectric.buildActivity(GenericFolderActivity.class,
				new Intent().putExtra("folderType", type)).setup().get();
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	/** Long-presses the folder at row, picks the option and confirms with Execute. */
	private void option(Activity a, int row, int option) {
		longPress(list(a), row);
		pick(option);
		button(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void listsFoldersWithCountsAndTapOpensTheChild() throws Exception {
		file(new File(videos, "Clips"), "a.mp4", 1);
		file(new File(videos, "Clips"), "b.mp4", 1);
		file(new File(videos, "Clips/.thumbs"), "a.mp4", 1);
		Activity a = start(GenericFolderActivity.VIDEO_FOLDER);
		assertEquals("Видео", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		assertEquals(Arrays.asList("Clips|2 files"), rows(list(a)));
		tap(list(a), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoBrowserChild.class.getName(), next.getComponent().getClassName());
		assertEquals("Clips", next.getStringExtra("directory"));

		file(new File(audio, "Songs"), "s.mp3", 1);
		Activity b = start(GenericFolderActivity.AUDIO_FOLDER);
		assertEquals("Музыка", ((TextView) b.findViewById(R.id.textView1)).getText().toString());
		tap(list(b), 0);
		next = shadowOf(b).getNextStartedActivity();
		assertEquals(AudioBrowserChild.class.getName(), next.getComponent().getClassName());
		assertEquals("Songs", next.getStringExtra("directory"));
	}

	@Test
	public void noFoldersOpensTheNoMediaScreen() {
		Activity a = start(GenericFolderActivity.AUDIO_FOLDER);
		assertEquals("com.dalsanex.nomedia", shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(a.isFinishing());
		// The action reaches NoMediaActivity through its manifest filter.
		assertEquals("com.dalsanex.hideitpro.misc.NoMediaActivity", app().getPackageManager()
				.resolveActivity(new Intent("com.dalsanex.nomedia"), 0).activityInfo.name);
	}

	@Test
	public void menuSortsCreatesFolderAndOpensScreens() throws Exception {
		file(new File(videos, "Alpha"), "1.mp4", 1);
		file(new File(videos, "Beta"), "1.mp4", 1);
		file(new File(videos, "Beta"), "2.mp4", 1);
		file(new File(videos, "Gamma"), "1.mp4", 1);
		file(new File(videos, "Gamma"), "2.mp4", 1);
		file(new File(videos, "Gamma"), "3.mp4", 1);
		Activity a = start(GenericFolderActivity.VIDEO_FOLDER);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.sortDesc));
		assertEquals(Arrays.asList("Gamma|3 files", "Beta|2 files", "Alpha|1 files"), rows(list(a)));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.sortAsc));
		assertEquals("Alpha|1 files", rows(list(a)).get(0));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.sortCountDesc));
		assertEquals("Gamma|3 files", rows(list(a)).get(0));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.sortCountAsc));
		assertEquals("Alpha|1 files", rows(list(a)).get(0));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.createFolder));
		inDialog(EditText.class).setText("New");
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(videos, "New").isDirectory());
		assertEquals("New|0 files", rows(list(a)).get(3));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		assertEquals(Settings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals(Help.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.details));
		idle();
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("4"));
	}

	@Test
	public void renameAndDetailsFromTheLongPress() throws Exception {
		file(new File(videos, "Clips"), "a.mp4", 10);
		Activity a = start(GenericFolderActivity.VIDEO_FOLDER);
		option(a, 0, 0);
		inDialog(EditText.class).setText("Trips");
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(videos, "Trips/a.mp4").exists());
		assertEquals("Папка успешно переименована", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Trips|1 files"), rows(list(a)));

		option(a, 0, 3);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("В этой папке 1 файлов"));
	}

	/** Mend: the folder's .thumbs used to keep the folder from being deleted. */
	@Test
	public void deletesAFolderHoldingThumbnails() throws Exception {
		file(new File(videos, "Clips"), "a.mp4", 1);
		file(new File(videos, "Clips/.thumbs"), "a.mp4", 1);
		file(new File(videos, "Keep"), "k.mp4", 1);
		Activity a = start(GenericFolderActivity.VIDEO_FOLDER);
		option(a, 0, 2);
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(videos, "Clips").exists());
		assertEquals("Папка успешно удалена", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Keep|1 files"), rows(list(a)));
	}

	/** Mend: the files go to the path the dialog shows, not to a subfolder of it. */
	@Test
	public void unhidesIntoThePathTheDialogShows() throws Exception {
		file(new File(videos, "Clips"), "a.mp4", 1);
		file(new File(videos, "Keep"), "k.mp4", 1);
		Activity a = start(GenericFolderActivity.VIDEO_FOLDER);
		option(a, 0, 1);
		assertEquals(new File(sd, "Clips").getAbsolutePath(), inDialog(EditText.class).getText().toString());
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(sd, "Clips/a.mp4").exists());
		assertFalse(new File(videos, "Clips").exists());
		assertEquals("Папка успешно раскрыта", ShadowToast.getTextOfLatestToast());
	}

	/** Mend: a folder picked with FolderSelector used to be replaced by the default path. */
	@Test
	public void unhidesIntoAFolderPickedWithFolderSelector() throws Exception {
		file(new File(videos, "Clips"), "a.mp4", 1);
		file(new File(videos, "Keep"), "k.mp4", 1);
		File movies = new File(sd, "Movies");
		movies.mkdirs();
		Activity a = start(GenericFolderActivity.VIDEO_FOLDER);
		option(a, 0, 1);
		button(DialogInterface.BUTTON_NEGATIVE);
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FolderSelector.class.getName(), picker.getComponent().getClassName());
		// FolderSelector returns the chosen folder as the result intent's action.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setAction(movies.getAbsolutePath()));
		idle();
		assertEquals(movies.getAbsolutePath(), inDialog(EditText.class).getText().toString());
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(movies, "a.mp4").exists());
		assertFalse(new File(videos, "Clips").exists());
	}
}
