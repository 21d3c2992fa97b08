/*
 * Drives the plug-in the way a host app would, inside Robolectric. It starts U2Server on the
 * application and registers game 277 with app 1001. It then gives the plug-in its params,
 * activity, listener and lifecycle calls, followed by login, a role report, pay and exit. Each
 * screen the plug-in opens is caught by started, which drains the main looper and reads the
 * activity's next started intent, and its class name and extras are printed. The run ends by
 * printing the requests the server recorded.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.plugin.M277U2GSDKPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import u2server.U2Server;

/**
 * The union host's part, under Robolectric as the Android host: starts the U2 server stand-in,
 * loads the plug-in with the game's parameters and makes the game's calls, printing what comes
 * back. It fills in no screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        U2Server server = U2Server.start(app);
        // The same 277 and 1001 go into the SDK params below; the server's init answers code 0 for
        // a game it does not know.
        server.game(277, 1001);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        M277U2GSDKPlugin plugin = new M277U2GSDKPlugin(app);
        plugin.setSDKParams("{\"gameId\":\"277\",\"appId\":\"1001\"}");
        plugin.setCurrentActivity(game);
        // Registered ahead of the lifecycle and login calls, so any result they report reaches
        // these printouts.
        plugin.setOnResultListener(new AbsSDKPlugin.OnResultListener() {
            public void onLoginSuccess(UserInfo user) {
                System.out.println("host: login success " + user.username);
            }

            public void onLoginFailed(String message) {
                System.out.println("host: login failed " + message);
            }

            public void onPayFailed(String message) {
                System.out.println("host: pay failed " + message);
            }
        });
        plugin.onApplicationCreate(app);
        plugin.onCreate(game);
        plugin.onStart(game);
        System.out.println("host: plugin started " + plugin.debugLog);

        plugin.login(game);
        System.out.println("host: login opened " + started(game).getComponent().getClassName());

        RoleInfo role = new RoleInfo();
        role.roleId = "10001";
        role.roleName = "勇者";
        role.serverId = "1";
        role.serverName = "一服";
        plugin.onReportRoleInfo(role);

        PayInfo pay = new PayInfo();
        pay.serverPayData = "{\"money\":\"6\",\"attach\":\"cp-order-1\"}";
        plugin.pay(game, pay);
        Intent payScreen = started(game);
        // money is read with a default of 0, so a missing or non-double extra prints 0.0 instead
        // of failing.
        System.out.println("host: pay opened " + payScreen.getComponent().getClassName() + " money=" + payScreen.getDoubleExtra("money", 0)
                + " roleid=" + payScreen.getStringExtra("roleid") + " attach=" + payScreen.getStringExtra("attach"));

        plugin.exit(game, role, () -> System.out.println("host: exit reached"));
        System.out.println("server: received " + server.requests);
    }

    private static Intent started(Activity activity) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, about 10 seconds in all, give background
        // work time to post to the main looper before the run gives up.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("nothing was opened");
    }
}
