// Stand-in for the android-gif-drawable library's GifImageView: an ImageView whose GifDrawable
// can be paused and played again.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** True when no GIF is playing: it is paused, or the view shows no GIF. */
	public boolean isPaused() {
		Drawable drawable = getDrawable();
		return !(drawable instanceof GifDrawable && ((GifDrawable) drawable).isRunning());
	}

	public void play() {
		Drawable drawable = getDrawable();
		if (drawable instanceof GifDrawable) {
			((GifDrawable) drawable).start();
		}
	}

	public void pause() {
		Drawable drawable = getDrawable();
		if (drawable instanceof GifDrawable) {
			((GifDrawable) drawable).stop();
		}
	}
}
