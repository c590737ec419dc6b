/*
 * Shows the preference screen from R.xml.settings and handles the display-picture row itself. A
 * click opens the system content picker for any image type. The picker's answer comes back through
 * onActivityResult, matched by PICK_PICTURE, and the chosen image is rewritten as a PNG in the
 * app's private files.
 */
package com.brivinia.classschedulequota;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user's settings, kept in the default SharedPreferences: ENABLE_NOTIF, EMAIL_SERVICE,
 * AUTO_SIGNIN, and the display picture (files/display_picture.png with IS_DISPLAY_PICTURE).
 */
public class SettingsActivity extends PreferenceActivity {

	static final int PICK_PICTURE = 1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		findPreference("DISPLAY_PICTURE").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
						pick.setType("image/*");
						startActivityForResult(pick, PICK_PICTURE);
						return true;
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything but a successful answer to this activity's own picker request is ignored, so a
		// cancelled pick leaves the old picture and flag as they were.
		if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null)
			return;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// decodeStream returns null for data it cannot decode; compress then throws, the catch
			// logs it, and IS_DISPLAY_PICTURE stays unset.
			Bitmap picture = BitmapFactory.decodeStream(in);
			in.close();
			OutputStream out = openFileOutput("display_picture.png", MODE_PRIVATE);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The flag is set only after the file is fully written and closed, and commit stores
			// it before returning.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean("IS_DISPLAY_PICTURE", true).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
