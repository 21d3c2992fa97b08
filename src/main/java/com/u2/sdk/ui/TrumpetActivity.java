/*
 * Lists the logged-in account's sub-accounts, lets the user add one, and completes the login with
 * the one picked. The list is loaded in the background into trumpets and shown through an
 * ArrayAdapter backed by that same list; a successful add reloads it. Picking a name sends a
 * sub-account login. On code 1 it marks the SDK logged in, starts U2SDKService with the
 * login_success extra, tells the game bridge and closes the screen. Failures stay on the screen
 * with a toast.
 */
package com.u2.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import third.toast.U2Toast;

/**
 * The logged-in account's sub-accounts. Choosing one completes the login: the game is told the
 * sub-account and the SDK's service starts.
 */
public class TrumpetActivity extends BaseActivity {
    /**
     * Backing list of the adapter. It is changed in place so the adapter keeps seeing it, and each
     * change must be followed by notifyDataSetChanged.
     */
    private final List<String> trumpets = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, TrumpetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "u2_activity_trumpet"));
        ListView list = findViewById(MResource.getIdByName(this, "id", "trumpet_list"));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, trumpets);
        list.setAdapter(adapter);
        // position indexes trumpets because the adapter shows that list in order.
        list.setOnItemClickListener((parent, view, position, id) -> choose(trumpets.get(position)));
        findViewById(MResource.getIdByName(this, "id", "btn_add_trumpet")).setOnClickListener(v -> {
            // A new field for each tap, read when the positive button is pressed.
            EditText name = new EditText(this);
            new AlertDialog.Builder(this).setTitle("添加小号").setView(name)
                    .setPositiveButton("确定", (dialog, which) -> add(name.getText().toString().trim()))
                    .show();
        });
        // Runs once per creation; later reloads only follow a successful add.
        load();
    }

    private void load() {
        new U2Task<>(new U2TaskCore<List<String>>() {
            @Override
            public List<String> doInBackground() {
                return U2HttpApi.getInstance(TrumpetActivity.this).getTrumpets();
            }

            @Override
            public void onPostExecute(List<String> result) {
                // Clearing first makes a reload replace the list instead of appending to it; this
                // runs on the UI thread, where the adapter reads the list.
                trumpets.clear();
                trumpets.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

    private void add(String name) {
        // The name is already trimmed, so a blank entry is rejected here without sending a
        // request.
        if (name.isEmpty()) {
            new U2Toast().showShort("请输入小号名称");
            return;
        }
        new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                return U2HttpApi.getInstance(TrumpetActivity.this).addTrumpet(name);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // On code 1 the list is reloaded from the server instead of adding the name
                // locally.
                if (result != null && 1 == result.code) {
                    load();
                } else {
                    new U2Toast().showShort(result == null ? "网络错误" : result.msg);
                }
            }
        }).execute();
    }

    private void choose(String name) {
        new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                return U2HttpApi.getInstance(TrumpetActivity.this).trumpetLogin(name);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // null means the request threw; any other code carries the server's msg.
                if (result == null || 1 != result.code) {
                    new U2Toast().showShort(result == null ? "网络错误" : result.msg);
                    return;
                }
                // Set before the service starts and the bridge is told, so both see the account as
                // logged in.
                U2SDKService.isLogin = true;
                Intent service = new Intent(TrumpetActivity.this, U2SDKService.class);
                service.putExtra("login_success", "login_success");
                startService(service);
                U2BridgeDelegate.bridge.login(true, result.username, result.logintime, String.valueOf(U2SDKService.RealNameType), result.msg);
                finish();
            }
        }).execute();
    }
}
