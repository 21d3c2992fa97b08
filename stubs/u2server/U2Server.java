// Stand-in for the U2 server (sign-in and billing, not rebuilt): a small JDK HttpServer bound to the
// address the SDK's own setting u2_server_url names (loopback by default). Every reply is computed
// from the request and what earlier requests left: registered accounts and their passwords, phone
// codes it makes and prints, notices, sub-accounts, orders, rebates. Balances and coupons are zero
// and third-party payments unpaid unless a test's own call sets them.
package u2server;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class U2Server {
    /** A game the server knows, by appId, with its configuration and price terms. */
    public static class Game {
        public final int gameId;
        public boolean quick = true;
        public boolean china = true;
        public boolean realName;
        public JSONObject speed;
        public String notice;
        public double discount = 1;
        public int isbill;
        public double discountbi = 1;
        public int djq = 1;
        public String callbackUrl = "";
        public final List<Object[]> channels = new ArrayList<>(List.of(
                new Object[]{1, "ptb", "平台币"}, new Object[]{2, "djq", "代金券"}, new Object[]{4, "start", "初始币"},
                new Object[]{3, "zfb", "支付宝"}, new Object[]{15, "wx", "微信支付"}));

        Game(int gameId) {
            this.gameId = gameId;
        }
    }

    public static class Account {
        final String password;
        boolean realName;
        boolean noticeRead;
        /** When set, the heartbeat answers -2. */
        public boolean stopped;
        /** Balances by name: ttb, flb, startCoin, djqBalance. */
        public final Map<String, Double> balances = new HashMap<>();
        /** Coupon id to value. */
        public final Map<Integer, Double> coupons = new LinkedHashMap<>();
        final List<String> trumpets = new ArrayList<>(List.of("小号1"));
        public JSONObject role;

        Account(String password) {
            this.password = password;
        }

        double balance(String name) {
            return balances.getOrDefault(name, 0.0);
        }
    }

    private static final Set<String> NEEDS_ACCOUNT = Set.of("noticeRead", "trumpetList", "trumpetAdd", "trumpetLogin", "coupons", "sumPay");
    private static final Map<Integer, String> BALANCE_OF_CHANNEL = Map.of(1, "ttb", 2, "djqBalance", 4, "startCoin", 5, "startCoin");
    private static U2Server instance;
    private final String url;
    private final Random random = new Random();
    private final Map<Integer, Game> games = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Orders by number: user, cost price, paid, day, gameId. */
    private final Map<String, Object[]> orders = new LinkedHashMap<>();
    /** Rebate requests: user, day, money, time, remark, gameId. */
    private final List<String[]> rebates = new ArrayList<>();
    /** The actions received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private U2Server(String url) throws IOException {
        this.url = url;
        URI uri = URI.create(url);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[u2 server] listening on " + url);
    }

    /** Starts the server on the SDK's configured address, once per process. */
    public static synchronized U2Server start(Context context) throws IOException {
        if (instance == null) {
            instance = new U2Server(context.getString(context.getResources().getIdentifier("u2_server_url", "string", context.getPackageName())));
        }
        return instance;
    }

    public synchronized Game game(int gameId, int appId) {
        Game game = new Game(gameId);
        games.put(appId, game);
        return game;
    }

    public synchronized Account account(String username, String password) {
        return accounts.computeIfAbsent(username, name -> new Account(password));
    }

    /** The last code sent to the phone. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    /** The third party reports the order paid. */
    public synchronized void markPaid(String order) {
        orders.get(order)[2] = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        requests.add(action);
        byte[] reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = reply(action, new JSONObject(body.isEmpty() ? "{}" : body)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            reply = ("{\"code\":0,\"msg\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private JSONObject reply(String action, JSONObject in) throws JSONException {
        String user = in.optString("z");
        Account account = accounts.get(user);
        Game game = games.get(in.optInt("a"));
        if (account == null && NEEDS_ACCOUNT.contains(action)) {
            return fail("账号不存在");
        }
        switch (action) {
            case "init":
                if (game == null || game.gameId != in.optInt("g")) {
                    return fail("游戏不存在");
                }
                return ok("初始化成功").put("data", new JSONObject().put("agentId", "0").put("channel", "u2")
                        .put("service_qq", "80000" + game.gameId).put("service_tel", "400-800-" + game.gameId)
                        .put("service_wx", "u2kf" + game.gameId).put("service_wx1", "u2fl" + game.gameId)
                        .put("quick", game.quick ? 1 : 0).put("china", game.china).put("speed", game.speed));
            case "oneKeyName":
                String name;
                do {
                    name = "u2" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(name));
                return ok("").put("username", name);
            case "register":
                if (!user.matches("[A-Za-z0-9_]{4,20}") || in.optString("p").length() < 6) {
                    return fail("账号或密码格式错误");
                }
                if (account != null) {
                    return fail("账号已存在");
                }
                accounts.put(user, new Account(in.optString("p")));
                return ok("注册成功");
            case "login":
                if (account == null || !account.password.equals(in.optString("p"))) {
                    return fail("账号或密码错误");
                }
                return loggedIn(user, account, game);
            case "sendCode":
                String phone = in.optString("phone");
                if (!phone.matches("1\\d{10}")) {
                    return fail("手机号格式错误");
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(phone, code);
                System.out.println("[u2 server] code for " + phone + ": " + code);
                return ok("验证码已发送");
            case "mobileRegister":
                if (!in.optString("t").equals(codes.get(user))) {
                    return fail("验证码错误");
                }
                codes.remove(user);
                return loggedIn(user, account(user, String.valueOf(100000000 + random.nextInt(900000000))), game);
            case "identify":
                account = accounts.get(in.optString("i"));
                if (account == null || in.optString("r").isEmpty() || !in.optString("id").matches("\\d{17}[\\dXx]")) {
                    return new JSONObject().put("code", 0).put("data", "身份证号格式错误");
                }
                account.realName = true;
                return ok("认证成功").put("nrz", "1").put("frz", "0").put("lmit", "0");
            case "notice":
                game = games.values().stream().filter(g -> String.valueOf(g.gameId).equals(in.optString("c"))).findFirst().orElse(null);
                boolean none = game == null || game.notice == null;
                return ok("").put("data", new JSONObject().put("id", "1").put("content", none ? "null" : game.notice)
                        .put("status", none || account == null || account.noticeRead ? 0 : 1).toString());
            case "noticeRead":
                account.noticeRead = true;
                return ok("");
            case "trumpetList":
                return ok("").put("data", new JSONArray(account.trumpets));
            case "trumpetAdd":
                String trumpet = in.optString("x");
                if (trumpet.isEmpty() || account.trumpets.contains(trumpet)) {
                    return fail("小号已存在");
                }
                account.trumpets.add(trumpet);
                return ok("添加成功");
            case "trumpetLogin":
                int index = account.trumpets.indexOf(in.optString("x"));
                if (index < 0) {
                    return fail("小号不存在");
                }
                return ok("登录成功").put("username", user + "_" + (index + 1)).put("logintime", String.valueOf(System.currentTimeMillis() / 1000));
            case "role":
                if (account != null) {
                    account.role = in;
                }
                return ok("");
            case "ttb":
                account = accounts.get(in.optString("b"));
                return ok("").put("ttb", account == null ? 0 : account.balance("ttb"));
            case "sendtime":
                return new JSONObject().put("code", account != null && account.stopped ? -2 : 1);
            case "payTerms":
                if (game == null) {
                    return fail("游戏不存在");
                }
                Account payer = account == null ? new Account("") : account;
                return ok("").put("discount", game.discount).put("isbill", game.isbill).put("discountbi", game.discountbi)
                        .put("djq", game.djq).put("fcallbackurl", game.callbackUrl).put("ttb", payer.balance("ttb"))
                        .put("flb", (int) payer.balance("flb")).put("startCoin", payer.balance("startCoin"))
                        .put("djqBalance", payer.balance("djqBalance"));
            case "channels":
                if (game == null) {
                    return fail("游戏不存在");
                }
                JSONArray channels = new JSONArray();
                for (Object[] c : game.channels) {
                    channels.put(new JSONObject().put("channelId", c[0]).put("channelExt", c[1]).put("channelDes", c[2]));
                }
                return ok("").put("data", channels);
            case "coupons":
                JSONArray coupons = new JSONArray();
                for (Map.Entry<Integer, Double> c : account.coupons.entrySet()) {
                    if (c.getValue() < in.optDouble("money")) {
                        coupons.put(new JSONObject().put("id", c.getKey()).put("coupon_money", c.getValue()));
                    }
                }
                return ok("").put("data", coupons);
            case "sumPay":
                return sumPay(in, user, account);
            case "payState":
                Object[] order = orders.get(in.optString("order"));
                return order != null && (boolean) order[2] ? ok("支付成功") : fail("未支付");
            case "rebates":
                return rebates(user, in.optString("g"), in.optInt("s"));
            case "rebateSubmit":
                String day = in.optString("id");
                Double money = waiting(user, in.optString("g")).get(day);
                if (money == null) {
                    return fail("该充值不可申请返利");
                }
                rebates.add(new String[]{user, day, String.valueOf(money), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()), in.optString("remark"), in.optString("g")});
                return ok("提交成功");
            default:
                return fail("未知接口 " + action);
        }
    }

    private JSONObject loggedIn(String user, Account account, Game game) throws JSONException {
        return ok("登录成功").put("username", user).put("password", account.password)
                .put("logintime", String.valueOf(System.currentTimeMillis() / 1000)).put("severid", "")
                .put("rz", game != null && game.realName ? "1" : "0").put("nrz", account.realName ? "1" : "0")
                .put("frz", "0").put("lmit", "0");
    }

    /** Coin, voucher and start-coin orders settle from the balance (code 11); others wait for the third party (code 1). */
    private JSONObject sumPay(JSONObject in, String user, Account account) throws JSONException {
        String order = in.optString("order");
        double amount = in.optDouble("amount");
        int flb = in.optInt("flb");
        int coupon = in.optInt("cid");
        if (orders.containsKey(order)) {
            return fail("订单号重复");
        }
        if (flb > account.balance("flb")) {
            return fail("福利币余额不足");
        }
        if (coupon != 0 && !account.coupons.containsKey(coupon)) {
            return fail("抵扣券不可用");
        }
        String balance = BALANCE_OF_CHANNEL.get(in.optInt("pc"));
        if (balance == null) {
            orders.put(order, new Object[]{user, in.optDouble("cost_price"), false, today(), in.optString("g")});
            boolean app = "zfb".equals(in.optString("type"));
            return ok("订单已创建").put("h5", app ? "0" : "1")
                    .put("data", app ? "out_trade_no=" + order + "&total_amount=" + amount : url + "h5pay?order=" + order);
        }
        if (account.balance(balance) < amount) {
            return fail("余额不足");
        }
        account.balances.put(balance, account.balance(balance) - amount);
        account.balances.put("flb", account.balance("flb") - flb);
        account.coupons.remove(coupon);
        orders.put(order, new Object[]{user, in.optDouble("cost_price"), true, today(), in.optString("g")});
        return new JSONObject().put("code", 11).put("msg", "支付成功");
    }

    /** The user's paid recharges in the game by day, less the days already requested. */
    private Map<String, Double> waiting(String user, String gameId) {
        Map<String, Double> days = new LinkedHashMap<>();
        for (Object[] order : orders.values()) {
            if (user.equals(order[0]) && (boolean) order[2] && gameId.equals(order[4])) {
                days.merge((String) order[3], (Double) order[1], Double::sum);
            }
        }
        for (String[] rebate : rebates) {
            if (user.equals(rebate[0]) && gameId.equals(rebate[5])) {
                days.remove(rebate[1]);
            }
        }
        return days;
    }

    private JSONObject rebates(String user, String gameId, int select) throws JSONException {
        JSONArray rows = new JSONArray();
        String gameName = "游戏" + gameId;
        if (0 == select) {
            for (Map.Entry<String, Double> day : waiting(user, gameId).entrySet()) {
                rows.put(new JSONObject().put("id", day.getKey()).put("gamename", gameName).put("image", "")
                        .put("time", day.getKey()).put("money", day.getValue())
                        .put("date", day.getKey()).put("user_amount", day.getValue()));
            }
        } else {
            for (String[] rebate : rebates) {
                if (user.equals(rebate[0]) && gameId.equals(rebate[5])) {
                    rows.put(new JSONObject().put("id", rebate[1]).put("gamename", gameName).put("date", rebate[1])
                            .put("user_amount", rebate[2]).put("money", rebate[2]).put("uptime", rebate[3]).put("state", 0)
                            .put("ext_pt", rebate[4].isEmpty() ? null : rebate[4]));
                }
            }
        }
        return new JSONObject().put("a", "1").put("c", rows);
    }
}
