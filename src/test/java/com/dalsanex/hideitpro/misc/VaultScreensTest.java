/*
 * Robolectric tests for the screens reached from the vault home grid, plus the Details screen.
 * tile builds Vault with an isCaught extra, clicks the grid position of a given drawable and
 * returns the intent Vault started; open checks that the intent names the expected screen and
 * builds that screen from it. External storage is marked mounted before each test. The Details
 * test writes real files under the pictures folder and runs AsyncTask work inline so the counts
 * are ready when it asserts.
 */
package com.dalsanex.hideitpro.misc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.Vault;
import com.dalsanex.otherapps.OtherApps;
import com.dalsanex.test.InternalHider;
import com.dalsanex.util.mySnippets;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The screens the vault home leads to: Help, OtherApps, the empty-vault screen; and Details. */
@RunWith(RobolectricTestRunner.class)
public class VaultScreensTest {

	@Before
	public void mount() {
		// Vault, NoMediaActivity and Details work on external storage, so its state is set to
		// mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Taps the vault home's tile with the given picture and returns the screen it starts. */
	private Intent tile(boolean caught, int drawable) {
		Vault vault = Robolectric.buildActivity(Vault.class, new Intent().putExtra("isCaught", caught)).setup().get();
		shadowOf(getMainLooper()).idle();
		GridView grid = (GridView) vault.findViewById(R.id.GridView01);
		// The position comes from the order of Vault.images, so the test follows the tile order
		// rather than a fixed index; indexOf gives -1 for a drawable that is not in the array.
		grid.performItemClick(null, Arrays.asList(Vault.images).indexOf(drawable), 0);
		return shadowOf(vault).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Checking the component first makes a tile that leads to the wrong screen fail here,
		// before that screen is built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return a;
	}

	@Test
	public void helpShowsThePageThatExplainsEveryTile() throws Exception {
		Help help = open(Help.class, tile(false, R.drawable.vault_help));
		// Reaches the WebView as the first child of the first child of the content frame, so this
		// depends on Help's view nesting.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("file:///android_asset/help_new.html", shadowOf(web).getLastLoadedUrl());
		InputStream in = help.getAssets().open("help_new.html");
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// Every title in vault_titles must appear in the page in bold, followed by " - ".
		for (String title : help.getResources().getStringArray(R.array.vault_titles))
			assertTrue(title, page.contains("<b>" + title + "</b> - "));
	}

	@Test
	public void otherAppsOpenTheirMarketPages() {
		OtherApps other = open(OtherApps.class, tile(true, R.drawable.vault_other));
		ListView list = (ListView) ((ViewGroup) other.findViewById(android.R.id.content)).getChildAt(0);
		// Expected market pages in list order; clicking position i must open pages[i] with a view
		// intent.
		String[] pages = {"market://details?id=com.dalsanex.protect", "market://details?id=com.dalsanex.hideitprokey"};
		for (int i = 0; i < pages.length; i++) {
			list.performItemClick(null, i, i);
			Intent page = shadowOf(other).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
	}

	@Test
	public void emptyVaultLeadsToHidingOrHelp() {
		// With isCaught true, the picture tile leads to NoMediaActivity.
		Intent caught = tile(true, R.drawable.vault_pic);
		NoMediaActivity empty = open(NoMediaActivity.class, caught);
		assertTrue(((TextView) empty.findViewById(R.id.textView1)).getText().toString().startsWith("Медиа файлов здесь нет"));
		// Opened without a type extra, the screen's button leads to Help.
		empty.findViewById(R.id.Button01).performClick();
		assertEquals(Help.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
		String[] types = {"pictures", "videos"};
		for (int i = 0; i < types.length; i++) {
			// A copy of the same intent with a type extra: "pictures" makes the button start
			// InternalHider with type 1, and "videos" with type 2.
			empty = open(NoMediaActivity.class, new Intent(caught).putExtra("type", types[i]));
			empty.findViewById(R.id.Button01).performClick();
			Intent hider = shadowOf(empty).getNextStartedActivity();
			assertEquals(InternalHider.class.getName(), hider.getComponent().getClassName());
			assertEquals(i + 1, hider.getIntExtra("type", 0));
		}
	}

	/**
	 * Depth-first search of the view tree for the ad banner view class.
	 */
	private boolean hasBanner(View v) {
		if (v instanceof MobclixMMABannerXLAdView) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasBanner(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	@Test
	public void emptyVaultShowsTheBannerOnlyWithAds() {
		// An explicit intent straight to NoMediaActivity, not one produced by a tile.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoMediaActivity.class);
		assertTrue(hasBanner(open(NoMediaActivity.class, intent).getWindow().getDecorView()));
		// Turning ads off affects only screens built afterwards; the second screen has no banner
		// but still has its button.
		new mySnippets(RuntimeEnvironment.getApplication()).showAds(false);
		NoMediaActivity adFree = open(NoMediaActivity.class, intent);
		assertTrue(!hasBanner(adFree.getWindow().getDecorView()) && adFree.findViewById(R.id.Button01) != null);
	}

	/**
	 * Creates the parent folders, then writes the given number of zero bytes, so the file length
	 * equals bytes.
	 */
	private void write(File f, int bytes) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsCountsFoldersFilesAndSizes() throws Exception {
		mySnippets snips = new mySnippets(RuntimeEnvironment.getApplication());
		File pics = new File(snips.getMyPictures());
		// Two folders and three files of 1000 + 2000 + 3000 bytes, plus a 10-byte file in
		// Отпуск/.thumbs.
		write(new File(pics, "Общее/a.bin"), 1000);
		write(new File(pics, "Общее/b.dll"), 2000);
		write(new File(pics, "Отпуск/c.bin"), 3000);
		write(new File(pics, "Отпуск/.thumbs/c.bin"), 10);
		// AsyncTask work runs on the calling thread, so the counting done by Details finishes
		// during setup and idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Details details = Robolectric.buildActivity(Details.class).setup().get();
		shadowOf(getMainLooper()).idle();
		// .thumbs does not count as a folder and its file does not count as an image, yet its 10
		// bytes are included in the size: 6000 + 10 = 6010.
		assertEquals("2", text(details, R.id.pic_folders));
		assertEquals("3", text(details, R.id.pic_images));
		assertEquals(FileUtils.Calculate.sizeToStr(6010), text(details, R.id.pic_size));
		// no video folder yet
		assertEquals("Error", text(details, R.id.vid_folders));
		// The progress bar is gone once counting has finished.
		assertEquals(View.GONE, details.findViewById(R.id.progressBar2).getVisibility());
	}
}
