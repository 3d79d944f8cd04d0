package com.drarizo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's payment servers: the pay center's product list with the purchase
 * limits, the limit state, the pay gateway's Google Play callback (on its main and standby hosts)
 * with the profile report, and the subscription gateway. The gateway answers code 0 for a new
 * order, which it then delivers, 2 for an order already delivered, 1 for a pending purchase, and
 * -1 for a request it cannot read; its X-IGG-DIRECTIVES header asks for a profile report of a new
 * order and names the retry interval (10 s while pending, else 30 s). The Amazon and T-store
 * callbacks answer 0 for a new receipt or transaction, which they deliver, and -8 for one delivered
 * before. The pay center also makes order serials per pay type, and WeChat and Alipay orders. The
 * limits the pay center puts on an IGG ID are set with {@link #setLimits}; a test takes the main
 * gateway host down with {@link #setMainHostDown}, so that only the standby host answers.
 */
public final class PaymentEndpoints {
    private static final Set<String> deliveredOrders = ConcurrentHashMap.newKeySet();
    /** IGG ID to the product ids of its subscriptions. */
    private static final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    /** IGG ID to its {user, device} limits. */
    private static final Map<String, boolean[]> limits = new ConcurrentHashMap<>();
    private static final Set<String> platforms = Set.of("android", "amazonmobile", "mycard");
    private static final AtomicInteger orders = new AtomicInteger();
    private static volatile boolean mainHostDown;

    private PaymentEndpoints() {
    }

    public static void register(HttpServer server) {
        server.createContext("/pay/products.php", PaymentEndpoints::products);
        server.createContext("/pay/limit_state.php", PaymentEndpoints::limitState);
        server.createContext("/pay-standby/limit_state.php", PaymentEndpoints::limitState);
        server.createContext("/pay/android/callback.php", PaymentEndpoints::googlePlayCallback);
        server.createContext("/pay-standby/android/callback.php", PaymentEndpoints::googlePlayCallback);
        server.createContext("/api/report.php", PaymentEndpoints::report);
        server.createContext("/pay-gateway/Android/Sub/notify", PaymentEndpoints::notifySubscription);
        server.createContext("/pay-gateway/Trade/App/isSubscriptionAvailable", PaymentEndpoints::subscriptionAvailable);
        for (String host : new String[]{"/pay", "/pay-standby"}) {
            server.createContext(host + "/amazon_mobile/callback.php", delivery("receipt_id", "amazon_user_id", "sku"));
            server.createContext(host + "/tstore/callback.php", delivery("txid", "signdata"));
        }
        server.createContext("/pay/", PaymentEndpoints::order);
    }

    /** The pay center's limits on an IGG ID: by its account, by its device. */
    public static void setLimits(String iggId, boolean user, boolean device) {
        limits.put(iggId, new boolean[]{user, device});
    }

    /** While down, the main gateway host answers the Amazon and T-store callbacks with HTTP 503. */
    public static void setMainHostDown(boolean down) {
        mainHostDown = down;
    }

    private static boolean[] limitsOf(String iggId) {
        return limits.getOrDefault(iggId, new boolean[2]);
    }

    private static JsonObject card(int id, String name, int point, int freePoint, int type, String usd) {
        JsonObject card = new JsonObject();
        card.addProperty("pc_id", id);
        card.addProperty("pc_name", name);
        card.addProperty("pc_point", point);
        card.addProperty("pc_free_point", freePoint);
        card.addProperty("pc_type", type);
        card.addProperty("pc_category", type == 2 ? "card" : "gems");
        card.addProperty("pc_flag", "");
        card.addProperty("sc_id", 0);
        card.addProperty("pc_credit_rate", "1");
        card.addProperty("pcc_price_cfg", "USD:" + usd);
        card.addProperty("pcc_memo", name);
        card.addProperty("pcc_price_usd", usd);
        return card;
    }

    private static JsonObject envelope(int code, JsonObject data) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", code == 0 ? "" : "bad request");
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        answer.add("data", data);
        return answer;
    }

    private static boolean missing(String value) {
        return value == null || value.isEmpty();
    }

    /** GET ?m_id&g_id&p_name (android, amazonmobile, mycard): the cards, as JSON array text, and the user's limits. */
    private static void products(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        String iggId = params.get("m_id");
        if (missing(iggId) || missing(params.get("g_id")) || !platforms.contains(params.get("p_name"))) {
            GameServer.send(exchange, 200, envelope(1, null).toString());
            return;
        }
        JsonArray cards = new JsonArray();
        cards.add(card(1001, "100 Gems", 100, 0, 1, "0.99"));
        cards.add(card(1002, "550 Gems", 500, 50, 1, "4.99"));
        JsonArray subCards = new JsonArray();
        subCards.add(card(2001, "Monthly Card", 300, 0, 2, "9.99"));
        JsonObject data = new JsonObject();
        data.addProperty("user_limit", limitsOf(iggId)[0]);
        data.addProperty("device_limit", limitsOf(iggId)[1]);
        data.addProperty("sub_card", subCards.toString());
        data.addProperty("card_data", cards.toString());
        GameServer.send(exchange, 200, envelope(0, data).toString());
    }

    /** GET ?m_id&g_id&pc_id...: the user (10), quota (11) and device (20) limit states. */
    private static void limitState(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        if (missing(params.get("m_id")) || missing(params.get("g_id"))) {
            GameServer.send(exchange, 200, envelope(1, null).toString());
            return;
        }
        boolean[] limit = limitsOf(params.get("m_id"));
        JsonArray states = new JsonArray();
        int[] types = {10, 11, 20};
        boolean[] limited = {limit[0], false, limit[1]};
        for (int i = 0; i < types.length; i++) {
            JsonObject state = new JsonObject();
            state.addProperty("type", types[i]);
            state.addProperty("limit", limited[i]);
            state.addProperty("message", limited[i] ? "purchases are limited" : "");
            states.add(state);
        }
        JsonObject answer = envelope(0, null);
        answer.add("data", states);
        GameServer.send(exchange, 200, answer.toString());
    }

    /** POST ?gameid with signed_data (the store's purchase JSON), signature, server_id, cha_id and u_id. */
    private static void googlePlayCallback(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        String code;
        boolean first = false;
        try {
            JsonObject purchase = JsonParser.parseString(params.get("signed_data")).getAsJsonObject();
            String orderId = purchase.get("orderId").getAsString();
            if (missing(params.get("u_id")) || missing(params.get("gameid"))) {
                code = "-1";
            } else if (purchase.has("purchaseState") && purchase.get("purchaseState").getAsInt() == 2) {
                code = "1";
            } else {
                first = deliveredOrders.add(orderId);
                code = first ? "0" : "2";
            }
        } catch (RuntimeException e) {
            code = "-1";
        }
        exchange.getResponseHeaders().set("X-IGG-DIRECTIVES",
                "{\"report_profile\":" + first + ",\"retry_interval\":\"" + ("1".equals(code) ? 10 : 30) + "\"}");
        GameServer.send(exchange, 200, "{\"code\":\"" + code + "\"}");
    }

    /** POST ?id=profile with {"transaction_completion":{"seconds_cost":"2.5"}}. */
    private static void report(HttpExchange exchange) throws IOException {
        int code;
        try {
            JsonObject body = JsonParser.parseString(GameServer.body(exchange)).getAsJsonObject();
            Double.parseDouble(body.getAsJsonObject("transaction_completion").get("seconds_cost").getAsString());
            code = 0;
        } catch (RuntimeException e) {
            code = 1;
        }
        GameServer.send(exchange, 200, envelope(code, new JsonObject()).toString());
    }

    /**
     * POST ?u_id&game_id&transaction_id with u_name, signed_data, signature, payload. A transaction
     * notified before answers 120413; one without an IGG ID or purchase data 120412.
     */
    private static void notifySubscription(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        String iggId = params.get("u_id");
        String productId;
        try {
            productId = JsonParser.parseString(params.get("signed_data")).getAsJsonObject().get("productId").getAsString();
        } catch (RuntimeException e) {
            productId = null;
        }
        if (missing(iggId) || missing(params.get("transaction_id")) || productId == null) {
            JsonObject answer = envelope(120412, null);
            answer.getAsJsonObject("error").addProperty("retryable", false);
            answer.getAsJsonObject("error").addProperty("retry_interval", 0);
            GameServer.send(exchange, 200, answer.toString());
        } else if (!deliveredOrders.add(params.get("transaction_id"))) {
            GameServer.send(exchange, 200, envelope(120413, null).toString());
        } else {
            subscriptions.computeIfAbsent(iggId, key -> ConcurrentHashMap.newKeySet()).add(productId);
            JsonObject data = new JsonObject();
            data.addProperty("u_id", iggId);
            GameServer.send(exchange, 200, envelope(0, data).toString());
        }
    }

    /** GET ?u_id&game_id&product_id: available unless the IGG ID already holds that subscription. */
    private static void subscriptionAvailable(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        String iggId = params.get("u_id");
        if (missing(iggId) || missing(params.get("product_id"))) {
            GameServer.send(exchange, 200, envelope(1, null).toString());
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_available", !subscriptions.getOrDefault(iggId, Set.of()).contains(params.get("product_id")));
        GameServer.send(exchange, 200, envelope(0, data).toString());
    }

    /**
     * POST ?gameid with u_id, the receipt or transaction id (the key named first) and the other keys
     * named: code 0 delivers it, -8 when it was delivered before, -1 when a value is missing.
     */
    private static HttpHandler delivery(String id, String... required) {
        return exchange -> {
            if (mainHostDown && exchange.getRequestURI().getPath().startsWith("/pay/")) {
                GameServer.send(exchange, 503, "");
                return;
            }
            Map<String, String> params = GameServer.params(exchange);
            boolean complete = !missing(params.get("gameid")) && !missing(params.get("u_id")) && !missing(params.get(id));
            for (String key : required) {
                complete &= !missing(params.get(key));
            }
            String code = !complete ? "-1" : deliveredOrders.add(params.get(id)) ? "0" : "-8";
            GameServer.send(exchange, 200, "{\"code\":\"" + code + "\"}");
        };
    }

    /**
     * /pay/&lt;pay type&gt;/order.php. GET with u_id, g_id, item_id, amount, currency, cha_id, server_id:
     * {"code":"0","sn":...}, code 1 without a user, game or item. POST weixin or alipay with gid,
     * iggid, itemId, itemName, unitPrice, quantity, payload (and Alipay's orderInfo): the order, or
     * error code 1 when a value is missing or the price is no number.
     */
    private static void order(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 4 || !path[3].equals("order.php")) {
            GameServer.send(exchange, 404, "");
            return;
        }
        Map<String, String> params = GameServer.params(exchange);
        String orderNo = path[2] + "-" + orders.incrementAndGet();
        if (exchange.getRequestMethod().equals("GET")) {
            boolean ok = !missing(params.get("u_id")) && !missing(params.get("g_id")) && !missing(params.get("item_id"));
            GameServer.send(exchange, 200, ok ? "{\"code\":\"0\",\"sn\":\"" + orderNo + "\"}" : "{\"code\":\"1\"}");
            return;
        }
        JsonObject data = new JsonObject();
        try {
            for (String key : new String[]{"gid", "iggid", "itemId", "itemName", "payload"}) {
                if (missing(params.get(key))) {
                    throw new IllegalArgumentException(key);
                }
            }
            BigDecimal total = new BigDecimal(params.get("unitPrice")).multiply(new BigDecimal(params.get("quantity")));
            data.addProperty("orderNo", orderNo);
            data.addProperty("totalFee", total.toPlainString());
            if (path[2].equals("alipay")) {
                String orderInfo = params.get("orderInfo") + "&out_trade_no=" + orderNo + "&total_fee=" + total.toPlainString();
                data.addProperty("orderInfo", orderInfo);
                data.addProperty("sign", Base64.getEncoder().encodeToString(
                        MessageDigest.getInstance("SHA-256").digest((orderInfo + GameServer.SECRET_KEY).getBytes(StandardCharsets.UTF_8))));
                data.addProperty("notifyUrl", System.getProperty(GameServer.SETTING) + "/pay/alipay/notify.php");
            }
        } catch (RuntimeException | NoSuchAlgorithmException e) {
            GameServer.send(exchange, 200, envelope(1, null).toString());
            return;
        }
        GameServer.send(exchange, 200, envelope(0, data).toString());
    }
}
