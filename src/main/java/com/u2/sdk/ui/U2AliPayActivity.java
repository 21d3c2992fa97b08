package com.u2.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.ThreadPoolManager;

import java.util.Map;

/**
 * Hands the order in the "data" extra to Alipay and returns when Alipay does. Whether it was paid
 * is settled by the server's answer to the pay poll.
 */
public class U2AliPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String order = getIntent().getStringExtra("data");
        // payV2 blocks until Alipay returns, so it runs on the pool, not on the UI thread.
        ThreadPoolManager.getInstance().addTask(() -> {
            Map<String, String> result = new PayTask(this).payV2(order, true);
            Logger.msg("alipay resultStatus=" + result.get("resultStatus"));
            runOnUiThread(() -> {
                // RESULT_OK is returned whatever Alipay reports; the status is only logged.
                setResult(RESULT_OK);
                finish();
            });
        });
    }
}
