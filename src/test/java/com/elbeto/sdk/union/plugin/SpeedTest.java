package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.speed.U2SpeedHelper;
import com.u2.sdk.speed.view.U2SpeedDebugFloat;
import com.u2.sdk.speed.view.U2SpeedFloat;
import com.u2.sdk.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** Speed float and menu, debug float and menu. */
public class SpeedTest extends HostTestBase {
    /**
     * Portrait size the floats are measured in; the last test swaps it for landscape.
     */
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    /** The login screen as the game shows it and leaves it: resumed, then stopped. */
    private void showAndLeaveLogin() {
        plugin.login(game);
        Robolectric.buildActivity(LoginActivity.class, awaitStarted(game)).setup().pause().stop();
    }

    /**
     * Only direct children of the game's decor view are searched; null when none.
     */
    private View overGame(Class<? extends View> type) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the button where it rests, a quarter down the left or right edge. */
    private View tap(View floating, boolean right) {
        // Measured first so the view has a size to place itself against.
        floating.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        // 24 dp in pixels: at density 1 a left tap lands at (24, 504), at density 3 a right tap at
        // (1008, 552).
        int half = (int) (24 * app.getResources().getDisplayMetrics().density);
        float x = right ? WIDTH - half : half;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and instant count as a tap, not a drag.
        floating.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, HEIGHT / 4f + half, 0));
        floating.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, HEIGHT / 4f + half, 0));
        // The menu is the dialog the tap opened.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private static void click(View menu, String id, int times) {
        for (int i = 0; i < times; i++) {
            view(menu, id).performClick();
        }
    }

    @Test
    public void speedFloatOpensTheMenuWhoseControlsSetTheRateTheGameReads() throws Exception {
        // An engine-only speed setting is enough to bring up the float.
        gameConfig.speed = new JSONObject().put("engine", true);
        showAndLeaveLogin();
        View menu = tap(overGame(U2SpeedFloat.class), false);

        // Before play the game still reads 1; play then applies the 4 these three ups chose.
        click(menu, "u2_id_action_up", 3);
        assertEquals(1f, U2SDKService.speedRate, 0);
        click(menu, "u2_id_action", 1);
        assertTrue(U2SpeedHelper.mIsPlaying);
        assertEquals(4f, U2SDKService.speedRate, 0);
        // Thirty ups stop at 20 and thirty downs at 1.
        click(menu, "u2_id_action_up", 30);
        assertEquals(20f, U2SDKService.speedRate, 0);
        assertEquals("X20", ((TextView) view(menu, "u2_id_speed")).getText().toString());
        click(menu, "u2_id_action_down", 30);
        assertEquals(1f, U2SDKService.speedRate, 0);
        click(menu, "u2_id_action_up", 1);
        click(menu, "u2_id_action", 1);
        // Stopping play sets the rate the game reads back to 1 but keeps the chosen speed, here 2.
        assertFalse(U2SpeedHelper.mIsPlaying);
        assertEquals(1f, U2SDKService.speedRate, 0);
        assertEquals(2, U2SpeedHelper.mSpeed);
    }

    @Test
    public void noSpeedFloatWithoutASpeedSetting() {
        showAndLeaveLogin();
        assertNull(overGame(U2SpeedFloat.class));
    }

    @Test
    public void debugFloatOnADebugMachineAppliesTheChosenSetting() {
        // A userdebug build type counts as a debug machine for DeviceHelper.
        ShadowBuild.setType("userdebug");
        showAndLeaveLogin();
        View menu = tap(overGame(U2SpeedDebugFloat.class), true);
        ((CheckBox) view(menu, "u2_id_debug_cb_time")).setChecked(true);
        view(menu, "u2_id_debug_btn_apply").performClick();
        assertTrue(U2SDKService.speed.engine);
        assertTrue(U2SDKService.speed.time);
        assertFalse(U2SDKService.speed.clock);
    }

    @Test
    public void debugFloatDraggedToTheBottomStaysReachableInAShorterView() {
        ShadowBuild.setType("userdebug");
        showAndLeaveLogin();
        View floating = overGame(U2SpeedDebugFloat.class);
        floating.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        int half = (int) (24 * app.getResources().getDisplayMetrics().density);
        long now = SystemClock.uptimeMillis();
        // Drags from the resting spot to the bottom right of the 1080x1920 view.
        floating.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, WIDTH - half, HEIGHT / 4f + half, 0));
        floating.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, WIDTH - half, HEIGHT - half, 0));
        floating.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, WIDTH - half, HEIGHT - half, 0));

        // Re-measured as landscape 1920x1080: at density 1 a touch at (1896, 1056) must still hit
        // the button.
        floating.measure(View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY));
        assertTrue(floating.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, HEIGHT - half, WIDTH - half, 0)));
    }
}
