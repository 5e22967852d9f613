package com.zenvaria.app.readingpen.booyue.util;

import android.content.Context;

/**
 * dp and sp to pixels with the display's density.
 */
public class PixelUtil {

    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp, Context context) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
