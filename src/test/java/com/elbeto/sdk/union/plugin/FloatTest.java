/*
 * Robolectric tests of the floating ball and the home-page window it opens, run against the
 * in-process server set up by HostTestBase. Windows added through the window manager are found by
 * scanning the shadow window manager for a root holding a given view id. The ball appears only for
 * a logged-in user, so tests log in through the real screens first, and several then click the
 * ball, which takes its window away and shows the home page.
 */
package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.floatwindow.FloatViewImpl;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.sideview.WindowHomePage;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.util.MResource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Float ball, home page and rebates, sign-out. */
public class FloatTest extends HostTestBase {
    @Before
    public void forgetTheLastTestsBall() throws Exception {
        Field ball = FloatViewImpl.class.getDeclaredField("instance");
        ball.setAccessible(true);
        ball.set(null, null);
        WindowHomePage.instance = null;
    }

    /** The window over the game holding the view with this id, or null. */
    private View window(String id) {
        // Returns the first root, in the order the shadow window manager lists them, that contains
        // the id, and null when no window on screen holds it.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            if (root.findViewById(MResource.getIdByName(game, "id", id)) != null) {
                return root;
            }
        }
        return null;
    }

    private View openHomePage(String user) {
        login(user);
        plugin.onResume(game);
        view(window("iv_float"), "iv_float").performClick();
        assertNull(window("iv_float"));
        return window("home_rebate");
    }

    @Test
    public void ballShowsOnResumeOnceLoggedInAndHidesOnStop() {
        plugin.onResume(game);
        assertNull(window("iv_float"));
        login("ball01");
        plugin.onResume(game);
        // Before any login onResume shows nothing; after login it makes the ball visible, and
        // onStop only sets it GONE, so the window is still found.
        assertEquals(View.VISIBLE, window("iv_float").getVisibility());
        plugin.onStop(game);
        assertEquals(View.GONE, window("iv_float").getVisibility());
    }

    @Test
    public void homePageRebatesAreListedSubmittedAndTracked() {
        View home = openHomePage("ball02");
        assertEquals("ball02", ((TextView) view(home, "home_username")).getText().toString());
        // Two paid orders of 30 and 12 by the same user are expected to show as one waiting rebate
        // row of 42, dated today.
        U2HttpApi.getInstance(app).SumPay(3, "0", 0, "zfb", 30, "0", "r1", "s1", 1, 30, "order-ball02", "钻石", "钻石", "", "");
        server.markPaid("order-ball02");
        U2HttpApi.getInstance(app).SumPay(3, "0", 0, "zfb", 12, "0", "r1", "s1", 1, 12, "order-ball02b", "钻石", "钻石", "", "");
        server.markPaid("order-ball02b");

        view(home, "home_rebate").performClick();
        ListView list = view(home, "rabate_list");
        await(() -> list.getAdapter().getCount() == 1);
        View waiting = list.getAdapter().getView(0, null, list);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                ((TextView) view(waiting, "time")).getText().toString());
        assertEquals("42", ((TextView) view(waiting, "money")).getText().toString());
        // Clicking the row fills the submit form with that amount; after submission the row leaves
        // the list and the submit button is gone.
        list.performItemClick(null, 0, 0);
        assertEquals("42", ((TextView) view((View) view(home, "submit").getParent(), "money")).getText().toString());
        view(home, "submit").performClick();
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 0);
        assertNull(view(home, "submit"));

        // rad2 switches the list to rebates already submitted, where the new entry shows its
        // status text.
        view(home, "rad2").performClick();
        await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("待处理", ((TextView) view(row, "status")).getText().toString());

        view(home, "close").performClick();
        assertNull(WindowHomePage.instance);
        assertNotNull(window("iv_float"));
    }

    @Test
    public void signOutTellsTheGameWhichCanThenLogInAgain() {
        // With a logout listener set, signing out calls it, clears isLogin and removes the ball;
        // the next test shows that without one the game activity is finished.
        boolean[] loggedOut = new boolean[1];
        plugin.setOnSdkLogoutListener(bundle -> loggedOut[0] = true);
        view(openHomePage("ball03"), "home_logout").performClick();
        assertTrue(loggedOut[0]);
        assertFalse(U2SDKService.isLogin);
        assertNull(window("iv_float"));
        plugin.login(game);
        assertEquals(LoginActivity.class.getName(), awaitStarted(game).getComponent().getClassName());
    }

    @Test
    public void signOutWithoutALogoutListenerRestartsTheApp() {
        view(openHomePage("ball04"), "home_logout").performClick();
        assertTrue(game.isFinishing());
    }
}
