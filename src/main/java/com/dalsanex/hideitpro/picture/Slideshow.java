/*
 * Shows the pictures of one folder full screen as a timed slideshow that alternates between two
 * zoom views. onCreate reads the preferences and intent extras, lists and optionally sorts the
 * file names, then starts a Timer whose task posts makeTransition to the UI thread every
 * slideshowDuration ms. Each transition advances the position and animates the active view out and
 * the hidden one in. When the out animation ends, the two views swap and the following picture is
 * decoded into the now hidden view on a background task. Pausing cancels the timer and shows an
 * overlay, and resuming creates a new Timer.
 */
package com.dalsanex.hideitpro.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.misc.Settings;
import com.dalsanex.imageutils.ThumbnailUtil;
import com.dalsanex.util.mySnippets;
import com.sony.zoomview.ImageZoomView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Slideshow extends Activity implements View.OnClickListener {

	//Instance Variables
	private ImageZoomView mZoomView[] = new ImageZoomView[2];

	/**
	 * Slot 0 and 1 of mZoomView take these layout ids in this order, and ACTIVE_VIEW_INDEX selects
	 * a view by its slot.
	 */
	private Integer[] viewIds = { R.id.view1, R.id.view2  };
	/**
	 * Position in the slideshow: in random order it indexes shuffeledIndices, otherwise it indexes
	 * images directly.
	 */
	private int currentImgIndex = 0;
	private int totalImages = 0;
	/**
	 * Milliseconds between transitions; below 2000 the views swap without animating.
	 */
	private int slideshowDuration = 5000;
	private int SLIDESHOW_ORDER = 0;
	/**
	 * A permutation of 0..totalImages-1, filled by setRandom and read only in random order.
	 */
	private ArrayList<Integer> shuffeledIndices = new ArrayList<Integer> ();

	private Bitmap loadingBitmap;
	private String picsPath;
	private String[] images;
	private Handler handler;
	
	private TextView text;
	/**
	 * Flipped with 1 - index, so it is always 0 or 1 and getHiddenView returns the other slot.
	 */
	private int ACTIVE_VIEW_INDEX = 1;

	private Animation inAnimation, outAnimation;
	/**
	 * Keys are picture indices into images, not slideshow positions.
	 */
	HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();

	/**
	 * A negative value lists the names in the order File.list gives them, without sorting.
	 */
	private int SORT_ORDER;
	mySnippets mSnippets;
	private static final int MAX_PIXELS_LOW = 640 * 480;
	private static final int MAX_PIXELS_NORMAL =  1024 * 1024;

	private boolean isLowMem = true;
	int retries = 0;
	public static final int SLIDESHOW_ORDER_RANDOM = 1;
	public static final int SLIDESHOW_ORDER_SEQUENTIAL = 2;
	private int ANIM_TYPE = 0;
	public static final int ANIM_TYPE_SLIDE = 0;
	public static final int ANIM_TYPE_CROSSFADE = 1;
	public static final int ANIM_TYPE_ZOOM = 2;
	
	private RelativeLayout pauseLayout;
	public boolean isPaused = false;
 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slideshow);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSnippets = new mySnippets(this);
		getSlideshowPrefs();
		setIntentData();
		loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		// After a configuration change, the index retained by onRetainNonConfigurationInstance
		// replaces the one from the intent.
		Object data = getLastNonConfigurationInstance();
		if (data != null)
			currentImgIndex = (Integer)data;

		if (SORT_ORDER > -1) {
			Log.i("Tobin", "sort:"+SORT_ORDER);
			Log.i("Tobin", "sort:"+mSnippets.getSortOrder());
			File[]  files = new File(picsPath).listFiles(FileUtils.Filters.nonHiddenFilter());
			images = FileUtils.Calculate.getNameListFromFiles(FileUtils.Sort.sort(files, SORT_ORDER));
		} else {
			images = new File(picsPath).list(FileUtils.Filters.nonHiddenFileNameFilter());
		}
		// Returning here means the views and timer are never set up for an empty or unreadable
		// folder.
		if (images == null || images.length == 0) {
			showToast("В этой папке нет картинок");
			finish();
			return;
		}
		totalImages = images.length;

		// setRandom needs totalImages to be set first, since it fills the permutation up to that
		// count.
		if(SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM)
			setRandom();

		for (int i = 0 ; i < 2 ; i++) {
			mZoomView[i] = (ImageZoomView) findViewById(viewIds[i]);
		}
		Bitmap mBitmap = retrieveBitmap(currentImgIndex);
		if (mBitmap == null)
			mBitmap = loadingBitmap;
		handler = new Handler();
		setupPauseScreen();
		// Both views get the same bitmap. The first out animation then ends in transitionComplete,
		// which swaps the views and loads the next picture.
		getActiveView().setImage(mBitmap);
		getHiddenView().setImage(mBitmap);
		getActiveView().startAnimation(outAnimation);
		getHiddenView().startAnimation(inAnimation);
		scheduleTimer();
	}

	
	
	Timer timer;
	private void scheduleTimer() {
		timer = new Timer();
		// TimerTask runs on the timer's own thread, so the transition is posted through the
		// handler to the UI thread. The first run comes slideshowDuration ms from now, then one
		// follows every slideshowDuration ms.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.post(makeTransition);
			}
		}, new Date(System.currentTimeMillis()+ slideshowDuration), slideshowDuration);
	}

	
	
	private void setRandom() {
		SLIDESHOW_ORDER = SLIDESHOW_ORDER_RANDOM;
		// The list is filled only while empty, so a later call reshuffles the same indices. For
		// example, 3 images give [0,1,2], which might become [2,0,1].
		if(shuffeledIndices.size() == 0)
			for (int i = 0 ; i < totalImages ; i++ ) {
				shuffeledIndices.add(i);
			}
		Collections.shuffle(shuffeledIndices, new Random(System.currentTimeMillis()));
	}

	private void setupPauseScreen() {
		text = (TextView) findViewById(R.id.textView1);
		text.setText("Картинка "+(currentImgIndex+1)+" из "+totalImages);
		
		pauseLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		pauseLayout.setVisibility(View.GONE);
		 Button exit = (Button) findViewById(R.id.button2);
		 Button settings = (Button) findViewById(R.id.button3);
		 settings.setOnClickListener(this);
		 exit.setOnClickListener(this);
		 
		 //Listen to clicks on zoomviews
		 mZoomView[0].setOnClickListener(this);
		 mZoomView[1].setOnClickListener(this);
	}

	Runnable makeTransition = new Runnable() {
		@Override
		public void run() { makeTransition();	}
	};

	private void makeTransition() {
		// wrap around after the last image
		if (currentImgIndex < totalImages - 1)
			currentImgIndex++;
		else
			currentImgIndex = 0;
		// For example, with 5 images a position of 4 becomes 0.
		if (slideshowDuration < 2000)
			transitionComplete();
		else {
			getActiveView().startAnimation(outAnimation);
			getHiddenView().startAnimation(inAnimation);
		}
	}

	private void transitionComplete() {
		getActiveView().setVisibility(View.INVISIBLE);
		getHiddenView().setVisibility(View.VISIBLE);
		ACTIVE_VIEW_INDEX = 1 - ACTIVE_VIEW_INDEX;

		// After the flip, the hidden view is the one that just slid out. The loader fills it with
		// the picture one position past the already advanced currentImgIndex, ready for the next
		// transition.
		new PicLoader().execute(nextImageIndex());
	}

	private void setIntentData() {
		Bundle extras = getIntent().getExtras();
		picsPath = extras.getString("picsPath");
		SORT_ORDER = extras.getInt("sortOrder");
		currentImgIndex = extras.getInt("currentImgIndex");
	}

	private ImageZoomView getActiveView() {
		return mZoomView[ACTIVE_VIEW_INDEX];
	}

	private ImageZoomView getHiddenView() {
		return mZoomView[1 - ACTIVE_VIEW_INDEX];
	}

	/**
	 * Returns the picture index at position currentImgIndex+1, wrapping to 0. With [2,0,1] in
	 * random order, position 1 gives shuffeledIndices.get(2) = 1, and position 2 gives get(0) = 2.
	 */
	private int nextImageIndex() {
		return (currentImgIndex < totalImages - 1) ?
				((SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM)? shuffeledIndices.get(currentImgIndex + 1): (currentImgIndex + 1) )
				: ((SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM)? shuffeledIndices.get(0) :0);
	}

	private int cacheInt() {
		return (nextImageIndex() < totalImages)  ?  (nextImageIndex()+1) : 1;
	}

	/** Add a future Bitmap to the cache. **/
	public void addBitmapCache(int imageIndex) {
		// A key whose soft reference was already cleared still counts as present, so it is not
		// decoded again here.
		if(imageIndex < totalImages && cache.get(imageIndex) == null) {
			Bitmap bm = retrieveBitmap(imageIndex);
			if (bm != null)
				cache.put(imageIndex, new SoftReference<Bitmap>(bm));
		}
	}

	/** Recycle the cached bitmaps except those that may be on screen, and drop them from the cache. **/
	private void cleanupBitmapsCache() {
		try {
			// The pictures at the previous (still sliding out), current and next position may be
			// on a view. Keys are picture indices, so in random order positions map through
			// shuffeledIndices.
			ArrayList<Integer> shown = new ArrayList<Integer>();
			// For example, with 5 images and currentImgIndex 0, positions -1, 0 and 1 become 4, 0
			// and 1.
			for (int p = currentImgIndex - 1; p <= currentImgIndex + 1; p++)
				shown.add((SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM) ? shuffeledIndices.get((p + totalImages) % totalImages) : (p + totalImages) % totalImages);
			Iterator<Integer> keys = cache.keySet().iterator();
			while(keys.hasNext()) {
				int imgIndex = keys.next();
				if (!shown.contains(imgIndex)) {
					Bitmap b =  cache.get(imgIndex).get();
					// Removing through the iterator keeps the keySet iteration valid while entries
					// are dropped.
					keys.remove();
					if(b != null)
						b.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmap(int imageIndex) {
	Bitmap	bitmap = null;
		try {
			SoftReference<Bitmap> bmap = cache.get(imageIndex);
			// A cleared soft reference is handled like a miss: the file is decoded again and the
			// entry replaced.
			if (bmap != null && bmap.get() != null) {
				bitmap = bmap.get();
			} else {
				bitmap = retrieveBitmap(imageIndex);
				if(bitmap != null)
					cache.put(imageIndex, new SoftReference<Bitmap>(bitmap));
			}
		} catch (Exception e) {	}

		// Never returns null; the icon bitmap stands in when decoding fails.
		return (bitmap != null)? bitmap : loadingBitmap;
	}

	private Bitmap retrieveBitmap(int imageIndex) {
		Log.i("Tobin", picsPath+"/"+images[imageIndex]);
		Bitmap newBit = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the dimensions, so computeSampleSize can choose a
			// subsampling factor before any pixels are allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picsPath+"/"+images[imageIndex], opts);

			int sample = 0;
			if (isLowMem)
				sample = ThumbnailUtil.computeSampleSize(opts, 480, MAX_PIXELS_LOW);
			else
				sample = ThumbnailUtil.computeSampleSize(opts, 480, MAX_PIXELS_NORMAL);

			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			opts.inPurgeable = true;

			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			newBit = BitmapFactory.decodeFile(picsPath+"/"+images[imageIndex], opts);
		} catch (Exception e) {
			e.printStackTrace();
		} catch ( OutOfMemoryError e) {
			// Only an error at the normal budget is retried, at the low one; one at the low
			// budget gives null, and the loading image is shown.
			if (!isLowMem) {
				retries++;
				// From the fifth error on, the low budget stays selected for later decodes. Before
				// that, it is switched back after the one retry.
				if (retries > 4) {
					isLowMem = true;
					newBit = retrieveBitmap(imageIndex);
				} else {
					isLowMem = true;
					Bitmap bit = retrieveBitmap(imageIndex);
					isLowMem = false;
					newBit = bit;
				}
			}
		}
		return newBit;
	}

	@Override
	public void onClick(View v) {
		// Both zoom views toggle pause. The settings button opens Settings for a result, which
		// onActivityResult picks up, and the exit button posts the current picture as the result
		// before finishing.
		switch(v.getId()){
		case R.id.view1:
			if (isPaused)
				resumeSlideshow();
			else
				pauseSlideshow();
			break;
		case R.id.view2:
			if (isPaused)
				resumeSlideshow();
			else
				pauseSlideshow();
			break;
			
		case R.id.button3:
			startActivityForResult(new Intent(getApplicationContext(), Settings.class), 0);
			break;
			
		case R.id.button1:
			resumeSlideshow();
			break;
		
		case R.id.button2:
			setMyResult();
			finish();
			break;
		}
	}

	Toast toast;
	public void showToast(String msg) {
		// One Toast is reused and the previous one is cancelled, so a new message replaces the old
		// one instead of queueing behind it.
		if (toast == null)
			toast=Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT);
		try {	toast.cancel(); } catch (Exception e) {}
		toast.setText(msg);
		toast.show();
	}

	
	/**
	 * doInBackground decodes off the UI thread, and onProgressUpdate hands the bitmap to the UI
	 * thread.
	 */
	private class PicLoader extends AsyncTask<Integer, Bitmap, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			Bitmap bit = getBitmap(params[0]);
			if (bit != null)
				publishProgress(bit);
			return null;
		}
		
		@Override
		protected void onProgressUpdate (Bitmap... bitmaps) {
			// The hidden view is looked up at publish time, after transitionComplete has already
			// flipped ACTIVE_VIEW_INDEX.
			getHiddenView().setImage(bitmaps[0]);
		}

		@Override
		protected void onPostExecute(Void result) {}
	}
	
	@Override
	public void onLowMemory() {
		cleanupBitmapsCache();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// onCreate reads this value back through getLastNonConfigurationInstance.
		return currentImgIndex;
	}

	private void setupAnimation()	 {
		switch (ANIM_TYPE) {
		case ANIM_TYPE_SLIDE:
			inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			break;
		case ANIM_TYPE_CROSSFADE:
			inAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			outAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			break;
		case ANIM_TYPE_ZOOM:
			inAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
			outAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
			break;	
		}
		// Only the out animation has a listener, so each transition completes exactly once.
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation arg0) {}
			@Override public void onAnimationRepeat(Animation arg0) {}
			@Override public void onAnimationEnd(Animation arg0) { 
				transitionComplete(); 
			}
		});
	}
	
	@Override
	public void onPause() {
			// Pausing here cancels the timer, so no transitions run while the activity is hidden.
			// The toast that pauseSlideshow just showed is cancelled right after.
			pauseSlideshow();
		try {
			toast.cancel();
		} catch (Exception e ) {}
		super.onPause();
	}
	
	private void pauseSlideshow() {
		isPaused = true;
		// A cancelled Timer cannot be scheduled again, which is why resumeSlideshow builds a new
		// one.
		timer.cancel();
		pauseLayout.setVisibility(View.VISIBLE);
		text.setText("Картинка "+(currentImgIndex+1)+" из "+totalImages);
		showToast("Нажмите, чтобы продолжить");
	}
	
	
	private void resumeSlideshow() {
		isPaused = false;
		scheduleTimer();
		pauseLayout.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled;
		switch(keyCode){
		
		case KeyEvent.KEYCODE_BACK:
			// The first back press pauses, and a back press while paused exits with the current
			// picture as the result.
			if (isPaused) {
				setMyResult();
				finish();
			} else {
				pauseSlideshow();
			}
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The new duration takes effect at the next resume, because scheduleTimer reads
		// slideshowDuration when it builds the timer.
		getSlideshowPrefs();
		if (SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM)
			setRandom();
	}
	
	public void getSlideshowPrefs() {
		Log.i("Tobin", mSnippets.slideshowOrder());
		SLIDESHOW_ORDER = mSnippets.slideshowOrder().equals("random")?
				SLIDESHOW_ORDER_RANDOM : SLIDESHOW_ORDER_SEQUENTIAL;
		
		// The values of arrays_slideshow.xml (Settings): "slide", "fade", anything else zooms.
		if (mSnippets.slideshowAnim().equals("fade"))
			ANIM_TYPE = ANIM_TYPE_CROSSFADE;
		else if (mSnippets.slideshowAnim().equals("slide"))
			ANIM_TYPE = ANIM_TYPE_SLIDE;
		else
			ANIM_TYPE = ANIM_TYPE_ZOOM;
		
		slideshowDuration = mSnippets.slideshowDuration();
		// This must follow the ANIM_TYPE choice, because setupAnimation loads the animations for
		// that type.
		setupAnimation();
	}
	
	private void setMyResult() {
		// The result intent's action string carries a picture index. In random order the position
		// is mapped through shuffeledIndices, so [2,0,1] at position 0 gives "2".
		String curr =  "";
		if (SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM)
		curr += String.valueOf(shuffeledIndices.get(currentImgIndex));
		else
			curr += String.valueOf(currentImgIndex);
		Log.i("Tobin", curr);
		setResult(RESULT_OK, new Intent(curr));
	}

}
