/*
 * Shows a dialog for choosing a speed multiplier from 1 to 20 and for switching the speed change
 * on or off, keeping a seek bar, a minus button, a plus button and a label in step. The values
 * live in static fields of U2SpeedHelper, so they outlive the menu, and every control reads and
 * writes the same mSpeed and mIsPlaying. A new speed goes to U2SpeedHelper.applySpeedChange only
 * while mIsPlaying is true; otherwise it is just stored for the next start. The constructor builds
 * the dialog and shows it at once.
 */
package com.u2.sdk.speed.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.speed.U2SpeedHelper;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.SizeUtils;

import java.util.Objects;

/**
 * 悬浮菜单
 */
public class U2SpeedFloatMenu {

    private final Activity mActivity;
    private final AlertDialog mAlertDialog;

    /**
     * The listener runs on every dismissal, including a back press or a touch outside the dialog.
     */
    public U2SpeedFloatMenu(Activity context, DialogInterface.OnDismissListener listener) {
        mActivity = context;
        int layoutId = MResource.getIdByName(context, "layout", "u2_speed_dialog");
        View contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        mAlertDialog = new AlertDialog.Builder(context).create();
        // Returning false leaves key events unhandled, so the default back handling still
        // dismisses the dialog.
        mAlertDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> false);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setOnDismissListener(listener);
        mAlertDialog.show();
        // Called after show because AlertDialog installs its own layout when first shown, which
        // would replace a content view set earlier.
        mAlertDialog.setContentView(contentView);
        WindowManager.LayoutParams params = Objects.requireNonNull(mAlertDialog.getWindow()).getAttributes();
        // Width is the shorter screen side minus SizeUtils.dp2px for 12, so the dialog fits in
        // either orientation.
        int minScreenLength = Math.min(SizeUtils.getScreenWidth(context), SizeUtils.getScreenHeight(context));
        params.width = minScreenLength - SizeUtils.dp2px(context,12);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mAlertDialog.getWindow().setAttributes(params);
        mAlertDialog.getWindow().setGravity(Gravity.CENTER);
        initViews(contentView);
    }
    protected Context getContext() {
        return mActivity;
    }

    private void initViews(View contentView) {
        U2SpeedTouchedProgressBar vSeek = contentView.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_seekbar"));
        // Seek positions 0..19 map to speeds 1..20 through progress = speed - 1, e.g. speed 5 sits
        // at position 4.
        vSeek.setMax(19);
        vSeek.setProgress(U2SpeedHelper.mSpeed - 1);
        TextView tvSpeed = contentView.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_speed"));
        tvSpeed.setText("X" + U2SpeedHelper.mSpeed);
        // The bar reports only touch-driven changes, so the buttons' setProgress calls do not loop
        // back into this listener.
        vSeek.setListener(progress -> {
            try {
                U2SpeedHelper.mSpeed = progress + 1;
                if (U2SpeedHelper.mIsPlaying) U2SpeedHelper.applySpeedChange(U2SpeedHelper.mSpeed);
                tvSpeed.setText("X" + U2SpeedHelper.mSpeed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        View vDown = contentView.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_action_down"));
        vDown.setOnClickListener(view -> {
            try {
                // Speed never drops below 1, matching seek position 0.
                if (1 < U2SpeedHelper.mSpeed) U2SpeedHelper.mSpeed--;
                if (U2SpeedHelper.mIsPlaying) U2SpeedHelper.applySpeedChange(U2SpeedHelper.mSpeed);
                tvSpeed.setText("X" + U2SpeedHelper.mSpeed);
                vSeek.setProgress(U2SpeedHelper.mSpeed - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        View vUp = contentView.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_action_up"));
        vUp.setOnClickListener(view -> {
            try {
                // MAX (20) is the speed at seek position 19, the bar's maximum.
                if (MAX > U2SpeedHelper.mSpeed) U2SpeedHelper.mSpeed++;
                if (U2SpeedHelper.mIsPlaying) U2SpeedHelper.applySpeedChange(U2SpeedHelper.mSpeed);
                tvSpeed.setText("X" + U2SpeedHelper.mSpeed);
                vSeek.setProgress(U2SpeedHelper.mSpeed - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        final int pause = MResource.getIdByName(mActivity, "drawable", "u2_speed_action_pause");
        final int play = MResource.getIdByName(mActivity, "drawable", "u2_speed_action_play");
        View action = contentView.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_action"));
        ImageView ivAction = contentView.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_icon_action"));
        TextView tvAction = contentView.findViewById(MResource.getIdByName(mActivity, "id", "u2_id_text_action"));
        ivAction.setImageResource(U2SpeedHelper.mIsPlaying ? pause : play);
        tvAction.setText(U2SpeedHelper.mIsPlaying ? "停止加速" : "开启加速");
        action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Stopping applies speed 1 before the flag flips; starting applies the stored
                    // mSpeed, so one call both switches and sets the rate.
                    U2SpeedHelper.applySpeedChange(U2SpeedHelper.mIsPlaying ? 1 : U2SpeedHelper.mSpeed);
                    U2SpeedHelper.mIsPlaying = !U2SpeedHelper.mIsPlaying;
                    ivAction.setImageResource(U2SpeedHelper.mIsPlaying ? pause : play);
                    tvAction.setText(U2SpeedHelper.mIsPlaying ? "停止加速" : "开启加速");
                    tvSpeed.setText("X" + U2SpeedHelper.mSpeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private final int MAX = 20;

    /**
     * Reopens the same dialog after a dismissal, reusing the views and listeners built in the
     * constructor.
     */
    public void show() {
        mAlertDialog.show();
    }

}
