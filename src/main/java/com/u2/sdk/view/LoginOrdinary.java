/*
 * An account and password tab that trims both fields and forwards them to the listener's
 * sumbitLogin, refusing with a toast when either is empty; setUsername lets the caller pre-fill a
 * saved account.
 */
package com.u2.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.u2.sdk.ui.LoginActivity;

import third.toast.U2Toast;

/**
 * Account and password login.
 */
public class LoginOrdinary extends BaseView {
    private final LoginActivity.LoginLinener linener;
    private final EditText etUsername;
    private final EditText etPassword;

    public LoginOrdinary(Activity activity, LoginActivity.LoginLinener linener) {
        this.linener = linener;
        inflate(activity, "login_ordinary");
        etUsername = find("et_username");
        etPassword = find("et_password");
        find("btn_login").setOnClickListener(this);
    }

    public void setUsername(String username, String password) {
        etUsername.setText(username);
        etPassword.setText(password);
    }

    @Override
    public void onClick(View v) {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // Because both values are trimmed first, a field holding only spaces counts as empty and
        // nothing reaches the listener.
        if (username.isEmpty() || password.isEmpty()) {
            new U2Toast().showShort("请输入账号和密码");
            return;
        }
        linener.sumbitLogin(username, password);
    }
}
