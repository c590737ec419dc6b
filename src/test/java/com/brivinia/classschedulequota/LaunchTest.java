/*
 * Checks what launching LoginScreen does. With nothing stored, it shows its form, hides the action
 * bar and starts nothing. With isLoggedIn stored, it finishes at once and leads through
 * SplashScreen to HomeActivity.
 */
package com.brivinia.classschedulequota;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LaunchTest extends AppTest {

	@Test
	public void loginScreenShowsItsForm() {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.usernameBox).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
		assertFalse(login.getActionBar().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void storedLoginGoesThroughSplashToHome() {
		// Stored before the activity is built, because the test expects LoginScreen to be
		// finishing as soon as setup ends.
		RuntimeEnvironment.getApplication().getSharedPreferences("appData", 0).edit()
				.putBoolean("isLoggedIn", true).commit();
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		assertTrue(login.isFinishing());
		SplashScreen splash = next(login, SplashScreen.class);
		// Two seconds of main-looper time pass the 1500 ms splash delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		HomeActivity home = next(splash, HomeActivity.class);

		assertTrue(home.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
		// The drawer lists eight rows.
		assertEquals(8, ((android.widget.ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount());
		assertTrue(home.getSupportActionBar().isShowing());
	}
}
