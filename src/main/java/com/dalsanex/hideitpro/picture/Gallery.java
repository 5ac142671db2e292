/*
 * Shows the pictures and videos of one hidden folder in a swipeable pager, with delete, share,
 * set-as, unhide, details and rotate actions for the current item. File names come from the
 * retained list or from SingleTon.filesList, and each is resolved against the "directory" extra.
 * Each page is tagged with its file name, so background loaders on a two-thread executor can find
 * the page and post decoded bitmaps back to the UI thread. MemoryCache holds full bitmaps keyed by
 * file name and thumbnails keyed by thumb path. Rotations live in a name-to-angle map that is read
 * from, and written back to, the folder's rotation file.
 */
package com.dalsanex.hideitpro.picture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.MyViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalsanex.croplib.SetWallpaper;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.audio.VideoPlayer;
import com.dalsanex.hideitpro.objects.SingleTon;
import com.dalsanex.imageutils.MyThumbUtil;
import com.dalsanex.photoview.ImageUtils;
import com.dalsanex.photoview.PhotoView;
import com.dalsanex.photoview.PhotoViewPager;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.MyDialogs;
import com.dalsanex.util.PopupMenuCompat;
import com.dalsanex.util.RotationUtils;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifActivityNew;

/**
 * Serves as the click listener for the toolbar buttons, the popup rows and each page's PhotoView,
 * and as the pager's touch interceptor, so a photo can claim a drag instead of the page turning.
 */
public class Gallery extends LogoutActivity implements View.OnClickListener, PhotoViewPager.OnInterceptTouchListener {

	private ImageUtils imageUtils;
	private PhotoViewPager pager;
	private MyPagerAdapter adapter;
	private TextView photoCounter;
	/**
	 * File names in parent, in page order. The adapter count, the page tags and every path helper
	 * index into this list, so each removal is followed by notifyDataSetChanged.
	 */
	private ArrayList<String> files;
	/**
	 * Copy of files taken when a slideshow starts; stopSlideshow restores it after a random
	 * shuffle.
	 */
	private ArrayList<String> origFiles;
	private String parent;
	private File parentFile;
	private View ll1;
	private ImageButton more;
	/**
	 * Stored rotation per file name, in degrees; a name with no entry means 0.
	 */
	private HashMap<String, Integer> rotates;

	/**
	 * Request code for the folder picker started when the unhide dialog is cancelled.
	 */
	private static final int PICK_FOLDER = 0;
	/**
	 * The ACTION_ values are passed to PopupMenuCompat as row ids, and onClick tells the rows
	 * apart by comparing v.getId() with them.
	 */
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_SHARE = 2;
	private static final int ACTION_SET = 3;
	private static final int ACTION_UNHIDE = 4;
	private static final int ACTION_INFO = 5;
	private static final int ACTION_ROTATE = 6;

	/**
	 * GIF is the request code for both the GIF viewer and the video player; SLIDESHOW is the one
	 * for the Slideshow activity.
	 */
	private static final int GIF = 10;
	private static final int SLIDESHOW = 11;
	private static final int SLIDESHOW_SEQUENTIAL = 0;
	private static final int SLIDESHOW_RANDOM = 1;

	PopupMenuCompat compat;
	/**
	 * Runs every decode, rotation, copy and delete job, so at most two run at once and the rest
	 * wait in the queue.
	 */
	ExecutorService exec = Executors.newFixedThreadPool(2);
	/**
	 * Marks positions whose loader is queued or running, so bindPhoto does not queue a second load
	 * for the same page.
	 */
	SparseBooleanArray threadRun = new SparseBooleanArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setTheme(R.style.GalleryTheme);
		setContentView(R.layout.photo_activity_view);
		imageUtils = ImageUtils.getInstance(this);
		pager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
		photoCounter = (TextView) findViewById(R.id.gallery_info);
		pager.setOnInterceptTouchListener(this);
		pager.setOffscreenPageLimit(1);
		// After a configuration change the retained list is reused, so deletions and unhides made
		// earlier survive. Otherwise the shared array is copied into a new list that can be
		// modified.
		if (getLastCustomNonConfigurationInstance() != null) {
			files = (ArrayList<String>) getLastCustomNonConfigurationInstance();
		}
		if (files == null) {
			files = new ArrayList<String>(Arrays.asList(SingleTon.filesList));
		}

