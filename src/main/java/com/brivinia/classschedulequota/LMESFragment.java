/*
 * Shows lmes2.ust.hk in a WebView and, when the AUTO_SIGNIN preference is on, logs the user in
 * through the central sign-in page. onCreateView inflates the layout and colours the action bar;
 * onViewCreated configures the WebView, loads the site and attaches the clients. When a page under
 * the sign-in URL first finishes loading, its HTML is sent to processLmesLogin on the HTMLOUT
 * JavaScriptInterface. A progress dialog covers the loads until a portal page is reached, with
 * postOnce and pDialog carrying that state between callbacks.
 */
package com.brivinia.classschedulequota;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brivinia.classschedulequota.util.JavaScriptInterface;

import java.io.File;

public class LMESFragment extends SherlockFragment 
{
	private WebView webView;
	private ProgressDialog pDialog;
	private Context mContext;
	private ActionBar actionBar;
	/**
	 * Becomes -1 once the sign-in page HTML has been handed over, so the script is injected at
	 * most once per fragment instance.
	 */
	int postOnce = 0;
	private boolean autoSignin;
	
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Defaults to true, so auto sign-in runs unless the user has switched it off.
		autoSignin = settings.getBoolean("AUTO_SIGNIN", true);
		
		webView = (WebView) view.findViewById(R.id.webView);
		HomeActivity.mWebView =  (WebView) view.findViewById(R.id.webView);
		JavaScriptInterface.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.loadUrl("https://lmes2.ust.hk/");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setMinimumWidth(100);		
		webView.addJavascriptInterface(new JavaScriptInterface(mContext), "HTMLOUT");
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The pDialog == null test means this fragment instance creates at most one
				// dialog, however many pages start.
				if(postOnce == 0 && pDialog == null && autoSignin)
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
				String oAuthUrl = "https://access.ust.hk/cas/login";
				// contains also matches the sign-in URL with a query string appended, such as a
				// service parameter.
				if (url.contains(oAuthUrl) && postOnce==0 && autoSignin)
				{
				    postOnce = -1;
				    Log.i("Contains", "Auth URL");				    
				    view.loadUrl("javascript:window.HTMLOUT.processLmesLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");				    
				}
				if(url.contains("https://lmes2.ust.hk/portal"))
				{
					// When auto sign-in is off, no dialog was created, so dismissal is skipped.
					if(autoSignin)
					{
						pDialog.dismiss();
					}					
				}				
			}
		});			
		
		File destinationDir = new File(Environment.getExternalStorageDirectory(),mContext.getPackageName());
		
		if (!destinationDir.exists()) {
			destinationDir.mkdir();	
		}	
		
		final SherlockFragmentActivity activity = (SherlockFragmentActivity)view.getContext();
		webView.setWebChromeClient(new WebChromeClient() 
		{
			public void onProgressChanged(WebView view, int progress) 
			{
				activity.setTitle("Loading...");
				// Progress from 0 to 100 is scaled by 100 to fit the activity's range of 0 to
				// 10000.
				activity.setProgress(progress * 100);
				if(progress == 100)
					activity.setTitle("LMES");
			}
		});	
	}
}
