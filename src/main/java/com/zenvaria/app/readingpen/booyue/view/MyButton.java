/*
 * Applies the application-wide typeface, held in a static field, when constructed; while that
 * field is still null the platform font stays.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenvaria.app.readingpen.booyue.application.MyApplication;

/**
 * A Button in the app's typeface.
 */
public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (MyApplication.mTypeface != null) {
            setTypeface(MyApplication.mTypeface);
        }
    }
}
