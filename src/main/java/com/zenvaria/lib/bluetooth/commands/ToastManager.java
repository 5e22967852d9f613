/*
 * Shows a long toast again and again on the main thread until a given duration passes or stop()
 * runs. Both public methods post their work to a Handler on the main looper, so sToast and sRepeat
 * are only read and written on that thread. Each show() first cancels the pending repeat and the
 * current toast, so a new message replaces any earlier cycle instead of running beside it.
 */
package com.zenvaria.lib.bluetooth.commands;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 在主线程中显示一段时间的提示，可以从任意线程调用。
 */
public final class ToastManager {
    /* 一个长提示显示的时间 */
    private static final long TOAST_LONG_MILLIS = 3500;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;
    private static Runnable sRepeat;

    private ToastManager() {
    }

    /**
     * 显示提示，长于一个长提示的时间时重复显示，直到时间结束或者调用stop()
     * @param context 上下文
     * @param text 提示内容
     * @param duration 显示时间，单位毫秒
     */
    public static void show(final Context context, final String text, final int duration) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                cancel();
                // The deadline is fixed when the posted runnable runs on the main thread, not at
                // the moment show() is called.
                final long end = System.currentTimeMillis() + duration;
                sRepeat = new Runnable() {

                    @Override
                    public void run() {
                        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
                        sToast.show();
                        // Posts the next repeat only while more than one long-toast span remains.
                        // For example, a duration of 8000 shows at 0, 3500 and 7000 ms. At 7000
                        // only 1000 ms is left, so no further repeat is posted.
                        if (end - System.currentTimeMillis() > TOAST_LONG_MILLIS) {
                            sHandler.postDelayed(this, TOAST_LONG_MILLIS);
                        }
                    }
                };
                sRepeat.run();
            }
        });
    }

    /** 停止提示 */
    public static void stop() {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                cancel();
            }
        });
    }

    private static void cancel() {
        if (sRepeat != null) {
            sHandler.removeCallbacks(sRepeat);
            sRepeat = null;
        }
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
