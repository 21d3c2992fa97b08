package com.u2.sdk.sideview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.floatwindow.FloatViewImpl;
import com.u2.sdk.util.MResource;

/**
 * The float ball's home page, in a window over the game. Panels such as the rebate list are
 * stacked on top of it with {@link #addView} and taken off with {@link #remove}.
 */
public class WindowHomePage implements View.OnClickListener {
    public interface IDismissCallback {
        void onDismiss(int callbackCode);
    }

    public static WindowHomePage instance;
    private static WindowManager windowManager;
    private static FrameLayout containerView;
    private final Context mContext;
    private final IDismissCallback callback;

    /**
     * Builds the page and shows it at once; only getInstance calls this, so at most one page is on
     * screen.
     */
    private WindowHomePage(Context context, IDismissCallback callback) {
        mContext = context;
        this.callback = callback;
        // Kept static so the static addView, remove and GoneView can reach the page without an
        // instance.
        containerView = (FrameLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "home_page"), null);
        ((TextView) containerView.findViewById(MResource.getIdByName(context, "id", "home_username"))).setText(U2SDKService.userinfo.username);
        // The click handler treats every id other than rebate and close as logout, so this list is
        // its complete set of buttons.
        for (String id : new String[]{"home_rebate", "home_logout", "home_close"}) {
            containerView.findViewById(MResource.getIdByName(context, "id", id)).setOnClickListener(this);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Flags 0 leaves the window focusable and touchable, so it takes the game's input while
        // shown.
        windowManager.addView(containerView, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, 0, PixelFormat.RGBA_8888));
    }

    /**
     * While a page is showing, this returns it and ignores the new context and callback.
     */
    public static WindowHomePage getInstance(Context context, IDismissCallback callback) {
        if (instance == null) {
            instance = new WindowHomePage(context, callback);
        }
        return instance;
    }

    /** Takes the home page off screen; the float ball is not told. */
    public static void GoneView() {
        if (instance != null) {
            windowManager.removeView(containerView);
            instance = null;
        }
    }

    /** Takes the home page off screen and gives the float ball back. */
    public static void GoneViewshowFloat() {
        if (instance != null) {
            // The callback is read before GoneView, because GoneView clears instance.
            IDismissCallback callback = instance.callback;
            GoneView();
            callback.onDismiss(0);
        }
    }

    public static void addView(View panel) {
        containerView.addView(panel);
    }

    /** Takes the top panel off, back to the one below. */
    public static void remove() {
        // The bottom child is never taken off, so the home page's own content stays.
        if (containerView.getChildCount() > 1) {
            containerView.removeViewAt(containerView.getChildCount() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(mContext, "id", "home_rebate")) {
            addView(WindowRabate.getInstance(mContext));
        } else if (v.getId() == MResource.getIdByName(mContext, "id", "home_close")) {
            GoneViewshowFloat();
        } else {
            // Logout order: close this page, drop the float ball, clear the login flag, then tell
            // the game.
            GoneViewshowFloat();
            FloatViewImpl.removeFloat();
            U2SDKService.isLogin = false;
            U2BridgeDelegate.bridge.logout(U2SDKService.userinfo.username);
        }
    }
}
