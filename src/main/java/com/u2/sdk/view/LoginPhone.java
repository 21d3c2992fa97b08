/*
 * A phone tab whose send-code and login buttons share one click handler: send-code asks the
 * server, on a background U2Task, to send a code to the phone, and login passes phone and code to
 * the listener's sumbitLogin. The phone number is checked first, for both buttons.
 */
package com.u2.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import third.toast.U2Toast;

/**
 * Phone login: sends a code to the phone, then logs in with phone and code.
 */
public class LoginPhone extends BaseView {
    private final Activity activity;
    private final LoginActivity.LoginLinener linener;
    private final EditText etPhone;
    private final EditText etCode;

    public LoginPhone(Activity activity, LoginActivity.LoginLinener linener) {
        this.activity = activity;
        this.linener = linener;
        inflate(activity, "login_phone");
        etPhone = find("et_phone");
        etCode = find("et_code");
        find("btn_send_code").setOnClickListener(this);
        find("btn_login").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = etPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            new U2Toast().showShort("请输入手机号");
            return;
        }
        // The button is told apart by comparing its id with btn_login resolved by name; any other
        // clicked view, here btn_send_code, falls through to the code request.
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_login")) {
            String code = etCode.getText().toString().trim();
            if (code.isEmpty()) {
                new U2Toast().showShort("请输入验证码");
                return;
            }
            linener.sumbitLogin(phone, code);
            return;
        }
        new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                return U2HttpApi.getInstance(activity).sendCode(phone);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // A null result is shown as a network error; otherwise the server's message is
                // toasted whether sending succeeded or not.
                new U2Toast().showShort(result == null ? "网络错误" : result.msg);
            }
        }).execute();
    }
}
