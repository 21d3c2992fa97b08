/*
 * Turns the user's fields into a login body for U2HttpApi. Both builders share the same keys and
 * differ only in whether the secret goes under p or t, and the game and app ids are read from
 * U2SDKService at build time.
 */
package com.u2.sdk.domain;

import android.content.Context;

import com.u2.sdk.core.U2SDKService;

import org.json.JSONException;
import org.json.JSONObject;

public class U2UserInfo {
    public String username;
    public String password;
    public String token;
    public String imeil;
    public String deviceinfo;
    public String agent;

    /** The account login request. */
    public JSONObject buildJson(Context context) {
        return build(context, "p", password);
    }

    /** The phone login request; token is the code sent to the phone. */
    public JSONObject buildJsontoken(Context context) {
        return build(context, "t", token);
    }

    private JSONObject build(Context context, String secretKey, String secret) {
        JSONObject json = new JSONObject();
        try {
            json.put("z", username);
            json.put(secretKey, secret);
            json.put("m", imeil);
            json.put("d", deviceinfo);
            json.put("b", agent);
            // A field still null, such as gameId before requestInit, leaves its key out, since
            // org.json's put removes a name given null.
            json.put("c", U2SDKService.gameId);
            json.put("a", U2SDKService.appId);
            json.put("pk", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
