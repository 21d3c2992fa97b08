/*
 * Robolectric tests of the login path, each driving the real screens from the game's login call
 * through the plug-in to the host's listener. Server settings such as quick login, real name, the
 * notice text and whether the game is in mainland China are changed on gameConfig before
 * openLogin. Outcomes are checked through the recorded host events, toasts, the server's request
 * log and SDK statics.
 */
package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.db.UserLoginInfoDao;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.NoticeBoardFragment;
import com.u2.sdk.view.IdentifyDialog;
import com.u2.sdk.view.LoginAuthorized;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

/** Init, the four login tabs, real name and notice, sub-accounts, cloud mode. */
public class LoginTest extends HostTestBase {
    private void type(Activity login, String id, String text) {
        ((EditText) view(login, id)).setText(text);
    }

    private void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void initAppliesTheConfigAndAnUnknownAppIdFailsUntilTheGameIsKnown() {
        // Right after two login calls no activity has started, checked without idling the looper;
        // openLogin makes a third call and waits for the screen, after which isQuickLogin follows
        // the config and service_qq is 80000 followed by the game id.
        gameConfig.quick = false;
        plugin.login(game);
        plugin.login(game);
        assertNull(shadowOf(game).getNextStartedActivity());
        openLogin();
        assertFalse(U2SDKService.isQuickLogin);
        assertEquals("80000" + gameId, U2SDKService.service_qq);

        // A second plug-in with an app id the server does not know reports the init failure to the
        // host; once the server registers that pair, the same plug-in's next login call opens the
        // login screen.
        int unknown = appId + 500;
        M277U2GSDKPlugin other = new M277U2GSDKPlugin(app);
        other.setSDKParams("{\"gameId\":\"" + gameId + "\",\"appId\":\"" + unknown + "\"}");
        other.setOnResultListener(hostListener);
        other.onApplicationCreate(app);
        other.onCreate(game);
        other.login(game);
        await(() -> hasEvent("loginFailed:渠道SDK初始化失败。"));
        server.game(gameId, unknown);
        other.login(game);
        assertEquals(LoginActivity.class.getName(), awaitStarted(game).getComponent().getClassName());
    }

    @Test
    public void ordinaryLoginEndsInTheHostWithTheChosenSubAccount() {
        login("player01");
        assertTrue(U2SDKService.isLogin);
        // A successful login starts the SDK service with the extra login_success, and the current
        // user is the chosen sub-account, not the account itself.
        assertEquals("login_success", shadowOf(app).getNextStartedService().getStringExtra("login_success"));
        assertEquals("player01_1", plugin.getCurrentUser().username);
        plugin.logout(game);
        plugin.login(game);
        assertEquals(LoginActivity.class.getName(), awaitStarted(game).getComponent().getClassName());
    }

