/*
 * Plays the video named by the launching intent's data URI in full screen, and steps through a
 * list of videos with wraparound. onCreate first calls setIndex. That method takes the static list
 * from VideoBrowserChild, or scans the video's parent folder when that list is null, and then
 * finds the started path in it to set CURRENT. The media controller's next and previous buttons,
 * and the error dialog's previous and next buttons, go through viewNext and viewPrev. Those two
 * methods move CURRENT and load that entry's filePath into the same VideoView.
 */
package com.dalsanex.hideitpro.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.objects.VideoFile;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.util.mySnippets;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayer extends Activity {
	VideoView videoHolder;
	private String videoPath;
	MediaController mediaController;
	/**
	 * Index into videoFiles of the video that is playing; it stays 0 when the started path matches
	 * no entry.
	 */
	private int CURRENT =0;
	private int TOTAL_VIDEOS=0;
	Toast tt;
	/**
	 * Static and shared: setIndex points it at VideoBrowserChild's list object, while scanFolder
	 * replaces it with a new list.
	 */
	public static ArrayList<VideoFile> videoFiles;
	mySnippets mSnippets;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.video_player);
		Intent i = getIntent();
		Uri uri = i.getData();
		videoPath = uri.getPath();
		// Must run before navigation or the error dialog, since viewNext, viewPrev and showError
		// read videoFiles, CURRENT and TOTAL_VIDEOS.
		setIndex();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSnippets = new mySnippets(this);
		// If any setup step throws, the activity simply finishes.
		try {
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			videoHolder = (VideoView) findViewById(R.id.VideoView01);
			videoHolder.setVideoPath(videoPath);
			MediaController m = new MediaController(this);
			videoHolder.setMediaController(m);
			// The first listener is the controller's next button and the second is its previous
			// button.
			m.setPrevNextListeners(new View.OnClickListener() {
				public void onClick(View v) {
					viewNext();					   
				}
			}, new View.OnClickListener() {
				public void onClick(View v) {
					viewPrev();				   
				}
			});	
			videoHolder.requestFocus();
			videoHolder.start();
			// Returning true marks the error as handled, so MediaPlayer does not go on to call a
			// completion listener.
			videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					showError();
					return true;
				}
			});
		}catch(Exception e){finish();}
	}
	/**
	 * Names the file at CURRENT, or the started file when the list is empty, and offers previous,
	 * next or exit; positive is previous and negative is next.
	 */
	private void showError(){
		AlertDialog.Builder d = new AlertDialog.Builder(VideoPlayer.this);
		d.setTitle("Невозможно воспроизвести");
		d.setMessage("Извините, это видео ("+(TOTAL_VIDEOS>0 ? videoFiles.get(CURRENT).fileName : new File(videoPath).getName())+") невозможно воспроизвести");
		d.setPositiveButton("Предыдущее", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				viewPrev();
				dialog.dismiss();
			}
		});
		d.setNegativeButton("Следующее", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				viewNext();
				dialog.dismiss();
			}
		});
		d.setNeutralButton("Выход", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		d.create().show();
	}
	/**
	 * One Toast is reused; cancelling it before setText and show replaces a visible message
	 * instead of queueing another.
	 */
	private void showToast(String msg){
		if(tt==null){
			tt = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		tt.cancel();
		tt.setText(msg);
		tt.show();
	}
	/**
	 * Wraps past the end: with 3 videos and CURRENT 2 the next index is 0. With 0 or 1 videos only
	 * a toast appears. The old playback is stopped before the new path is set and started.
	 */
	private void viewNext(){
		if(TOTAL_VIDEOS>1){
			if(CURRENT<TOTAL_VIDEOS-1) ++CURRENT;
			else CURRENT = 0;
			videoHolder.stopPlayback();
			videoHolder.setVideoPath(videoFiles.get(CURRENT).filePath);
			videoHolder.start();
		} else showToast("В папке только одно видео");
	}
	/**
	 * Mirror of viewNext: with 3 videos and CURRENT 0 the previous index is 2.
	 */
	private void viewPrev(){
		if(TOTAL_VIDEOS>1 ){
			if(CURRENT>0) --CURRENT; else CURRENT = TOTAL_VIDEOS-1;
			videoHolder.stopPlayback();
			videoHolder.setVideoPath(videoFiles.get(CURRENT).filePath);
			videoHolder.start();
		} else showToast("В папке только одно видео");
	}
	/**
	 * Paths are compared with equals, so the started path must match an entry's filePath exactly;
	 * when none does, CURRENT keeps its value.
	 */
	private void setIndex(){
		videoFiles = VideoBrowserChild.videoFiles;
		// Without a list from the browser, build one from the video's own folder
		if(videoFiles==null){
			showToast("Сканирование папки");
			scanFolder(new File(videoPath).getParentFile());
		}
		TOTAL_VIDEOS = videoFiles.size();
		final int size = videoFiles.size();
		for(int i=0; i<size; i++){
			if(videoFiles.get(i).filePath.equals(videoPath)){
				CURRENT = i;
				break;
			}
		}
	}
	/**
	 * Always leaves videoFiles non-null, and empty when the folder is null or cannot be listed.
	 * Entries follow the order folder.list returns and are not sorted.
	 */
	public void scanFolder(File folder){
		// The list is created before the null checks, so setIndex can read its size even when
		// nothing is found.
		videoFiles = new ArrayList<VideoFile>();
		if(folder==null) return;
		String[] files = folder.list(FileUtils.Filters.nonHiddenFileNameFilter());
		if(files==null) return;
		for(String fName: files){
			// A name without a known extension has no type and is skipped.
			MediaFile.MediaFileType type = MediaFile.getFileType(fName);
			if(type!=null && MediaFile.isVideoFileType(type.fileType)){
				videoFiles.add(new VideoFile(new File(folder, fName)));
			}
		}
	}
}
