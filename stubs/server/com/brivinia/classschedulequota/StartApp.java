// Stand-in for a device: starts the app the way this machine can, its launcher activity LoginScreen
// run in Robolectric, against the stand-in servers of ust.UstServer. It signs in with -Dusername and
// -Dpassword (jchan and Secret123 of stubs/data/students.txt unless given) and prints what the
// screens show.
package com.brivinia.classschedulequota;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class StartApp extends AppTest {

	static String text(android.app.Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		return view.getText().length() > 0 ? view.getText().toString() : view.getHint().toString();
	}

	@Test
	public void start() throws Exception {
		LoginScreen form = Robolectric.buildActivity(LoginScreen.class).setup().get();
		System.out.println("LoginScreen: [" + text(form, R.id.usernameBox) + "] [" + text(form, R.id.passwordBox)
				+ "] [" + text(form, R.id.login_button) + "]");
		LoginScreen login = login(System.getProperty("username", "jchan"), System.getProperty("password", "Secret123"));
		if (shadowOf(login).peekNextStartedActivity() == null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast() + "; dialog: "
					+ (ShadowAlertDialog.getLatestAlertDialog() == null ? null
							: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			return;
		}
		SplashScreen splash = next(login, SplashScreen.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		HomeActivity home = next(splash, HomeActivity.class);
		System.out.println("HomeActivity: " + home.getTitle() + "\n  " + text(home, R.id.full_name) + " <"
				+ text(home, R.id.email_name) + ">\n  timetable " + SignInTest.timetable(home));
		ListView cards = (ListView) home.findViewById(android.R.id.list);
		for (int i = 1; i < cards.getAdapter().getCount(); i++) {
			CardListChild card = (CardListChild) cards.getAdapter().getItem(i);
			System.out.println("  card: " + card.getSection() + " | " + card.getTimeDate() + " | " + card.getRoom());
		}
		Notification today = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(18);
		System.out.println("  notification 18: " + today.extras.getCharSequence(Notification.EXTRA_TEXT) + " "
				+ Arrays.toString(today.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
	}
}
