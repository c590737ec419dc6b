/*
 * Image view whose picture is drawn only inside the largest circle that fits its bounds.
 */
package com.brivinia.classschedulequota.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows its picture inside a circle. */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
	Path circle = new Path();
	// Centred circle with half the shorter side as radius, e.g. 200×100 gives centre (100, 50) and
	// radius 50.
	circle.addCircle(getWidth() / 2f, getHeight() / 2f,
		Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
	// The clip must be set before super.onDraw so the image is drawn through it.
	canvas.clipPath(circle);
	super.onDraw(canvas);
    }
}
