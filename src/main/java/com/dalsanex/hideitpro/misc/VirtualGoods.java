/*
 * Lets the user earn a local gold balance by completing offers on the Tapjoy offer wall, and turns
 * ads off once enough is earned. Each time the screen resumes, it asks Tapjoy for the user's
 * unspent points, spends all of them, and adds the same amount to a counter kept in default shared
 * preferences. The label shows 150 minus that counter and shakes on each update. onCreate must
 * build Prefs, the handler, the label and the animation, and must connect to Tapjoy before
 * onResume uses the connect instance.
 */
package com.dalsanex.hideitpro.misc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.hideitpro.R;
import com.dalsanex.util.PrefManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;

public class VirtualGoods extends Activity {
	Prefs pref;
	Handler handle;
	TextView pointsEarned;
	Animation trans;
	/**
	 * Target total that pointsLeftToEarn subtracts the stored counter from, so 120 earned leaves
	 * 30.
	 */
	static final int POINTS_REQUIRED = 150;
	static class TapJoy{
		public static final String appID="YOUR_TAPJOY_APP_ID";
		public static final String secretKey="YOUR_TAPJOY_SECRET_KEY";
	}
	/*Updates the number of points yet to earn*/
	Runnable updatePointsLeft= new Runnable() {  
		  public void run() {
			  int pointsLeft = pref.pointsLeftToEarn();
			  pointsEarned.setText("Gold left to earn : " +pointsLeft );
			  pointsEarned.startAnimation(trans);
			 // The goal counts as met below 5 rather than at 0, so 146 earned (4 left) finishes,
			 // and so does a negative remainder. The message replaces the text set just above, and
			 // hideAds runs again on every later update.
			 if(pointsLeft<5){
				 pointsEarned.setText("Hurray !! No more ads. Kindly restart the app");
				 pointsEarned.setBackgroundColor(0xFF249500);
				 pointsEarned.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);//removes the compound drawables
		  	 hideAds();    
			 }
		  }
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref= new Prefs(this);
		
		setTitle("Complete Offers and Earn Gold");
		setContentView(R.layout.virtual_goods);
		/*Initialize all ui components*/
		TextView tapjoy=(TextView)this.findViewById(R.id.textView4);
		pointsEarned=(TextView)this.findViewById(R.id.textView1);
		handle=new Handler();
		// Shifts the text 2.5 pixels horizontally, and CycleInterpolator(7) swings it back and
		// forth seven times within the 1000 ms.
		trans=new TranslateAnimation(0,2.5f,0,0);
		trans.setDuration(1000);
		trans.setInterpolator(new CycleInterpolator(7)); //for shaking the text
		tapjoy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTapJoy();
				
			}
		});
		updatePointsLeftCounter();
		// Must run before any getTapjoyConnectInstance call, here and in onResume.
		TapjoyConnect.requestTapjoyConnect(this, TapJoy.appID, TapJoy.secretKey); //Init tapjoy here
		TapjoyConnect.getTapjoyConnectInstance().initVideoAd(new TapjoyVideoNotifier()
		{

			@Override
			public void videoComplete() {
				
				
			}

			@Override
			public void videoError(int statusCode) {
				
				
			}

			@Override
			public void videoReady() {
				
			}
			
		});
	}
	private void updatePointsLeftCounter(){
		// Posts to the handler created in onCreate, so the label is changed on that handler's
		// thread even when called from a Tapjoy callback.
		handle.post(updatePointsLeft);
	}
	private void showTapJoy(){
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	
	
	  /*Spends the given points at Tapjoy and credits them locally*/
	  private void spendPoints(final int POINTS_TO_SPEND){
		  TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(POINTS_TO_SPEND, new TapjoySpendPointsNotifier() {
			  
			  @Override
			  public void getSpendPointsResponse(String currencyName, int pointTotal) {
				 // Credits the requested amount, not the pointTotal that Tapjoy returns.
				 pref.addPointsEarned(POINTS_TO_SPEND);
				 try{
				 updatePointsLeftCounter();
				 }catch (Exception e) {
					e.printStackTrace();
				}
			  }
			  
			  @Override
			  public void getSpendPointsResponseFailed(String error) {
			  }
			 });
		  
	  }
	private void hideAds(){
		new PrefManager(this).showAds(false);
		showToast("Hurray !! no more ads."); 
		
	}
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, for example on returning from the offer wall, so newly earned
		// points are collected.
		spendTapjoyPoints();
	}
	/*Method to spend all unspent points*/
	public void spendTapjoyPoints(){
		 TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier(){
		      @Override
				public void getUpdatePoints(String currencyName, int pointTotal) {
		    	  // A total of zero spends nothing, so a resume with no new points leaves the
		    	  // counter unchanged.
		    	  if(pointTotal>0)
			     spendPoints(pointTotal);}

			@Override
			public void getUpdatePointsFailed(String error) {
				 
				
			} 
		      });
	}
	class Prefs{
		private SharedPreferences prefs;

		  public Prefs(Context ctx){
		     prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		  }
		  public int pointsEarned(){
			  int pointsEarned= prefs.getInt("virtualCurrencyPointsEarned", 0);
			  return pointsEarned;
		  }
		  /**
		   * Reads the stored counter, adds to it and writes it back; commit writes synchronously
		   * and returns whether the write succeeded.
		   */
		  public boolean addPointsEarned(int points){
			    int pointsEarned= pointsEarned();
			    pointsEarned=pointsEarned + points;
				 return prefs.edit().putInt("virtualCurrencyPointsEarned", pointsEarned).commit();

		  }
		  public int pointsLeftToEarn(){
			  return POINTS_REQUIRED-pointsEarned();
		  }
	}
}
