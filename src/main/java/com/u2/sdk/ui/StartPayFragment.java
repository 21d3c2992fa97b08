package com.u2.sdk.ui;

import android.content.Intent;

/**
 * Pays the pay screen's order with start coins (channel 4).
 */
public class StartPayFragment extends TTBFragment {
    /**
     * Both overrides ignore the intent and fix channel and type.
     */
    @Override
    protected int channelId(Intent intent) {
        return 4;
    }

    @Override
    protected String type(Intent intent) {
        return "start";
    }
}
