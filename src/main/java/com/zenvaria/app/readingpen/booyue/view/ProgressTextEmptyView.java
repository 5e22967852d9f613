/*
 * Placeholder for empty or loading lists, made of a text label and a progress bar. Both can be set
 * from XML through the EmptyView styleable or changed at runtime, and setError shows a message
 * while hiding the progress bar.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;

public class ProgressTextEmptyView extends FrameLayout {
	private TextView emptyTv;
	private View progressBar;

	public ProgressTextEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init must run first because initAttrs writes into the views it finds.
		init();
		initAttrs(attrs);
	}

	public ProgressTextEmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressTextEmptyView(Context context) {
		this(context, null, 0);
	}

	private void initAttrs(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyView);
		// Indexes follow the attribute order in R.styleable.EmptyView: 0 is the text and 1 the
		// progress-bar flag, which defaults to true when absent.
		String emptyText = ta.getString(0);
		boolean progressBarVisible = ta.getBoolean(1, true);
		
		setEmptyText(emptyText);
		setProgressBarVisibility(progressBarVisible);
		ta.recycle();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_empty_view, this);
		emptyTv = (TextView) findViewById(R.id.tv_empty_text);
		progressBar = findViewById(R.id.progressBar_emptyview);
	}
	
	public void setEmptyText(int resid) {
		emptyTv.setText(resid);
	}
	
	public void setEmptyText(String text) {
		emptyTv.setText(text);
	}
	
	public void setError(int info) {
		setEmptyText(info);
		setProgressBarVisibility(false);
	}
	
	public void setError(String info) {
		setEmptyText(info);
		setProgressBarVisibility(false);
	}
	
	public void setProgressBarVisibility(boolean isVisible) {
		// INVISIBLE keeps the bar's space, so the surrounding layout does not shift when it hides.
		progressBar.setVisibility(isVisible ? VISIBLE : INVISIBLE);
	}
}
