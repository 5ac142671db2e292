/*
 * Declares the playback contract for an ImageView that shows a GIF: a subclass loads a file
 * through setGif, then play, pause, stop and single-frame stepping act on it, and cleanUp is the
 * release step.
 */
package jp.zalvefen.android.gifplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public abstract class MyGifView extends ImageView {

	public MyGifView (Context context){
		super(context);
	}
	
	public MyGifView(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public MyGifView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
	}
	
	public abstract void cleanUp();
	
	public abstract void stop();
	
	public abstract void play();
	
	public abstract void pause();
	
	public abstract boolean isPaused();
	
	/**
	 * Declared to throw IOException, so callers must handle a file that cannot be read.
	 */
	public abstract void setGif(final String inputFileName) throws IOException;
	
	public abstract boolean isStatic();  // gif がアニメーションかどうかを確認
	
	public abstract void setDecodeListener(GifView.decodeListener listener);
	
	public abstract void nextFrame();
	
	public abstract void prevFrame();
}
