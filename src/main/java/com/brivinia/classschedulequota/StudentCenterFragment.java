/*
 * Shows the student center in a WebView that starts at the login link. The WebView is handed to
 * HomeActivity and JavaScriptInterface through their static fields. The first time the login page
 * finishes loading, the page's HTML is passed to JavaScriptInterface.processScLogin through the
 * "HTMLOUT" bridge. A progress dialog covers the page from the first page start until a later page
 * finishes.
 */
package com.brivinia.classschedulequota;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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

public class StudentCenterFragment extends SherlockFragment 
{
	private WebView webView;
	private ProgressDialog pDialog;
	private Context mContext;
	private ActionBar actionBar;
	/**
	 * 0 until the login page has finished once, then -1, so the HTML is handed over only once per
	 * fragment.
	 */
	int postOnce = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflator.inflate(R.layout.webview, container,false);
		mContext = getActivity();
		// Assumes the host activity is a SherlockFragmentActivity; any other host makes this cast
		// throw.
		actionBar = ((SherlockFragmentActivity) mContext).getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_color));
		
		return rootView;
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final String loginLink = getString(R.string.login_link);
		webView = (WebView) view.findViewById(R.id.webView);
		HomeActivity.mWebView = webView;
		JavaScriptInterface.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.getSettings().setBuiltInZoomControls(true);
		// The name "HTMLOUT" must match window.HTMLOUT in the script injected below.
		webView.addJavascriptInterface(new JavaScriptInterface(mContext), "HTMLOUT");
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Because pDialog is never cleared and postOnce only ever leaves 0, at most one
				// dialog is created.
				if(postOnce == 0 && pDialog == null)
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
				// On the login page this injects the script instead of closing the dialog, so the
				// dialog stays up until the page after the automatic login finishes.
				if (url.contentEquals(loginLink) && postOnce==0)
				{
				    postOnce = -1;
				    view.loadUrl("javascript:window.HTMLOUT.processScLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");				    
				}
				else if (pDialog != null)
				{
					pDialog.dismiss();
				}
			}
		});			
		
		final SherlockFragmentActivity activity = (SherlockFragmentActivity)view.getContext();
		webView.setWebChromeClient(new WebChromeClient() 
		{
			public void onProgressChanged(WebView view, int progress) 
			{
				activity.setTitle("Loading...");
				// The window progress bar runs from 0 to 10000, so browser progress 0 to 100 is
				// scaled by 100, e.g. 42 becomes 4200.
				activity.setProgress(progress * 100);
				if(progress == 100)
					activity.setTitle("Student Center");
			}
		});	
		webView.loadUrl(loginLink);
	}
}
