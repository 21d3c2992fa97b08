/*
 * Robolectric tests of the pay path: the game's pay call opens U2PayActivity with the order's
 * terms, and the screen's channel list, coupons and balance toggles change the price it shows.
 * Discount, subsidy and balances are set on gameConfig and the server account around opening the
 * screen. Third-party channels are followed into their own activities and back through the result,
 * and the outcome is read from the plug-in's debug log, where the pay callback writes pay
 * result=true or false.
 */
package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeto.sdk.union.api.PayInfo;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.DeductionListDialog;
import com.u2.sdk.ui.U2AliPayActivity;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.ui.WXH5PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import u2server.U2Server;

/** The pay request, the pay screen, coin pay and third-party pay. */
public class PayTest extends HostTestBase {
    private U2Server.Account account;

    /**
     * Keeps the record server.account returns for the logged-in user, so tests can change its
     * balances and coupons.
     */
    private U2PayActivity openPay(String user, String money) {
        login(user);
        account = server.account(user, "secret1");
        return openPayScreen(money);
    }

    private U2PayActivity openPayScreen(String money) {
        PayInfo pay = new PayInfo();
        // serverPayData is a JSON object with the amount as a string and an attach value the pay
        // screen carries on.
        pay.serverPayData = "{\"money\":\"" + money + "\",\"attach\":\"cp-1\"}";
        plugin.pay(game, pay);
        U2PayActivity screen = Robolectric.buildActivity(U2PayActivity.class, awaitStarted(game)).setup().get();
        ListView channels = view(screen, "lv_pay");
        // The channel adapter is waited for so that tests choose channels by position only once
        // the list is filled.
        await(() -> channels.getAdapter() != null);
        return screen;
    }

    private static String text(U2PayActivity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static void choose(U2PayActivity screen, int position) {
        ((ListView) view(screen, "lv_pay")).performItemClick(null, position, position);
    }

    private static ShadowActivity.IntentForResult awaitForResult(U2PayActivity screen, Class<?> activity) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // An intent started for any other class is consumed by the check and the wait goes on to
        // the next one.
        await(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && activity.getName().equals(started[0].intent.getComponent().getClassName()));
        return started[0];
    }

    private boolean payReported(boolean result) {
        return plugin.debugLog.stream().anyMatch(m -> m.startsWith("U2SDKDelegate.registerCallback->pay result=" + result));
    }

    @Test
    public void payOpensThePayScreenWithTheOrderTermsAndBalances() {
        login("payer01");
        // Balances are keyed by coin type; 55.0 of ttb is expected in U2SDKService.ttb once the
        // screen opens.
        server.account("payer01", "secret1").balances.put("ttb", 55.0);
        gameConfig.discount = 0.9;
        gameConfig.isbill = 1;
        gameConfig.discountbi = 0.876;
        Intent order = openPayScreen("30").getIntent();
        // The order arrives as extras: money parsed from the string 30, the attach value, a
        // default product name, and the game's discount and isbill.
        assertEquals(30.0, order.getDoubleExtra("money", 0), 0);
        assertEquals("cp-1", order.getStringExtra("attach"));
        assertEquals("游戏充值", order.getStringExtra("productname"));
        assertEquals(0.9, order.getDoubleExtra("discount", 1), 0);
        assertEquals(1, order.getIntExtra("isbill", 0));
        assertEquals(55.0, U2SDKService.ttb, 0);

        // A PayInfo with no serverPayData goes straight to the host's pay-failed listener.
        plugin.pay(game, new PayInfo());
        assertTrue(hasEvent("payFailed:server pay data is null"));
    }

