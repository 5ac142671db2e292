package com.dalsanex.hideitpro.zzz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalsanex.hideitpro.MediaTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTCsmsShareIntentTest extends MediaTestSupport {
	@Test
	public void handsTheSharedItemOnAsSendMsg() {
		Uri pic = Uri.parse("file:///sdcard/p.jpg");
		Intent shared = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, pic);
		boolean declared = false;
		for (android.content.pm.ResolveInfo ri : app().getPackageManager().queryIntentActivities(shared, 0))
			declared |= ri.activityInfo.name.equals(HTCsmsShareIntent.class.getName());
		assertTrue(declared);

		Activity a = Robolectric.buildActivity(HTCsmsShareIntent.class, shared).setup().get();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent msg = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("android.intent.action.SEND_MSG", msg.getAction());
		assertNull(msg.getComponent());
		assertEquals(pic, msg.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/jpeg", msg.getType());
		assertTrue(a.isFinishing());
	}
}
