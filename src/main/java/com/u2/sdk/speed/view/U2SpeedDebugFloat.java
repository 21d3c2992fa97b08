/*
 * Draws a draggable 48 dp icon inside a view that takes the full size its parent allows,
 * remembering which side and how far down it sits. The icon's bounds live in mRect: onMeasure
 * rebuilds them from the values saved in FastKV, touches move them, active snaps them to the
 * nearer side and saves that side and top, and sleep slides the icon half off that side. A
 * main-thread handler runs sleep 3 s after each release, and active cancels any pending sleep. A
 * release that moved under 10 px on both axes counts as a click.
 */
package com.u2.sdk.speed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.u2.sdk.util.MResource;

import third.fastkv.FastKV;

public class U2SpeedDebugFloat extends View {
    private final Context mContext;
    /**
     * Bound to the main looper, so the delayed snap and sleep run on the UI thread that also
     * handles touches and drawing.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private static Paint paint = new Paint();
    private int mScreenWidth;
    private int mScreenHeight;
    private final int size;
    /**
     * Icon bounds in this view's coordinates; while asleep, half of it lies outside the view
     * width.
     */
    private Rect mRect;
    private int mStartX;
    private int mStartY;
    private OnClickListener mClickListener;
    private Bitmap mBitmap;
    private final FastKV mKV;
    private BitmapDrawable mBD;
    private final String keyAlign = "DRAG_VIEW_ALIGN_RIGHT";
    private final String keyPosition = "DRAG_VIEW_POSITION_TOP";
    /**
     * Offset from the icon's top-left corner to the finger at ACTION_DOWN, so dragging keeps the
     * icon under the same point instead of jumping.
     */
    private int deltaX, deltaY;
    private final Runnable mSleepRunnable = this::sleep;

    public U2SpeedDebugFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mKV = new FastKV.Builder(context, "u2_speed_debug_float").build();
        ready();
        // Example: at density 2.0, 48 * 2.0 + 0.5 = 96.5, truncated to 96 px.
        size = dp2px();
        mRect = new Rect(0, 0, size, size); //设置控件矩形范围
        paint = new Paint();
        // Until a measure pass runs, mScreenWidth is 0; after 500 ms the icon snaps to its side
        // and then sleeps 3 s later.
        mHandler.postDelayed(() -> {
            active();
            mHandler.postDelayed(mSleepRunnable, 3000);
        }, 500);
    }

    private void ready(){
        mBD = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "u2_speed_action_float")); //设置图片
    }

    private int dp2px() {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (48 * scale + 0.5f); //直径48dp
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mScreenWidth = width; //获取屏幕的宽度
        mScreenHeight = height; //获取屏幕的高度
        // Each measure pass rebuilds mRect from the saved side and top, defaulting to the right
        // edge a quarter of the way down. The top is kept inside the new height, as a drag
        // keeps it.
        boolean isRight = mKV.getBoolean(keyAlign, true);
        // Example: height 1000 and size 96 give a default top of 250; a saved top of 950 is
        // clamped to 904.
        int top = Math.max(0, Math.min(mKV.getInt(keyPosition, mScreenHeight / 4), mScreenHeight - size));
        mRect = new Rect(isRight ? mScreenWidth - size : 0, top, isRight ? mScreenWidth : size, size + top); //设置控件矩形范围
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            @SuppressLint("DrawAllocation")
            Rect src = new Rect();
            src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            // The cropped bitmap is scaled into mRect; the white square is drawn only until
            // setBitmap has run.
            canvas.drawBitmap(mBitmap, src, mRect, paint);
        } else {
            paint.setColor(Color.WHITE); //将画笔设置为白色
            canvas.drawRect(mRect, paint); //将矩形绘制到画布上
        }
    }

    private void active() {
        try {
            // A failure here is printed, and the finally block still snaps, saves and cancels the
            // pending sleep.
            setBitmap(mBD.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Rect old = new Rect(mRect);
            // Example: width 1080, size 96, left 400: the centre at 448 is below 540, so the icon
            // goes to the left edge.
            if (mRect.left + (size / 2) < mScreenWidth / 2) { //靠向左边
                mKV.putBoolean(keyAlign, false);
                mKV.putInt(keyPosition, mRect.top);
                mRect.left = 0;
                mRect.right = size;
            } else { //靠向右边
                mKV.putBoolean(keyAlign, true);
                mKV.putInt(keyPosition, mRect.top);
                mRect.left = mScreenWidth - size;
                mRect.right = mScreenWidth;
            }
            // The union of old and new bounds is redrawn so the area the icon left is cleared too.
            old.union(mRect);
            invalidate(old); //执行重绘
            mHandler.removeCallbacks(mSleepRunnable); //有操作，关闭定时器
        }
    }

    public void sleep() {
        Rect old = new Rect(mRect);
        if (mRect.left + size / 2 < mScreenWidth / 2) { //靠向左边
            // Example: size 96 puts the icon at -48..48, so only its right half shows.
            mRect.left = -size / 2;
            mRect.right = size / 2;
        } else { //靠向右边
            mRect.left = mScreenWidth - size / 2;
            mRect.right = mScreenWidth + size / 2;
        }
        old.union(mRect);
        invalidate(old);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect old;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches that start outside the icon return false, so they go to other views and
                // the later events of that gesture do not arrive here.
                if (!mRect.contains(x, y)) {
                    return false;
                }
                mStartX = x;
                mStartY = y;
                deltaX = x - mRect.left;
                deltaY = y - mRect.top;
                active();
                break;
            case MotionEvent.ACTION_MOVE:
                old = new Rect(mRect);
                mRect.left = x - deltaX;
                // Each edge is clamped so a drag keeps the whole icon inside the measured size.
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
                mRect.bottom = mRect.top + size;
                if (mRect.bottom > mScreenHeight) {
                    mRect.bottom = mScreenHeight;
                    mRect.top = mScreenHeight - size;
                }
                old.union(mRect);
                invalidate(old);
                break;
            case MotionEvent.ACTION_UP:
                active();
                // active removes any pending sleep first, so only this newly posted one can fire.
                mHandler.postDelayed(mSleepRunnable, 3000);
                int xd = Math.abs(mStartX - x);
                int yd = Math.abs(y - mStartY);
                if (10 > xd && 10 > yd && mClickListener != null) {
                    mClickListener.onClick(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    public void setBitmap(Bitmap bmp) {
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        int w = size;
        int h = size;
        // 按宽高比居中裁剪
        if ((long) bw * h >= (long) bh * w) {
            // Centre-crops to a square: a 200x100 bitmap gives x offset 50 and a 100x100 region; a
            // taller one is cut from the middle of its height instead.
            mBitmap = Bitmap.createBitmap(bmp, (bw - bh) / 2, 0, w * bh / h, bh);
        } else {
            mBitmap = Bitmap.createBitmap(bmp, 0, (bh - bw) / 2, bw, h * bw / w);
        }
        invalidate(); //执行重绘
    }
}
