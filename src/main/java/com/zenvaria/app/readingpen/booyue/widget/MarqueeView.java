/*
 * The constructor takes speed, pause and autoStart from XML, and with autoStart each layout pass
 * that changes the bounds calls startMarquee. startMarquee measures the first child's text and
 * widens the child to that full width. It then builds two TranslateAnimations, one sliding left by
 * the overflow and one sliding back. Each is wired through a Chain listener to start the other, so
 * the pair loops until the child's animation is cleared or replaced. A first child that is not a
 * TextView, or text that fits, leaves the view still.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;

/**
 * A LinearLayout that scrolls its one TextView sideways, back and forth, when the text is wider
 * than the room it has: speed is milliseconds per pixel, pause the rest at each end.
 */
public class MarqueeView extends LinearLayout {
    /**
     * Milliseconds per pixel of travel: with 10, a 150 px overflow takes 1500 ms each way.
     */
    private int speed = 10;
    /**
     * Milliseconds of wait before each leg, applied as every animation's start offset.
     */
    private int pause = 2000;
    private boolean autoStart;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.asia_ivity_android_marqueeview_MarqueeView);
            speed = a.getInteger(R.styleable.asia_ivity_android_marqueeview_MarqueeView_speed, speed);
            pause = a.getInteger(R.styleable.asia_ivity_android_marqueeview_MarqueeView_pause, pause);
            autoStart = a.getBoolean(R.styleable.asia_ivity_android_marqueeview_MarqueeView_autoStart, false);
            a.recycle();
        }
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when the bounds changed, because startMarquee needs the final width and
        // restarts the loop from the start each time.
        if (changed && autoStart) {
            startMarquee();
        }
    }

    public void startMarquee() {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof TextView)) {
            return;
        }
        final TextView textView = (TextView) getChildAt(0);
        // Once the old loop is cleared, any Chain that still gets an end callback finds another
        // animation, or none, on the view and starts nothing.
        textView.clearAnimation();
        // This is 0 before the first layout, and the check below then treats it as nothing to
        // scroll.
        int room = getWidth() - getPaddingLeft() - getPaddingRight();
        // The full drawn width: the measured text rounded up, plus the child's own padding.
        int textWidth = (int) Math.ceil(textView.getPaint().measureText(textView.getText().toString()))
                + textView.getPaddingLeft() + textView.getPaddingRight();
        // Text that fits is left as it is; with 200 px of room, a 180 px text returns here.
        if (room <= 0 || textWidth <= room) {
            return;
        }
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        // Widening the child to the whole text lets it draw past the room, so the hidden end can
        // slide into view.
        if (params.width != textWidth) {
            params.width = textWidth;
            textView.setLayoutParams(params);
        }
        // With 350 px of text and 200 px of room the distance is 150, so "there" goes from 0 to
        // −150 and "back" from −150 to 0.
        final int distance = textWidth - room;
        final TranslateAnimation there = slide(0, -distance);
        final TranslateAnimation back = slide(-distance, 0);
        // The two listeners point at each other, so the legs alternate with no end of their own.
        there.setAnimationListener(new Chain(textView, back));
        back.setAnimationListener(new Chain(textView, there));
        textView.startAnimation(there);
    }

    private TranslateAnimation slide(float fromX, float toX) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
        // Pixels of travel times speed: 150 px at 10 gives 1500 ms.
        anim.setDuration((long) Math.abs(toX - fromX) * speed);
        anim.setStartOffset(pause);
        anim.setInterpolator(new LinearInterpolator());
        // Keeps the text at the end of the leg once it finishes, instead of jumping back to its
        // laid-out place.
        anim.setFillAfter(true);
        return anim;
    }

    private static class Chain implements Animation.AnimationListener {
        private final View view;
        private final Animation next;

        Chain(View view, Animation next) {
            this.view = view;
            this.next = next;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Chains only while this animation is still the view's current one, so a cleared or
            // replaced loop stops here.
            if (view.getAnimation() == animation) {
                view.startAnimation(next);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
