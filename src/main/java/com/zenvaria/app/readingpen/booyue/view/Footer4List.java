/*
 * Inflates listview_footer into itself and keeps the spinner and text views it finds, so callers
 * can hide the spinner or change the text later.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;

/**
 * "Loading more" row added at the foot of a list: a spinner and a text.
 */
public class Footer4List extends LinearLayout {
    private View progressBar;
    private TextView textView;

    public Footer4List(Context context) {
        super(context);
        // With this as the root the layout's views become children, so the lookups below search
        // them; they return null if the layout lacks those ids.
        LayoutInflater.from(context).inflate(R.layout.listview_footer, this);
        progressBar = findViewById(R.id.progressBar);
        textView = (TextView) findViewById(R.id.text);
    }

    /**
     * Only hides; nothing here shows the spinner again.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
