/*
 * Decodes in two passes: a bounds-only pass reads the picture's size, then the real decode uses a
 * power-of-two sample size.
 */
package com.zenvaria.app.readingpen.booyue.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture file sampled down to about 480 x 800, for the avatar.
 */
public class BitmapUtil {
    private static final int REQ_WIDTH = 480;
    private static final int REQ_HEIGHT = 800;

    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles only while the halved size still meets both targets: 2000 x 3500 stops at 4 and
        // decodes about 500 x 875. A smaller picture keeps sample 1.
        while (options.outWidth / (sample * 2) >= REQ_WIDTH && options.outHeight / (sample * 2) >= REQ_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
