package com.drarizo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push server (the SDK's IGGMobileDeviceService), under /push/api/: devices
 * register, update and unregister their push token; a user chooses the message types to receive;
 * the app marks how a message reached the player. It remembers the registered devices (by token),
 * the users and the marks. A missing field is answered with 400, an unknown device with 404.
 */
public final class PushEndpoints {
    private static final String OK = "{\"errCode\":\"0\",\"result\":{\"return\":{\"success\":\"1\"}}}";
    /** The message types every game sends. */
    private static final String[] MESSAGE_TYPES = {"system", "activity", "battle"};
    /** The states a message can be marked with: online arrival, offline arrival, offline read. */
    private static final String[] MESSAGE_STATES = {"5", "2", "3"};

    private static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private static final Map<String, String> marks = new ConcurrentHashMap<>();

    private PushEndpoints() {
    }

    public static void register(HttpServer server) {
        server.createContext("/push/api/", PushEndpoints::handle);
    }

    /** The fields a device registered with last, or null when it is not registered. */
    public static Map<String, String> device(String regId) {
        return devices.get(regId);
    }

    public static Map<String, String> user(String gameId, String iggId) {
        return users.get(gameId + "/" + iggId);
    }

    /** The state a message was marked with last, or null. */
    public static String mark(String qid) {
        return marks.get(qid);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/push/api/".length());
        Map<String, String> params = GameServer.params(exchange);
        switch (call) {
            case "register_device.php":
                if (!has(params, "d_type", "iggid", "g_id", "d_regid")) {
                    break;
                }
                if (params.containsKey("d_old_regid")) {
                    devices.remove(params.get("d_old_regid"));
                }
                devices.put(params.get("d_regid"), params);
                GameServer.send(exchange, 200, OK);
                return;
            case "unregister_device.php":
            case "set_device.php":
                if (!has(params, "g_id", "d_regid")) {
                    break;
                }
                Map<String, String> device = devices.get(params.get("d_regid"));
                if (device == null || !device.get("g_id").equals(params.get("g_id"))) {
                    GameServer.send(exchange, 404, "");
                    return;
                }
                devices.remove(params.get("d_regid"));
                if (call.equals("set_device.php") && has(params, "new_regid")) {
                    Map<String, String> updated = new HashMap<>(device);
                    for (String key : new String[]{"tz_timezone", "d_country", "d_language"}) {
                        updated.put(key, params.get(key));
                    }
                    updated.put("d_regid", params.get("new_regid"));
                    devices.put(params.get("new_regid"), updated);
                }
                GameServer.send(exchange, 200, OK);
                return;
            case "set_user.php":
                if (!has(params, "iggid", "g_id")) {
                    break;
                }
                users.put(params.get("g_id") + "/" + params.get("iggid"), params);
                GameServer.send(exchange, 200, OK);
                return;
            case "get_msg_type.php":
                String types = has(params, "g_id")
                        ? "{\"errCode\":\"0\",\"result\":{\"return\":{\"success\":\"1\",\"types\":[\"" + String.join("\",\"", MESSAGE_TYPES) + "\"]}}}"
                        : "{\"errCode\":\"1\",\"result\":{}}";
                // the body is followed by the 32-character MD5 of the JSON
                GameServer.send(exchange, 200, types + md5(types));
                return;
            case "set_msg_opened.php":
                boolean known = has(params, "qid") && Arrays.asList(MESSAGE_STATES).contains(params.get("q_status"));
                if (known) {
                    marks.put(params.get("qid"), params.get("q_status"));
                }
                GameServer.send(exchange, 200, known ? OK : OK.replace("\"success\":\"1\"", "\"success\":\"0\""));
                return;
            default:
                GameServer.send(exchange, 404, "");
                return;
        }
        GameServer.send(exchange, 400, "");
    }

    private static boolean has(Map<String, String> params, String... keys) {
        for (String key : keys) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
