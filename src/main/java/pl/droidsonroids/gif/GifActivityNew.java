/*
 * Shows a GIF and lets the user control it by touch. onCreate resolves a path from the launching
 * Intent and loads it into a GifDrawable on a GifImageView. It then wires a tap to toggle pause, a
 * seek bar to set speed, and a swipe to close the activity. All touches on the view go to one
 * GestureDetector, whose callbacks are this activity's own methods.
 */
package pl.droidsonroids.gif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsanex.hideitpro.R;

import java.io.File;
import java.io.IOException;

public class GifActivityNew extends Activity implements GestureDetector.OnGestureListener
{
	
	/** スワイプ検出に利用 */
	private GestureDetector gesture;

	private GifImageView gifView;
	
    private String file;
 
    GifDrawable gif;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        
        //2 Intentから画像のパスを取得
        final Intent 	intent 		= this.getIntent();
        String 			dataString = intent.getDataString();
        
        // The Intent's data URI gives the path first; when extras exist, their "path" value
        // replaces it, even over a data URI.
        if(dataString!=null)
        {
	        //3 取得したパスからFileオブジェクトを生成
	        File 			file		= new File(intent.getData().getPath());
	        //4 Fileオブジェクトから絶対パスを取得して
			this.file 	=file.getAbsolutePath();
        }
		
        Bundle extras = intent.getExtras();
       
        if(extras!=null)
        {
        	this.file = extras.getString("path");
        }
        
        // With no path from either source the activity ends before any layout is set.
        if(this.file==null)
        {
			finish();
        }
        else
        {
			setContentView(R.layout.gifviewnew);
			
			gesture = new GestureDetector(this);
			
		
			gifView = (GifImageView) findViewById(R.id.gifimageview);
			
			gifView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            		if (gifView.isPaused()) {
	                         gifView.play();

	                 } else {
	                         gifView.pause();
	                 }
	            }
	    });
			// A read failure is only logged; the view keeps no drawable and the activity stays
			// open.
			try {
				gif = new GifDrawable(new File(file));
				gifView.setImageDrawable(gif);
	} catch (IOException e) {
		e.printStackTrace();
	}
			
			
			
			
			gifView.setOnTouchListener(new View.OnTouchListener()
			{
	
				public boolean onTouch(View v, MotionEvent event)
				{
					// Returning true claims every touch for the gesture detector, so the view's
					// own click handling does not run.
					gesture.onTouchEvent(event);
					return true;
				}
	
			});
			
			
			 final TextView tv = (TextView)findViewById(R.id.textView1);
			 tv.setText("Speed : 1.0");
			 final SeekBar sBar = (SeekBar) findViewById(R.id.seekBar1);
			 // A range of 0 to 20 with progress 10 maps to speed 1.0, matching the initial label.
			 sBar.setMax(20);
			 sBar.setProgress(10);
			 sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Speed is progress over ten, so progress 15 gives 1.5; progress 0 would give
					// 0 and is raised to 0.1.
					float f = (float)progress/10;
					if(f<=0){ f=0.1f;}
				// No drawable when the file could not be read as a GIF.
				if(gifView.getDrawable()!=null)
				((GifDrawable)gifView.getDrawable()).setSpeed(f);
				
					tv.setText("Speed : "+f);
				}
			});
        
        }
    }
	



	public boolean onDown(MotionEvent arg0)
	{
		return false;
	}
	
	/** スワイプの方向に応じた結果コードを設定して終了する
	 * 
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// A negative horizontal velocity (a leftward fling) closes with RESULT_FIRST_USER; any
		// other fling closes with result code 2, so the caller can tell the two apart.
		if(velocityX < 0)
		{
			setResult( Activity.RESULT_FIRST_USER );
			finish();
		}
		else
		{

			setResult( 2 );
			finish();
		}
		return false;
	}

	public void onLongPress(MotionEvent arg0)
	{
		
	}

	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
	{
		return false;
	}

	public void onShowPress(MotionEvent arg0)
	{
		
	}

	public boolean onSingleTapUp(MotionEvent arg0)
	{
		// The touch listener takes every touch, so a tap reaches the click listener from here.
		return gifView.performClick();
	}
}
