/*
 * Builds the rows of a navigation drawer from an array of labels. Position 0 always becomes a
 * profile header showing the active user's name and username from the "appData" preferences, with
 * a photo and blurred background chosen by the IS_DISPLAY_PICTURE default preference. The labels
 * "SETTINGS" and "LOG OUT" get a smaller row with an icon, and every other position gets a plain
 * text row. selectItem records which position is drawn in bold and redraws only when appData marks
 * the user as logged in.
 */
package com.brivinia.classschedulequota.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinia.classschedulequota.R;
import com.brivinia.classschedulequota.util.BlurImage;
import com.brivinia.classschedulequota.util.RoundedImageView;

import java.io.File;

public class NavDrawerListAdapter extends ArrayAdapter<Object> {
    /**
     * Position drawn in bold; it starts at 0, which is the header row, so no text row is bold
     * until selectItem is called.
     */
    private int selectedItem;
    /**
     * getView indexes this array by position, so it needs an entry for every row, including the
     * header at position 0.
     */
    private String items[];
    SharedPreferences appData;

    public NavDrawerListAdapter(Context context, int resource, String[] items) {
	super(context, resource, items);
	this.items = items;
	appData = getContext().getSharedPreferences("appData",
		Context.MODE_PRIVATE);
    }

    /**
     * Keeps the looked-up child views in the row's tag so a reused plain row skips findViewById.
     */
    static class DrawerViewHolder {
	RoundedImageView userPhoto;
	TextView user;
	TextView username;
	TextView option;
	ImageView blurredBg;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
	LayoutInflater li = (LayoutInflater) getContext().getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
	DrawerViewHolder viewHolder;
	// Only a plain item row is reused; the profile and small rows are inflated anew
	if (v == null || v.getId() != R.id.option) {
	    v = li.inflate(R.layout.nav_drawer_items, parent, false);

	    // cache view fields into the holder
	    viewHolder = new DrawerViewHolder();
	    viewHolder.option = (TextView) v.findViewById(R.id.option);

	    // associate the holder with the view from which it is
	    // inflating the element views
	    v.setTag(viewHolder);
	} else { // just reuse the holder
	    viewHolder = (DrawerViewHolder) v.getTag();
	}

	SharedPreferences prefs;

	// The header replaces whatever row was prepared above; the holder made or reused there is
	// filled with the header's views and tagged onto the new view.
	if (position == 0) {
	    v = li.inflate(R.layout.drawer_profile, parent, false);
	    viewHolder.user = (TextView) v.findViewById(R.id.user);
	    viewHolder.username = (TextView) v.findViewById(R.id.username);
	    viewHolder.blurredBg = (ImageView) v.findViewById(R.id.blurred_bg);
	    viewHolder.userPhoto = (RoundedImageView) v
		    .findViewById(R.id.user_photo);
	    v.setTag(viewHolder);

	    prefs = PreferenceManager.getDefaultSharedPreferences(this
		    .getContext());
	    Boolean isDp = prefs.getBoolean("IS_DISPLAY_PICTURE", false);

	    // Set the name and username
	    viewHolder.user.setText(appData.getString("ACTIVE_USER", "User"));
	    viewHolder.username.setText(appData.getString("ACTIVE_USERNAME",
		    "Username"));
	    // With a saved picture, display_picture.png is decoded from the app's files folder and
	    // used as the round photo and, blurred with value 20 where the platform level allows, as
	    // the background.
	    if (isDp == true) {
		File privateFolder = new File(getContext().getFilesDir()
			.getParent() + "/files/");
		File file = new File(privateFolder, "display_picture.png");
		Bitmap dp = BitmapFactory.decodeFile(file.getAbsolutePath());
		viewHolder.userPhoto.setImageBitmap(dp);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		    dp = BlurImage.BlurBitmap(getContext(), dp, 20);
		    viewHolder.blurredBg.setImageBitmap(dp);
		} else {
		    // Below ICE_CREAM_SANDWICH_MR1 the unblurred bitmap is shown as the background.
		    viewHolder.blurredBg.setImageBitmap(dp);
		}
	    } else {
		// Without a saved picture, the bundled user_photo is the avatar, and the background is
		// cover_photo blurred with value 12, or user_photo itself on older platforms.
		viewHolder.userPhoto.setImageDrawable(getContext()
			.getResources().getDrawable(R.drawable.user_photo));
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		    Bitmap coverPhoto = BitmapFactory.decodeResource(
			    v.getContext().getResources(),
			    R.drawable.cover_photo);
		    coverPhoto = BlurImage.BlurBitmap(getContext(), coverPhoto,
			    12);
		    viewHolder.blurredBg.setImageBitmap(coverPhoto);
		} else {
		    viewHolder.blurredBg.setImageDrawable(getContext()
			    .getResources().getDrawable(R.drawable.user_photo));
		}
	    }
	} else {
	    // Settings and log-out rows use the small layout, and the holder's option view is rebound
	    // to it, so the label set below lands in the small row rather than in the plain one.
	    if (items[position].contentEquals("SETTINGS")
		    || items[position].contentEquals("LOG OUT")) {
		v = li.inflate(R.layout.nav_drawer_small, parent, false);
		viewHolder.option = (TextView) v.findViewById(R.id.option);
		v.setTag(viewHolder);
		ImageView icon = (ImageView) v.findViewById(R.id.drawer_icon);
		if (items[position].contentEquals("SETTINGS")) {
		    Bitmap settingsIcon = BitmapFactory.decodeResource(v
			    .getContext().getResources(),
			    R.drawable.ic_action_settings);
		    icon.setImageBitmap(settingsIcon);
		} else {
		    Bitmap logoutIcon = BitmapFactory.decodeResource(v
			    .getContext().getResources(), R.drawable.log_out);
		    icon.setImageBitmap(logoutIcon);
		}
	    }
	    viewHolder.option.setText(items[position]);
	    // Only the row whose position equals selectedItem is bold; after selectItem(2), row 2 is
	    // bold and rows 1 and 3 are normal.
	    viewHolder.option.setTypeface(null,
		    (position == selectedItem) ? Typeface.BOLD : Typeface.NORMAL);
	}
	return v;
    }

    /**
     * Stores the bold position; when isLoggedIn in appData is false the list is not redrawn here,
     * so the change shows only on a later redraw.
     */
    public void selectItem(int position) {
	this.selectedItem = position;
	if (appData.getBoolean("isLoggedIn", false)) {
	    this.notifyDataSetChanged();
	}
    }
}
