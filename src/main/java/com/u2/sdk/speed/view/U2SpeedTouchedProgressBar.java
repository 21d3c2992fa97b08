/*
 * A horizontal bar that fills in proportion to progress / max and lets the user set the progress
 * by touching or dragging inside it. The grey background comes from the view itself, and the light
 * blue fill is drawn over it in onDrawForeground. Touch positions round to the nearest whole step,
 * and the listener hears only changes made by touch, never those from setProgress.
 */
package com.u2.sdk.speed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拖拽进度条
 */
public class U2SpeedTouchedProgressBar extends View {
    private Paint mPaint;
    /**
     * Starts at 1 so the division in onDrawForeground has a nonzero divisor before setMax is
     * called.
     */
    private int max = 1;
    private int progress;
    /**
     * Measured size, used for both the hit test and the position-to-progress mapping.
     */
    private int width;
    private int height;
    private ProgressChangeListener listener;

    public U2SpeedTouchedProgressBar(Context context) {
        this(context, null);
    }

    public U2SpeedTouchedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public U2SpeedTouchedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#cccccc"));
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#A9E2FD"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            // Returning true for a press inside keeps the following moves coming; presses and
            // drags outside the bounds fall through to View's default handling.
            case MotionEvent.ACTION_DOWN:
                if (isInProgressBar(x, y)) {
                    int newProgress = calculateProgress(x);
                    updateProgress(newProgress);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                return false;
        }
        return super.onTouchEvent(event);
    }

    private void updateProgress(int newProgress) {
        // The listener fires only when the step changes, so a drag within one step reports once.
        if (progress != newProgress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChange(progress);
            }
        }
    }

    private int calculateProgress(float x) {
        Log.e("u2sdk", " x =  " + x);
        if (x > width) {
            x = width;
        }
        if (0 > x) {
            x = 0;
        }
        // E.g. width 600, max 19, x 300 gives 19 * 300 / 600 = 9.5, which Math.round turns into
        // 10.
        int newJumpProgress = Math.round(max * x / width);
        return Math.max(0, Math.min(newJumpProgress, max));
    }

    private boolean isInProgressBar(float x, float y) {
        return 0 <= x && 0 <= y && x <= width && y <= height;
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        // Integer math: width 600 with progress 10 of 19 fills 6000 / 19 = 315 px.
        Rect progressRect = new Rect(0, 0, width * progress / max, height);
        canvas.drawRect(progressRect, mPaint);
    }

    public interface ProgressChangeListener {

        void onProgressChange(int progress);
    }
}
