/*
 * Filled by U2HttpApi.getDeductionList, one DataBean per coupon row; id and coupon_money are set
 * by reflection from same-named keys, so the fields need no setters.
 */
package com.u2.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons usable for one payment.
 */
public class DeductionInfoResult {
    public final List<DataBean> data = new ArrayList<>();

    public static class DataBean {
        private int id;
        private double coupon_money;

        public int getId() {
            return id;
        }

        public double getCoupon_money() {
            return coupon_money;
        }
    }
}
