/*
 * Shows today's horoscope for one sun sign, which arrives in the launching intent's "SunSign"
 * extra. onCreate sets up a full-screen layout, shows the sign's image and a progress dialog, and
 * if a network is connected posts the sign to a web service. The async handler then dismisses the
 * dialog and splits the reply into a date heading and body text. Ads load unless a stored
 * preference turns them off, and the ad view follows the activity's pause, resume and destroy
 * calls.
 */
package com.evberio.dailyhoroscope;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class TodayHoroscope extends Activity {
	private AdView mAdView; 
    private ImageView ivSign;
    private String mSign;
    private ProgressDialog mDialog;
    private static final String REMOVE_ADS = "remove.advertisements";
    private ActionBar actionBar;
    int back=0;

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // On Gingerbread and older the title bar is removed here, before setContentView, because
		 // window features can't be requested once content is set.
		 if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 }
		
		setContentView(R.layout.horoscopes);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionBar = getActionBar();
			actionBar.hide();
		}
		
		Bundle extras = getIntent().getExtras();
		// getExtras is dereferenced directly, so the activity must be started with a "SunSign"
		// extra holding a capitalized sign name such as "Leo", the form getSignDateHeading
		// matches.
		mSign = extras.getString("SunSign");
		
		String sign = asLowerCaseFirstChar(mSign);
		Log.d("Sign", sign);
		ivSign = (ImageView)findViewById(R.id.horoscope_sign);
		// The image is found by name at runtime, so "Leo" looks up "drawable/leo"; each sign needs
		// a drawable with that lowercase-first name or the lookup fails.
		ivSign.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("drawable/" + sign, "drawable", getPackageName())));
		   
		 // The dialog stays up until the offline branch or the request handler dismisses it.
		 mDialog = new ProgressDialog(this);
			mDialog.setMessage("Please wait...");
			mDialog.show();
		
		if(isOnline()){
			getHoroscope(mSign);
		} else {
			mDialog.dismiss();
			Toast.makeText(this, "You need Internet connection to view Horoscopes.\n Kindly switch on your Internet", Toast.LENGTH_SHORT).show();
		}
	
		//AD SECTION
		mAdView  = (AdView) findViewById(R.id.adView2);	
		SharedPreferences prefs = getSharedPreferences("myPrefs",Context.MODE_WORLD_READABLE);
		// Only a stored true hides the ad view; with no stored value the ads load.
		boolean removeAd = prefs.getBoolean(REMOVE_ADS, false); //2nd argument is the default value
		if(removeAd == false)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			mAdView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		// The ad view is paused before the activity's own pause and resumed after its resume.
		mAdView.pause();
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}
	
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		// Dismissing here keeps the dialog window from outliving the activity if it closes while
		// the request is still pending.
		mDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Lowercases only the first character, so "Sagittarius" becomes "sagittarius"; null and ""
	 * come back unchanged.
	 */
	public static final String asLowerCaseFirstChar(final String target) {
		if ((target == null) || (target.length() == 0)) {
			return target;
		}
		return new StringBuilder()
				.append(Character.toLowerCase(target.charAt(0)))
				.append(target.length() > 1 ? target.substring(1) : "")
				.toString();
		
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case counts as
		// offline.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}	
	
	private void getHoroscope(String sign){
		TextView display = null;
		TextView tvSignHead = (TextView)findViewById(R.id.tv_sign_heading);
		final TextView tv = (TextView)findViewById(R.id.tvdisplay);
		final TextView tvDate = (TextView)findViewById(R.id.horoscope_date_heading);
		display = (TextView)findViewById(R.id.horoscope_sign_text);
		
		if(display!=null){
			display.setText(sign);
		}
		// The headings use the sign as given, while the server receives the lowercase-first form.
		tvSignHead.setText("("+getSignDateHeading(sign)+")");
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is in milliseconds, ten seconds here.
		client.setTimeout(10000);
		String signlower = asLowerCaseFirstChar(sign);
		RequestParams param = new RequestParams("sign", signlower);
		
		client.post("http://www.horoscope-service.example/android/daily_horoscope.php", param, new AsyncHttpResponseHandler() {


			@Override
			public void onSuccess(String response) {
				System.out.println("Horoscope for today is:" + response);
				mDialog.dismiss();
				if(response == null){
					response = "";
				}
				// The first 10 characters of the response hold the date, the rest is the text
				if(response.length() >= 10){
					System.out.println(response.substring(0,10));
					tvDate.setText("Today " + response.substring(0,10) +":");
					tv.setText(response.substring(10));
				} else {
					tv.setText(response);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Throwable.toString begins with the exception's class name, which stopActivity
				// matches on.
				stopActivity(error.toString());
			}
		});
	}
	
	private void stopActivity(String error) {
		// A refused connection gets the offline message and any other failure a generic one; both
		// then close the activity.
		if(error.startsWith("java.net.ConnectException")){
		Toast.makeText(this, "You need Internet connection to view Horoscopes.\n Kindly switch on your Internet", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Unknown issue kindly check later", Toast.LENGTH_SHORT).show();
		}
		finish();
		
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) { 
		
        getMenuInflater().inflate(R.menu.change_horoscope, menu); 
        return true; 
    } 
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item){ 

		boolean result;
		if (item.getItemId() == R.id.change_horoscope_menu) {

			// Opens DateOfBirth on top of this activity without finishing it.
			Intent i = new Intent(this, DateOfBirth.class);
			startActivity(i);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
    
	@SuppressLint("NewApi") @Override
	public void onBackPressed() {
		
			Intent replyIntent = new Intent();
			// The reply intent carries no extras; the caller only sees RESULT_OK.
			setResult(RESULT_OK, replyIntent);
			finish();
		
	}
    
	private  String getSignDateHeading(String aSign)
	{
		// Matches are exact and case-sensitive, so "leo" gives "unknown", and a null sign throws.
		return (aSign.equals("Aries")? "March 21st to April 20th":
			(aSign.equals("Taurus")? "April 21st to May 21st":
			(aSign.equals("Gemini")? "May 22nd to June 21st":
			(aSign.equals("Cancer")? "June 22nd to July 23rd":
			(aSign.equals("Leo")? "July 24th to Aug 23rd":
			(aSign.equals("Virgo")? "Aug 24th to Sep 23rd":
			(aSign.equals("Libra")? "Sep 24th to Oct 23rd":
			(aSign.equals("Scorpio")? "Oct 24th to Nov 22nd":
			(aSign.equals("Sagittarius")? "Nov 23rd to Dec 22nd":
			(aSign.equals("Capricorn")? "Dec 23rd to Jan 20th":
			(aSign.equals("Aquarius")? "Jan 21st to Feb 18th":
			(aSign.equals("Pisces")? "Feb 19th to Mar 20th":"unknown"))))))))))));
   }
	
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
    	
		  // This branch has an empty body, so every key, Back included, goes on to the default
		  // handling.
		  if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))  {
		  }
	    return super.onKeyDown(keyCode, event);
    }
}
