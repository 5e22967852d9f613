/*
 * The constructor reads both colors from the MaskProgress styled attributes, and setProgress
 * stores a clamped value and asks for a redraw. onDraw then paints a single rectangle from that
 * value, so progress is the only state the two share. Callers can read the scale from
 * getMaxProgress instead of assuming 100.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvaria.app.readingpen.booyue.R;

/**
 * Download progress over a book cover: a translucent mask (colorProgress) over the part not yet
 * downloaded, shrinking from the bottom; colorComplete over the whole cover at the maximum.
 * Progress is a percentage.
 */
public class IMaskProgress extends View {
    private static final int MAX_PROGRESS = 100;
    private final Paint paint = new Paint();
    private int colorProgress;
    private int colorComplete;
    private int progress;

    public IMaskProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskProgress);
        colorProgress = a.getColor(R.styleable.MaskProgress_colorProgress, 0x99000000);
        colorComplete = a.getColor(R.styleable.MaskProgress_colorComplete, 0x00000000);
        a.recycle();
    }

    public void setProgress(int progress) {
        // Clamps into 0..100, so -5 stores 0 and 150 stores 100, and onDraw needs no range checks
        // of its own.
        this.progress = Math.max(0, Math.min(progress, MAX_PROGRESS));
        invalidate();
    }

    public int getMaxProgress() {
        return MAX_PROGRESS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After clamping this is reached only at exactly 100, where the whole view takes
        // colorComplete instead of the mask.
        if (progress >= MAX_PROGRESS) {
            paint.setColor(colorComplete);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else {
            paint.setColor(colorProgress);
            // The mask runs from the top down to height × (100 − progress) / 100. For example, a
            // 400 px view at 30 gives a 280 px mask and leaves the bottom 120 px uncovered. The
            // float divisor keeps the fraction on odd heights, so 401 px at 30 gives 280.7 px.
            canvas.drawRect(0, 0, getWidth(), getHeight() * (MAX_PROGRESS - progress) / (float) MAX_PROGRESS, paint);
        }
    }
}
