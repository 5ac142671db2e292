/*
 * Robolectric tests for VideoPlayer, which plays a file Uri given with ACTION_VIEW in a VideoView.
 * When playback fails it shows an error dialog whose buttons step to another video or close the
 * player. The videos to step through come from the static VideoBrowserChild.videoFiles when a
 * browser has set it. Otherwise they come from the played file's folder and are kept in
 * VideoPlayer.videoFiles.
 */
package com.dalsanex.hideitpro.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.VideoView;

import com.dalsanex.hideitpro.MediaTestSupport;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.objects.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest extends MediaTestSupport {

	private Activity play(File f) {
		return Robolectric.buildActivity(VideoPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
	}

	private ShadowVideoView video(Activity a) {
		// The shadow exposes the path set on the view, its play state and its error listener.
		return shadowOf((VideoView) a.findViewById(R.id.VideoView01));
	}

	private void fail(Activity a) {
		// Reports a playback failure with what 1 through the view's error listener. The main
		// looper is then idled, so the error dialog shows before the caller reads it.
		video(a).getOnErrorListener().onError(null, 1, 0);
		idle();
	}

	@Test
	public void playsAndStepsThroughTheBrowsersListFromTheErrorDialog() throws Exception {
		File trips = new File(videos, "Trips");
		// The static list shared with the browser is set in the order a b c, and the player steps
		// through that order.
		VideoBrowserChild.videoFiles = new ArrayList<VideoFile>();
		for (String n : new String[] { "a.mp4", "b.mp4", "c.mp4" })
			VideoBrowserChild.videoFiles.add(new VideoFile(file(trips, n, 1)));
		// Starting at c.mp4, the last entry, shows the wrap in both directions.
		Activity a = play(new File(trips, "c.mp4"));
		assertEquals(new File(trips, "c.mp4").getAbsolutePath(), video(a).getVideoPath());
		assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());

		fail(a);
		assertEquals("Извините, это видео (c.mp4) невозможно воспроизвести", message());
		// Negative steps forward and wraps from c.mp4 to a.mp4. Positive steps back, from a.mp4
		// around to c.mp4 and then to b.mp4. Neutral closes the player.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(new File(trips, "a.mp4").getAbsolutePath(), video(a).getVideoPath());
		fail(a);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(new File(trips, "c.mp4").getAbsolutePath(), video(a).getVideoPath());
		fail(a);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(new File(trips, "b.mp4").getAbsolutePath(), video(a).getVideoPath());
		fail(a);
		button(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutTheBrowserScansTheFolderForVideosOnly() throws Exception {
		// A null browser list makes the player list the played file's folder itself.
		VideoBrowserChild.videoFiles = null;
		File dir = new File(sd, "Movies");
		file(dir, "song.mp3", 1);
		file(dir, "photo.jpg", 1);
		file(dir, "notes", 1); // no extension, so no type
		File only = file(dir, "only.mp4", 1);
		Activity a = play(only);
		// Only only.mp4 is a video. The mp3, the jpg and the file without an extension are left
		// out, so the list holds 1 entry.
		assertEquals(1, VideoPlayer.videoFiles.size());
		fail(a);
		// With one video, stepping shows a toast and keeps the same file playing.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("В папке только одно видео", ShadowToast.getTextOfLatestToast());
		assertEquals(only.getAbsolutePath(), video(a).getVideoPath());

		// a folder that can't be listed gives an empty list, and the error names the started file
		Activity b = play(new File(sd, "Gone/x.mp4"));
		assertEquals(0, VideoPlayer.videoFiles.size());
		fail(b);
		assertEquals("Извините, это видео (x.mp4) невозможно воспроизвести", message());
	}

	@Test
	public void isOfferedForVideoFilesOnly() {
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/x.mp4"), "video/mp4"), 0);
		// A file Uri of type video/mp4 resolves to VideoPlayer and to nothing else.
		assertEquals(1, found.size());
		assertEquals(VideoPlayer.class.getName(), found.get(0).activityInfo.name);
		// it plays files of a folder: neither content Uris nor audio
		assertTrue(app().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.parse("content://media/external/video/media/1"), "video/mp4"), 0).isEmpty());
		assertTrue(app().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.parse("file:///sdcard/x.mp3"), "audio/mp3"), 0).isEmpty());
	}
}
