package com.brivinia.classschedulequota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ust.UstServer;

/** Runs the app as a user does, against the stand-in servers of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServers() throws Exception {
		UstServer.start();
	}

	/** Frees the port for a test that runs in another sandbox (another graphics mode). */
	@After
	public void stopServers() {
		UstServer.stop();
	}

	/** Lets a background task started on screen finish: waits until its progress dialog closes
	 * (a task that failed at once has shown its alert already). */
	static void awaitProgress() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 400 && progress instanceof ProgressDialog && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("still waiting", progress instanceof ProgressDialog && progress.isShowing());
	}

	static LoginScreen login(String username, String password) throws InterruptedException {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.usernameBox)).setText(username);
		((EditText) login.findViewById(R.id.passwordBox)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		if (!username.isEmpty() && !password.isEmpty())
			awaitProgress();
		return login;
	}

	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Picks a row of the home screen's drawer. */
	static HomeActivity pick(HomeActivity home, int item) {
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Signs in as jchan and follows the splash screen to the home screen. */
	static HomeActivity home() throws InterruptedException {
		SplashScreen splash = next(login("jchan", "Secret123"), SplashScreen.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(splash, HomeActivity.class);
	}
}
