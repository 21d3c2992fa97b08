package com.u2.sdk.ui;

import android.content.Intent;

/**
 * Pays the pay screen's order with vouchers (channel 2).
 */
public class DzqFragment extends TTBFragment {
    /**
     * Both overrides ignore the intent and fix channel and type.
     */
    @Override
    protected int channelId(Intent intent) {
        return 2;
    }

    @Override
    protected String type(Intent intent) {
        return "djq";
    }
}
