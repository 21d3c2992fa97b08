/*
 * Draws a 48 dp floating button inside the view's measured area and lets the user drag it. On
 * release it snaps the button to the nearer left or right edge, and after three seconds without
 * touches it tucks the button half off-screen. The side and top offset are stored in a FastKV
 * store so that onMeasure can restore them. mRect is the state every method shares: onMeasure sets
 * it, touch handlers move it, active() snaps and saves it, sleep() shifts it, and onDraw scales
 * the bitmap into it. Presses outside mRect are declined, and a press that barely moves counts as
 * a click.
 */
package com.u2.sdk.speed.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.u2.sdk.util.MResource;

import third.fastkv.FastKV;

public class U2SpeedFloat extends View {

    private final Context mContext;
    private final Handler mHandler = new Handler();

    private final FastKV mKV;
    /**
     * Keys in the u2_speed_float store: keyAlign holds whether the button sits on the right edge,
     * and keyPosition holds its top coordinate in pixels.
     */
    private final String keyAlign = "DRAG_VIEW_ALIGN_RIGHT";
    private final String keyPosition = "DRAG_VIEW_POSITION_TOP";
    // 按下点相对悬浮块左上角的偏移
    private int deltaX;
    private int deltaY;

    /**
     * Touch-down point, compared with the release point to tell a tap from a drag.
     */
    private int mStartX, mStartY;

    private BitmapDrawable mBD;
    private final int size;

    private Bitmap mBitmap;
    private Rect mRect;
    private static Paint paint = new Paint();
    /**
     * Taken from the measured size and used as the bounds for clamping and edge snapping.
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * Kept here because setOnClickListener is overridden, so the click is fired from onTouchEvent
     * rather than by View.
     */
    private View.OnClickListener mClickListener;

    public U2SpeedFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mKV = new FastKV.Builder(context, "u2_speed_float").build();
        ready();
        size = dp2px();
        mRect = new Rect(0, 0, size, size);
        paint = new Paint();
        // After 500 ms the bitmap is loaded and the button snapped, then it is half-hidden 3 s
        // later; until the bitmap is set, onDraw paints a white square.
        mHandler.postDelayed(() -> {
            active();
            mHandler.postDelayed(mSleepRunnable, 3000);
        }, 500);
    }

    private void ready() {
        mBD = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "u2_speed_action_float"));
    }

    private int dp2px() {
        // The 0.5 rounds to nearest before truncation, e.g. density 3 gives 48 * 3 + 0.5 = 144.5,
        // which becomes 144.
        return (int) (48 * getContext().getResources().getDisplayMetrics().density + 0.5);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view takes all the space its parent offers and treats that as the screen.
        setMeasuredDimension(width, height);
        mScreenWidth = width;
        mScreenHeight = height;

        // 恢复上次保存的位置
        boolean align_right = mKV.getBoolean(keyAlign, false);
        int topCoordinate = mKV.getInt(keyPosition, mScreenHeight / 4);// 上次pos
        int left = align_right ? (mScreenWidth - size) : 0;// 左右
        int right = align_right ? mScreenWidth : size;
        int bottom = topCoordinate + size;

        mRect = new Rect(left, topCoordinate, right, bottom);
    }

    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            Rect src = new Rect();
            src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, src, mRect, paint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawRect(mRect, paint);
        }
    }

    private void active() {
        try {
            setBitmap(mBD.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Snapping sits in finally, so it runs even if the bitmap cannot be loaded.
            Rect refreshRect = new Rect(mRect);
            // The side is picked by the button's centre: with width 1080 and size 144, left 400
            // gives 472 < 540, so the button goes to the left edge.
            if (mRect.left + (size / 2) < mScreenWidth / 2) {
                mKV.putBoolean(keyAlign, false);
                mKV.putInt(keyPosition, mRect.top);
                //LeftScreen
                mRect.left = 0;
                mRect.right = size;
            } else {
                mKV.putBoolean(keyAlign, true);
                mKV.putInt(keyPosition, mRect.top);
                //RightScreen
                mRect.left = mScreenWidth - size;
                mRect.right = mScreenWidth;
            }
            // The union covers both the vacated and the newly covered area, so one partial redraw
            // clears the old image and paints the new one.
            refreshRect.union(mRect);
            invalidate(refreshRect);
            // Cancels any pending sleep so the button is not hidden during a touch; ACTION_UP
            // schedules it again.
            mHandler.removeCallbacks(mSleepRunnable);
        }
    }

    private final Runnable mSleepRunnable = this::sleep;

    public void sleep() {
        Rect refreshRect = new Rect(mRect);
        // Same centre test as active(); for size 144 the left side moves to -72..72, so only the
        // right half shows.
        if (mRect.left + (size / 2) < mScreenWidth / 2) {
            //LeftScreen
            mRect.left = -(size / 2);
            mRect.right = (size / 2);
        } else {
            //RightScreen
            mRect.left = mScreenWidth - (size / 2);
            mRect.right = mScreenWidth + (size / 2);
        }
        refreshRect.union(mRect);
        invalidate(refreshRect);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX(); // 相对与自己的坐标
        int y = (int) event.getY(); // 相对与自己的坐标
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下
                // 当按下的时候初始化
                if (!mRect.contains(x, y))
                    return false;
                mStartX = x;
                mStartY = y;
                deltaX = x - mRect.left;
                deltaY = y - mRect.top;
                active();
                break;
            case MotionEvent.ACTION_MOVE:// 移动
                Rect refreshArea = new Rect(mRect);
                // 根据偏移量，移动
                mRect.left = x - deltaX;
                if (mRect.left < 0) {
                    mRect.left = 0;
                }
                mRect.top = y - deltaY;
                if (mRect.top < 0) {
                    mRect.top = 0;
                }
                mRect.right = mRect.left + size;
                if (mRect.right > mScreenWidth) {
                    mRect.right = mScreenWidth;
                    mRect.left = mScreenWidth - size;
                }
                // With height 2340 and size 144, a top of 2300 gives bottom 2444, which is clamped
                // to bottom 2340 and top 2196.
                mRect.bottom = mRect.top + size;
                if (mRect.bottom > mScreenHeight) {
                    mRect.bottom = mScreenHeight;
                    mRect.top = mScreenHeight - size;
                }
                refreshArea.union(mRect);
                invalidate(refreshArea);
                break;
            case MotionEvent.ACTION_UP:
                active();
                mHandler.postDelayed(mSleepRunnable, 3000);
                // A tap is a release within 10 px of the press on both axes; the snap and the
                // sleep timer run either way.
                if (10 > Math.abs(mStartX - x) && 10 > Math.abs(y - mStartY) && mClickListener != null) {
                    mClickListener.onClick(this);
                }
                break;
        }
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    /**
     * Centre-crops bmp to a square; onDraw then scales it into mRect. E.g. 200x100 with size 100:
     * 200 * 100 >= 100 * 100, so the crop starts at x 50 and is 100x100.
     */
    public void setBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int newWidth = size;
        int newHeight = size;
        if (width * newHeight >= height * newWidth) {
            mBitmap = Bitmap.createBitmap(bmp, (width - height) / 2, 0, newWidth
                    * height / newHeight, height);
        } else {
            // Taller images are cropped vertically: 100x200 with size 100 fails the test above, so
            // the crop starts at y 50 and is 100x100.
            mBitmap = Bitmap.createBitmap(bmp, 0, (height - width) / 2, width,
                    newHeight * width / newWidth);
        }
        invalidate();
    }
}
