package com.dalsanex.hideitpro.remote;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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

	private static Intent send(Uri... uris) {
		if (uris.length == 1) return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0]);
		return new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				new ArrayList<Uri>(Arrays.asList(uris)));
	}

	/** A content Uri that the MediaStore answers with the file's row. */
	private static Uri stored(String kind, int id, File f, String mime) {
		Uri uri = Uri.parse("content://media/external/" + kind + "/media/" + id);
		FakeMediaStore.rows.put(uri.toString(), new String[] { "" + id, f.getAbsolutePath(), mime });
		return uri;
	}

	private static Activity start(Class<? extends Activity> c, Intent i) {
		Activity a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** The first popup's "select folder", then OK on the named vault folder. */
	private static void pickFolder(File root, String name) {
		pick(1);
		pick(root, name);
		button(BUTTON_POSITIVE);
	}

	private File picture(String name) throws Exception {
		shared.mkdirs();
		File f = new File(shared, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static void assertFinalPopup() {
		assertEquals("Куда дальше?", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void withoutSetupEachTargetOpensStartSetup() {
		pref("setupCompleted", false);
		for (Class<? extends Activity> c : Arrays.asList(RemoteHide.class, RemoteHideVideo.class, RemoteHideAudio.class)) {
			Activity a = start(c, send(Uri.parse("file:///sdcard/x")));
			assertEquals(StartSetup.class.getName(), started(a));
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
		Activity r = start(RemoteHide.class, send(Uri.fromFile(a), Uri.fromFile(b)));
		pickFolder(pictures, "Общее");
		File dest = new File(pictures, "Общее");
		assertTrue(new File(dest, "photo.bin").exists() && new File(dest, "shot.dll").exists());
		assertFalse(a.exists());
		assertTrue(new File(dest, ".thumbnail").exists());
		File thumb = new File(dest, ".thumbs/shot.dll");
		for (int i = 0; i < 100 && !thumb.exists(); i++) Thread.sleep(50);
		assertTrue(thumb.exists());
		assertFinalPopup();
		button(BUTTON_NEGATIVE);
		assertEquals(r.getPackageManager().getLaunchIntentForPackage(r.getPackageName()).getComponent().getClassName(), started(r));
		assertTrue(r.isFinishing());
	}

	@Test
	public void hidesAPictureFromTheMediaStoreIntoANewFolder() throws Exception {
		File p = picture("pic.jpg");
		Activity r = start(RemoteHide.class, send(stored("images", 7, p, "image/jpeg")));
		pick(0);
		inDialog(EditText.class).setText("Trip");
		button(BUTTON_POSITIVE);
		pickFolder(pictures, "Trip");
		assertTrue(new File(pictures, "Trip/pic.bin").exists());
		assertFalse(p.exists());
		button(BUTTON_POSITIVE);
		assertTrue(r.isFinishing());
	}

	@Test
	public void hidesVideosFromTheMediaStoreAndFromFiles() throws Exception {
		File v = file(shared, "v.mp4", 5), w = file(shared, "w.mp4", 5), song = file(shared, "song.mp3", 5);
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
		start(RemoteHideVideo.class, send(stored("video", 5, v, "video/mp4")));
		pickFolder(videos, "Clips");
		File clips = new File(videos, "Clips");
		assertTrue(new File(clips, "v.mp4").exists() && new File(clips, ".thumbs/v.mp4").exists());
		assertFinalPopup();

		start(RemoteHideVideo.class, send(Uri.fromFile(w), Uri.fromFile(song)));
		pickFolder(videos, "Clips");
		assertTrue(new File(clips, "w.mp4").exists());
		assertTrue(song.exists());
	}

	@Test
	public void hidesAudioFromFilesAndFromTheMediaStore() throws Exception {
		File s = file(shared, "s.mp3", 5), t = file(shared, "t.mp3", 5), u = file(shared, "u.mp3", 5);
		File memo = file(shared, "memo", 5); // no extension: skipped
		Intent[] shares = { send(Uri.fromFile(memo), Uri.fromFile(s)), send(stored("audio", 1, t, "audio/mpeg"), stored("audio", 2, u, "audio/mpeg")) };
		for (Intent share : shares) {
			RemoteHideAudio a = (RemoteHideAudio) start(RemoteHideAudio.class, share);
			pickFolder(audio, "Songs");
			a.thread.join(5000);
			idle();
			assertFinalPopup();
		}
		for (String n : new String[] { "s.mp3", "t.mp3", "u.mp3" }) assertTrue(n, new File(audio, "Songs/" + n).exists());
	}

	/** OK on the folder list, reopened after a pick and a cancel, hides into the folder shown checked, the first. */
	@Test
	@SuppressWarnings("unchecked")
	public void okAfterACancelHidesIntoTheFolderShownChecked() throws Exception {
		File[] roots = { pictures, videos, audio };
		Object[][] shares = { { RemoteHide.class, picture("pic.png"), "pic.dll" }, { RemoteHideVideo.class, file(shared, "v.mp4", 5), "v.mp4" },
				{ RemoteHideAudio.class, file(shared, "s.mp3", 5), "s.mp3" } };
		for (int i = 0; i < 3; i++) {
			new File(roots[i], "Trip").mkdirs();
			Activity a = start((Class<? extends Activity>) shares[i][0], send(Uri.fromFile((File) shares[i][1])));
			pick(1);
			pick(1);
			button(BUTTON_NEGATIVE);
			pick(1);
			button(BUTTON_POSITIVE);
			if (a instanceof RemoteHideAudio) ((RemoteHideAudio) a).thread.join(5000);
			assertTrue("" + shares[i][0], new File(roots[i], roots[i].list(FileUtils.Filters.nonHiddenFileNameFilter())[0] + "/" + shares[i][2]).exists());
		}
	}

	@Test
	public void eachTargetTakesSendAndSendMultipleOfItsMediaType() {
		String[][] expect = { { "image/jpeg", "RemoteHide" }, { "video/mp4", "RemoteHideVideo" }, { "audio/mpeg", "RemoteHideAudio" } };
		for (String action : new String[] { Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE })
			for (String[] e : expect) {
				String found = "";
				for (ResolveInfo ri : app().getPackageManager().queryIntentActivities(new Intent(action).setType(e[0]), 0))
					found += ri.activityInfo.name + " ";
				assertTrue(found, found.contains(".remote." + e[1] + " "));
			}
	}
}
