/*
 * Drives automatic sign-in inside a shared WebView: page scripts call one of the three
 * JavaScript-exposed methods with a page's HTML, and the method scrapes the hidden form fields it
 * needs. It takes the active username and the decrypted password from the "appData" preferences,
 * then posts a URL-encoded form back through the WebView. Scraped values are held in instance
 * fields and read later inside a Runnable posted to the view, so the static webView must be set
 * before any callback arrives. For the email and LMES forms the scraped form action must first
 * stay on the expected https host.
 */
package com.brivinia.classschedulequota.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brivinia.classschedulequota.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class JavaScriptInterface {
    Context mContext;
    SharedPreferences mAppData;
    static final String appData = "appData";
    static final String login_creds = "login_credentials";
    /**
     * Static and shared by every instance; all three login methods post their forms through it.
     */
    public static WebView webView;

    /**
     * These fields carry one form's values from scraping to the posted submit; a later callback
     * overwrites them.
     */
    String username;
    String password;
    String lt;
    String execution;
    String _eventId;
    String submit;
    String __LASTFOCUS;
    String __VIEWSTATE;
    String __EVENTTARGET;
    String __EVENTARGUMENT;
    String __EVENTVALIDATION;
    String __db;
    String ctl00$ContentPlaceHolder1$userdomain;
    String ctl00$ContentPlaceHolder1$SubmitButton;

    String o365PostUrl = "https://adfs.connect.ust.hk";

    String lmesPostUrl = "https://access.ust.hk";

    public JavaScriptInterface(Context context) {
	mContext = context;
	mAppData = mContext.getSharedPreferences(appData, Context.MODE_PRIVATE);

    }

    @JavascriptInterface
    public void processScLogin(String html) {
	Log.i("processed html", html);
	// A page containing acsForm gets no submit; any other page has its lt token scraped and is
	// posted with fixed _eventId and submit values to the post_link string resource.
	if (html.contains("acsForm")) {
	} else {
	    username = mAppData.getString("ACTIVE_USERNAME", "Username");
	    try {
		// If decryption throws, the trace is printed and password keeps whatever value it held
		// before.
		password = SimpleCrypto.decrypt(mAppData.getString(
			"ENCRYPTED_PASSWORD", "password"));
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    lt = fetchFormParam(html, "name=\"lt\" value=\"");
	    _eventId = "submit";
	    submit = "login";

	    // JavascriptInterface methods run off the UI thread while WebView calls belong on it, so
	    // the submit is posted to the view.
	    webView.post(new Runnable() {
		public void run() {
		    String postData = appendScPostData(username, password, lt,
			    _eventId, submit);
		    webView.postUrl(mContext.getResources().getString(
			    R.string.post_link), EncodingUtils.getBytes(
			    postData, "utf-8"));
		}
	    });
	}
    }

    @JavascriptInterface
    public void processEmailLogin(String html) {
	Log.i("processed html", html);
	// A page with the "Click Submit to continue." text is left alone; any other page is treated as
	// the sign-in form.
	if (html.contains(" Click Submit to continue.")) {
	} else {
	    String action = fetchFormParam(html,
		    "<form method=\"post\" action=\"");
	    // The scraped action is relative and is appended to the base, and the method returns
	    // without posting unless the joined address keeps the base host and uses https.
	    if (!staysOnHost(o365PostUrl, action)) {
		return;
	    }
	    final String postUrl = o365PostUrl + action;
	    username = mAppData.getString("ACTIVE_USERNAME", "Username");
	    try {
		password = SimpleCrypto.decrypt(mAppData.getString(
			"ENCRYPTED_PASSWORD", "password"));
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // Hidden page-state fields are copied from the page, the focus and event fields are sent
	    // empty, and the domain and button get fixed values, matching what submitting the form
	    // would send.
	    __LASTFOCUS = "";
	    __VIEWSTATE = fetchFormParam(html, "id=\"__VIEWSTATE\" value=\"");
	    __EVENTTARGET = "";
	    __EVENTARGUMENT = "";
	    __EVENTVALIDATION = fetchFormParam(html,
		    "id=\"__EVENTVALIDATION\" value=\"");
	    __db = fetchFormParam(html, "name=\"__db\" value=\"");
	    ctl00$ContentPlaceHolder1$userdomain = "connect.ust.hk";
	    ctl00$ContentPlaceHolder1$SubmitButton = "Sign In";

	    webView.post(new Runnable() {
		public void run() {
		    String postData = appendEmailPostData(username, password);
		    webView.postUrl(postUrl,
			    EncodingUtils.getBytes(postData, "utf-8"));
		}
	    });
	}
    }

    @JavascriptInterface
    public void processLmesLogin(String html) {
	Log.i("processed html", html);
	// The action is checked before the title, so a page whose action leaves the host is dropped
	// even when it is not the sign-in page.
	String action = fetchFormParam(html,
		"<form id=\"fm1\" class=\"fm-v clearfix\" action=\"");
	if (!staysOnHost(lmesPostUrl, action)) {
	    return;
	}
	final String postUrl = lmesPostUrl + action;
	// Only the page with this title is submitted; lt and execution come from its hidden inputs.
	if (html.contains("<title>CELT System Authentication Service</title>")) {
	    username = mAppData.getString("ACTIVE_USERNAME", "Username");
	    try {
		password = SimpleCrypto.decrypt(mAppData.getString(
			"ENCRYPTED_PASSWORD", "password"));
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    lt = fetchFormParam(html, "name=\"lt\" value=\"");
	    execution = fetchFormParam(html, "name=\"execution\" value=\"");
	    _eventId = "submit";

	    webView.post(new Runnable() {
		public void run() {
		    String postData = appendLmesPostData();
		    webView.postUrl(postUrl,
			    EncodingUtils.getBytes(postData, "utf-8"));
		}

	    });
	}
    }

    private static boolean staysOnHost(String base, String action) {
	String host = Uri.parse(base).getHost();
	Uri target = Uri.parse(base + action);
	return host != null && host.equalsIgnoreCase(target.getHost())
		&& "https".equalsIgnoreCase(target.getScheme());
    }

    /**
     * Returns the text after the first occurrence of toFind up to the next double quote; with
     * toFind name="lt" value=" and a page holding name="lt" value="ABC"/>, the result is ABC.
     */
    private String fetchFormParam(String data, String toFind) {
	// A page without the field gives it empty
	if (!data.contains(toFind)) {
	    return "";
	}
	data = data.substring(data.indexOf(toFind) + toFind.length());
	return data.substring(0, data.indexOf("\""));
    }

    /**
     * Reads the scraped fields directly, unlike the other two builders, which take the credentials
     * as arguments; the order of the pairs fixes the order in the encoded body.
     */
    private String appendLmesPostData() {
	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("username", username));
	nameValuePairs.add(new BasicNameValuePair("password", password));
	nameValuePairs.add(new BasicNameValuePair("lt", lt));
	nameValuePairs.add(new BasicNameValuePair("execution", execution));
	nameValuePairs.add(new BasicNameValuePair("_eventId", _eventId));
	// format URL-encodes each name and value as UTF-8 and joins them as name=value pairs with "&",
	// so a username "a b" becomes username=a+b.
	return URLEncodedUtils.format(nameValuePairs, "utf-8");
    }

    private String appendScPostData(String username, String password,
	    String lt, String _eventId, String submit) {
	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("username", username));
	nameValuePairs.add(new BasicNameValuePair("password", password));
	nameValuePairs.add(new BasicNameValuePair("lt", lt));
	nameValuePairs.add(new BasicNameValuePair("_eventId", _eventId));
	nameValuePairs.add(new BasicNameValuePair("submit", submit));
	return URLEncodedUtils.format(nameValuePairs, "utf-8");
    }

    /**
     * The credentials go under the form's username and password text-box control names, alongside
     * the scraped page-state fields.
     */
    private String appendEmailPostData(String username, String password) {
	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("__LASTFOCUS", __LASTFOCUS));
	nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", __VIEWSTATE));
	nameValuePairs.add(new BasicNameValuePair("__EVENTTARGET",
		__EVENTTARGET));
	nameValuePairs.add(new BasicNameValuePair("__EVENTARGUMENT",
		__EVENTARGUMENT));
	nameValuePairs.add(new BasicNameValuePair("__EVENTVALIDATION",
		__EVENTVALIDATION));
	nameValuePairs.add(new BasicNameValuePair("__db", __db));
	nameValuePairs.add(new BasicNameValuePair(
		"ctl00$ContentPlaceHolder1$UsernameTextBox", username));
	nameValuePairs.add(new BasicNameValuePair(
		"ctl00$ContentPlaceHolder1$PasswordTextBox", password));
	nameValuePairs.add(new BasicNameValuePair(
		"ctl00$ContentPlaceHolder1$userdomain",
		ctl00$ContentPlaceHolder1$userdomain));
	nameValuePairs.add(new BasicNameValuePair(
		"ctl00$ContentPlaceHolder1$SubmitButton",
		ctl00$ContentPlaceHolder1$SubmitButton));
	return URLEncodedUtils.format(nameValuePairs, "utf-8");
    }

}
