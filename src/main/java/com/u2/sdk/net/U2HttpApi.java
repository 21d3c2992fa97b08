/*
 * Each public call builds its body with json from alternating keys and values, sends it with post
 * and shapes the reply. result maps the reply to a ResultCode through bean, list keeps only the
 * data array of a code 1 reply, and a few calls read the JSONObject directly. Requests read
 * gameId, appId, agentId and the stored user's name from U2SDKService when they run, so they carry
 * whatever has been stored there by then. SumPay records lastOrderId, which GetPayWay later polls
 * with.
 */
package com.u2.sdk.net;

import android.content.Context;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ChannelMessage;
import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.RatabeListResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.RoleData;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The U2 server's API. Every call posts a JSON object to the server's address (the string resource
 * u2_server_url) plus the action, and reads a JSON reply; a call that cannot reach the server
 * returns null.
 */
public class U2HttpApi {
    /**
     * One instance for the process; the server address is read from the first context passed, and
     * later contexts are ignored.
     */
    private static U2HttpApi instance;
    private final String serverUrl;

    private U2HttpApi(Context context) {
        serverUrl = context.getString(MResource.getIdByName(context, "string", "u2_server_url"));
    }

    public static synchronized U2HttpApi getInstance(Context context) {
        if (instance == null) {
            instance = new U2HttpApi(context);
        }
        return instance;
    }

    private JSONObject post(String action, String body) {
        try {
            // The action is appended to the address as is, so the resource must end with the
            // separator the server's paths expect.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + action).openConnection();
            // Connect and read each wait up to 10000 ms, so one call can take about 20 seconds
            // before returning null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and the stream closed before the reply is read; getInputStream
            // throws for an HTTP error status, which lands in the catch below.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Logger.msg(action + " failed: " + e);
            return null;
        }
    }

