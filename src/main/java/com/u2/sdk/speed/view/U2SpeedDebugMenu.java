/*
 * Shows a fixed-size dialog with two check boxes and an apply button for debug speed settings. The
 * constructor inflates the layout, shows the dialog, sizes it to 280 x 260 dp centred, and wires
 * the button. Apply builds a U2Speed with engine on and time and clock taken from the boxes, then
 * passes it to U2SpeedHelper.debugInit.
 */
package com.u2.sdk.speed.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.u2.sdk.speed.U2SpeedHelper;
import com.u2.sdk.speed.bean.U2Speed;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.SizeUtils;

import java.util.Objects;

public class U2SpeedDebugMenu {
    private final Activity mActivity;
    private final AlertDialog mAlertDialog;
    private final int MAX = 20;

    public U2SpeedDebugMenu(Activity context, DialogInterface.OnDismissListener dismissListener) {
        mActivity = context;
        View root = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "u2_speed_debug_dialog"), null, false);
        mAlertDialog = new AlertDialog.Builder(context).create();
        // Returning false leaves every key to default handling, so back still closes the dialog.
        mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> false);
        mAlertDialog.setCanceledOnTouchOutside(true);
        // Runs on any dismissal, including a touch outside the dialog.
        mAlertDialog.setOnDismissListener(dismissListener);
        mAlertDialog.show();
        // The content view and window size are set after show(), once the dialog's window exists.
        mAlertDialog.setContentView(root);
        Objects.requireNonNull(mAlertDialog.getWindow());
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.width = SizeUtils.dp2px(context, 280);
        params.height = SizeUtils.dp2px(context, 260);
        mAlertDialog.getWindow().setAttributes(params);
        mAlertDialog.getWindow().setGravity(Gravity.CENTER);
        initViews(root);
        Log.e("u2sdk", "speed float debug dialog ok");
    }

    private void initViews(View root) {
        final CheckBox cbTime = root.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_debug_cb_time"));
        final CheckBox cbClock = root.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_debug_cb_clock"));

        final Button btnApply = root.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_debug_btn_apply"));
        if (null != btnApply) {
            btnApply.setOnClickListener(view -> {
                try {
                    U2Speed bean = new U2Speed();
                    bean.engine = true;
                    // A missing check box leaves that field at the default of a new U2Speed.
                    if (null != cbTime) {
                        bean.time = cbTime.isChecked();
                    }
                    if (null != cbClock) {
                        bean.clock = cbClock.isChecked();
                    }

                    U2SpeedHelper.debugInit(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    protected Context getContext() {
        return mActivity;
    }

    /**
     * Shows the same dialog again, with the check boxes as they were left.
     */
    public void show() {
        mAlertDialog.show();
    }

}