		// Every file path is built from the "directory" extra as parent plus separator plus name.
		Bundle b = getIntent().getExtras();
		parent = b.getString("directory");
		parentFile = new File(parent);

		// The adapter is set before setPhotoCounter runs, because the counter reads
		// adapter.getCount().
		adapter = new MyPagerAdapter(this);
		pager.setAdapter(adapter);
		setPhotoCounter();

		// Binds the selected page if its PhotoView has no photo yet. Then it updates the counter
		// and sets the title to the file name as returned by removeSwappedName.
		pager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				View parent = pager.findViewWithTag(files.get(position));
				if (parent != null) {
					PhotoView p = (PhotoView) parent.findViewById(R.id.photo_view);
					if (p != null && !p.isPhotoBound()) {
						bindPhoto(position);
					}
				}
				setPhotoCounter();
				getSupportActionBar().setTitle(mySnippets.removeSwappedName(files.get(position)));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Jumps without animation to the "startFrom" index; a missing key gives 0, the first page.
		pager.setCurrentItem(b.getInt("startFrom"), false);

		more = (ImageButton) findViewById(R.id.imageButton5);
		more.setOnClickListener(this);
		findViewById(R.id.imageButton6).setOnClickListener(this);
		findViewById(R.id.imageButton7).setOnClickListener(this);
		findViewById(R.id.imageButton8).setOnClickListener(this);
		ll1 = findViewById(R.id.linearLayout1);
		ll1.setVisibility(View.VISIBLE);

