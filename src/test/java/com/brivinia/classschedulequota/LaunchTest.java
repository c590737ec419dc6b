package com.brivinia.classschedulequota;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void loginScreenShowsForm() {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
		assertFalse(login.getActionBar().isShowing());
	}

	@Test
	public void storedLoginGoesThroughSplashToHome() {
		RuntimeEnvironment.getApplication().getSharedPreferences("appData", 0).edit()
				.putBoolean("isLoggedIn", true).commit();
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		Intent splash = shadowOf(login).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		SplashScreen s = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent home = shadowOf(s).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(h.getSupportFragmentManager().findFragmentByTag("HOME"));
	}
}
