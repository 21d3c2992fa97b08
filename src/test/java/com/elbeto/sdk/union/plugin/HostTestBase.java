/*
 * Base for the Robolectric tests: before each test it starts a fresh in-process U2Server,
 * registers a new game id on it, resets the static SDK state earlier tests change, and builds a
 * game activity with the plug-in started on it. Helpers drive the real screens: openLogin follows
 * the intent the plug-in starts, submitOrdinary fills the ordinary tab, and chooseFirstTrumpet
 * finishes on the sub-account screen, so login runs the whole path. await idles the main looper,
 * since results of background requests are delivered there.
 */
package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.speed.U2SpeedHelper;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.TrumpetActivity;
import com.u2.sdk.util.MResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import u2server.U2Server;

/**
 * The union host's part, as the game joins it: a game activity, the plug-in started on it, and the
 * host's listeners recorded in {@link #events}. The U2 server stand-in runs in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * Shared by all tests in the JVM and only ever increased, so each test gets a game id the
     * server has not seen, starting at 1001; appId is always gameId plus 5000.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    protected int gameId;
    protected U2Server server;
    protected U2Server.Game gameConfig;
    protected int appId;
    protected Application app;
    protected Activity game;
    protected M277U2GSDKPlugin plugin;
    /**
     * Copy-on-write, so hasEvent can scan it while a callback adds an entry without a
     * concurrent-modification failure.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records each host callback as a prefixed string such as login:player01_1, which hasEvent
     * then matches exactly.
     */
    protected final AbsSDKPlugin.OnResultListener hostListener = new AbsSDKPlugin.OnResultListener() {
        @Override
        public void onLoginSuccess(UserInfo user) {
            events.add("login:" + user.username);
        }

        @Override
        public void onLoginFailed(String message) {
            events.add("loginFailed:" + message);
        }

        @Override
        public void onPayFailed(String message) {
            events.add("payFailed:" + message);
        }
    };

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = U2Server.start(app);
        gameId = NEXT_ID.incrementAndGet();
        appId = gameId + 5000;
        gameConfig = server.game(gameId, appId);
        // These statics persist between tests in the same JVM, so the fields that tests set or a
        // login flow changes are put back before the plug-in is built.
        U2SDKService.isLogin = false;
        U2SDKService.speed = null;
        U2SDKService.isVeGameEngine = false;
        U2SDKService.isCloseQuick = false;
        U2SDKService.PayResult = 0;
        U2SDKService.isRunNumber = 0;
        U2SDKService.isReadSend = false;
        U2CloudTool.cloudUsername = null;
        U2SpeedHelper.mIsPlaying = false;
        U2SpeedHelper.mSpeed = 1;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new M277U2GSDKPlugin(app);
        // The SDK parameters are a JSON object with gameId and appId as strings, matching the game
        // the server was just given.
        plugin.setSDKParams("{\"gameId\":\"" + gameId + "\",\"appId\":\"" + appId + "\"}");
        plugin.setCurrentActivity(game);
        plugin.setOnResultListener(hostListener);
        plugin.onApplicationCreate(app);
        plugin.onCreate(game);
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    protected static void await(BooleanSupplier condition) {
        await(condition, 15);
    }

    protected static void await(BooleanSupplier condition, int seconds) {
        // For example, seconds 15 gives a deadline 15000 ms ahead; the condition is checked before
        // each idle, so one that already holds returns at once without running the looper.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the main-thread messages posted so far, then the 10 ms sleep gives
            // background requests time to finish before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that met the condition, since
        // getNextStartedActivity removes each intent it returns.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static <T extends View> T view(View root, String id) {
        // Resolves the id by name the way the SDK does, so tests need no generated R class; yields
        // null when the view is absent.
        return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
    }

    protected static <T extends View> T view(Activity activity, String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    protected boolean hasEvent(String event) {
        return events.contains(event);
    }

    /** The game's login call, up to the login screen it opens. */
    protected LoginActivity openLogin() {
        plugin.login(game);
        // Builds the login activity from the exact intent the plug-in started, so its extras reach
        // onCreate.
        return Robolectric.buildActivity(LoginActivity.class, awaitStarted(game)).setup().get();
    }

    /** Picks the first sub-account on the screen the login screen opens, and waits for the host's login. */
    protected void chooseFirstTrumpet(Activity login, String user) {
        TrumpetActivity trumpets = Robolectric.buildActivity(TrumpetActivity.class, awaitStarted(login)).setup().get();
        ListView list = view(trumpets, "trumpet_list");
        await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // The host sees the first sub-account, whose name is the account name with the suffix _1.
        await(() -> hasEvent("login:" + user + "_1"));
    }

    protected static void tab(Activity login, String tab) {
        ((RadioGroup) view(login, "RadG")).check(MResource.getIdByName(login, "id", tab));
    }

    /** Submits the account on the login screen's ordinary tab. */
    protected static void submitOrdinary(LoginActivity login, String user, String password) {
        // rad2 selects the ordinary tab; the text is set before the click because the view reads
        // its fields only when clicked.
        tab(login, "rad2");
        ((EditText) view(login, "et_username")).setText(user);
        ((EditText) view(login, "et_password")).setText(password);
        view(login, "btn_login").performClick();
    }

    /** A registered account logged in through the ordinary tab and its first sub-account. */
    protected void login(String user) {
        // The account is registered on the server first, with the fixed password secret1 that the
        // submission then uses.
        server.account(user, "secret1");
        LoginActivity login = openLogin();
        submitOrdinary(login, user, "secret1");
        chooseFirstTrumpet(login, user);
    }
}
