/*
 * Text view that sets the Roboto Light typeface from the app's assets, loaded afresh for each view
 * built from layout XML.
 */
package com.brivinia.classschedulequota.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the app's Roboto Light font. */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	setTypeface(Typeface.createFromAsset(context.getAssets(),
		"fonts/roboto/Roboto-Light.ttf"));
    }
}
