/*
 * Shows how many folders, files and bytes sit in the hidden pictures and videos directories.
 * onCreate inflates the layout and calls setupView, which binds the views and starts MyTask.
 * MyTask scans pictures and then videos on a background thread, stores each result in a field of
 * this activity and publishes a numeric code. onProgressUpdate then reads that field on the UI
 * thread. The fields are therefore shared between the two threads, and each one is written before
 * its code is published. Progress bars move from pictures to videos once the picture size or a
 * picture error arrives, and both are hidden when the task ends.
 */
package com.dalsanex.hideitpro.misc;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitpro.R;
import com.dalsanex.util.mySnippets;

import java.io.File;

public class Details extends Activity {

    /**
     * Text shown in all three fields of a section when that section's scan fails.
     */
    private static final String ERROR = "Error";
    TextView pic_folders, pic_size, pic_images;
    TextView vid_folders, vid_size, vid_images;
    ProgressBar pic_bar, vid_bar;
    /**
     * Results written by MyTask in the background and read by onProgressUpdate, which runs after
     * the matching publishProgress call.
     */
    String picSize;
    String vidSize;
    private mySnippets msnips;
    Integer picImages;
    Integer picFolder;
    Integer vidImages;
    Integer vidFolder;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.details_screen);
        msnips = new mySnippets(this);
        setupView();
    }

    private void setupView() {
        pic_folders = (TextView) findViewById(R.id.pic_folders);
        pic_size = (TextView) findViewById(R.id.pic_size);
        pic_images = (TextView) findViewById(R.id.pic_images);
        vid_folders = (TextView) findViewById(R.id.vid_folders);
        vid_size = (TextView) findViewById(R.id.vid_size);
        vid_images = (TextView) findViewById(R.id.vid_images);
        pic_bar = (ProgressBar) findViewById(R.id.progressBar1);
        vid_bar = (ProgressBar) findViewById(R.id.progressBar2);
        // Only the picture bar is visible at first, because pictures are scanned first;
        // startCountingVides swaps the two bars later.
        vid_bar.setVisibility(View.INVISIBLE);
        // Runs after every view field is assigned, because onProgressUpdate writes straight into
        // those views.
        new MyTask().execute();
    }

    private void startThread() {

    }

    private void stopThread() {

    }

    /**
     * Scans the two directories in turn and reports each result through a progress code rather
     * than a return value, so the screen fills in while the scan runs.
     */
    private class MyTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Codes passed through publishProgress; onProgressUpdate switches on them to decide which
         * field to read and which view to set.
         */
        private static final int SET_VID_FOLDER = 4;
        private static final int SET_VID_IMAGES = 5;
        private static final int SET_VID_SIZE = 6;
        private static final int SET_PIC_IMAGES = 2;
        private static final int SET_PIC_SIZE = 3;
        private static final int SET_PIC_FOLDER = 1;
        private static final int SET_PIC_ERROR = 11;
        private static final int SET_VID_ERROR = 12;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Pictures and videos each have their own try, so a failure while scanning pictures
            // still lets the video scan run.
            try {
                String myPics = msnips.getMyPictures();
                File picDir = new File(myPics);
                if (picDir != null && picDir.canRead()) {
                    //no of subfolders
                    File[] sub = picDir.listFiles(FileUtils.Filters
                            .nonHiddenFilter());
                    // Counts only the direct non-hidden entries of the pictures directory as
                    // folders; if listFiles returns null, the exception lands in the catch below.
                    picFolder = sub.length;
                    publishProgress(SET_PIC_FOLDER);

                    //no of pictures
                    int c = 0;
                    // Sums the non-hidden names inside each folder; folders holding 3 and 5
                    // entries give picImages = 8. A null from list throws and is caught as an
                    // error.
                    for (File d : sub) {
                        Log.i("Details", d.getName());
                        c += d.list(FileUtils.Filters.nonHiddenFileNameFilter()).length;
                    }
                    picImages = c;
                    publishProgress(SET_PIC_IMAGES);

                    //size of all pictures in bytes
                    long tempSize = FileUtils.Calculate.sizeOfDirectory(picDir);
                    // The byte total is turned into a display string here, in the background, so
                    // the UI thread only has to set the text.
                    picSize = FileUtils.Calculate.sizeToStr(tempSize);
                    publishProgress(SET_PIC_SIZE);
                } else {
                    publishProgress(SET_PIC_ERROR);
                }
            } catch (Exception e) {
                // An exception after some codes were already published still ends in
                // SET_PIC_ERROR, which overwrites all three picture fields with Error.
                publishProgress(SET_PIC_ERROR);
            }
            // Mirrors the picture scan, using the videos directory and the vid fields.
            try {
                //videos now
                String myVids = msnips.getMyVideos();
                File vidDir = new File(myVids);
                if (vidDir != null && vidDir.canRead()) {
                    //no of subfolders
                    File[] sub = vidDir.listFiles(FileUtils.Filters.nonHiddenFilter());
                    vidFolder = sub.length;
                    publishProgress(SET_VID_FOLDER);

                    //no of videos
                    int c = 0;
                    for (File d : sub) {
                        c += d.list(FileUtils.Filters.nonHiddenFileNameFilter()).length;
                    }
                    vidImages = c;
                    publishProgress(SET_VID_IMAGES);

                    //size of all videos in bytes
                    long tempSize = FileUtils.Calculate.sizeOfDirectory(vidDir);
                    vidSize = FileUtils.Calculate.sizeToStr(tempSize);
                    publishProgress(SET_VID_SIZE);

                } else {
                    publishProgress(SET_VID_ERROR);
                }
            } catch (Exception e) {
                publishProgress(SET_VID_ERROR);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... b) {
            // Only the first value matters, because each publishProgress call passes exactly one
            // code.
            switch (b[0]) {
                case SET_PIC_FOLDER:
                    pic_folders.setText("" + picFolder);
                    break;
                case SET_PIC_IMAGES:
                    pic_images.setText("" + picImages);
                    break;
                case SET_PIC_SIZE:
                    pic_size.setText(picSize);
                    // The picture size is the last picture result, so the bar switches to videos
                    // here; on a picture error it switches in the error case instead.
                    startCountingVides();
                    break;
                case SET_PIC_ERROR:
                    pic_folders.setText(ERROR);
                    pic_images.setText(ERROR);
                    pic_size.setText(ERROR);
                    startCountingVides();
                    break;
                case SET_VID_FOLDER:
                    vid_folders.setText("" + vidFolder);
                    break;
                case SET_VID_IMAGES:
                    vid_images.setText("" + vidImages);
                    break;
                case SET_VID_SIZE:
                    vid_size.setText(vidSize);
                    break;
                case SET_VID_ERROR:
                    vid_folders.setText(ERROR);
                    vid_images.setText(ERROR);
                    vid_size.setText(ERROR);
                    break;
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the UI thread after both scans, whether they succeeded or not, so neither
            // bar is left visible.
            hideAllProgressBars();
        }
    }

    /**
     * Hides the picture bar and shows the video bar, marking that the video scan has begun.
     */
    private void startCountingVides() {
        //start counting videos
        pic_bar.setVisibility(View.GONE);
        vid_bar.setVisibility(View.VISIBLE);
    }

    private void hideAllProgressBars() {
        pic_bar.setVisibility(View.GONE);
        vid_bar.setVisibility(View.GONE);
    }
}