    private static String json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Arguments are read two at a time as key then value; e.g. json("g", 277, "a", 1001)
            // gives {"g":277,"a":1001}. A null value drops its key, and a NaN or infinite double
            // makes put throw, which is rethrown as IllegalArgumentException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    private ResultCode result(String action, String body) {
        JSONObject reply = post(action, body);
        // Null only when post failed; a reply whose code is not 1 still becomes a ResultCode, so
        // callers must check code themselves.
        return reply == null ? null : bean(reply, ResultCode.class);
    }

    private JSONArray list(String action, String body) {
        JSONObject reply = post(action, body);
        // Null covers an unreachable server, a code other than 1 and a missing or non-array data
        // alike.
        return reply == null || 1 != reply.optInt("code") ? null : reply.optJSONArray("data");
    }

    private static String user() {
        // An empty name when no user is stored, so requests made before login still send z.
        return U2SDKService.userinfo == null ? "" : U2SDKService.userinfo.username;
    }

    /**
     * Fills a new object's int, double, boolean and String fields from the keys of the same name.
     */
    public static <T> T bean(JSONObject json, Class<T> type) {
        try {
            // The type needs a no-argument constructor; only the class's own declared fields are
            // seen, static ones are skipped, and keys the JSON lacks leave the field at its
            // default.
            T bean = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                // Values are converted leniently: {"code":"1","msg":2} gives code 1 and msg "2",
                // while a code of "abc" becomes 0; fields of other types, such as lists, are left
                // alone.
                if (fieldType == int.class) {
                    field.setInt(bean, json.optInt(name));
                } else if (fieldType == double.class) {
                    field.setDouble(bean, json.optDouble(name));
                } else if (fieldType == boolean.class) {
                    field.setBoolean(bean, json.optBoolean(name));
                } else if (fieldType == String.class) {
                    field.set(bean, json.optString(name));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // Reflection failures, such as a missing no-argument constructor, surface as
            // IllegalStateException instead of a null bean.
            throw new IllegalStateException(e);
        }
    }

    /** The game's configuration, or code 0 for a game the server does not know. */
    public JSONObject init(int gameId, int appId) {
        // The raw reply is returned so requestInit can read code, msg and the nested data itself.
        return post("init", json("g", gameId, "a", appId));
    }

    public ResultCode login(String json) {
        return result("login", json);
    }

    /** Phone login: the phone's account, made on first use. */
    public ResultCode mobileRegister(String json) {
        return result("mobileRegister", json);
    }

    public ResultCode sendCode(String phone) {
        return result("sendCode", json("phone", phone, "g", U2SDKService.gameId));
    }

    /** A free account name for quick registration. */
    public ResultCode UserOneKeyRegister() {
        return result("oneKeyName", json("g", U2SDKService.gameId));
    }

    public ResultCode register(String username, String password) {
        return result("register", json("z", username, "p", password, "g", U2SDKService.gameId, "b", U2SDKService.agentId));
    }

    public ResultCode identify(String json) {
        return result("identify", json);
    }

    public ResultCode getNoticeBoard(String json) {
        return result("notice", json);
    }

    public ResultCode getNoticeBoardMsgChange(String json) {
        return result("noticeRead", json);
    }

    /** The account's sub-account names. */
    public List<String> getTrumpets() {
        JSONArray data = list("trumpetList", json("z", user(), "g", U2SDKService.gameId));
        List<String> names = new ArrayList<>();
        // Returns an empty list, not null, when the request fails, so a failure looks like an
        // account with no sub-accounts.
        for (int i = 0; data != null && i < data.length(); i++) {
            names.add(data.optString(i));
        }
        return names;
    }

    public ResultCode addTrumpet(String name) {
        return result("trumpetAdd", json("z", user(), "g", U2SDKService.gameId, "x", name));
    }

    /** Logs the game in as one sub-account: the reply names it and its login time. */
    public ResultCode trumpetLogin(String name) {
        return result("trumpetLogin", json("z", user(), "g", U2SDKService.gameId, "x", name));
    }

    public ResultCode updateRoleInfo(RoleData role) {
        return result("role", json("z", user(), "g", U2SDKService.gameId, "roleId", role.roleId, "roleName", role.roleName,
                "level", role.level, "serverId", role.serverId, "serverName", role.serverName, "power", role.power));
    }

    /** The coin balance. */
    public double getTTB(String json) {
        JSONObject reply = post("ttb", json);
        // 0 on failure, which cannot be told apart from an empty balance.
        return reply == null ? 0 : reply.optDouble("ttb");
    }

    /** Heartbeat; code -2 means the account must stop playing. */
    public ResultCode sendtime() {
        return result("sendtime", json("z", user(), "g", U2SDKService.gameId));
    }

    /** The game's price terms for this user and the user's balances. */
    public JSONObject payTerms() {
        return post("payTerms", json("z", user(), "g", U2SDKService.gameId, "a", U2SDKService.appId));
    }

    public List<ChannelMessage> getChannelMsg(String appId) {
        JSONArray data = list("channels", json("a", appId));
        List<ChannelMessage> channels = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            channels.add(bean(data.optJSONObject(i), ChannelMessage.class));
        }
        return channels;
    }

    public DeductionInfoResult getDeductionList(double money) {
        JSONArray data = list("coupons", json("z", user(), "g", U2SDKService.gameId, "money", money));
        // Null on failure, unlike the empty result of a reply with no coupons; DeductionListDialog
        // shows both as an empty list.
        if (data == null) {
            return null;
        }
        DeductionInfoResult result = new DeductionInfoResult();
        for (int i = 0; i < data.length(); i++) {
            result.data.add(bean(data.optJSONObject(i), DeductionInfoResult.DataBean.class));
        }
        return result;
    }

    /**
     * Places an order. Code 11: settled from the user's balance. Code 1: to be paid through the
     * third party, h5 "0" for the Alipay app, data the pay order or page.
     */
    public ResultCode SumPay(int pc, String sb, int flb, String type, double amount, String cid, String roleid, String serverid, double discount, double cost_price, String order, String productname, String productdesc, String fcallback, String attach) {
        // Recorded before the request, so it changes even when the post fails, and GetPayWay then
        // asks about this order.
        U2SDKService.lastOrderId = order;
        return result("sumPay", json("z", user(), "g", U2SDKService.gameId, "a", U2SDKService.appId, "pc", pc, "sb", sb,
                "flb", flb, "type", type, "amount", amount, "cid", cid, "roleid", roleid, "serverid", serverid,
                "discount", discount, "cost_price", cost_price, "order", order, "productname", productname,
                "productdesc", productdesc, "fcallback", fcallback, "attach", attach));
    }

    /** Code 1 once the last order is paid. */
    public ResultCode GetPayWay() {
        return result("payState", json("z", user(), "order", U2SDKService.lastOrderId));
    }

    /** Select 0: recharges waiting for a rebate request; otherwise the requests made. */
    public RatabeListResult fanliList(int select) {
        JSONObject reply = post("rebates", json("z", user(), "g", U2SDKService.gameId, "s", select));
        // Null only when the server cannot be reached; the reply's a carries success, so the
        // caller must check it for "1".
        if (reply == null) {
            return null;
        }
        RatabeListResult result = new RatabeListResult(reply.optString("a"));
        JSONArray rows = reply.optJSONArray("c");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            result.getC().add(bean(rows.optJSONObject(i), RatabeListResult.CBean.class));
        }
        return result;
    }

    public ResultCode rebateSubmit(String id, String remark) {
        return result("rebateSubmit", json("z", user(), "g", U2SDKService.gameId, "id", id, "remark", remark));
    }
}
