package com.brivinia.classschedulequota;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.brivinia.classschedulequota.util.JavaScriptInterface;
import com.brivinia.classschedulequota.util.SimpleCrypto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@Config(shadows = WebScreensTest.PostRecordingWebView.class)
public class WebScreensTest extends AppTest {

	/** Robolectric's WebView posts nothing: this records the last post. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		static String url;
		static String body;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			PostRecordingWebView.url = url;
			PostRecordingWebView.body = new String(postData);
		}
	}

	static WebView open(HomeActivity home, int item) {
		pick(home, item);
		return HomeActivity.mWebView;
	}

	/** Finishes loading url and, where the screen asks for the page, hands it html. */
	static JavaScriptInterface finish(WebView web, String url) {
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return (JavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT");
	}

	static void hand(WebView web, String call, JavaScriptInterface js, String html) throws Exception {
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT." + call + "("));
		JavaScriptInterface.class.getMethod(call, String.class).invoke(js, html);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void studentCenterSignsInByItself() throws Exception {
		HomeActivity home = home();
		String login = home.getString(R.string.login_link);
		WebView web = open(home, 3);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("STUDENT_CENTER").isVisible());
		assertEquals(login, shadowOf(web).getLastLoadedUrl());

		hand(web, "processScLogin", finish(web, login),
				"<html><form id=\"fm1\"><input type=\"hidden\" name=\"lt\" value=\"LT-42\" /></form></html>");
		assertEquals(home.getString(R.string.post_link), PostRecordingWebView.url);
		assertEquals("username=jchan&password=Secret123&lt=LT-42&_eventId=submit&submit=login",
				PostRecordingWebView.body);

		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals("Loading...", home.getTitle().toString());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("Student Center", home.getTitle().toString());
	}

	@Test
	public void emailSignsInToSqmailOrOffice365() throws Exception {
		HomeActivity home = home();
		SignInTest.appData().edit().putString("ENCRYPTED_PASSWORD", SimpleCrypto.encrypt("Se&cret+123")).commit();
		WebView web = open(home, 4);
		assertEquals("https://sqmail.ust.hk/src/redirect.php", PostRecordingWebView.url);
		assertEquals("login_username=jchan&secretkey=Se%26cret%2B123&js_autodetect_results=1&just_logged_in=1",
				PostRecordingWebView.body);

		shadowOf(web).getDownloadListener().onDownloadStart("https://sqmail.ust.hk/src/download.php/notes.pdf",
				"", "", "application/pdf", 10);
		DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		Uri saved = shadowOf(shadowOf(downloads).getRequest(0)).getDestination();
		assertTrue(saved.getPath().endsWith(home.getPackageName() + "/notes.pdf"));
		shadowOf(web).getDownloadListener().onDownloadStart("https://sqmail.ust.hk/src/download.php/week%2F1.pdf",
				"", "", "application/pdf", 10);
		saved = shadowOf(shadowOf(downloads).getRequest(1)).getDestination();
		assertTrue(saved.getPath().endsWith(home.getPackageName() + "/1.pdf"));

		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("EMAIL_SERVICE", "o365").commit();
		web = open(home, 4);
		String adfs = shadowOf(web).getLastLoadedUrl();
		assertTrue(adfs.startsWith("https://adfs.connect.ust.hk/adfs/ls/"));
		String page = "<html><form method=\"post\" action=\"/adfs/ls/?wa=x\">"
				+ "<input id=\"__VIEWSTATE\" value=\"VS1\" /><input id=\"__EVENTVALIDATION\" value=\"EV2\" />"
				+ "<input name=\"__db\" value=\"15\" /></form></html>";
		JavaScriptInterface js = finish(web, adfs);
		hand(web, "processEmailLogin", js, page);
		hand(web, "processEmailLogin", js, page);
		assertEquals("https://adfs.connect.ust.hk/adfs/ls/?wa=x", PostRecordingWebView.url);
		assertEquals("__LASTFOCUS=&__VIEWSTATE=VS1&__EVENTTARGET=&__EVENTARGUMENT=&__EVENTVALIDATION=EV2&__db=15"
				+ "&ctl00%24ContentPlaceHolder1%24UsernameTextBox=jchan"
				+ "&ctl00%24ContentPlaceHolder1%24PasswordTextBox=Se%26cret%2B123"
				+ "&ctl00%24ContentPlaceHolder1%24userdomain=connect.ust.hk"
				+ "&ctl00%24ContentPlaceHolder1%24SubmitButton=Sign+In", PostRecordingWebView.body);
	}

	@Test
	public void lmesSignsInOnlyWhenAutoSigninIsOn() throws Exception {
		HomeActivity home = home();
		String cas = "https://access.ust.hk/cas/login?service=https%3A%2F%2Flmes2.ust.hk%2Fportal";
		WebView web = open(home, 5);
		assertEquals("https://lmes2.ust.hk/", shadowOf(web).getLastLoadedUrl());
		String form = "<html><head><title>CELT System Authentication Service</title>"
				+ "</head><form id=\"fm1\" class=\"fm-v clearfix\" action=\"/cas/login?service=lmes\">"
				+ "<input name=\"lt\" value=\"LT-7\" />";
		JavaScriptInterface js = finish(web, cas);
		hand(web, "processLmesLogin", js, form + "<input name=\"execution\" value=\"e2s1\" /></form></html>");
		assertEquals("https://access.ust.hk/cas/login?service=lmes", PostRecordingWebView.url);
		assertEquals("username=jchan&password=Secret123&lt=LT-7&execution=e2s1&_eventId=submit",
				PostRecordingWebView.body);
		// The page again, from a CAS that asks no execution
		hand(web, "processLmesLogin", js, form + "</form></html>");
		assertEquals("https://access.ust.hk/cas/login?service=lmes", PostRecordingWebView.url);
		assertEquals("username=jchan&password=Secret123&lt=LT-7&execution=&_eventId=submit", PostRecordingWebView.body);
		finish(web, "https://lmes2.ust.hk/portal");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("AUTO_SIGNIN", false).commit();
		ShadowDialog.reset();
		web = open(home, 5);
		finish(web, cas);
		assertEquals("https://lmes2.ust.hk/", shadowOf(web).getLastLoadedUrl());
		finish(web, "https://lmes2.ust.hk/portal");
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Which of refresh, back and forward the menu shows now. */
	static String menu(HomeActivity home) {
		Menu menu = new MenuBuilder(home);
		home.getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		home.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.refresh).isVisible() + " " + menu.findItem(R.id.go_back).isVisible() + " "
				+ menu.findItem(R.id.forward).isVisible();
	}

	@Test
	public void menuAndBackActOnTheScreenShown() throws Exception {
		HomeActivity home = home();
		assertEquals("true false false", menu(home));

		WebView web = open(home, 5);
		assertEquals("true true true", menu(home));
		shadowOf(home).clickMenuItem(R.id.refresh);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		shadowOf(web).pushEntryToHistory("https://lmes2.ust.hk/");
		shadowOf(web).pushEntryToHistory("https://lmes2.ust.hk/portal");
		shadowOf(home).clickMenuItem(R.id.go_back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(home).clickMenuItem(R.id.forward);
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		home.onBackPressed();
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());

		pick(home, 2);
		assertEquals("false false false", menu(home));
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
	}

	/** Plays the drawer's slide frame by frame, as drawing would. */
	static void settle(DrawerLayout drawer) {
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	@Test
	public void drawerShowsTheProfileAndOpensTheChosenScreen() throws Exception {
		HomeActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.left_drawer);
		View profile = list.getAdapter().getView(0, null, list);
		assertEquals("Jamie Chan", ((TextView) profile.findViewById(R.id.user)).getText().toString());
		assertEquals("jchan", ((TextView) profile.findViewById(R.id.username)).getText().toString());
		assertEquals(R.drawable.user_photo,
				shadowOf(((ImageView) profile.findViewById(R.id.user_photo)).getDrawable()).getCreatedFromResId());
		assertNotNull(((ImageView) profile.findViewById(R.id.blurred_bg)).getDrawable());
		View row = list.getAdapter().getView(2, profile, list);
		assertEquals("SEARCH FOR CLASS", ((TextView) row.findViewById(R.id.option)).getText().toString());

		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		shadowOf(home).clickMenuItem(android.R.id.home);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(list));
		assertEquals("My BRIVINIA", home.getSupportActionBar().getTitle().toString());
		shadowOf(home).clickMenuItem(android.R.id.home);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(list));

		shadowOf(home).clickMenuItem(android.R.id.home);
		settle(drawer);
		open(home, 5);
		settle(drawer);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("LMES").isVisible());
		assertEquals("LMES", home.getTitle().toString());
		assertFalse(drawer.isDrawerOpen(list));
	}
}
