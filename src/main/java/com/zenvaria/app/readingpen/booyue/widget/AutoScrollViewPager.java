/*
 * Advances a ViewPager one page at a time on a timer, wrapping from the last page to the first.
 * startScroll posts one step, and later steps are posted only by the wrapper that
 * setOnPageChangeListener installs. That wrapper cancels the queued step while a page scrolls and
 * reposts it when scrolling goes idle, so cycling needs that setter to have been called, even with
 * null. setAutoScroll only stores its values.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

	private boolean autoScroll;
	private long interval;
	private AutoScrollRunnable runnable = new AutoScrollRunnable();
	private Handler handler;

	public AutoScrollViewPager(Context context) {
		super(context);
		handler = new Handler();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
	}

	public void setAutoScroll(boolean autoScroll, long interval) {
		this.interval = interval;
		this.autoScroll = autoScroll;
	}

	/**
	 * Cancels on both the view's own queue and the handler first, so repeated calls leave one
	 * pending step.
	 */
	public void startScroll() {
		autoScroll = true;
		removeCallbacks(runnable);
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, interval);
	}

	public void stopScroll() {
		autoScroll = false;
		removeCallbacks(runnable);
		handler.removeCallbacks(runnable);
	}

	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (null != listener) {
					listener.onPageSelected(position);
				}
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (null != listener) {
					listener.onPageScrolled(position, positionOffset,
							positionOffsetPixels);
				}
				if (autoScroll) {
					removeCallbacks(runnable);
				}
			}

			public void onPageScrollStateChanged(int state) {
				if (null != listener) {
					listener.onPageScrollStateChanged(state);
				}
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (autoScroll && interval > 0) {
						postDelayed(runnable, interval);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears both queues so no step runs after the pager is detached.
		removeCallbacks(runnable);
		handler.removeCallbacks(runnable);
	}

	/**
	 * 实现滚动的Runnable
	 */
	private class AutoScrollRunnable implements Runnable {

		public void run() {
			int item = getCurrentItem();
			if (getAdapter() != null && getAdapter().getCount() > 0) {
				// Wraps by modulo, e.g. 5 pages at item 4 gives (4+1)%5 = 0; with no adapter or
				// zero items the page stays as it is.
				setCurrentItem((item + 1) % getAdapter().getCount(), true);
			}
		}
	}

}
