/*
 * Shows a campus webmail page in a WebView and signs the stored user in automatically.
 * onCreateView inflates the layout and colours the action bar. onViewCreated then loads the saved
 * username and decrypted password, and either posts them to the sqmail login form or loads the
 * federated sign-in URL, depending on the EMAIL_SERVICE preference. The WebViewClient shows a
 * progress dialog while pages load. When the sign-in host finishes loading, it hands that page's
 * HTML to the JavaScriptInterface registered as HTMLOUT, with postOnce as the flag the callbacks
 * share. Downloads started in the page are queued with the DownloadManager into a folder named
 * after the package.
 */
package com.brivinia.classschedulequota;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brivinia.classschedulequota.util.JavaScriptInterface;
import com.brivinia.classschedulequota.util.SimpleCrypto;

import java.io.File;

import org.apache.http.util.EncodingUtils;

public class EmailFragment extends SherlockFragment {

	private WebView webView;
	private ProgressDialog pDialog;
	private Context mContext;
	private ActionBar actionBar;
	private SharedPreferences mAppData,mDefData;
	/**
	 * Set to -1 once the login page has been handed to HTMLOUT; while it stays 0, every page start
	 * opens a progress dialog and the sign-in host still triggers the hand-off.
	 */
	int postOnce = 0;
	private String username,password;
	String o365PostUrl = "https://adfs.connect.ust.hk/adfs/ls/?wa=wsignin1.0&wtrealm=urn:federation:MicrosoftOnline&wctx=wa%3Dwsignin1.0%26rpsnv%3D3%26ct%3D1398961340%26rver%3D6.1.6206.0%26wp%3DMBI_SSL%26wreply%3Dhttps:%252F%252Fpod51053.outlook.com%252Fowa%252F%26id%3D260563%26whr%3Dconnect.ust.hk%26CBCXT%3Dout";
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflator.inflate(R.layout.webview, container,false);
		mContext = getActivity();
		actionBar = ((SherlockFragmentActivity) mContext).getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_color));
		return rootView;
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "CutPasteId" })
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		mAppData = mContext.getSharedPreferences("appData", 0);
		mDefData = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		webView = (WebView) view.findViewById(R.id.webView);
		// The same WebView is stored in the HomeActivity and JavaScriptInterface static fields, so
		// code outside this fragment can reach it.
		HomeActivity.mWebView = (WebView) view.findViewById(R.id.webView);
		JavaScriptInterface.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setMinimumWidth(100);		
		// The name HTMLOUT must match window.HTMLOUT in the javascript: URL injected by
		// onPageFinished.
		webView.addJavascriptInterface(new JavaScriptInterface(mContext), "HTMLOUT");
		
		// mkdir creates only this one level under external storage, which is where the download
		// listener writes files.
		File destinationDir = new File(Environment.getExternalStorageDirectory(),mContext.getPackageName());
		if (!destinationDir.exists()) {
			destinationDir.mkdir();	
		}
		
		// Credentials must be loaded before they are posted to the login form
		try 
		{
			username = mAppData.getString("ACTIVE_USERNAME", "Username");
			// If decryption throws, the exception is only printed: username is already set, but
			// password keeps its earlier value, which is null on a fresh fragment.
			password = SimpleCrypto.decrypt(mAppData.getString("ENCRYPTED_PASSWORD", "password"));
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
		}
		
		// Any EMAIL_SERVICE value other than sqmail, including o365, takes the else branch.
		if(mDefData.getString("EMAIL_SERVICE", "sqmail").contentEquals("sqmail"))
		{
			// Uri.encode percent-escapes the credentials so characters such as & or = cannot split
			// the form fields; for example, a password a&b is sent as a%26b.
			String postData = "login_username=" + Uri.encode(username) + "&secretkey="
					+ Uri.encode(password) + "&js_autodetect_results=1&just_logged_in=1";
			webView.postUrl("https://sqmail.ust.hk/src/redirect.php",
					EncodingUtils.getBytes(postData, "utf-8"));
		} 
		else 
		{
			webView.loadUrl(o365PostUrl);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Only before the hand-off does a page start open a dialog, and each such start
				// creates a fresh ProgressDialog that replaces the one in pDialog.
				if(postOnce == 0 )
				{
					pDialog = new ProgressDialog(mContext);
					pDialog.setMessage("Automatically logging you in...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);
					pDialog.show();
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String oAuthUrl = "adfs.connect.ust.hk";
				// Matches any URL on the sign-in host, including o365PostUrl itself; postOnce is
				// set to -1 first, so later loads of that host do not inject the script again.
				if (url.contains(oAuthUrl) && postOnce==0)
				{
				    postOnce = -1;
				    Log.i("Contains", "Auth URL");
				    // The script wraps the live document's html innerHTML in html tags and passes
				    // it as one string to processEmailLogin on HTMLOUT.
				    view.loadUrl("javascript:window.HTMLOUT.processEmailLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				}
				// The dialog is dismissed only once the mail page path is reached.
				if(url.contains("outlook.com/owa/#path=/mail"))
				{
					pDialog.dismiss();
				}				
			}
		});
		
		
		webView.setDownloadListener(new DownloadListener(){

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				DownloadManager dManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				// The folder is checked again because it may have been removed after the view was
				// created.
				File destinationDir = new File(Environment.getExternalStorageDirectory(),mContext.getPackageName());
				if (!destinationDir.exists()) {
					destinationDir.mkdir();	
				}

				Uri downloadUri = Uri.parse(url);

				DownloadManager.Request dRequest = new DownloadManager.Request(downloadUri);
				// Only the last name of the decoded segment, so that the file stays in the folder
				File destinationFile = new File(destinationDir,new File(String.valueOf(downloadUri.getLastPathSegment())).getName());
				dRequest.setDestinationUri(Uri.fromFile(destinationFile));
				// enqueue returns at once, and the DownloadManager service carries out the
				// transfer.
				dManager.enqueue(dRequest);

			}});
		
		final SherlockFragmentActivity activity = (SherlockFragmentActivity)view.getContext();
		
		webView.setWebChromeClient(new WebChromeClient() 
		{
			public void onProgressChanged(WebView view, int progress) 
			{
				activity.setTitle("Loading...");
				// WebView reports progress from 0 to 100, while the activity progress bar takes 0
				// to 10000, so 50 percent becomes 5000.
				activity.setProgress(progress * 100);
				// The title reads Loading... on every update and changes to the mail title only
				// when progress reaches 100.
				if(progress == 100)
					activity.setTitle("UST Mail");
			}
		});		
	}
}
