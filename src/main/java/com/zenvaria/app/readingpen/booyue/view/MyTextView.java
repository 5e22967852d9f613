/*
 * Takes the shared static typeface when constructed and keeps the default font if none is loaded
 * yet.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.application.MyApplication;

/**
 * A TextView in the app's typeface.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        // Passes null attributes so views created in code also get the typeface.
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (MyApplication.mTypeface != null) {
            setTypeface(MyApplication.mTypeface);
        }
    }
}
