package com.brivinia.classschedulequota.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur of the given radius, run across the rows and then down the
 * columns. The source bitmap is left untouched.
 */
public class BlurImage {

    public static Bitmap BlurBitmap(Context context, Bitmap source, int radius) {
	int width = source.getWidth();
	int height = source.getHeight();
	int[] pixels = new int[width * height];
	source.getPixels(pixels, 0, width, 0, 0, width, height);
	int[] buffer = new int[pixels.length];
	blur(pixels, buffer, width, height, 1, width, radius);
	blur(buffer, pixels, height, width, width, 1, radius);
	Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	blurred.setPixels(pixels, 0, width, 0, 0, width, height);
	return blurred;
    }

    /** Averages each pixel with its neighbours up to radius away along one direction. */
    private static void blur(int[] in, int[] out, int length, int lines,
	    int step, int lineStep, int radius) {
	for (int line = 0; line < lines; line++) {
	    int start = line * lineStep;
	    for (int i = 0; i < length; i++) {
		int from = Math.max(0, i - radius);
		int to = Math.min(length - 1, i + radius);
		int a = 0, r = 0, g = 0, b = 0;
		for (int j = from; j <= to; j++) {
		    int p = in[start + j * step];
		    a += p >>> 24;
		    r += (p >> 16) & 0xff;
		    g += (p >> 8) & 0xff;
		    b += p & 0xff;
		}
		int n = to - from + 1;
		out[start + i * step] = (a / n) << 24 | (r / n) << 16
			| (g / n) << 8 | b / n;
	    }
	}
    }
}
