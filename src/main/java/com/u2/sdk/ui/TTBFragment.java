/*
 * Sends a coin payment for the order held in the pay activity's intent and reports the outcome.
 * pay() fills cid and payMoney from the intent unless setdata ran first, asks the channelId and
 * type hooks for the channel and type, and posts everything through U2HttpApi.SumPay in a U2Task.
 * Code 11 tells the game bridge the payment succeeded and closes the activity. Any other result
 * re-enables the pay button and shows the reason. setContext must be called before pay.
 */
package com.u2.sdk.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import third.toast.U2Toast;

/**
 * Pays the pay screen's order from the user's coins (intent type "ptb", channel 1) or gift coins
 * ("guazi", channel 5). The order is read from the pay activity's intent; code 11 settles it.
 */
public class TTBFragment {
    private FragmentActivity activity;
    private String cid;
    private double payMoney;

    public void setdata(String cid, double payMoney) {
        this.cid = cid;
        this.payMoney = payMoney;
    }

    public void setContext(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Default hook: "guazi" maps to 5, and any other type, including a missing extra, maps to 1.
     * Subclasses return a fixed channel.
     */
    protected int channelId(Intent intent) {
        return "guazi".equals(intent.getStringExtra("type")) ? 5 : 1;
    }

    protected String type(Intent intent) {
        return intent.getStringExtra("type");
    }

    public void pay() {
        Intent intent = activity.getIntent();
        // Values from setdata take precedence over the intent's cid and paymoney; paymoney
        // defaults to 0 when absent.
        if (cid == null) {
            setdata(intent.getStringExtra("cid"), intent.getDoubleExtra("paymoney", 0));
        }
        int pc = channelId(intent);
        String type = type(intent);
        // Read once here, so the success message shows the same amount that was sent.
        double money = intent.getDoubleExtra("money", 0);
        new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                // The intent extras are read on the pool thread; flb defaults to 0 and discount to
                // 1 when absent. Each call makes a new order number.
                return U2HttpApi.getInstance(activity).SumPay(pc, intent.getStringExtra("sb"), intent.getIntExtra("flb", 0), type,
                        payMoney, cid, intent.getStringExtra("roleid"), intent.getStringExtra("serverid"),
                        intent.getDoubleExtra("discount", 1), money, Util.getOutTradeNo(), intent.getStringExtra("productname"),
                        intent.getStringExtra("productdesc"), intent.getStringExtra("fcallbackurl"), intent.getStringExtra("attach"));
            }

            @Override
            public void onPostExecute(ResultCode result) {
                if (result != null && 11 == result.code) {
                    U2BridgeDelegate.bridge.pay(true, "支付成功  金额：" + money);
                    activity.finish();
                } else {
                    // Making btn_pay clickable again lets the user retry after a failure or a null
                    // result.
                    activity.findViewById(MResource.getIdByName(activity, "id", "btn_pay")).setClickable(true);
                    new U2Toast().showShort(result == null ? "支付失败" : result.msg);
                }
            }
        }).execute();
    }
}
