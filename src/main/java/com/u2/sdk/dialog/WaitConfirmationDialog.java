/*
 * The static money, productdesc and paytype must be set before construction, since the constructor
 * reads them once into its text views. Pressing the done button reads U2SDKService.PayResult at
 * that moment and reports through U2BridgeDelegate.bridge. It then dismisses the dialog and
 * finishes the activity.
 */
package com.u2.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.util.MResource;

/**
 * Asked after a third-party payment: the pay result polled by U2SDKService decides what the game
 * is told when the user confirms.
 */
public class WaitConfirmationDialog extends Dialog {
    public static double money;
    public static String productdesc;
    public static String paytype;

    public WaitConfirmationDialog(Activity activity) {
        super(activity);
        // Not cancelable, so back cannot close it and skip the pay report.
        setCancelable(false);
        setContentView(MResource.getIdByName(activity, "layout", "u2_activity_top_up_wait"));
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "tv_money"))).setText(money + "元");
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "tv_desc"))).setText(productdesc);
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "tv_type"))).setText("zfb".equals(paytype) ? "支付宝" : "H5支付");
        findViewById(MResource.getIdByName(activity, "id", "btn_done")).setOnClickListener(v -> {
            // Only a PayResult of exactly 1 reports success.
            boolean paid = 1 == U2SDKService.PayResult;
            U2BridgeDelegate.bridge.pay(paid, (paid ? "支付成功" : "支付未完成") + "  金额：" + money);
            dismiss();
            activity.finish();
        });
    }
}
