/*
 * The pay screen: it hosts the topUpView content inside pay_container. When a return for request
 * code 200 arrives, it opens WaitConfirmationDialog so the user can confirm the payment.
 */
package com.u2.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.u2.sdk.dialog.WaitConfirmationDialog;
import com.u2.sdk.util.MResource;
import com.u2.sdk.view.topUpView;

/**
 * The pay screen. When a third-party payment (request 200) comes back, the user confirms it in
 * {@link WaitConfirmationDialog}.
 */
public class U2PayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "u2_activity_pay"));
        ViewGroup container = findViewById(MResource.getIdByName(this, "id", "pay_container"));
        container.addView(new topUpView(this).getContentView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200 is handled, whatever resultCode is; other requests go only to the
        // superclass.
        if (200 == requestCode) {
            new WaitConfirmationDialog(this).show();
        }
    }
}
