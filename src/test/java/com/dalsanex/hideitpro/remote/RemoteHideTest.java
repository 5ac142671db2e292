package com.dalsanex.hideitpro.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.MediaTestSupport;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.login.PasswordLogin;
import com.dalsanex.hideitpro.login.PinLogin;
import com.dalsanex.hideitpro.setup.StartSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaStore;

@RunWith(RobolectricTestRunner.class)
public class RemoteHideTest extends MediaTestSupport {
	File shared;

	@Before
	public void vault() {
		pref("setupCompleted", true);
		shared = new File(sd, "DCIM");
		new File(pictures, "Общее").mkdirs();
		new File(videos, "Clips").mkdirs();
		new File(audio, "Songs").mkdirs();
		FakeMediaStore.rows.clear();
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
	}

	private static Intent send(Uri uri) {
		return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri);
	}

	private static Intent sendMultiple(Uri... uris) {
		return new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				new ArrayList<Uri>(Arrays.asList(uris)));
	}

	private static Activity start(Class<? extends Activity> c, Intent i) {
		Activity a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** The first popup's "select folder", then OK on the named vault folder of root. */
	private static void pickFolder(File root, String name) {
		pick(1);
		pick(Arrays.asList(root.list(FileUtils.Filters.nonHiddenFileNameFilter())).indexOf(name));
		button(DialogInterface.BUTTON_POSITIVE);
	}

	private File picture(String name) throws Exception {
		shared.mkdirs();
		File f = new File(shared, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static void waitFor(File f) throws InterruptedException {
		for (int i = 0; i < 100 && !f.exists(); i++) Thread.sleep(50);
		assertTrue(f.getPath(), f.exists());
	}

	@Test
	public void withoutSetupEachTargetOpensStartSetup() {
		pref("setupCompleted", false);
		for (Class<? extends Activity> c : Arrays.asList(RemoteHide.class, RemoteHideVideo.class, RemoteHideAudio.class)) {
			Activity a = start(c, send(Uri.parse("file:///sdcard/x")));
			assertEquals(StartSetup.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void asksForThePinOrPasswordFirst() {
		pref("showLockOnHide", true);
		Activity a = start(RemoteHide.class, send(Uri.parse("file:///sdcard/x.jpg")));
		Intent lock = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PinLogin.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("shouldFinish", false));
		shadowOf(a).receiveResult(lock, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());

		pref("showLockOnHide", false);
		pref("lockType", "password");
		a = start(RemoteHideVideo.class, send(Uri.parse("file:///sdcard/x.mp4")).putExtra("showLockFirst", true));
		lock = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PasswordLogin.class.getName(), lock.getComponent().getClassName());
		assertNull(dialog());
		shadowOf(a).receiveResult(lock, Activity.RESULT_OK, null);
		idle();
		assertEquals(app().getString(R.string.rHideVid_popupOneTitle), shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void hidesPictureFilesWithSwappedNamesCoverAndThumbnails() throws Exception {
		File a = picture("photo.jpg"), b = picture("shot.png");
		Activity r = start(RemoteHide.class, sendMultiple(Uri.fromFile(a), Uri.fromFile(b)));
		pickFolder(pictures, "Общее");
		File dest = new File(pictures, "Общее");
		assertTrue(new File(dest, "photo.bin").exists());
		assertTrue(new File(dest, "shot.dll").exists());
		assertFalse(a.exists());
		assertTrue(new File(dest, ".thumbnail").exists());
		waitFor(new File(dest, ".thumbs/photo.bin"));
		waitFor(new File(dest, ".thumbs/shot.dll"));
		assertEquals("Куда дальше?", shadowOf(dialog()).getTitle().toString());
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(StartSetup.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertTrue(r.isFinishing());
	}

	@Test
	public void hidesAPictureFromTheMediaStoreIntoANewFolder() throws Exception {
		File p = picture("pic.jpg");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		FakeMediaStore.rows.put(uri.toString(), new String[] { "7", p.getAbsolutePath(), "image/jpeg" });
		Activity r = start(RemoteHide.class, send(uri));
		pick(0);
		inDialog(EditText.class).setText("Trip");
		button(DialogInterface.BUTTON_POSITIVE);
		pickFolder(pictures, "Trip");
		assertTrue(new File(pictures, "Trip/pic.bin").exists());
		assertFalse(p.exists());
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(r.isFinishing());
	}

	@Test
	public void hidesVideosFromTheMediaStoreAndFromFiles() throws Exception {
		File v = file(shared, "v.mp4", 5);
		Uri uri = Uri.parse("content://media/external/video/media/5");
		FakeMediaStore.rows.put(uri.toString(), new String[] { "5", v.getAbsolutePath(), "video/mp4" });
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
		start(RemoteHideVideo.class, send(uri));
		pick(1);
		pick(0);
		button(DialogInterface.BUTTON_POSITIVE);
		File clips = new File(videos, "Clips");
		assertTrue(new File(clips, "v.mp4").exists());
		assertTrue(new File(clips, ".thumbs/v.mp4").exists());
		assertEquals("Куда дальше?", shadowOf(dialog()).getTitle().toString());

		File w = file(shared, "w.mp4", 5), song = file(shared, "song.mp3", 5);
		start(RemoteHideVideo.class, sendMultiple(Uri.fromFile(w), Uri.fromFile(song)));
		pickFolder(videos, "Clips");
		assertTrue(new File(clips, "w.mp4").exists());
		assertTrue(song.exists());
	}

	@Test
	public void hidesAudioFromFilesAndFromTheMediaStore() throws Exception {
		File s = file(shared, "s.mp3", 5), t = file(shared, "t.mp3", 5), u = file(shared, "u.mp3", 5);
		RemoteHideAudio a = (RemoteHideAudio) start(RemoteHideAudio.class, send(Uri.fromFile(s)));
		pickFolder(audio, "Songs");
		a.thread.join(5000);
		idle();
		assertTrue(new File(audio, "Songs/s.mp3").exists());
		assertEquals("Куда дальше?", shadowOf(dialog()).getTitle().toString());

		Uri ut = Uri.parse("content://media/external/audio/media/1"), uu = Uri.parse("content://media/external/audio/media/2");
		FakeMediaStore.rows.put(ut.toString(), new String[] { "1", t.getAbsolutePath(), "audio/mpeg" });
		FakeMediaStore.rows.put(uu.toString(), new String[] { "2", u.getAbsolutePath(), "audio/mpeg" });
		a = (RemoteHideAudio) start(RemoteHideAudio.class, sendMultiple(ut, uu));
		pickFolder(audio, "Songs");
		a.thread.join(5000);
		idle();
		assertTrue(new File(audio, "Songs/t.mp3").exists());
		assertTrue(new File(audio, "Songs/u.mp3").exists());
		assertEquals("Куда дальше?", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void eachTargetTakesItsOwnMediaType() {
		String[][] expect = { { "image/jpeg", "RemoteHide" }, { "video/mp4", "RemoteHideVideo" }, { "audio/mpeg", "RemoteHideAudio" } };
		for (String action : new String[] { Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE })
			for (String[] e : expect) {
				boolean found = false;
				for (android.content.pm.ResolveInfo ri : app().getPackageManager()
						.queryIntentActivities(new Intent(action).setType(e[0]), 0)) {
					found |= ri.activityInfo.name.equals("com.dalsanex.hideitpro.remote." + e[1]);
					assertTrue(ri.activityInfo.exported);
				}
				assertTrue(action + " " + e[0], found);
			}
	}
}