		// getFromDecode applies these angles when decoding full images, and rotateBitmap updates
		// them and writes them back.
		rotates = RotationUtils.readRotationFile(parent);
	}

	/**
	 * Shows the one-based position over the total, e.g. index 2 of 12 files gives "3/12".
	 */
	private void setPhotoCounter() {
		photoCounter.setText(pager.getCurrentItem() + 1 + "/" + adapter.getCount());
	}

	/**
	 * Dispatches on the view id. The overflow button builds a fresh PopupMenuCompat on each press,
	 * and each row dismisses the popup and acts on the current item. A tap on the photo stops a
	 * running slideshow, opens a GIF or video, or toggles the controls.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.imageButton5) {
			Resources r = getResources();
			compat = new PopupMenuCompat(this);
			compat.addView(ACTION_DELETE, r.getString(R.string.Delete), r.getDrawable(R.drawable.ic_action_delete_dark),
					this);
			compat.addView(ACTION_SHARE, r.getString(R.string.Share), r.getDrawable(R.drawable.ic_action_share_dark),
					this);
			compat.addView(ACTION_UNHIDE, r.getString(R.string.Unhide), r.getDrawable(R.drawable.ic_action_undo_dark),
					this);
			compat.addView(ACTION_SET, r.getString(R.string.Set), r.getDrawable(R.drawable.ic_action_set_dark), this);
			compat.addView(ACTION_INFO, r.getString(R.string.Details), r.getDrawable(R.drawable.ic_action_info_dark),
					this);
			compat.addView(ACTION_ROTATE, r.getString(R.string.Rotate), r.getDrawable(R.drawable.ic_action_rotate_dark),
					this);
			// The button stays selected while the popup is open; the dismiss listener clears it.
			compat.showAtView(findViewById(R.id.imageButton5), true, new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					findViewById(R.id.imageButton5).setSelected(false);
				}
			});
			findViewById(R.id.imageButton5).setSelected(true);
		} else if (i == ACTION_DELETE) {
			compat.dismiss();
			delete(pager.getCurrentItem());
		} else if (i == ACTION_SHARE) {
			compat.dismiss();
			share(pager.getCurrentItem());
		} else if (i == ACTION_SET) {
			compat.dismiss();
			setAs(pager.getCurrentItem());
		} else if (i == ACTION_UNHIDE) {
			compat.dismiss();
			// Passing null makes unhideMenu look up the stored unhide path for the current file.
			unhideMenu(null);
		} else if (i == ACTION_INFO) {
			compat.dismiss();
			mySnippets.showFileDetails(getFilePath(pager.getCurrentItem()), this);
		} else if (i == ACTION_ROTATE) {
			compat.dismiss();
			rotatePicsPopup();
		}

		else if (i == R.id.imageButton6) {
			goPrev();
		} else if (i == R.id.imageButton7) {
			// Slideshow receives the folder and the current index; its result, handled under
			// SLIDESHOW, is the index to return to.
			Intent slideshow = new Intent(this, Slideshow.class);
			slideshow.putExtra("picsPath", parent);
			slideshow.putExtra("currentImgIndex", pager.getCurrentItem());
			startActivityForResult(slideshow, SLIDESHOW);
		} else if (i == R.id.imageButton8) {
			goNext();
		} else if (i == R.id.photo_view) {
			if (isSlideshowOn) {
				getSupportActionBar().show();
				ll1.setVisibility(View.VISIBLE);
				stopSlideshow();
			} else if (isVideo(pager.getCurrentItem())) {
				// GIFs open in GifActivityNew and other video types in VideoPlayer. Both use
				// request code GIF, so result code 1 or 2 from either moves to the next or
				// previous item.
				if (isGif(pager.getCurrentItem())) {
					Intent gifIntent = new Intent(this, GifActivityNew.class);
					gifIntent.putExtra("path", getFilePath(pager.getCurrentItem()));
					startActivityForResult(gifIntent, GIF);
				} else {
					Intent vidIntent = new Intent(this, VideoPlayer.class);
					vidIntent.setData(Uri.fromFile(new File(getFilePath(pager.getCurrentItem()))));
					startActivityForResult(vidIntent, GIF);
				}
			} else {
				// Toggles ll1 and the action bar together. On Honeycomb and later, the system bars
				// are also dimmed with low-profile mode while ll1 is hidden.
				int visibility = ll1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
				ll1.setVisibility(visibility);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (visibility == View.VISIBLE) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					} else {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				}
				if (visibility == View.VISIBLE) {
					getSupportActionBar().show();
				} else {
					getSupportActionBar().hide();
				}
			}

		}
	}

	/**
	 * Wraps around. From the last of 5 items (index 4) it jumps without animation to 0; from any
	 * other index it scrolls to the next one.
	 */
	private void goNext() {
		if (adapter.getCount() > pager.getCurrentItem() + 1) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		} else {
			pager.setCurrentItem(0, false);
		}

	}

	/**
	 * From index 0 it jumps without animation to the last index; from any other index it scrolls
	 * back one.
	 */
	private void goPrev() {
		if (pager.getCurrentItem() > 0) {
			pager.setCurrentItem(pager.getCurrentItem() - 1, true);
		} else {
			pager.setCurrentItem(adapter.getCount() - 1, false);
		}

	}

	/**
	 * Recycles the removed full-size bitmap. destroyItem calls ph.clear() before this, so the page
	 * has already let go of the bitmap.
	 */
	private void removeFromCache(String file) {
		Bitmap b = MemoryCache.removeEntry(file);
		if (b != null) {
			b.recycle();
		}
	}

	/**
	 * Full bitmaps are cached under the bare file name and thumbnails under their .thumbs path, so
	 * the two never share a key.
	 */
	private Bitmap getFromCache(int position) {
		return MemoryCache.get(files.get(position));
	}

	/**
	 * Thumbnails are decoded at angle 0 because rotateBitmap saves them already turned.
	 */
	private Bitmap getThumbnail(final int position) {
		String thumbPath = parent + "/.thumbs/" + files.get(position);
		Bitmap b = MemoryCache.get(thumbPath);
		if (b == null) {
			b = imageUtils.createLocalBitmap(thumbPath, 0);
			if (b != null) {
				b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				MemoryCache.put(thumbPath, b);
			}
		}
		return b;
	}

	/**
	 * Videos and GIFs return null here, so their pages keep only the thumbnail. Images are decoded
	 * at their stored angle and cached under the file name.
	 */
	private Bitmap getFromDecode(final int position) {
		Bitmap bitmap = null;
		if (!isVideo(position)) {
			final int angle = rotates.containsKey(files.get(position)) ? rotates.get(files.get(position)) : 0;
			bitmap = imageUtils.createLocalBitmap(parent + "/" + files.get(position), angle);
			if (bitmap != null) {
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				MemoryCache.put(files.get(position), bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Queues at most one loader per position. A cached full bitmap is shown at once; otherwise the
	 * thumbnail is shown first and then replaced by the full decode. Clearing the flag at the end
	 * lets a later call reload the page.
	 */
	private void bindPhoto(final int position) {
		if (!threadRun.get(position)) {
			threadRun.put(position, true);

			final Runnable loader = new Runnable() {

				@Override
				public void run() {
					Bitmap b = getFromCache(position);
					if (b == null) {
						Bitmap thumb = getThumbnail(position);
						findAndSet(position, thumb);
						Bitmap full = getFromDecode(position);
						findAndSet(position, full);
					} else {
						findAndSet(position, b);
					}
					threadRun.put(position, false);
				};
			};
			exec.execute(loader);
		}
	}

	/**
	 * Looks the page up by its tag when the bitmap is ready, so a result for a page that is not in
	 * the pager is dropped. Null bitmaps are ignored, and the actual bind is posted to the UI
	 * thread.
	 */
	private void findAndSet(int position, Bitmap b) {
		if (b != null) {
			try {
				View v = pager.findViewWithTag(files.get(position));
				if (v != null) {
					PhotoView p = (PhotoView) v.findViewById(R.id.photo_view);
					runOnUiThread(bindRunnable(p, b));
				}
			} catch (Exception e) {
			}
		}

	}

	private Runnable bindRunnable(final PhotoView p, final Bitmap b) {
		return new Runnable() {

			@Override
			public void run() {
				p.bindPhoto(b);
			}
		};
	}

	/**
	 * Asks the current PhotoView whether it wants a drag to the left and to the right, and maps
	 * the two answers to NONE, LEFT, RIGHT or BOTH. It also rebinds the current page if it has no
	 * photo.
	 */
	@Override
	public PhotoViewPager.InterceptType onTouchIntercept(float origX, float origY) {
		View v = pager.findViewWithTag(files.get(pager.getCurrentItem()));
		PhotoViewPager.InterceptType type;
		if (v == null) {
			type = PhotoViewPager.InterceptType.NONE;
		} else {
			PhotoView ph = (PhotoView) v.findViewById(R.id.photo_view);
			boolean interceptLeft = ph.interceptMoveLeft(origX, origY);
			boolean interceptRight = ph.interceptMoveRight(origX, origY);
			if (!ph.isPhotoBound()) {
				bindPhoto(pager.getCurrentItem());
			}
			type = (interceptLeft ? (interceptRight ? PhotoViewPager.InterceptType.BOTH : PhotoViewPager.InterceptType.LEFT)
					: (interceptRight ? PhotoViewPager.InterceptType.RIGHT : PhotoViewPager.InterceptType.NONE));
		}
		return type;
	}

	/**
	 * Inflates one page per position, tags it with the file name and binds it in the background.
	 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds the pages;
	 * delete, unhide and the slideshow shuffle depend on this.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		LayoutInflater mInflater;

		public MyPagerAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return (files != null) ? files.size() : 0;
		}

		@Override
		public Object instantiateItem(View collection, final int position) {
			View v = mInflater.inflate(R.layout.photoview, null);
			PhotoView photo = (PhotoView) v.findViewById(R.id.photo_view);
			photo.setOnClickListener(Gallery.this);
			photo.enableImageTransforms(true);
			// Video files get the play icon drawn over them; other files have the icon cleared.
			if (isVideo(position)) {
				photo.setVideoIcon(BitmapFactory.decodeResource(getResources(), R.drawable.gif_play_icon));
			} else {
				photo.setVideoIcon(null);
			}
			v.setTag(files.get(position));
			((MyViewPager) collection).addView(v, 0);
			// Loaded once the page can be found by its tag, so the loader's result is not lost.
			bindPhoto(position);
			return v;
		}

		@Override
		public int getItemPosition(Object obj) {
			return POSITION_NONE;
		}

		/**
		 * Releases the page's photo and its cached full bitmap when the pager drops the page. With
		 * an offscreen limit of 1, only the current page and its neighbours keep theirs.
		 */
		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			PhotoView ph = (PhotoView) ((View) view).findViewById(R.id.photo_view);
			ph.clear();
			removeFromCache((String) ((View) view).getTag());
			((MyViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Returns 0 when no angle is stored or the map is null.
	 */
	private int rotationAngle(int index) {
		String id = files.get(index);
		return (rotates != null && rotates.containsKey(id)) ? rotates.get(id) : 0;
	}

	/**
	 * The first three rows map to 90, 270 and 180 degrees. Any other row leaves rAngle at 0, so
	 * nothing is rotated.
	 */
	private void rotatePicsPopup() {
		Resources r = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] choices = r.getStringArray(R.array.gallery_rotate_popup);
		builder.setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int rAngle = 0;
				switch (which) {
				case 0:
					rAngle = 90;
					break;
				case 1:
					rAngle = 270;
					break;
				case 2:
					rAngle = 180;
					break;
				}
				if (rAngle > 0) {
					rotateBitmap(pager.getCurrentItem(), rAngle);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The given angle is added to any stored one for this file. A full turn removes the entry, so
	 * the map holds only non-zero rotations.
	 */
	private void rotateBitmap(final int position, final int rotate) {
		// A newly made thumbnail is a quarter of the shorter screen side, e.g. a 1080x1920 screen
		// gives 270.
		final DisplayMetrics display = getResources().getDisplayMetrics();
		final int size = Math.min(display.widthPixels, display.heightPixels);
		final Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		exec.execute(new Runnable() {

			@Override
			public void run() {
				// The cached or decoded bitmap already carries the stored angle, so the matrix
				// applies only the new turn.
				Bitmap b = getFromCache(position);
				if (b == null) {
					b = getFromDecode(position);
				}
				// Read at the stored angle above, so the turn and the stored angle add up.
				final int total = (rotationAngle(position) + rotate) % 360;
				// Example: a stored 270 plus a 180 turn gives 450 % 360 = 90, and 90 is stored.
				if (total == 0) {
					rotates.remove(files.get(position));
				} else {
					rotates.put(files.get(position), total);
				}
				// Without a bitmap (a video or a failed decode), the new angle is kept in memory
				// only, because the rotation file is written inside this branch.
				if (b != null) {
					Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					// Replaces the cached entry so later binds of this page show the turned image.
					MemoryCache.put(files.get(position), rotated);
					findAndSet(position, rotated);
					try {
						// An existing thumbnail is turned by the same matrix and overwritten; if
						// none exists, one is made from the turned image.
						File f = new File(parent, ".thumbs/" + files.get(position));
						if (f.exists()) {
							Bitmap thumb = BitmapFactory.decodeFile(f.getAbsolutePath());
							if (thumb != null) {
								Bitmap rotateThumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(),
										matrix, true);
								FileOutputStream out = new FileOutputStream(new File(getThumbsPath(position)));
								rotateThumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
								out.close();
								rotateThumb.recycle();
								thumb.recycle();
							}
						} else {
							Bitmap thumb = MyThumbUtil.getSquareThumbnail(rotated, size / 4, 0);
							FileOutputStream out = new FileOutputStream(new File(getThumbsPath(position)));
							thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
							out.close();
							thumb.recycle();
						}
						// The rotation file is written only after the thumbnail is saved. An
						// exception in this block returns before the database is updated.
						RotationUtils.writeToRotationFile(parent, rotates, false);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					try {
						// Records the new total angle for the file; any failure is ignored.
						MediaDatabase.getDatabase(Gallery.this).rotateItem(parentFile.getName(), files.get(position), total, 1);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	/**
	 * Same location as the thumbPath in getThumbnail, built with File.separator.
	 */
	private String getThumbsPath(int position) {
		return parent + File.separator + ".thumbs" + File.separator + files.get(position);
	}

	private String getFilePath(int position) {
		return parent + File.separator + files.get(position);
	}

	/**
	 * Copies the file into .temp on external storage under its name from removeSwappedName, then
	 * offers ACTION_ATTACH_DATA with SetWallpaper added as an extra choice. If the copy fails, an
	 * error is shown. Both outcomes are posted back to the UI thread.
	 */
	private void setAs(final int position) {
		showToast(R.string.setting_as_wallpaper_please_wait);
		exec.execute(new Runnable() {

			@Override
			public void run() {
				File temp = new File(Environment.getExternalStorageDirectory(), ".temp");
				temp.mkdirs();
				final File external = new File(temp, mySnippets.removeSwappedName(files.get(position)));
				if (FileUtils.IO.copyFile(new File(getFilePath(position)), external, true)) {
					Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
					Uri uri = Uri.fromFile(external);
					i.setDataAndType(uri, "image/jpeg");
					i.putExtra("setWallpaper", true);
					Intent WallPaperIntent = new Intent(Gallery.this, SetWallpaper.class);
					WallPaperIntent.setDataAndType(uri, "image/jpeg");
					final Intent chooserIntent = Intent.createChooser(i, "Set as ?");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { WallPaperIntent });
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startActivity(chooserIntent);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showError(R.string.error_set_wallpaper);
						}
					});
				}

			}
		});
	}

	/**
	 * After confirmation, deletes the file and its thumbnail on a worker thread. Only if the file
	 * deletion succeeds is the database entry removed and the name taken out of files on the UI
	 * thread; an empty list closes the activity.
	 */
	private void delete(final int position) {
		MyDialogs.deleteConfirmDialog(this, getString(R.string.delete_photo), new MyDialogs.OnDeleteConfirmedListener() {

			@Override
			public void onConfirmed() {
				exec.execute(new Runnable() {

					@Override
					public void run() {
						File toDelete = new File(getFilePath(position));
						if (FileUtils.IO.deleteFile(toDelete)) {
							FileUtils.IO.deleteFile(new File(getThumbsPath(position)));
							try {
								MediaDatabase.getDatabase(Gallery.this).deleteItems(toDelete, 1);
							} catch (Exception e) {
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									files.remove(position);
									adapter.notifyDataSetChanged();
									setPhotoCounter();
									if (files.size() == 0) {
										finish();
									}
								}
							});
						}

					}
				});
			}
		});
	}

	/**
	 * Uses the same temporary copy as setAs. The chooser offers ACTION_SEND plus two extra
	 * intents, and the SEND_CUSTOM one carries the stored rotation as "orientation".
	 */
	private void share(final int position) {
		showToast(R.string.sharing_file_please_wait);
		exec.execute(new Runnable() {

			@Override
			public void run() {
				File temp = new File(Environment.getExternalStorageDirectory(), ".temp");
				temp.mkdirs();
				final File external = new File(temp, mySnippets.removeSwappedName(files.get(position)));

				if (FileUtils.IO.copyFile(new File(getFilePath(position)), external, true)) {

					final Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("image/jpg");
					i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(external));
					Intent htcSMS = new Intent("android.intent.action.SEND_MSG");

					htcSMS.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(external));
					htcSMS.setType("image/jpg");

					final Intent SMSIntent = new Intent("android.intent.action.SEND_CUSTOM");
					SMSIntent.putExtra("orientation", rotationAngle(position));
					SMSIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(external));
					SMSIntent.setType("image/*");
					final Intent chooserIntent = Intent.createChooser(i, "Send via");

					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { htcSMS, SMSIntent });
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startActivity(chooserIntent);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showError(R.string.error_share_image);
						}
					});
				}

			}
		});
	}

	/**
	 * Picks the target folder: the given path, else the one MediaDatabase stores for the current
	 * file, else the hidden folder's own name. A relative path is placed under external storage,
	 * e.g. "Pictures" becomes the storage root plus "/Pictures".
	 */
	public void unhideMenu(String path) {
		String unhidePath = path;
		if (unhidePath == null) {
			unhidePath = MediaDatabase.getDatabase(this).getUnhidePath(parentFile.getName(), files.get(pager.getCurrentItem()), 1);
			if (unhidePath == null) {
				unhidePath = new File(parent).getName();
			}
		}

		if (!unhidePath.startsWith("/")) {
			unhidePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + unhidePath;
		}

		MyDialogs.unhideDialog(this, unhidePath, new MyDialogs.OnSelectionListener() {

			@Override
			public void onSelected(String folderName) {
				int position = pager.getCurrentItem();
				String fileName = files.get(position);
				File oldFile = new File(parent, fileName);
				File unhideDir = new File(folderName);
				if (!unhideDir.exists()) {
					unhideDir.mkdirs();
				}
				File newFile = new File(unhideDir, mySnippets.removeSwappedName(fileName));

				// On success, the hidden file's database row and thumbnail are removed. The item
				// that now sits at the same index is then bound.
				if (FileUtils.IO.renameFile(oldFile, newFile, false)) {
					// Registers the moved file with MediaStore under its new path and name (the scanner,
					// since MediaStore refuses a written _data path from apps targeting API 29 and later).
					MediaScannerConnection.scanFile(Gallery.this, new String[] { newFile.getPath() }, null, null);
					try {
						MediaDatabase.getDatabase(Gallery.this).deleteItems(oldFile, 1);
					} catch (Exception e) {
					}
					new File(parent, ".thumbs/" + fileName).delete();
					files.remove(position);
					adapter.notifyDataSetChanged();
					setPhotoCounter();
					if (files.size() == 0) {
						finish();
					} else {
						bindPhoto(pager.getCurrentItem());
					}
				} else {
					showToast(R.string.error_unhide_files);
				}

			}

			@Override
			public void onDismissed() {
			}

			// Cancelling opens FolderSelector; its chosen path returns under PICK_FOLDER and comes
			// back into unhideMenu.
			@Override
			public void onCancelled() {
				startActivityForResult(new Intent(Gallery.this, FolderSelector.class), PICK_FOLDER);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PICK_FOLDER:
			if (resultCode == RESULT_OK) {
				// The chosen folder arrives as the result intent's action. The storage root prefix
				// is stripped, e.g. root/Pictures becomes Pictures, and unhideMenu adds it back.
				String unhidePath = data.getAction().replace(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/"), "");
				unhideMenu(unhidePath);
			}
			break;
		case GIF:
			switch (resultCode) {
			case 1:
				goNext();
				break;
			case 2:
				goPrev();
				break;
			default:
				break;
			}
			break;
		case SLIDESHOW:
			if (resultCode == RESULT_OK) {
				// Slideshow returns the index to show as its result action string.
				pager.setCurrentItem(Integer.parseInt(data.getAction()), false);
			}
			break;
		}

	}

	/**
	 * Checks the extension of the name from removeSwappedName. gif counts as video here, so GIF
	 * pages get the play icon and open in GifActivityNew when tapped.
	 */
	private boolean isVideo(int index) {
		String filename = mySnippets.removeSwappedName(files.get(index));
		String ext = FileUtils.IO.getExt(filename);
		return (ext != null && (ext.equals("gif") || ext.equals("webm") || ext.equals("mp4") || ext.equals("3gp") || ext.equals("mkv")));
	}

	private boolean isGif(int index) {
		String filename = mySnippets.removeSwappedName(files.get(index));
		String ext = FileUtils.IO.getExt(filename);
		return (ext != null && ext.equals("gif"));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Hands files to the next instance, which onCreate uses in place of SingleTon.filesList.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return files;
	}

	/**
	 * shutdown accepts no new jobs but lets queued ones finish. The loop recycles the cached full
	 * bitmaps for this folder's files; thumbnail entries are left in the cache.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		exec.shutdown();
		for (String file : files) {
			Bitmap b = MemoryCache.removeEntry(file);
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	/**
	 * Builds the handler and the step runnable, which advances one page and wraps from the last
	 * page to 0. It also reads order, animation and duration from prefs; an animation name other
	 * than "fade" or "zoom" falls back to the depth transformer.
	 */
	private void setSlideshow() {
		handler = new Handler();
		slideshowRunnable = new Runnable() {

			@Override
			public void run() {
				int i = pager.getCurrentItem();
				if (i == files.size() - 1) {
					i = -1;
				}
				pager.setCurrentItem(i + 1, true);
			}
		};
		SLIDESHOW_ORDER = prefs.slideshowOrder().equals("random") ? SLIDESHOW_RANDOM : SLIDESHOW_SEQUENTIAL;
		String animType = prefs.slideshowAnim();
		if (animType.equals("fade")) {
			pager.setPageTransformer(false, PhotoViewPager.PageAnimations.fadePageTransformer());
		} else if (animType.equals("zoom")) {
			pager.setPageTransformer(false, PhotoViewPager.PageAnimations.zoomPageTransformer());
		} else {
			pager.setPageTransformer(false, PhotoViewPager.PageAnimations.depthPageTransformer());
		}
		slideshow_duration = prefs.slideshowDuration();
		pager.smoothScrollDuration(1500);
	}

	int SLIDESHOW_ORDER = SLIDESHOW_SEQUENTIAL;
	Handler handler;
	Runnable slideshowRunnable;
	/**
	 * Milliseconds between steps; setSlideshow replaces it with prefs.slideshowDuration().
	 */
	int slideshow_duration = 2000;
	Timer timer;

	private boolean isSlideshowOn = false;

	/**
	 * setSlideshow runs only on the first start. The unshuffled order is saved before any random
	 * shuffle. The timer thread posts each step to the handler, so the pager is changed on the
	 * handler's thread and not on the timer's.
	 */
	private void startSlideshow() {
		if (slideshowRunnable == null) {
			setSlideshow();
		}
		origFiles = new ArrayList<String>(files);
		if (SLIDESHOW_ORDER == SLIDESHOW_RANDOM) {
			Collections.shuffle(files, new Random(System.currentTimeMillis()));
			adapter.notifyDataSetChanged();
		}
		ll1.setVisibility(View.GONE);
		getSupportActionBar().hide();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		isSlideshowOn = true;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				handler.post(slideshowRunnable);
			}
		}, slideshow_duration, slideshow_duration);
	}

	/**
	 * Looks up the shown file's index in the saved order before restoring that order, so the pager
	 * lands on the same picture. For example, if shuffled page 0 holds the name found at origFiles
	 * index 7, the pager goes to 7. Scroll speed and transformer are then reset to the normal
	 * gallery ones.
	 */
	private void stopSlideshow() {
		timer.cancel();
		ll1.setVisibility(View.VISIBLE);
		getSupportActionBar().show();
		isSlideshowOn = false;
		int index = origFiles.indexOf(files.get(pager.getCurrentItem()));
		files = new ArrayList<String>(origFiles);
		adapter.notifyDataSetChanged();
		pager.smoothScrollDuration(0);
		pager.setPageTransformer(false, PhotoViewPager.PageAnimations.ICSgalleryTransformer());
		pager.setCurrentItem(index, false);
	}
}
