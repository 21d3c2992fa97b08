package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2Callback;
import com.u2.sdk.core.U2SDKService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Plug-in start and exit. */
public class PluginStartTest extends HostTestBase {
    @Test
    public void startReadsParamsAndLoginOpensTheLoginScreen() {
        // The shared plugin has already started, so login must open the SDK's own login screen.
        assertSame(app, U2SDKService.context);
        assertEquals("com.u2.sdk.ui.LoginActivity", openLogin().getClass().getName());
        // appId and gameId are kept as strings.
        assertEquals(String.valueOf(appId), U2SDKService.appId);
        assertEquals(String.valueOf(gameId), U2SDKService.gameId);
    }

    @Test
    public void paramsAreNotReadOutsideTheMainProcess() {
        // Puts this pid under a ":push" process name, so the plugin runs outside the main process.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":push", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        M277U2GSDKPlugin pushProcess = new M277U2GSDKPlugin(app);
        pushProcess.setSDKParams("{\"gameId\":\"277\",\"appId\":\"1\"}");
        pushProcess.onApplicationCreate(app);
        pushProcess.onCreate(game);
        // The params were never read, so login has no ids to parse.
        assertThrows(NumberFormatException.class, () -> pushProcess.login(game));
    }

    @Test
    public void callbackIsRegisteredOnceAndOnStartStandsInForASkippedOnCreate() {
        U2Callback registered = U2BridgeDelegate.bridge;
        plugin.onStart(game);
        assertSame(registered, U2BridgeDelegate.bridge);

        // A plugin whose onCreate never ran registers a new callback from onStart.
        M277U2GSDKPlugin skipped = new M277U2GSDKPlugin(app);
        skipped.onStart(game);
        assertNotSame(registered, U2BridgeDelegate.bridge);
    }

    @Test
    public void exitReachesTheHostsExitListener() {
        boolean[] exited = new boolean[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag is read straight after, so the listener must run synchronously; a null role is
        // accepted.
        plugin.exit(activity, null, () -> exited[0] = true);
        assertTrue(exited[0]);
    }
}
