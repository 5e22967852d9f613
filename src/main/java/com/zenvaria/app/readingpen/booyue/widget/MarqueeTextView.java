/*
 * Draws a single line of text itself and, when the text is wider than the given view width,
 * scrolls it leftward in a loop. init must come first, since it measures the text and sets the
 * widths that isNeedScroll compares. startScroll then starts a background thread that sets
 * isNeedRefresh and posts an invalidate every frequency ms, and onDraw moves the text 4 px on each
 * flagged redraw and wraps it around. The thread and onDraw share x, isScroll and isNeedRefresh
 * without locking.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.lib.update.util.Log;

// . isNeedScroll()滚动方法可知,当一个固定的TextView的内的文字,需要滚动效果时,必须指定了TextView的宽度
// .
// 调用init(text, viewWidth, isTextEllipsis)后,text可根据isTextEllipsis进行固定文字的显示,viewWidth为TextView的宽度
// . startScroll()为开启滚动
// . stopScroll()为停止滚动,并恢复text初始位置

public class MarqueeTextView extends TextView implements Runnable {
	static String TAG = MarqueeTextView.class.getSimpleName();

	private String ellipsisStr; // textEllipsis显示文字
	private String text;
	private float textWidth = 0;
	private float viewWidth = 0;
	private float x = 0;
	private float y = 0;
	public boolean isNeedRefresh;
	private float viewWidthTextWidth = 0;
	private float viewWidthDblTextWidth = 0;
	private boolean isScroll = false;
	private boolean isRestart = false;
	private boolean isEllipsis = false;
	private Thread marqueeThread;
	private Paint paint = null;
	private int frequency = 300; // 间隔多少毫秒刷新一次
	private int delay = 200; // 启动后第一次延迟多少毫秒
	private float offsetX = 0; // text文字显示的X起点

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 指定text和TextView的宽度
	 * 
	 * @param text
	 * @param viewWidth
	 *            TextView的View宽度
	 */
	public void init(String text, float viewWidth, float offestX) {
		// Bad input returns before any state changes; with paint still null, onDraw draws nothing.
		if (text == null || text.length() <= 0 || viewWidth <= 0) {
			return;
		}
		paint = getPaint();
		this.text = text;
		textWidth = paint.measureText(text);
		this.viewWidth = viewWidth;

		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = (int) viewWidth + 1;
		((View) getParent()).postInvalidate();

		// Starting x at textWidth puts the text's left edge at 0, since onDraw draws at
		// viewWidthTextWidth - x - viewWidth, which is textWidth - x.
		x = textWidth;
		viewWidthTextWidth = viewWidth + textWidth;
		viewWidthDblTextWidth = viewWidth + textWidth * 2;
		y = getTextSize() + getPaddingTop();
		this.offsetX =offestX;
		Log.e("MarqueeTextView", "viewWidth=" + viewWidth);
		Log.e("MarqueeTextView", "textWidth=" + textWidth);

		paint.setColor(getTextColors().getDefaultColor());
		this.setWidth((int) viewWidth);

	}

	public void init(String text, float viewWidth, boolean isEllipsis) {
		// Passes an offset of 5, the same x at which onDraw draws ellipsisStr.
		init(text, viewWidth,5);
		this.isEllipsis = isEllipsis;
		if (isEllipsis && text != null && text.length() > 0) {
			this.ellipsisStr = text;
			if (textWidth > viewWidth) {

				// Text that fits is kept whole; the strEnd > 0 check stops at an empty prefix,
				// leaving just the dots.
				int strEnd = text.length();
				String plusStr = "...";
				// shorten the text until it fits together with the ellipsis
				while (paint.measureText(ellipsisStr.substring(0, strEnd)
						+ plusStr) > viewWidth && strEnd > 0) {
					strEnd--;
				}
				ellipsisStr = ellipsisStr.substring(0, strEnd) + plusStr;
			}
		}
	}

	/**
	 * 
	 * 
	 * @param isEllipsis
	 *            是否使用椭圆显示,false不使用,true使用
	 * @param frequency
	 *            间隔频率,一般为100~1000毫秒,越小速度越快
	 * @param delay
	 *            起动后延迟多少毫秒后,才移动
	 */
	public void init(String text, float viewWidth, boolean isEllipsis,
			int frequency, int delay) {
		init(text, viewWidth, isEllipsis);
		// A negative value for either one keeps both previous values.
		if (frequency >= 0 && delay >= 0) {
			this.frequency = frequency;
			this.delay = delay;
		}
	}

	// 开始滚动,只用设置一次
	public void startScroll() {
		if (isNeedScroll()) {
			isScroll = true;
			// Replacing marqueeThread also ends an older thread, whose loop runs only while it is
			// the current marqueeThread.
			if (marqueeThread != null) {
				marqueeThread.interrupt();
			}
			marqueeThread = new Thread(this);
			marqueeThread.start();
		}
	}

	/*
	 * 需要调用invalidate()方法才生效
	 */
	public void stopScroll() {
		isScroll = false;
		if (marqueeThread != null) {
			marqueeThread.interrupt();
			x = textWidth;
		}
	}

	/*
	 * 显示的文字宽度大于TextView的宽度,才进行滚动
	 */
	public boolean isNeedScroll() {
		return textWidth > viewWidth;
	}

	/**
	 * 在下次刷新时,回到初始位置
	 */
	public void restart() {
		isRestart = true;
	}

	public void setScrollX(float x) {
		this.x = x;
	}

	// 刷新view时调用
	@Override
	public void onDraw(Canvas canvas) {
		if (text == null || paint == null) {
			return;
		}
		if (isScroll && textWidth > viewWidth) {
			canvas.drawText(text, viewWidthTextWidth - x - viewWidth, y, paint);
			// Only redraws requested by the thread advance x, so other invalidations do not speed
			// up the scroll.
			if (isNeedRefresh) {
				x += 4;
			}
			// Wraps once x passes 2 * textWidth, when the text is fully off the left edge; x =
			// textWidth - viewWidth then draws it at viewWidth, just past the right edge. E.g.
			// with textWidth 300 and viewWidth 200 the text starts at 0, wraps after x passes 600
			// and restarts at 200.
			if ((x + viewWidth) > viewWidthDblTextWidth || isRestart) {
				x = textWidth - viewWidth;
				isRestart = false;
			}
		} else if (isEllipsis) {
			canvas.drawText(ellipsisStr, 5, y, paint);
		} else {
			canvas.drawText(text, offsetX, y, paint);
		}
		isNeedRefresh = false;
	}

	public void run() {
		Thread currentThread = Thread.currentThread();
		int firstDelay = delay;
		try {
			while (currentThread == marqueeThread && isScroll && text != null) {
				if (!isNeedScroll()) {
					break;
				}
				if (firstDelay > 0) {
					// wait() needs the monitor. Zeroing firstDelay makes only the first pass of each
					// run wait.
					synchronized (this) {
						wait(firstDelay);
						firstDelay = 0;
					}
				}
				isNeedRefresh = true;
				postInvalidate();
				// An interrupt from stopScroll or startScroll ends the loop through the catch.
				Thread.sleep(frequency);
			}
		} catch (InterruptedException e) {
		}
	}

}
