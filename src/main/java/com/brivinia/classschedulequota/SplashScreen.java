/*
 * Fills the screen with the launcher icon, then after SPLASH_TIME milliseconds starts HomeActivity
 * and finishes itself.
 */
package com.brivinia.classschedulequota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

/** Shows the app's icon for a moment after login, then opens HomeActivity. */
public class SplashScreen extends Activity {

	static final int SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.ic_launcher);
		setContentView(logo);

		// The Handler posts to the main thread's queue; finish keeps the splash out of the back
		// stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashScreen.this, HomeActivity.class));
				finish();
			}
		}, SPLASH_TIME);
	}
}
