/*
 * Shows a full-screen, zoomable viewer over the file names in SingleTon.filesList, which live in
 * the folder named by the launch intent. Swipes, toolbar buttons and D-pad keys move
 * currentImgIndex with wraparound and then call startThread. startThread decodes the bitmap on a
 * pool thread and posts message codes to a Handler on the UI thread: 1 updates the counter, 3
 * resets zoom, 12 hides the bars, and any other code shows the bitmap. Decoded bitmaps sit in a
 * map of soft references keyed by index, filled by the loader and by one-ahead prefetching.
 * Delete, unhide and rotate run as AsyncTasks that change the file on disk and the list, then
 * clear that map.
 */
package com.dalsanex.hideitpro.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import pl.droidsonroids.gif.GifActivityNew;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.objects.SingleTon;
import com.dalsanex.imageutils.ThumbnailUtil;
import com.dalsanex.util.Db;
import com.dalsanex.util.mySnippets;
import com.sony.zoomview.DynamicZoomControl;
import com.sony.zoomview.ImageZoomView;
import com.sony.zoomview.LongPressZoomListener;
import com.sony.zoomview.LongPressZoomListener.gestureListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GalleryNew extends Activity implements View.OnClickListener{
	
	/**
	 * Folder holding the files; full images are read from picsPath/name and thumbnails from
	 * picsPath/.thumbs/name.
	 */
	private String picsPath;
	/**
	 * Mutable copy of the shared list. Cache keys are indexes into it, so removing an entry shifts
	 * every later index, which is why delete and unhide clear the cache.
	 */
	private ArrayList<String> images;
	private ImageZoomView mZoomView;
	/**
	 * Last bitmap produced by the loader; written on a pool thread and read by the Handler when
	 * its default message arrives.
	 */
	private Bitmap mBitmap;
	private Bitmap loadingBitmap;
	private Toast t;
	private ProgressDialog pDialog;
	/**
	 * Zero-based position in images; flick_next and flick_back keep it within 0..totalImages-1 by
	 * wrapping.
	 */
	private int currentImgIndex=0;
	private int totalImages=0;
	private TextView text;
	private LongPressZoomListener mZoomListener;
	private DynamicZoomControl mZoomControl;
	private ExecutorService pool;
	private Handler handler;
	/**
	 * Read and written by pool threads around the decode loop in startThread.
	 */
	private boolean   FLAG_BITMAP_LOADING=false;
	/**
	 * Degrees used by RotateAndSave: 90, 180 or 270 from the rotate dialog, reset to 0 by the prev
	 * and next buttons.
	 */
	private int rotateAngle=0;
	/**
	 * Only passed on to the slideshow; nothing here sorts by it.
	 */
	private int SORT_ORDER=0;
	boolean isFlicking=true;

	private LinearLayout bottomBar;
	private LinearLayout topBar;
	private mySnippets mSnippets;
	/**
	 * Soft references let the VM reclaim decoded bitmaps under memory pressure; a concurrent map
	 * because prefetch threads and loader threads both write into it.
	 */
	private ConcurrentHashMap<Integer, SoftReference<Bitmap>> cache= new ConcurrentHashMap<Integer, SoftReference<Bitmap>>();
	private String unhidePath;
	private AlertDialog rotatePop;
	private ImageButton gifBtn;
	/**
	 * Counts out-of-memory failures in retrieveBitmap across calls; the fifth one turns on
	 * low-memory mode for good.
	 */
	private int retries=0;
	/**
	 * Pool used only for prefetching, created on the first prefetch.
	 */
	private ExecutorService ex;
    /**
     * Pixel budgets for computeSampleSize: 640*480 = 307200 pixels in low-memory mode, 1024*1024 =
     * 1048576 otherwise.
     */
    private static final int MAX_PIXELS_LOW=640*480; 
    private static final int MAX_PIXELS_NORMAL=1024*1024;    

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mSnippets=new mySnippets(getApplicationContext());
        setContentView(R.layout.gallery);
        
        loadingBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.loading);
        
		Bundle b=getIntent().getExtras();
		picsPath=b.getString("directory");
		// startFrom arrives as a String extra and is parsed here, so a missing or non-numeric
		// value throws NumberFormatException.
		currentImgIndex=Integer.parseInt(b.getString("startFrom"));
		SORT_ORDER=b.getInt("sortOrder");
		// After a configuration change, the Integer returned by onRetainNonConfigurationInstance
		// replaces the start index, so the viewer stays on the image the user had reached.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			currentImgIndex=(Integer) data;
		}

		// finish() does not return from onCreate; the setup below is skipped only because it sits
		// in the else branch.
		if (SingleTon.filesList==null||SingleTon.filesList.length==0) {
			Toast.makeText(this, "В этой папке нет картинок", Toast.LENGTH_SHORT).show();
			finish();
		}
		else {
			// Copied into an ArrayList because Arrays.asList is fixed-size, and delete and unhide
			// later call remove on this list.
			images= new ArrayList<String>(Arrays.asList(SingleTon.filesList));
			if (images==null ||images.size()==0) {
				Toast.makeText(this, "В этой папке нет картинок", Toast.LENGTH_SHORT).show();
				finish();
			}
			else {
				totalImages=images.size();
				// Must run before the gesture listener is attached, since toggleNav uses bottomBar
				// and topBar.
				setNavigationControls();
				text=(TextView) findViewById(R.id.gallery_info);
				text.setText((currentImgIndex+1)+"/"+totalImages);

				mZoomControl = new DynamicZoomControl();	
				mZoomListener = new LongPressZoomListener(getApplicationContext());
				mZoomListener.setZoomControl(mZoomControl);

				mZoomView = (ImageZoomView) findViewById(R.id.currentView);
				mZoomView.setZoomState(mZoomControl.getZoomState());
				mZoomListener.setOnGestureListener(new gestureListener() {
					
					@Override
					public void onToggle() {
						toggleNav();
					}
					
					@Override
					public void onFlickForward() {
						// Pan and zoom are reset before the index changes, so the next image
						// starts centred at zoom 1.
						isFlicking=true;
						resetZoomState();
						flick_next(true);
						isFlicking=false;
					}
					@Override
					public void onFlickBackward() {
						isFlicking=true;
						resetZoomState();
						flick_back();
						isFlicking=false;
					}
				});

				// show the thumbnail until the full image is loaded
				if (mBitmap==null) {
					mBitmap= BitmapFactory.decodeFile(picsPath+"/.thumbs/"+images.get(currentImgIndex));
					if (mBitmap==null) {
						mBitmap=loadingBitmap;
					}
				}
				mZoomView.setImage(mBitmap);
				mZoomView.setOnTouchListener(mZoomListener);
				// The zoom control needs the view's aspect quotient, which is only available once
				// the image has been set.
				mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
				resetZoomState();
				// Steps back one so that flick_next's increment lands on the requested index. For
				// example, startFrom "0" becomes -1 here and flick_next brings it back to 0, then
				// prefetches index 1.
				currentImgIndex--;
				flick_next(true);
				// The handler is created inside startThread, so this delayed message must follow
				// flick_next; code 12 hides visible bars 1.5 seconds after opening.
				handler.sendEmptyMessageDelayed(12, 1500);
			}
		}
    }

    public void toggleNav() {
    	// Both bars follow bottomBar's state, so they always show or hide together.
    	if (bottomBar.getVisibility()==View.INVISIBLE) {
    		bottomBar.setVisibility(View.VISIBLE);
    		topBar.setVisibility(View.VISIBLE);
		}
    	else {
    		bottomBar.setVisibility(View.INVISIBLE);
    		topBar.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * Binds the nine toolbar buttons to onClick. gifBtn is kept in a field because the Handler
	 * switches its visibility for each image.
	 */
	public void setNavigationControls() {
		bottomBar=(LinearLayout) findViewById(R.id.linearLayout1);
		topBar=(LinearLayout) findViewById(R.id.linearLayout2);
		ImageButton delete=(ImageButton) findViewById(R.id.imageButton1);
		ImageButton unhide=(ImageButton) findViewById(R.id.imageButton2);
		ImageButton setas=(ImageButton) findViewById(R.id.imageButton3);
		ImageButton share=(ImageButton) findViewById(R.id.imageButton4);
		ImageButton details=(ImageButton) findViewById(R.id.imageButton5);
		ImageButton prev=(ImageButton) findViewById(R.id.imageButton6);
		ImageButton slideshow=(ImageButton) findViewById(R.id.imageButton7);
		ImageButton next=(ImageButton) findViewById(R.id.imageButton8);
		gifBtn=(ImageButton) findViewById(R.id.imageButton9);
		
		gifBtn.setOnClickListener(this);
		delete.setOnClickListener(this);
		unhide.setOnClickListener(this);
		setas.setOnClickListener(this);
		share.setOnClickListener(this);
		details.setOnClickListener(this);
		prev.setOnClickListener(this);
		slideshow.setOnClickListener(this);
		next.setOnClickListener(this);
	}
	
	/**
	 * Decodes an image into the cache on a background pool without touching the screen; getBitmap
	 * later finds it there.
	 */
	private void prefetchImage(final int index) {
		if (ex==null) {
			ex=Executors.newCachedThreadPool();
		}
		ex.execute(new Runnable() {
			
			@Override
			public void run() {
				addBitmapCache(index);
			}
		});		
	}

    /**
     * Wraps from the first image to the last (with 5 images, 0 becomes 4) and then queues a load;
     * unlike flick_next it never prefetches.
     */
    private void flick_back() {
    	currentImgIndex--;
    	if (currentImgIndex<0)
    		currentImgIndex=totalImages-1;

    	startThread();

	}

    /**
     * Wraps from the last image to the first (with 5 images, 4 becomes 0). With prefetch on, the
     * image after the new one, wrapping to 0, is decoded ahead.
     */
    private void flick_next(boolean prefetch) {
    	currentImgIndex++;
    	if (currentImgIndex>=totalImages)
    		currentImgIndex=0;
    	startThread();
    	if (prefetch) {
    		prefetchImage((currentImgIndex+1<totalImages)?currentImgIndex+1:0);
		}
	}
    
    /**
     * Synchronized so the pool and handler are created only once, even though RotateAndSave calls
     * this from a background thread. A Handler built with no arguments binds to the calling
     * thread's looper, so the first call must come from the UI thread, as the flick_next in
     * onCreate does.
     */
    public synchronized void startThread() {
    	if (pool==null) {pool=Executors.newCachedThreadPool();
    	handler=new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					text.setText((currentImgIndex+1)+"/"+totalImages);
					break;
				case 3:
					resetZoomState();
					break;
				case 12:
					if (bottomBar.getVisibility()==View.VISIBLE) {
						toggleNav();
					}
					break;
				default:
					// The loader posts -1, which lands here; this shows the GIF button only for
					// .gif names and puts mBitmap on screen.
					if (isGif(currentImgIndex)) {
						gifBtn.setVisibility(View.VISIBLE);
					}
					else {
						gifBtn.setVisibility(View.GONE);
					}
					if (mBitmap!=null) {
						mZoomView.setImage(mBitmap);
					}
					break;
				}
			};
		};}
    	
    	pool.execute(new Runnable() {
			
			@Override
			public void run() {
				// The counter is refreshed before the guard, so it moves at once even while
				// another decode is running.
				handler.sendEmptyMessage(1);
				// Only one decode runs at a time. A request that arrives during a load only
				// refreshes the counter; the running load then decodes again for the index it
				// moved to.
				if (!FLAG_BITMAP_LOADING) {
					FLAG_BITMAP_LOADING=true;
					int index;
					// Example: while index 3 is decoding, the user flicks to 4 and then 5; the
					// loop check sees 5, decodes it and never decodes 4.
					do {
						index=currentImgIndex;
						mBitmap=getBitmap(index);
						// Messages are handled in send order, so the zoom reset reaches the UI
						// thread before the image swap.
						handler.sendEmptyMessage(3);
						handler.sendEmptyMessage(-1);
					} while (index!=currentImgIndex);
					FLAG_BITMAP_LOADING=false;
				}
				
			}
		});
    }
    
    private boolean isGif(int imageIndex) {
		// The name goes through removeSwappedName before its extension is read, and the extension
		// is compared with lowercase "gif" using equals.
		String filename=mySnippets.removeSwappedName(images.get(imageIndex));
		final String ext = FileUtils.IO.getExt(filename);
		if (ext!=null && ext.equals("gif")) {
			return true;
		}
		else {
		return false;
		}
		
	}

	/**
	 * Skips indexes past the end and indexes already in the map. A key whose soft reference was
	 * cleared still counts as present here, while getBitmap treats it as a miss.
	 */
	public void addBitmapCache(int imageIndex) {
		if (imageIndex<totalImages) {
			if (cache.get(Integer.valueOf(imageIndex))==null) {
				Bitmap bm=retrieveBitmap(imageIndex);
				if (bm!=null) {
					cache.put(Integer.valueOf(imageIndex), new SoftReference<Bitmap>(bm));
				}
			}
		}
	}
    
    /**
     * Called from onLowMemory and before a rotation to free memory for other decodes.
     */
    private void cleanupBitmapsCache() {
    	try {
    	int imgIndex;
    	for (Iterator<Integer> i = cache.keySet().iterator(); i.hasNext();) {
            imgIndex = (i.next());
            // The current image's bitmap is kept because it may be the one on screen. Other
            // entries are recycled and dropped from the map, so they are decoded again when shown.
            if (imgIndex != currentImgIndex) {
                // If another thread removed this key after the iterator returned it, get returns
                // null and the exception ends the sweep; it is only logged.
                Bitmap b = cache.get(imgIndex).get();
                i.remove();
                if(b != null)
                    b.recycle();
            }
        }
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}
	}    
    /**
     * Returns the cached bitmap while its soft reference still holds one; otherwise decodes it and
     * stores the result. A failed decode stores a reference to null, which the next call treats as
     * a miss.
     */
    public Bitmap getBitmap(int imageIndex) {
        Bitmap bitmap = null;
        try {
            SoftReference<Bitmap> bmap = cache.get(Integer.valueOf(imageIndex));
            if(bmap !=null && bmap.get()!=null) {
                bitmap = bmap.get();
            } else {
                bitmap = retrieveBitmap(imageIndex);
                cache.put(Integer.valueOf(imageIndex), new SoftReference<Bitmap>(bitmap));
            }
        } catch (Exception e) {}
        return bitmap;
    }
    
    /**
     * Two-pass decode: the first pass reads only the image bounds, and the second decodes with a
     * sample size from ThumbnailUtil.computeSampleSize using 480 and the pixel budget for the
     * current memory mode.
     */
    private Bitmap retrieveBitmap(int imageIndex) {
		Bitmap newBit=null;
		try {
					final android.graphics.BitmapFactory.Options opts=new BitmapFactory.Options();
					opts.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(picsPath+"/"+images.get(imageIndex), opts);
					int sample;
					if (mSnippets.isLowMemory()) {
						// Low-memory mode uses the smaller 640*480 budget.
						sample=ThumbnailUtil.computeSampleSize(opts, 480, MAX_PIXELS_LOW);	
					}
					else {
						sample=ThumbnailUtil.computeSampleSize(opts, 480, MAX_PIXELS_NORMAL);
					}
					opts.inJustDecodeBounds=false;
					// BitmapFactory keeps about 1/n of each dimension for inSampleSize n and
					// rounds n down to a power of two.
					opts.inSampleSize=sample;
					opts.inPurgeable=true;
					opts.inPreferredConfig=Config.ARGB_8888;
					// Any exception leaves newBit null, so callers receive null.
					newBit=BitmapFactory.decodeFile(picsPath+"/"+images.get(imageIndex),opts);
				}
				catch (Exception e) {
				}
				catch (OutOfMemoryError e) {
						// retry with a smaller sample size; after several failures switch to low memory mode permanently
						if (!mSnippets.isLowMemory()) {
							retries++;
							if (retries>4) {
								mSnippets.isLowMemory(true);
								newBit=retrieveBitmap(imageIndex);
									
							}
							else {
								mSnippets.tempIsLowMemory(true);
								Bitmap bit=retrieveBitmap(imageIndex);
								mSnippets.tempIsLowMemory(false);
								newBit=bit;
							}
						}	
						
						else {
							newBit=null;
						}
						
					}
				return newBit;
	}
	@Override
	public void onClick(View v) {
		// Prev and next clear rotateAngle before moving; the other buttons call the same helpers
		// as the options menu.
		switch (v.getId()) {
		case R.id.imageButton5:
			showFileDetails();
			break;
		case R.id.imageButton6:
			rotateAngle=0;
			flick_back();
		break;
		case R.id.imageButton7:
			startSlideshow();
			break;
		case R.id.imageButton8:
			rotateAngle=0;
			flick_next(true);
		break;
			case R.id.imageButton1:
				deleteConfirmDialog();
				break;
			case R.id.imageButton2:
				unhideMenu();
				break;
			case R.id.imageButton3:
				setAs();
				break;
			case R.id.imageButton4:
				sendFile();
				
				break;
			case R.id.imageButton9:
				startGifActivity();
				break;
			default:
				break;
		}		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.gallery_view_new, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every entry except rotation repeats a toolbar action.
		switch (item.getItemId()) {
		case R.id.menu_slideshow:
			startSlideshow();
			break;

		case R.id.wallpapers:
			setAs();
			break;
		
		case R.id.menu_send:
			sendFile();
			break;

		case R.id.unhide:
			unhideMenu();
			break;
		case R.id.delete:
			deleteConfirmDialog();
			break;
		case R.id.menu_gif:
			startGifActivity();
			break;
		case R.id.menu_rotatePic:
			rotatePicsPopup();
			break;
			case R.id.details:
				showFileDetails();
				break;
		default:
			break;
		}
		return true;
	}
	
	
	/**
	 * One Toast is reused and cancelled before each show, so a new message replaces the old one
	 * instead of queueing behind it.
	 */
	public void showToast(String msg) {
		if (t==null) {
			t=Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		}
		try {
			t.cancel();
		} catch (Exception e) {
		}
		t.setText(msg);
		t.show();
	}
	
	private void rotatePicsPopup() {
		// The dialog is built once and reused, so each time it opens the angle goes back to 90 and
		// the first choice is rechecked to match.
		rotateAngle=90;
		if (rotatePop==null) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			final CharSequence[] choices= {"Повернуть по часовой стрелке","Повернуть против часовой стрелки","Вверх дном"};
			builder.setSingleChoiceItems(choices, 0, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						rotateAngle=90;
						break;
					case 1:
						rotateAngle=270;
						break;
					case 2:
						rotateAngle=180;
						break;
					default:
						break;
					}
				}
			});
			builder.setPositiveButton("Повернуть и сохранить", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						try {
							// Any failure to start the task is ignored, so no progress dialog or
							// toast appears.
							new RotateAndSave().execute(new String[0]);
						} catch (Exception e) {
						}
				}
			});
			builder.setNegativeButton("Отмена", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			rotatePop=builder.create();
		}
		rotatePop.getListView().setItemChecked(0, true);
		rotatePop.show();
		}
	
	/**
	 * One ProgressDialog is reused for delete, unhide and rotate.
	 */
	private void showProgressDialog(String msg,boolean cancelable) {
		if (pDialog==null) {
			pDialog=new ProgressDialog(this);
		}
		pDialog.setCancelable(cancelable);
		pDialog.setMessage(msg);
		pDialog.show();
	}
	private void hideProgressDialog() {
		try {
			// hide() keeps the dialog for reuse. Calling this before any dialog was created
			// throws, and the exception is ignored.
			pDialog.hide();
		} catch (Exception e) {
		}
	}

    @Override public Object onRetainNonConfigurationInstance() {
        // Read back in onCreate through getLastNonConfigurationInstance.
        return currentImgIndex;
    }
    
	@Override
	public void onPause() {
		// Either dialog may not exist yet; the resulting exception is ignored.
		try {
			rotatePop.dismiss();
		} catch (Exception e) {
		}
		try {
			pDialog.dismiss();
		} catch (Exception e) {
		}
		super.onPause();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        	case KeyEvent.KEYCODE_BACK:
            	try {
            		// Back returns the current index to the caller as the result code.
            		setResult(currentImgIndex);
                	finish();
                	return true;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            	flick_next(true);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            	flick_back();
                break;
            case KeyEvent.KEYCODE_MENU:
            	// Menu toggles the bars and consumes the key, so the options menu is not opened by
            	// it.
            	toggleNav();
            	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    
    private void resetZoomState() {
        // Pan 0.5/0.5 centres the image and zoom 1 fits it; notifyObservers makes the view redraw.
        mZoomControl.getZoomState().setPanX(0.5f);
        mZoomControl.getZoomState().setPanY(0.5f);
        mZoomControl.getZoomState().setZoom(1f);
        mZoomControl.getZoomState().notifyObservers();
    }

	@Override
	public void onLowMemory() {
		// Only the current index's bitmap survives this sweep.
		cleanupBitmapsCache();
	}

	public void deleteConfirmDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("Вы уверены, что хотите удалить этот файл\n\nВнимание:Это действие необратимо");
		builder.setPositiveButton("Да", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteFile().execute(new String[]{""});		
			}
		});
		builder.setNegativeButton("Нет", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
		
	}
	
	/**
	 * Deletes the full file and, only if that succeeds, its thumbnail. The entry is removed from
	 * images whether or not the delete succeeded. The cache is cleared because indexes shift, and
	 * flick_back moves to the previous image: deleting index 2 of 5 leaves 4 images and shows
	 * index 1, while deleting index 0 wraps to index 3.
	 */
	private class DeleteFile extends AsyncTask<String, Integer, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean error;
			final String filename=images.get(currentImgIndex);
			if (FileUtils.IO.deleteFile(new File(picsPath,filename))) {

				FileUtils.IO.deleteFile(new File(picsPath,".thumbs/"+filename));
				error=false;
			}
			else {
				error=true;
			}

						
			
			images.remove(currentImgIndex);
			totalImages=images.size();
			cache.clear();
			if (totalImages==0) {
				// When the last image is gone the activity closes instead of moving.
				finish();
			}
			else {
				flick_back();
			}
			return error;	
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Удаление файла... Подождите", false);

			
		}
		@Override
		protected void onPostExecute(Boolean error) {
			// true means failure.
			if (error) {
				showToast("Произошла ошибка в процессе удаления файла");
			}
			else {
				showToast("Файл удалён");	
			}
			hideProgressDialog();
		}
	}
	
	 public void unhideMenu() {
		 // The default target is external storage plus the hidden folder's own name; a folder
		 // ending in "Trip" is suggested as <external storage>/Trip. The choice is kept in
		 // unhidePath for the next time.
		 if (unhidePath==null) {
			 String dir=new File(picsPath).getName();
				unhidePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+dir;
		}
		 AlertDialog.Builder builder=new AlertDialog.Builder(this);
		 View v=getLayoutInflater().inflate(R.layout.edittext, null);
		 final EditText unHideText=(EditText) v.findViewById(R.id.editText1);
		 unHideText.setText(unhidePath);
		 unHideText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
		 builder.setMessage("Выберите папку, в которой будет находится файл");
		 builder.setView(v);
		 builder.setPositiveButton("Раскрыть", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						unhidePath=unHideText.getText().toString();
						new UnHideFiles().execute(new String[]{unhidePath});	
					}
				});
				// Opens the folder picker with request 0; onActivityResult takes its chosen path
				// and reopens this dialog.
				builder.setNegativeButton("Выбрать папку", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(getApplicationContext(),FolderSelector.class), 0);
					}
				});
				builder.create().show();
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the folder picker, whose path arrives in the action string. Request 10 is
		// the GIF viewer: result 1 goes forward and 2 goes back. Request 11 is the slideshow,
		// which returns a position in the action string.
		switch (requestCode) {
		case 0:
			if (resultCode==RESULT_OK) {
				unhidePath=data.getAction();
				unhideMenu();
			}
			break;
		
		case 10:
			
			switch (resultCode) {
			case 1:
				flick_next(true);			
				break;
			
				
			case 2:
				flick_back();			
				break;
			
				
			default:
				break;
			}
			break;
			
		case 11:
			if (resultCode == RESULT_OK) {
				// Reduced by one so flick_next's increment lands on the returned value: "5"
				// becomes 4, then 5.
				currentImgIndex=Integer.parseInt(data.getAction())-1;
				Log.i("GalleryNew",""+currentImgIndex);
				flick_next(true);
			}
			break;
			
		default:
			break;
		}
	}

	  
	private void showFileDetails(){
		mySnippets.showFileDetails(picsPath+"/"+images.get(currentImgIndex), this);
	}
	/**
	 * Shares the file through a content URI built from the folder's name and the unswapped file
	 * name. Db.updateEntry receives the full stored path before the chooser starts.
	 */
	private void sendFile() {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		String parent=new File(picsPath).getName();
		Uri uri=Uri.parse("content://com.dalsanex.hideitpro.Send/"+parent+"/"+mySnippets.removeSwappedName(images.get(currentImgIndex)));
		Db d=new Db(getApplicationContext());
		d.updateEntry(picsPath+"/"+images.get(currentImgIndex));
		i.setType("image/jpeg");
		i.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(i, "Отправить по"));
	}
	private void setAs() {
	try {
			Intent i=new Intent(Intent.ACTION_ATTACH_DATA);
			String parent=new File(picsPath).getName();
			Uri uri=Uri.parse("content://com.dalsanex.hideitpro.Send/"+parent+"/"+mySnippets.removeSwappedName(images.get(currentImgIndex)));
			Db d=new Db(getApplicationContext());
			d.updateEntry(picsPath+"/"+images.get(currentImgIndex));
			i.setDataAndType(uri, "image/jpeg");
			// Any exception while building or starting the chooser shows the toast below.
			i.putExtra("setWallpaper", true);
			startActivity(Intent.createChooser(i, "Установить как?"));
		} catch (Exception e) {
			showToast("Error: Wallpapers work only on android 2.0 and above");
		}
	}
	/**
	 * The slideshow starts at the current index, and its result comes back under request code 11.
	 */
	private void startSlideshow(){
		Intent i=new Intent(this,Slideshow.class);
		i.putExtra("picsPath", picsPath);
		i.putExtra("sortOrder", SORT_ORDER);
		i.putExtra("currentImgIndex", currentImgIndex);
		startActivityForResult(i, 11);
	}
	
	private class UnHideFiles extends AsyncTask<String, Integer, Boolean> {
		
		/**
		 * Creates the target folder and moves the file there under its removeSwappedName form.
		 * Success also requires deleting the thumbnail. Only on success are the list, the count
		 * and the cache updated, and the viewer stepped back as in DeleteFile.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			boolean error=true;
			String fileName = images.get(currentImgIndex);
			String unhidePath=params[0];
			File oldFile=new File(picsPath, fileName);
			new File(unhidePath).mkdirs();
			File newFile=new File(unhidePath, mySnippets.removeSwappedName(fileName));
			if (FileUtils.IO.renameFile(oldFile, newFile, false)) {
				if (new File(picsPath, ".thumbs/"+fileName).delete()) {
					error=false;
				}
				else {
					error=true;
				}		
			}
			else {
				error=true;
			}
			if (!error) {
				images.remove(currentImgIndex);
				totalImages=images.size();
				cache.clear();
				if (totalImages==0) {
					finish();
				}
				else {
					flick_back();
				}
			}
			return error;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Раскрытие файла... Подождите", false);
		}
		
		@Override
		protected void onPostExecute(Boolean error) {
			hideProgressDialog();
			if (error) {
				showToast("Произошла ошибка в процессе раскрытия файла");
			}
			else {
				showToast("Файл раскрыт");	
			}
			hideProgressDialog();
			// Asks the media scanner to pick up the file that was moved out.
			mSnippets.scanMedia();


		}
	}
	
	/**
	 * Rotates the current image and its thumbnail in place, then reloads the view. Results: null
	 * means saved, "oom" means an Error was caught, and "ex" means any other exception.
	 */
	private class RotateAndSave extends AsyncTask <String, String, String>{
		
		@Override
		protected String doInBackground(String... params) {
			// Frees the other cached bitmaps before the decode at full resolution below.
			cleanupBitmapsCache();
			// keep a copy of the original before overwriting it
			try {
				Matrix m=new Matrix();
				m.postRotate(rotateAngle);
				File pPath=new File(picsPath);
				// The backup goes three levels above picsPath: for /a/b/c/d the copy lands in
				// /a/.en/Pictures/d. The copy is made only if none exists, so repeated rotations
				// keep the first original.
				String path=pPath.getParentFile().getParentFile().getParentFile().getAbsolutePath();
				File toDir=new File(path+"/.en/Pictures/"+pPath.getName());
				toDir.mkdirs();
				File to=new File(toDir,images.get(currentImgIndex));
				if (!to.exists()) {
					FileUtils.IO.copyFile(new File(picsPath,images.get(currentImgIndex)), to, false);
				}
			} catch (Error e) {
				return "oom";
			}
			try {
				Matrix m=new Matrix();
				m.postRotate(rotateAngle);
				
			// Decoded without sampling, so a large image can raise OutOfMemoryError, which is
			// returned as "oom".
			Bitmap current=BitmapFactory.decodeFile(picsPath+"/"+images.get(currentImgIndex));
			Bitmap rotateBit=Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(),m, false);
			current.recycle();
			FileOutputStream out=new FileOutputStream(new File(picsPath+"/"+images.get(currentImgIndex)));
			// Always re-encoded as JPEG at quality 85, whatever the source format.
			rotateBit.compress(CompressFormat.JPEG, 85, out);
			out.close();
			// The cache is cleared so startThread decodes the rotated file instead of a stale
			// bitmap; the thumbnail is rotated afterwards with the same matrix.
			cache.clear();
			startThread();
			Bitmap thumb=BitmapFactory.decodeFile(picsPath+"/.thumbs/"+images.get(currentImgIndex));
			Bitmap rotateThumb=Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(),m, false);
			out=new FileOutputStream(new File(picsPath+"/.thumbs/"+images.get(currentImgIndex)));
			rotateThumb.compress(CompressFormat.JPEG, 85, out);
			out.close();
			return null;
			} catch (Error e) {
				return "oom";
			} catch (Exception e) {
				return "ex";
			}

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Поворот на "+rotateAngle+" градусов", false);
		}

		@Override
		protected void onPostExecute(String st) {
			// Only "oom" produces a message; "ex" closes the dialog without one.
			if (st!=null) {
				if (st.equals("oom")) {
					showToast("Недостаточно памяти для поворота картинки. Используйте для этого ПК");
				}
			}
			else {
				showToast("Повернуто и сохранено");
			}
			
			hideProgressDialog();
		}
	}

	private void startGifActivity() {
		Intent i=new Intent(getApplicationContext(), GifActivityNew.class);
		i.putExtra("path", picsPath+"/"+images.get(currentImgIndex));
		// Request code 10; onActivityResult steps forward or back according to the result.
		startActivityForResult(i, 10);
		
	}

}