    @Test
    public void payScreenPricesChannelsCouponsAndTogglesAndCloses() {
        gameConfig.discount = 0.8;
        gameConfig.isbill = 1;
        gameConfig.discountbi = 0.7;
        login("payer02");
        account = server.account("payer02", "secret1");
        account.balances.put("flb", 10.0);
        account.coupons.put(7, 5.0);
        gameConfig.channels.add(new Object[]{11, "wx", "微信"});
        U2PayActivity screen = openPayScreen("30");
        // With money 30 and discount 0.8 the default channel shows 240.0 coins and a discount
        // label of 8.0; channel 3 shows 24.00.
        assertEquals("240.0金币", text(screen, "values"));
        assertEquals("(8.0折)", text(screen, "discount"));
        choose(screen, 3);
        assertEquals("24.00元", text(screen, "values"));

        view(screen, "charge_rl_deduction").performClick();
        Dialog coupons = ShadowDialog.getLatestDialog();
        assertTrue(coupons instanceof DeductionListDialog);
        ListView list = view(coupons.getWindow().getDecorView(), "deduction_list");
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("5.0元抵扣券", text(screen, "tv_deduction"));
        assertEquals("20.00元", text(screen, "values"));

        // A 5.0 coupon brought 24.00 to 20.00; turning on flb brings it to 12.00, and the subsidy
        // is then refused with a toast, leaving the price.
        view(screen, "fuli_open").performClick();
        assertEquals("12.00元", text(screen, "values"));
        view(screen, "charge_bill_open").performClick();
        await(() -> "百亿补贴不能与福利币同时使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("12.00元", text(screen, "values"));

        // On channel 2, toggling flb twice leaves 24.0 unchanged; on channel 5, turning it on
        // gives 20.00.
        choose(screen, 2);
        assertEquals("24.0元", text(screen, "values"));
        view(screen, "fuli_open").performClick();
        view(screen, "fuli_open").performClick();
        assertEquals("24.0元", text(screen, "values"));
        choose(screen, 5);
        view(screen, "fuli_open").performClick();
        assertEquals("20.00元", text(screen, "values"));

        view(screen, "clear").performClick();
        assertTrue(payReported(false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void subsidyReplacesTheDiscountAndLocksTheCoupon() {
        gameConfig.discount = 0.9;
        gameConfig.isbill = 1;
        gameConfig.discountbi = 0.876;
        U2PayActivity screen = openPay("payer03", "25");
        // With subsidy rate 0.876 the label reads 12.0 percent off; on channel 1, money 25 drops
        // to 22.0 in place of the 0.9 discount, and the coupon row shows unavailable and stops
        // taking clicks.
        assertEquals("优惠12.0%", text(screen, "discount_bill"));
        choose(screen, 1);
        view(screen, "charge_bill_open").performClick();
        assertEquals("22.0元", text(screen, "values"));
        assertEquals("不可用", text(screen, "tv_deduction"));
        assertFalse(view(screen, "charge_rl_deduction").isClickable());
    }

    @Test
    public void coinPaySettlesFromTheBalance() {
        U2PayActivity screen = openPay("payer04", "30");
        // The balance is changed after the screen opened, so only the server sees it; the 30 order
        // is expected to take 300.0 ttb down to 0.0.
        account.balances.put("ttb", 300.0);
        view(screen, "btn_pay").performClick();
        await(() -> payReported(true));
        assertTrue(screen.isFinishing());
        assertEquals(0.0, account.balances.get("ttb"), 0);
    }

    @Test
    public void refusedPaysShowTheServersMessageAndCanBeRetried() {
        server.account("payer05", "secret1").balances.put("flb", 10.0);
        U2PayActivity screen = openPay("payer05", "30");
        choose(screen, 2);
        // Channel 2 with 10.0 flb is refused with the server's message, the screen stays and pay
        // can be tapped again; the same holds for flb on channel 3 once the balance is 0.0.
        view(screen, "btn_pay").performClick();
        await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(view(screen, "btn_pay").isClickable());

        choose(screen, 3);
        view(screen, "fuli_open").performClick();
        account.balances.put("flb", 0.0);
        view(screen, "btn_pay").performClick();
        await(() -> "福利币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(screen, "btn_pay").isClickable());
    }

    @Test
    public void alipayOrderPaidAtTheThirdPartyIsReportedPaid() throws Exception {
        U2PayActivity screen = openPay("payer06", "30");
        choose(screen, 3);
        view(screen, "btn_pay").performClick();
        ShadowActivity.IntentForResult started = awaitForResult(screen, U2AliPayActivity.class);
        assertEquals(200, started.requestCode);
        U2AliPayActivity alipay = Robolectric.buildActivity(U2AliPayActivity.class, started.intent).setup().get();
        await(alipay::isFinishing);

        // Marking the order paid and running the service with the queued payResult intent sets
        // PayResult to 1; service intents started earlier are skipped by the loop.
        server.markPaid(U2SDKService.lastOrderId);
        Intent poll;
        do {
            poll = shadowOf(app).getNextStartedService();
        } while (!"payResult".equals(poll.getStringExtra("login_success")));
        Robolectric.buildService(U2SDKService.class, poll).create().startCommand(0, 1);
        await(() -> 1 == U2SDKService.PayResult);

        // The result reaches the game only after the activity result returns and the done button
        // on the latest dialog is clicked.
        shadowOf(screen).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_done").performClick();
        assertTrue(payReported(true));
    }

    @Test
    public void h5OrderNotPaidIsReportedUnpaid() {
        U2PayActivity screen = openPay("payer07", "30");
        choose(screen, 4);
        view(screen, "btn_pay").performClick();
        ShadowActivity.IntentForResult started = awaitForResult(screen, WXH5PayActivity.class);
        assertEquals("http://sdk-h5.example/", started.intent.getStringExtra("refer"));
        WXH5PayActivity h5 = Robolectric.buildActivity(WXH5PayActivity.class, started.intent).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
        // The H5 activity loads the URL from the data extra into the WebView that is the content
        // view's first child.
        assertEquals(started.intent.getStringExtra("data"), shadowOf(page).getLastLoadedUrl());

        // This order is never marked paid, so the same return path reports false.
        shadowOf(screen).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_done").performClick();
        assertTrue(payReported(false));
    }
}
