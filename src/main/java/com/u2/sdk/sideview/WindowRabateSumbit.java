/*
 * Builds the panel for requesting a rebate on one recharge, filled from a list entry, and wires
 * its buttons to the home page's panel stack. Back pops the panel with WindowHomePage.remove.
 * Submit sends the entry's id and the trimmed remark in a background U2Task, then, on the UI
 * thread, shows the server's message as a toast, reports the outcome to the message and pops the
 * panel only when the code is 1.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.RatabeListResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import third.toast.U2Toast;

/**
 * The rebate request for one recharge; the outcome goes to the message, and a sent request takes
 * the panel off.
 */
public class WindowRabateSumbit {
    public static LinearLayout getInstance(Context context, RatabeListResult.CBean bean, HamePageMessage message) {
        // Inflated without a parent; the caller adds it to the home page stack, where remove()
        // takes it off as the top child.
        LinearLayout containerView = (LinearLayout) View.inflate(context, MResource.getIdByName(context, "layout", "window_rabate_sumbit"), null);
        ((TextView) containerView.findViewById(MResource.getIdByName(context, "id", "game_name"))).setText(bean.getGamename());
        ((TextView) containerView.findViewById(MResource.getIdByName(context, "id", "time"))).setText(bean.getDate());
        ((TextView) containerView.findViewById(MResource.getIdByName(context, "id", "money"))).setText(bean.getUser_amount() + "");
        EditText remark = containerView.findViewById(MResource.getIdByName(context, "id", "remark"));
        containerView.findViewById(MResource.getIdByName(context, "id", "back")).setOnClickListener(v -> WindowHomePage.remove());
        containerView.findViewById(MResource.getIdByName(context, "id", "submit")).setOnClickListener(v -> new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                // Runs on the pool thread; if it throws, onPostExecute receives null.
                return U2HttpApi.getInstance(context).rebateSubmit(bean.getId(), remark.getText().toString().trim());
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // Only code 1 counts as sent; a null result or any other code leaves the panel
                // open. Example: code 0 shows its msg, calls sendMessage(false) and keeps the
                // panel.
                boolean sent = result != null && 1 == result.code;
                new U2Toast().showShort(result == null ? "网络错误" : result.msg);
                message.sendMessage(sent);
                if (sent) {
                    WindowHomePage.remove();
                }
            }
        }).execute());
        return containerView;
    }
}
