package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.RoleData;
import com.u2.sdk.ui.StopDialog;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import u2server.U2Server;

/** Role report and the service after login. */
public class RoleAndServiceTest extends HostTestBase {
    /**
     * Only id, name and server id are set; server name, level and power stay null.
     */
    private static RoleInfo role(String roleId, String serverId) {
        RoleInfo role = new RoleInfo();
        role.roleId = roleId;
        role.roleName = "勇者";
        role.serverId = serverId;
        return role;
    }

    @Test
    public void reportedRoleReachesTheServerWithEmptyFieldsSentAsOne() {
        login("role01");
        U2Server.Account account = server.account("role01", "secret1");
        plugin.onReportRoleInfo(role("r1", "s1"));
        // The report reaches the server asynchronously, so wait until it is stored.
        await(() -> account.role != null);
        JSONObject sent = account.role;
        assertEquals("r1", sent.optString("roleId"));
        assertEquals("s1", sent.optString("serverId"));
        // Each null field arrives as "1".
        assertEquals("1", sent.optString("serverName"));
        assertEquals("1", sent.optString("level"));
        assertEquals("1", sent.optString("power"));

        RoleData kept = U2SDKService.roleData;
        // A null report leaves the cached role untouched.
        plugin.onReportRoleInfo(null);
        assertSame(kept, U2SDKService.roleData);
    }

    @Test
    public void payWithoutRoleUsesTheCachedRole() {
        // No login and no role in the pay info: the order takes the role reported here.
        plugin.onReportRoleInfo(role("r9", "s9"));
        PayInfo pay = new PayInfo();
        pay.serverPayData = "{\"money\":\"6\"}";
        plugin.pay(game, pay);
        Intent order = awaitStarted(game);
        assertEquals("r9", order.getStringExtra("roleid"));
        assertEquals("s9", order.getStringExtra("serverid"));
    }

    @Test
    public void serviceFetchesTheBalanceAndAMinus2HeartbeatStopsPlay() throws InterruptedException {
        login("role03");
        U2Server.Account account = server.account("role03", "secret1");
        account.balances.put("ttb", 88.0);
        account.stopped = true;
        // Runs the service the login queued; Robolectric does not start queued services on its
        // own.
        Robolectric.buildService(U2SDKService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> 88.0 == U2SDKService.ttb && U2SDKService.isReadSend);
        Thread.sleep(100);
        // 121 seconds of main-looper time must yield exactly one heartbeat, checked by the count
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        await(() -> ShadowDialog.getLatestDialog() instanceof StopDialog, 40);
        assertFalse(U2SDKService.isReadSend);
        assertEquals(1, server.requests.stream().filter("sendtime"::equals).count());
    }

    @Test
    public void heartbeatStartsAfterAnEarlierServiceEndedAndSurvivesAStartWhileRunning() {
        // A service that already came and went must not keep the next one's heartbeat from
        // starting.
        Robolectric.buildService(U2SDKService.class).create().destroy();
        login("role04");
        ServiceController<U2SDKService> service = Robolectric.buildService(U2SDKService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> U2SDKService.isReadSend);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, U2SDKService.class);
        // Reports the service as running, so startService must not queue another.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        U2SDKService.startService(app);
        assertTrue(U2SDKService.isReadSend);
        assertNull(shadowOf(app).getNextStartedService());
        // Destroyed here so no service outlives the test.
        service.destroy();
    }
}
