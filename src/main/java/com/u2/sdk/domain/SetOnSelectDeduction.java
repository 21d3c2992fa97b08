package com.u2.sdk.domain;

/**
 * Receives the coupon chosen in the coupon list, or null for none.
 */
public interface SetOnSelectDeduction {
    /**
     * Called after the dialog has closed.
     */
    void getDeduction(DeductionInfoResult.DataBean dataBean);
}
