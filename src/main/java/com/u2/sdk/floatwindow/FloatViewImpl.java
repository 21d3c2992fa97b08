/*
 * Keeps a single floating-button window for the SDK: it adds an inflated layout to the
 * WindowManager and opens the WindowHomePage panel when tapped. The window manager, layout and
 * layout params are static, so the static show, hide and remove helpers act on the window of the
 * instance last created. Dragging moves the window under the finger, and on release it snaps to
 * the left or right edge when it is within a sixth of the screen width of that edge. Opening the
 * panel removes the layout and the panel's dismiss callback adds it back, so add and remove calls
 * must stay paired or WindowManager rejects an already attached view.
 */
package com.u2.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.u2.sdk.sideview.WindowHomePage;
import com.u2.sdk.util.DimensionUtil;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;

public class FloatViewImpl {
    private static FloatViewImpl instance = null;
    protected static final String TAG = "FloatView";
    private static WindowManager mWindowManager;
    private ImageView mFloatView;
    private String flag="other";
    private Context mContext;
    private static RelativeLayout mFloatLayout;
    private Handler handler;
    private Runnable runnable;
    private final int k=0;
    private LayoutInflater inflater;
    private static WindowManager.LayoutParams wmParams;

    private FloatViewImpl(Context context) {
        init(context);
    }

    /**
     * Synchronized so concurrent first calls build one instance; a failed construction is
     * swallowed and null is returned, and later context arguments are ignored once an instance
     * exists.
     */
    public synchronized static FloatViewImpl getInstance(Context context) {

        if (instance == null) {
            try {
                instance = new FloatViewImpl(context);

            } catch (Exception e) { }

        }
        return instance;
    }

    protected void init(Context context) {

        this.mContext = context;
        createFloatView();
    }
    boolean isOne=true;
    private int statusBarHeight=0;
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Log.e(TAG, "mWindowManager--->" + mWindowManager);
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath, and LEFT|TOP gravity
        // makes x and y offsets from the top-left corner, starting at (0, 400).
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 400;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFloatLayout = (RelativeLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "u2_float_layout"), null);
        LinearLayout fragment_server = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_server"), null);
        mWindowManager.addView(mFloatLayout, wmParams);
        // Raw touch coordinates are measured from the screen top, so this height is subtracted
        // from y when positioning the window.
        statusBarHeight=getStatusBarHeight();
        init();
    }
    private void init() {
        mFloatView = mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "iv_float"));
        mFloatView.setImageAlpha(125);
        // Measuring with UNSPECIFIED gives getMeasuredWidth and getMeasuredHeight real values for
        // centering before any layout pass.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            private int lastX;
            private int lastY;
            private long last;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;// 悬浮球宽度
                wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wmParams.alpha = 10;
                // Every event, including ACTION_DOWN, centers the ball on the finger. For example,
                // raw (500, 800) with a 100x100 view and a 60 px status bar gives x=450 and y=690.
                wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2-statusBarHeight;
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                double x=DimensionUtil.getWidth(mContext)-event.getRawX();
                flag="other";
                // On a 1080 px wide screen the threshold is 180. Raw x 950 is 130 px from the
                // right edge, so it gives RIGHT, and raw x 100 gives LEFT; anything else stays
                // "other" and the ball is left where it was released.
                if( x<(DimensionUtil.getWidth(mContext)/6.0)){
                    flag="RIGHT";
                }
                if(event.getRawX()<DimensionUtil.getWidth(mContext)/6.0F){
                    flag="LEFT";
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        last=System.currentTimeMillis();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        mFloatView.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_fload"));
                        mFloatView.setImageAlpha(255);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap means a press shorter than 300 ms that moved less than 20 px on
                        // both axes.
                        if (System.currentTimeMillis()-last<300&&Math.abs(event.getRawY() - lastY) <20 && Math.abs(event.getRawX() - lastX) < 20) {
                            Logger.msg("click web ...");
                            web();
                        }
                        mFloatView.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_fload"));
                        if("LEFT".equals(flag)){
                            // A negative x tucks part of the ball past the left edge, and the
                            // half-ball drawables at alpha 125 mark the docked state.
                            wmParams.x=-25;
                            wmParams.y=(int) event.getRawY()-mFloatView.getMeasuredHeight()/2-statusBarHeight;
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            mFloatView.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_fload_left"));
                            mFloatView.setImageAlpha(125);
                        }else  if("RIGHT".equals(flag)){
                            wmParams.x=DimensionUtil.getWidth(mContext) ;
                            wmParams.y=(int) event.getRawY()-mFloatView.getMeasuredHeight()/2-statusBarHeight;
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            mFloatView.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_fload_right"));
                            mFloatView.setImageAlpha(125);
                        }
                        break;
                }
                // Returning false leaves the event to the view's own handling, so the click and
                // long-click listeners still run.
                return false;
            }
        });
        mFloatView.setOnClickListener(onclick);
        // Consuming the long press stops the click listener from also firing after it.
        mFloatView.setOnLongClickListener(v -> true); //长按事件
    }
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name and returns 0 when it is not
        // found.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * If the panel exists it is hidden and the layout is added back, since web() removed it; the
     * layout itself stays GONE.
     */
    public static void hidFloat() {
        if (mFloatLayout != null) mFloatLayout.setVisibility(View.GONE);
        if(WindowHomePage.instance != null){
            WindowHomePage.GoneView();
            mWindowManager.addView(mFloatLayout, wmParams);
        }
    }

    public static void CloseFloat() {
        if (mFloatLayout != null) mFloatLayout.setVisibility(View.GONE);
    }

    /**
     * Clearing instance makes the next getInstance build and add a fresh window.
     */
    public static void removeFloat() {
        if(WindowHomePage.instance != null){
            WindowHomePage.GoneView();
        }
        if (mFloatLayout != null)  {
            mWindowManager.removeView(mFloatLayout);
            instance=null;
        }
    }

    public static void ShowFloat() {
        if (mFloatLayout != null) mFloatLayout.setVisibility(View.VISIBLE);
    }

    public void web() {
        // The panel is created before the layout is removed, and its dismiss callback re-adds the
        // layout with the current wmParams, so the ball comes back where it was.
        WindowHomePage.getInstance(mContext, new WindowHomePage.IDismissCallback() {
            @Override
            public void onDismiss(int callbackCode) {
                mWindowManager.addView(mFloatLayout, wmParams);
            }
        });
        mWindowManager.removeView(mFloatLayout);
    }

    private final View.OnClickListener onclick= new View.OnClickListener() {
        public void onClick(View v) {
            if(v.getId() == mFloatView.getId()){
                web();
            }
        }
    };
}
