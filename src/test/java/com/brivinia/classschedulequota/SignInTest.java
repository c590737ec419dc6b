package com.brivinia.classschedulequota;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivinia.classschedulequota.util.SimpleCrypto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import ust.UstServer;

public class SignInTest extends AppTest {

	static SharedPreferences appData() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("appData", 0);
	}

	/** The timetable's cells as "column:first line" strings, Monday = column 0. */
	static String timetable(HomeActivity home) {
		TableLayout table = (TableLayout) home.findViewById(R.id.schedule);
		StringBuilder cells = new StringBuilder("rows=" + table.getChildCount());
		for (int r = 1; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				String text = ((TextView) row.getChildAt(c)).getText().toString();
				if (!text.isEmpty())
					cells.append(" ").append(c).append(":").append(text.split("\n")[0]);
			}
		}
		return cells.toString();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loginShowsTheStudentsHomeScreen() throws Exception {
		HomeActivity home = home();

		assertTrue(appData().getBoolean("isLoggedIn", false));
		assertEquals("jchan", appData().getString("ACTIVE_USERNAME", ""));
		String stored = appData().getString("ENCRYPTED_PASSWORD", "");
		assertNotEquals("Secret123", stored);
		assertEquals("Secret123", SimpleCrypto.decrypt(stored));

		assertEquals("rows=8 0:COMP 1021 - L1 (1501) 1:MATH 1013 - L3 (1644) 2:COMP 1021 - L1 (1501)"
				+ " 3:MATH 1013 - L3 (1644) 4:COMP 1021 - LA2 (1507) 1:MATH 1013 - T3A (1647)",
				timetable(home));

		assertEquals("Jamie Chan", ((TextView) home.findViewById(R.id.full_name)).getText().toString());
		assertEquals("jchan@stu.ust.hk", ((TextView) home.findViewById(R.id.email_name)).getText().toString());
		ListView cards = (ListView) home.findViewById(android.R.id.list);
		assertEquals(6, cards.getAdapter().getCount());
		assertTrue("cards laid out", cards.getHeight() > 0 && cards.getChildCount() > 1);
		CardListChild online = (CardListChild) cards.getAdapter().getItem(5);
		assertEquals("HUMA 1000 - R1 (2210)", online.getSection());
		assertEquals("N/A", online.getTimeDate());
		assertEquals("Online", online.getRoom());

		String[] today = { "", "Day off!", "You got 1 class today.", "You got 2 classes today.",
				"You got 1 class today.", "You got 1 class today.", "You got 1 class today.", "Day off!" };
		Notification classes = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(18);
		assertEquals(today[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)],
				classes.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void loginMistakesAreReported() throws Exception {
		login("jchan", "");
		assertEquals("Please enter username/password.", ShadowToast.getTextOfLatestToast());

		LoginScreen screen = login("jchan", "wrong");
		assertEquals("Username/password is incorrect.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());

		UstServer.stop();
		login("jchan", "Secret123");
		assertEquals("No connection", ShadowToast.getTextOfLatestToast());
		assertFalse(appData().getBoolean("isLoggedIn", false));
	}

	@Test
	public void refreshSignsInAgainAndRebuildsTheTimetable() throws Exception {
		HomeActivity home = home();
		appData().edit().putString("ACTIVE_USERNAME", "kwong")
				.putString("ENCRYPTED_PASSWORD", SimpleCrypto.encrypt("Passw0rd")).commit();

		UstServer.blankOnce = "/sc/ticket";
		shadowOf(home).clickMenuItem(R.id.refresh);
		awaitProgress();

		String econ = "rows=8 0:ECON 2103 - L1 (3011) 1:ECON 2103 - L1 (3011) 2:ECON 2103 - L1 (3011)";
		assertEquals(econ, timetable(home));

		UstServer.stop();
		shadowOf(home).clickMenuItem(R.id.refresh);
		awaitProgress();
		assertEquals("No connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(econ, timetable(home));

		assertEquals(econ, timetable(Robolectric.buildActivity(HomeActivity.class).setup().recreate().get()));
	}

	@Test
	public void logOutClearsTheDataAndShowsLoginScreen() throws Exception {
		HomeActivity home = home();
		pick(home, 7);

		assertFalse(appData().getBoolean("isLoggedIn", true));
		assertFalse(appData().contains("ACTIVE_USERNAME"));
		assertEquals(ClassNotifierService.class.getName(),
				shadowOf(home).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginScreen.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
