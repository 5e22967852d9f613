/*
 * The constructor finds card_container and inflates the card against it without attaching it. show
 * adds the card once, records it in the static showing list and, for a positive duration,
 * schedules dismissRunnable on a main-looper handler. dismiss cancels that post, removes the view
 * and drops the toast from the list, so cancelAll can clear every card still shown. These calls
 * touch views and the shared list, so they belong on the main thread.
 */
package com.zenvaria.app.readingpen.booyue.widget.supertoast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A toast shown as a card inside the activity's R.id.card_container. A duration of 0 keeps it
 * until it is dismissed, by code or, with setTouchToDismiss, by a tap on it.
 */
public class SuperCardToast {
    /**
     * Cards currently attached, shared across all activities; entries leave it only through
     * dismiss.
     */
    private static final List<SuperCardToast> showing = new ArrayList<SuperCardToast>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final ViewGroup container;
    private final View view;
    private final TextView messageTv;
    private int duration;
    /**
     * Each toast has its own runnable, so removeCallbacks cancels only this toast's pending
     * dismiss.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SuperCardToast(Activity activity, int layoutRes) {
        container = (ViewGroup) activity.findViewById(R.id.card_container);
        if (container == null) {
            throw new IllegalArgumentException("The activity's layout has no card_container");
        }
        // Inflating against the container without attaching gives the card the container's layout
        // params; show adds it later.
        view = LayoutInflater.from(activity).inflate(layoutRes, container, false);
        messageTv = (TextView) view.findViewById(R.id.message_textview);
    }

    public static SuperCardToast create(Activity activity, CharSequence text, int durationMs) {
        SuperCardToast toast = new SuperCardToast(activity, R.layout.supertoast);
        toast.setText(text);
        toast.setDuration(durationMs);
        return toast;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public void setText(CharSequence text) {
        messageTv.setText(text);
    }

    public void setDuration(int durationMs) {
        duration = durationMs;
    }

    public void setTouchToDismiss(boolean touchToDismiss) {
        view.setOnClickListener(touchToDismiss ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        } : null);
    }

    public void show() {
        // A second show of an attached card does not add it twice, but it still restarts the timer
        // below.
        if (view.getParent() == null) {
            container.addView(view);
            showing.add(this);
        }
        // A duration of 0 or less posts nothing, so the card stays until dismiss.
        if (duration > 0) {
            // Removing the earlier post first makes a repeated show count from now rather than
            // from the first show.
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, duration);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        container.removeView(view);
        showing.remove(this);
    }

    static void cancelAll() {
        // Loops over a copy because each dismiss removes its toast from showing, and removing from
        // the live list mid-loop would throw ConcurrentModificationException.
        for (SuperCardToast toast : new ArrayList<SuperCardToast>(showing)) {
            toast.dismiss();
        }
    }
}
