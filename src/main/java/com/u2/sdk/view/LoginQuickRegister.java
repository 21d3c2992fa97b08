/*
 * A quick-register tab showing the account name and password the caller puts in through
 * setUsername; tapping register sends them to the server on a background U2Task and, only when the
 * result code is 1, passes the same pair to the listener's sumbitLogin so the normal login flow
 * continues.
 */
package com.u2.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import third.toast.U2Toast;

/**
 * Quick registration: shows the offered account and password, registers them and logs in.
 */
public class LoginQuickRegister extends BaseView {
    private final Activity activity;
    private final LoginActivity.LoginLinener linener;
    private final TextView tvUsername;
    private final TextView tvPassword;

    public LoginQuickRegister(Activity activity, LoginActivity.LoginLinener linener) {
        this.activity = activity;
        this.linener = linener;
        inflate(activity, "login_quick_register");
        tvUsername = find("tv_username");
        tvPassword = find("tv_password");
        find("btn_register").setOnClickListener(this);
    }

    public void setUsername(String username, String password) {
        tvUsername.setText(username);
        tvPassword.setText(password);
    }

    @Override
    public void onClick(View v) {
        // The text views hold exactly what setUsername put there, so they are read without
        // trimming.
        String username = tvUsername.getText().toString();
        String password = tvPassword.getText().toString();
        // An empty name means no account has been supplied yet, so no request is made; the
        // password is not checked.
        if (username.isEmpty()) {
            new U2Toast().showShort("暂无可注册的账号，请稍后再试");
            return;
        }
        new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                return U2HttpApi.getInstance(activity).register(username, password);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // A null result means the request failed; any code other than 1 toasts the
                // server's message and leaves the user on this tab.
                if (result != null && 1 == result.code) {
                    linener.sumbitLogin(username, password);
                } else {
                    new U2Toast().showShort(result == null ? "网络错误" : result.msg);
                }
            }
        }).execute();
    }
}
