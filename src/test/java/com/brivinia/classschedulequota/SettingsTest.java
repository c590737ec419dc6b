/*
 * Checks the settings screen, drawer row 6. It covers its defaults and the e-mail choice, and the
 * display picture from picker to home screen and drawer. Drawer row 7 removes that picture. It
 * also checks ClassNotifierService's notification with id 18. That notification is posted at boot,
 * lists today's classes in any time zone, and is withdrawn on logout or when notifications are
 * off.
 */
package com.brivinia.classschedulequota;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class SettingsTest extends AppTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Null when no notification with id 18 is posted.
	 */
	static Notification notification() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(18);
	}

	@Test
	public void settingsHoldTheirDefaultsAndChangeTheEmailAddress() throws Exception {
		HomeActivity home = home();
		SettingsActivity settings = next(pick(home, 6), SettingsActivity.class);
		assertTrue(((CheckBoxPreference) settings.findPreference("ENABLE_NOTIF")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("AUTO_SIGNIN")).isChecked());
		ListPreference email = (ListPreference) settings.findPreference("EMAIL_SERVICE");
		// Both checkboxes start checked and EMAIL_SERVICE starts as sqmail.
		assertEquals("sqmail", email.getValue());

		// After the choice changes, the home screen, drawer row 1, shows the address with the
		// connect domain.
		email.setValue("o365");
		pick(home, 1);
		assertEquals("jchan@connect.ust.hk", ((TextView) home.findViewById(R.id.email_name)).getText().toString());
	}

	@Test
	public void aPickedPictureShowsOnHomeAndInTheDrawer() throws Exception {
		HomeActivity home = home();
		SettingsActivity settings = next(pick(home, 6), SettingsActivity.class);
		// Calls the row's click listener directly, which should ask for an activity result.
		settings.findPreference("DISPLAY_PICTURE").getOnPreferenceClickListener()
				.onPreferenceClick(settings.findPreference("DISPLAY_PICTURE"));
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40×30 picture, so width and height checks can tell which side is which.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// openInputStream on this Uri now yields the PNG bytes.
		shadowOf(settings.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		// Delivers RESULT_OK for the recorded picker request, which runs onActivityResult with its
		// PICK_PICTURE code.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		File saved = new File(settings.getFilesDir(), "display_picture.png");
		assertTrue(saved.exists());

		pick(home, 1);
		Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.display_pic_home)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		Bitmap cover = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.cover_picture)).getDrawable()).getBitmap();
		assertEquals(30, cover.getHeight());
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// Row 0 of the drawer is built afresh to find its photo view.
		ImageView photo = (ImageView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.user_photo);
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		// Drawer row 7 deletes the saved picture file.
		pick(home, 7);
		assertFalse(saved.exists());
	}

	@Test
	public void bootPostsThePlaceholder() {
		// The boot broadcast must start ClassNotifierService. Started without a CLASSES extra, the
		// service posts the placeholder text.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ClassNotifierService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(ClassNotifierService.class, start).create().startCommand(0, 1);
		assertEquals("Tap here to retreive today's classes.",
				notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Today's classes by the code's rule, on every weekday that a time zone makes today. */
	@Test
	public void theServicePostsTodaysClasses() {
		// text and lines are indexed by Calendar.DAY_OF_WEEK, Sunday 1 to Saturday 7, so index 0
		// is unused. Monday matches "MoWe" in classes[0], and Tuesday matches classes[1] and
		// classes[2]. Wednesday matches classes[0] and Thursday classes[1]. Friday to Sunday give
		// "Day off!", and the empty entries count for no day.
		String[] classes = { "COMP 1021 - L1 (1501)\nMoWe 09:00AM - 10:20AM\nLTA",
				"MATH 1013 - L3 (1644)\nTuTh 10:30AM - 11:50AM\nLTB", "MATH 1013 - T3A (1647)\nTu 06:00PM - 06:50PM\nLTC",
				"", "" };
		String[] text = { "", "Day off!", "You got 1 class today.", "You got 2 classes today.", "You got 1 class today.",
				"You got 1 class today.", "Day off!", "Day off!" };
		String[][] lines = { {}, { "Day off!" }, { classes[0] }, { classes[1], classes[2] }, { classes[0] },
				{ classes[1] }, { "Day off!" }, { "Day off!" } };
		TimeZone zone = TimeZone.getDefault();
		try {
			// GMT-12 and GMT+14 are 26 hours apart, so one run always covers at least two local
			// dates.
			for (int offset = -12; offset <= 14; offset++) {
				// The format gives IDs such as "GMT-12", "GMT+0" and "GMT+14".
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
				int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				Robolectric.buildService(ClassNotifierService.class,
						new Intent(app(), ClassNotifierService.class).putExtra("CLASSES", classes)).create().startCommand(0, 1);
				assertEquals(text[today], notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
				assertEquals(Arrays.toString(lines[today]),
						Arrays.toString(notification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
			}
		} finally {
			// Restores the JVM's default zone so later tests are unaffected.
			TimeZone.setDefault(zone);
		}
	}

	/** How many threads run the service's polling loop. */
	static long pollers() {
		// Counts the threads whose stack contains a frame from one of ClassNotifierService's
		// nested classes.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(call -> call.getClassName().startsWith(ClassNotifierService.class.getName() + "$"))).count();
	}

	@Test
	public void logOutOrNotificationsOffRemoveTheNotification() throws Exception {
		// Baseline taken first, so only threads started here count.
		long running = pollers();
		String[] classes = { "COMP 1021 - L1 (1501)\nMoWe 09:00AM - 10:20AM\nLTA" };
		Intent start = new Intent(app(), ClassNotifierService.class).putExtra("CLASSES", classes);
		app().getSharedPreferences("appData", 0).edit().putBoolean("isLoggedIn", false).commit();
		ClassNotifierService service = Robolectric.buildService(ClassNotifierService.class, start).create()
				.startCommand(0, 1).get();
		// The service stops itself without posting; waits at most 100 × 20 ms.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++)
			Thread.sleep(20);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(notification());

		app().getSharedPreferences("appData", 0).edit().putBoolean("isLoggedIn", true).commit();
		// While logged in but with ENABLE_NOTIF off, the service also stops itself without
		// posting.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("ENABLE_NOTIF", false).commit();
		ServiceController<ClassNotifierService> controller = Robolectric.buildService(ClassNotifierService.class, start)
				.create().startCommand(0, 1);
		for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++)
			Thread.sleep(20);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		assertNull(notification());
		// After destroy, the polling threads must end within about 2 s.
		for (int i = 0; i < 100 && pollers() > running; i++)
			Thread.sleep(20);
		assertTrue("the polling stops with the service", pollers() <= running);

		// Reaching the home screen while notifications are off stops ClassNotifierService and
		// posts nothing.
		HomeActivity home = home();
		assertNull(notification());
		assertEquals(ClassNotifierService.class.getName(),
				shadowOf(home).getNextStoppedService().getComponent().getClassName());
	}
}
