/*
 * Shows the layout at once, then loads the coupons for money in a U2Task and fills the list when
 * the reply arrives. Picking a row or the no_deduction button dismisses the dialog and hands the
 * listener the coupon or null.
 */
package com.u2.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.SetOnSelectDeduction;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons for a payment of money; the choice, or null for none, goes to the listener.
 */
public class DeductionListDialog extends Dialog {
    public DeductionListDialog(Context context, double money, SetOnSelectDeduction listener) {
        super(context);
        setContentView(MResource.getIdByName(context, "layout", "u2_deduction_list"));
        ListView list = findViewById(MResource.getIdByName(context, "id", "deduction_list"));
        // Active before the list loads, so a user can decline coupons without waiting.
        findViewById(MResource.getIdByName(context, "id", "no_deduction")).setOnClickListener(v -> {
            dismiss();
            listener.getDeduction(null);
        });
        new U2Task<>(new U2TaskCore<DeductionInfoResult>() {
            @Override
            public DeductionInfoResult doInBackground() {
                return U2HttpApi.getInstance(context).getDeductionList(money);
            }

            @Override
            public void onPostExecute(DeductionInfoResult result) {
                List<String> labels = new ArrayList<>();
                // A failed request shows an empty list, so the user can only choose no coupon.
                List<DeductionInfoResult.DataBean> coupons = result == null ? new ArrayList<>() : result.data;
                for (DeductionInfoResult.DataBean coupon : coupons) {
                    labels.add(coupon.getCoupon_money() + "元抵扣券");
                }
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
                // Labels and coupons share their order, so the clicked position picks the matching
                // coupon; e.g. the first label, built from a coupon_money of 5.0, maps to
                // coupons.get(0).
                list.setOnItemClickListener((parent, view, position, id) -> {
                    dismiss();
                    listener.getDeduction(coupons.get(position));
                });
            }
        }).execute();
    }
}