    @Test
    public void savedAccountIsFilledInAndLogsInByItselfUnlessQuickLoginWasClosed() {
        login("player02");
        // With isCloseQuick set, the saved account is only filled in, the flag is cleared and no
        // sub-account screen starts; on the next request the saved account logs in by itself, with
        // no typing.
        U2SDKService.isCloseQuick = true;
        U2SDKDelegate.get().requestLogin(game);
        LoginActivity closed = Robolectric.buildActivity(LoginActivity.class, awaitStarted(game)).setup().get();
        await(() -> "player02".equals(((TextView) view(closed, "et_username")).getText().toString()));
        assertFalse(U2SDKService.isCloseQuick);
        assertNull(shadowOf(closed).getNextStartedActivity());

        U2SDKDelegate.get().requestLogin(game);
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class, awaitStarted(game)).setup().get();
        // Events from the first login are dropped so the wait below can only be met by this
        // automatic login.
        events.clear();
        chooseFirstTrumpet(auto, "player02");
    }

    @Test
    public void wrongPasswordIsToastedAndReachesTheHostAsFailure() {
        server.account("player03", "secret1");
        submitOrdinary(openLogin(), "player03", "wrong99");
        await(() -> hasEvent("loginFailed:账号或密码错误"));
        awaitToast("账号或密码错误");
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity login = openLogin();
        // Requests are counted from here so only those caused by this click are checked for a
        // login call.
        int before = server.requests.size();
        tab(login, "rad2");
        type(login, "et_username", "player04");
        view(login, "btn_login").performClick();
        awaitToast("请输入账号和密码");
        assertFalse(server.requests.subList(before, server.requests.size()).contains("login"));
    }

    @Test
    public void quickRegisterRegistersTheOfferedNameAndLogsIn() {
        LoginActivity login = openLogin();
        tab(login, "rad4");
        TextView name = view(login, "tv_username");
        // The offered name is filled in after the tab shows, so the test waits for it before
        // registering.
        await(() -> name.getText().length() > 0);
        view(login, "btn_register").performClick();
        chooseFirstTrumpet(login, name.getText().toString());
    }

    @Test
    public void phoneLoginSendsACodeAndLogsInWithIt() {
        LoginActivity login = openLogin();
        tab(login, "rad3");
        // The first click with no phone number is refused with a toast; the code sent for the
        // second is read back from the server and typed in.
        view(login, "btn_send_code").performClick();
        awaitToast("请输入手机号");
        type(login, "et_phone", "13800000005");
        view(login, "btn_send_code").performClick();
        await(() -> server.code("13800000005") != null);
        type(login, "et_code", server.code("13800000005"));
        view(login, "btn_login").performClick();
        chooseFirstTrumpet(login, "13800000005");
    }

    @Test
    public void phoneTabIsOnlyOfferedInMainlandChina() {
        gameConfig.china = false;
        assertEquals(View.GONE, view(openLogin(), "rad3").getVisibility());
    }

    @Test
    public void authorizedLoginDecodesTheAuthorizingAppsAnswer() {
        server.account("player06", "secret6");
        LoginActivity login = openLogin();
        view(login, "btn_authorized").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginAuthorized.ACTION_AUTHORIZE, asked.intent.getAction());
        assertEquals(9629, asked.requestCode);
        // The answer carries the account name and password Base64-encoded in the extras u and p,
        // returned with result code 9629 as the request asked.
        Base64.Encoder encoder = Base64.getEncoder();
        shadowOf(login).receiveResult(asked.intent, 9629, new Intent()
                .putExtra("u", encoder.encodeToString("player06".getBytes(StandardCharsets.UTF_8)))
                .putExtra("p", encoder.encodeToString("secret6".getBytes(StandardCharsets.UTF_8))));
        chooseFirstTrumpet(login, "player06");
    }

    @Test
    public void realNameThenNoticeThenSubAccountCompleteTheLogin() {
        gameConfig.realName = true;
        gameConfig.notice = "今晚维护";
        server.account("player07", "secret1");
        LoginActivity login = openLogin();
        submitOrdinary(login, "player07", "secret1");
        // After the password check the IdentifyDialog shows; an empty bind is refused with a toast
        // before the filled-in one is accepted.
        await(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog && ShadowDialog.getLatestDialog().isShowing());
        View identify = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        view(identify, "btn_bind").performClick();
        awaitToast("请填写真实姓名");
        ((EditText) view(identify, "et_name")).setText("张三");
        ((EditText) view(identify, "et_id")).setText("11010519491231002X");
        view(identify, "btn_bind").performClick();
        NoticeBoardFragment[] notice = new NoticeBoardFragment[1];
        // The notice fragment is found by its class-name tag and awaited until its view exists;
        // confirming it leads to the sub-account screen and a noticeRead request.
        await(() -> (notice[0] = (NoticeBoardFragment) login.getSupportFragmentManager().findFragmentByTag(NoticeBoardFragment.class.getName())) != null
                && notice[0].getView() != null);
        assertEquals(1, U2SDKService.RealNameType);
        assertEquals("今晚维护", ((TextView) view(notice[0].getView(), "tv_content")).getText().toString());
        view(notice[0].getView(), "btn_confirm").performClick();
        chooseFirstTrumpet(login, "player07");
        assertTrue(server.requests.contains("noticeRead"));
    }

    @Test
    public void subAccountCanBeAddedAndChosen() {
        server.account("player08", "secret1");
        LoginActivity login = openLogin();
        submitOrdinary(login, "player08", "secret1");
        Activity trumpets = Robolectric.buildActivity(com.u2.sdk.ui.TrumpetActivity.class, awaitStarted(login)).setup().get();
        view(trumpets, "btn_add_trumpet").performClick();
        android.app.AlertDialog add = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("打金号");
        add.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        android.widget.ListView list = view(trumpets, "trumpet_list");
        await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        await(() -> hasEvent("login:player08_2"));
    }

    @Test
    public void cloudModeLogsInWithTheHostsCredentialsAndSavesNoAccount() {
        server.account("cloud09", "token99");
        // In cloud mode the credentials come from U2CloudTool rather than typed input, and
        // afterwards no login record for the name is stored locally.
        U2SDKService.isVeGameEngine = true;
        U2CloudTool.cloudUsername = "cloud09";
        U2CloudTool.cloudAuthToken = "token99";
        chooseFirstTrumpet(openLogin(), "cloud09");
        assertFalse(UserLoginInfoDao.getInstance(app).findUserLoginInfoByName("cloud09"));
    }
}
