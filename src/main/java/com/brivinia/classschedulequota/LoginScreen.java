/*
 * Shows a looping preview video over a username/password form and signs the user in through a
 * multi-step web login that runs on a background task. A saved isLoggedIn flag in the appData
 * preferences sends a returning user straight to SplashScreen. LoginConnection fetches the login
 * page, posts the credentials with a token scraped from it, follows the returned form with a
 * ticket, and then fetches one more page whose title yields the user's display name. Its results
 * are left in the activity's fields (response, user, loginSuccessful), which onPostExecute reads
 * to either store the session in preferences or report the failure.
 */
package com.brivinia.classschedulequota;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.VideoView;

import com.brivinia.classschedulequota.util.SimpleCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LoginScreen extends Activity {

	/**
	 * Points at SplashScreen; built once in onCreate and reused both for the already-logged-in
	 * jump and after a successful login.
	 */
	Intent intent;
	SharedPreferences login_cookie;
	private int stopPosition;
	private VideoView videoView;
	boolean isLoggedIn = false;
	/**
	 * Text of the most recent page fetched; onPostExecute treats an empty value as no connection,
	 * and after a successful login it is the page stored under SC_MENU.
	 */
	String response = "";
	String response2 = "";
	/**
	 * Display name cut from the final page; stored as ACTIVE_USER.
	 */
	String user = "";
	String username = "";
	String password = "";
	/**
	 * Set to true only after the final page was fetched without an exception; onPostExecute
	 * branches on it.
	 */
	boolean loginSuccessful = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);

		// Get the action bar
		hideActionBar();

		intent = new Intent(this, SplashScreen.class);

		// Mode 0 is MODE_PRIVATE; the same appData file also receives the search state written by
		// SearchForClass.
		login_cookie = getSharedPreferences("appData", 0); // isLoggedIn goes
															// here
		isLoggedIn = login_cookie.getBoolean("isLoggedIn", false);

		if (isLoggedIn == true) {

			// CLEAR_TOP removes any activities above SplashScreen if it is already in the task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		videoView = (VideoView) findViewById(R.id.video_view);
		
		// android.resource URI naming the raw resource brivinia_preview inside this package.
		Uri path = Uri
				.parse("android.resource://com.brivinia.classschedulequota/raw/brivinia_preview");
		videoView.setVideoURI(path);
		// Looping is switched on in the prepared callback because VideoView hands out its
		// MediaPlayer only through it.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	mp.setLooping(true);
            }
        });
		videoView.start();

		Button login_Button = (Button) findViewById(R.id.login_button);
		final EditText username_box = (EditText) findViewById(R.id.usernameBox);
		final EditText password_box = (EditText) findViewById(R.id.passwordBox);

		login_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both boxes must be non-empty; the text is copied into fields before the task
				// starts because doInBackground reads username and password from the activity on
				// another thread.
				if (username_box.getText().toString().isEmpty()
						|| password_box.getText().toString().isEmpty()) {
					Toast.makeText(LoginScreen.this,
							"Please enter username/password.", Toast.LENGTH_SHORT)
							.show();
				} else {
					username = username_box.getText().toString();
					password = password_box.getText().toString();
					new LoginConnection().execute();
				}

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();           
		// Saved so onResume continues from here; before any pause it is 0, so the first resume
		// seeks to the start.
		stopPosition = videoView.getCurrentPosition(); //stopPosition is an int
		videoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.seekTo(stopPosition);
		videoView.start();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void hideActionBar() {
		// getActionBar is only called on API 15 and up; older devices keep their bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			ActionBar actionBar = getActionBar();
			actionBar.hide();
		}
	}

	/**
	 * Reads the whole stream as ISO-8859-1 text, adds "\n" after each line and closes the stream;
	 * when isSubstring is true it then cuts out the text between the first start and the next end.
	 * If reading fails, the result is the exception text plus "error111", which is non-empty, so
	 * the empty-page retry does not fire. When isSubstring is false, start and end are never
	 * touched, so null is fine.
	 */
	private String stringBuilder(InputStream is, String start, String end,
			boolean isSubstring) {
		String result = "";
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			result = sb.toString();
			reader.close();
			is.close();
		} catch (Exception e) {
			result += e.toString() + "error111";
		}

		if (isSubstring) {
			try { // for substring
				// Example: `<input name="lt" value="LT-5" />` with start `name="lt" value="`
				// leaves `LT-5" />`; end `"` sits at index 4, so the result is `LT-5`. If start is
				// absent, indexOf gives -1 and the cut starts at start.length() - 1; if end is
				// absent, substring(0, -1) throws and the error text is appended.
				result = result.substring(result.indexOf(start) + start.length());
				result = result.substring(0, result.indexOf(end));
			} catch (Exception e) {
				result += e.toString() + "error222";
			}
		}
		return result;
	}

	/**
	 * Same cut as above, applied to text that has already been read, so one page can be searched
	 * for several values.
	 */
	private String stringBuilder(String result, String start, String end) {
		// the same thing in stringBuilder but the difference is substring
		try {
			result = result.substring(result.indexOf(start) + start.length());
			result = result.substring(0, result.indexOf(end));
		} catch (Exception e) {
			result += e.toString() + "error222";
		}

		return result;
	}

	/**
	 * Runs the sign-in off the UI thread: a modal dialog is shown before, the network steps run in
	 * doInBackground, and onPostExecute updates the UI and preferences. An AsyncTask runs only
	 * once, so each click creates a new one.
	 */
	public class LoginConnection extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		HttpClient httpclient = null;
		/** When the retries of an empty page give up; the nested retries share it. */
		Calendar timeout;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginScreen.this);
			pDialog.setMessage("Logging you in...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss it while the requests run; onPostExecute
			// dismisses it as its last step.
			pDialog.setCancelable(false);
			pDialog.show();
			
		}

		@Override
		protected String doInBackground(String... args) {

			HttpGet httpGet = new HttpGet(getBaseContext().getString(
					R.string.login_link));
			// One client serves every request, so cookies that DefaultHttpClient keeps from the
			// login page carry over to the posts that follow.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(getBaseContext().getString(
					R.string.post_link));

			try {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				HttpResponse httpResponse = httpclient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();

				// Hidden lt value from the login page; it is sent back with the credentials.
				String lt = stringBuilder(httpEntity.getContent(),
						"name=\"lt\" value=\"", "\"", true);

				params.add(new BasicNameValuePair("username", username));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("warn", "true"));
				params.add(new BasicNameValuePair("lt", lt));
				params.add(new BasicNameValuePair("_eventId", "submit"));
				params.add(new BasicNameValuePair("submit", "LOGIN"));
				// The params list is reused: the third post sends the same fields again plus the
				// ticket.
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse httpResponse2 = httpclient.execute(httppost);
				httpEntity = httpResponse2.getEntity();
				response = stringBuilder(httpEntity.getContent(), null, null,
						false); // no substring used

				// The second page supplies a ticket from a textarea and the form's action address,
				// which becomes the target of the next post.
				String ticket = stringBuilder(response, "name=\"ticket\">",
						"</textarea");
				String URL = stringBuilder(response, "action=\"", "\"");

				HttpPost httppost2 = new HttpPost(URL);
				params.add(new BasicNameValuePair("ticket", ticket));
				httppost2.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse httpResponse3 = httpclient.execute(httppost2);
				httpEntity = httpResponse3.getEntity();
				response = stringBuilder(httpEntity.getContent(), null, null,
						false); // no substring used

				// retry while there is no response, for 30 seconds from the first retry
				if (response.isEmpty()){
					// The deadline is set only on the first empty page; nested calls share it
					// through the field. Each nested doInBackground repeats the whole sequence
					// from the login-page GET and overwrites response. The loop ends when a nested
					// call fills response or the deadline passes, and this frame then skips the
					// marker check, which the nested call has already made.
					if (timeout == null) {
						timeout = Calendar.getInstance();
						timeout.add(Calendar.SECOND, 30);
					}
					do {
						if (Calendar.getInstance().after(timeout)){
							break;
						}else {
							Thread.sleep(1000);
							doInBackground();
						}
					} while(response.isEmpty());
					// the retry has signed in already, or it gave up
					return null;
				}
			} catch (Exception e) {
				// Any failure in the sequence lands here; execution continues to the marker check
				// with whatever response holds at that point.
				response2 += e.toString();
			}

			// The signed-in page is recognised by this marker text; without it loginSuccessful
			// stays false.
			if (response.contains("Oracle")) {
				// Address of the main-content frame, taken from its src attribute.
				String URL = stringBuilder(response,
						"title=\"Main Content\" scrolling=\"auto\" frameborder=\"no\" noresize src=\"",
						"\"");
				response2 = response2 + "\n\n\n" + URL;

				HttpGet httpGet2 = new HttpGet(URL);
				try {
					HttpResponse httpResponse4 = httpclient.execute(httpGet2);
					response = stringBuilder(httpResponse4.getEntity()
							.getContent(), null, null, false);
					// Takes the text between the title span and &#039;s (an HTML-encoded
					// apostrophe), i.e. the name before "'s".
					user = stringBuilder(response,
							"<span  class='PATRANSACTIONTITLE' >", "&#039;s");
					loginSuccessful = true;

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Clearing response makes onPostExecute report no connection.
					response = "";
				} catch (IOException e) {
					e.printStackTrace();
					response = "";
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (loginSuccessful) {

				SharedPreferences.Editor editor = login_cookie.edit();
				String encryptedPass = "";
				try {
					// If encryption throws, an empty string is stored as the password.
					encryptedPass = SimpleCrypto.encrypt(password);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
					editor.putBoolean("isLoggedIn", true);
					editor.putString("ACTIVE_USERNAME", username);
					editor.putString("ACTIVE_USER", user);
					editor.putString("ENCRYPTED_PASSWORD", encryptedPass);
					// Keeps the last fetched page for later screens.
					editor.putString("SC_MENU", response); 
					editor.commit();
					
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor defEditor = settings.edit();
					// Written to the default preferences file, not to appData.
					defEditor.putBoolean("IS_DISPLAY_PICTURE", false);
					defEditor.commit();
					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
			}
			
			// An empty page means no connection; a non-empty page without success is reported as
			// bad credentials below.
			if (response.isEmpty()){
				Toast.makeText(LoginScreen.this, "No connection", Toast.LENGTH_SHORT).show();
			}

			if (!loginSuccessful && !response.isEmpty()){

				// extra error checking
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						LoginScreen.this);
				alertDialog.setMessage("Username/password is incorrect.");
				alertDialog.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				alertDialog.show();
			}

			// Dismissed last, after every outcome has been handled.
			pDialog.dismiss();
		}
	}
}
