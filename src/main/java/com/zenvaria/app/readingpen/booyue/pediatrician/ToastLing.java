/*
 * Keeps a toast on screen longer than the platform durations by calling show() again every 100 ms
 * on a new background thread and then cancelling it. showTime sets the number of rounds, while
 * showfail uses a fixed message and a fixed count.
 */
package com.zenvaria.app.readingpen.booyue.pediatrician;

import android.content.Context;
import android.widget.Toast;

public class ToastLing {
	private ToastLing(){
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	public static void showTime(Context context,CharSequence content,final int showTime){
		final Toast toast=Toast.makeText(context, content, Toast.LENGTH_SHORT);
		new Thread(new Runnable() {
			int round=0;
			
			@Override
			public void run() {
				// The loop runs showTime + 1 times; a value of 15 gives 16 shows over about 1.6
				// seconds.
				while(round<=showTime){
					toast.show();
					try {
						Thread.sleep(100);
						// An interrupted sleep skips the increment, so that round is repeated
						// rather than lost.
						round ++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				toast.cancel();
			}
		}).start();
	}
	public static void showfail(Context context){
		final Toast toast=Toast.makeText(context, "网络异常", Toast.LENGTH_LONG);
		new Thread(new Runnable() {
			int round=0;
			
			@Override
			public void run() {
				// This gives 14 rounds of 100 ms, about 1.4 seconds on screen.
				while(round<=13){
					toast.show();
					try {
						Thread.sleep(100);
						round ++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				toast.cancel();
			}
		}).start();
	}
}
