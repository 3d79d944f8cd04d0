package com.drarizo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the community (WeGamers) server: login with the game's session key, token check,
 * URL white list, red-dot and notice checks, the community pages the browser loads, images, and the
 * stats reports. Answers use the envelope {"code":1,"msg":...,"obj":...}; code -454 is a bad
 * session key. A new player has one unread message until the personal page is opened.
 */
public final class CommunityEndpoints {
    /** Polling interval the server asks for, in seconds. */
    static final int NEXT_REQ_TIME = 30;
    private static final long TOKEN_LIFE = 7 * 86400000L;
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> uins = new ConcurrentHashMap<>();
    private static final Map<String, String> tokenUins = new ConcurrentHashMap<>();
    private static final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    private static final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private CommunityEndpoints() {
    }

    public static void register(HttpServer server) {
        server.createContext("/gameWebApi/user/login", json(new Api() {
            public JsonObject answer(HttpExchange exchange, String base) throws IOException {
                return login(new Gson().fromJson(GameServer.body(exchange), JsonObject.class), base);
            }
        }));
        server.createContext("/gameWebApi/user/tokens/", json(new Api() {
            public JsonObject answer(HttpExchange exchange, String base) {
                String token = exchange.getRequestURI().getPath().substring("/gameWebApi/user/tokens/".length());
                String uin = tokenUins.get(token);
                if (uin == null || tokenExpiry.get(token) < System.currentTimeMillis()) {
                    return envelope(-1, "token expired", null);
                }
                JsonObject obj = new JsonObject();
                obj.add("config", config(base, uin));
                obj.addProperty("headImg", base + "/gameWebApi/img/avatar_" + uin + ".png");
                return envelope(1, "success", obj);
            }
        }));
        server.createContext("/gameWebApi/config/whiteUrls", json(new Api() {
            public JsonObject answer(HttpExchange exchange, String base) {
                JsonArray list = new JsonArray();
                JsonObject own = new JsonObject();
                own.addProperty("url", base.substring(base.indexOf("//") + 2));
                list.add(own);
                return envelope(1, "success", list);
            }
        }));
        server.createContext("/gameWebApi/message/check", json(new Api() {
            public JsonObject answer(HttpExchange exchange, String base) throws IOException {
                Map<String, String> params = GameServer.params(exchange);
                String uin = params.get("uin");
                if (uin == null || !uins.containsValue(uin)) {
                    return envelope(-1, "unknown player", null);
                }
                int status = unread.getOrDefault(uin, 0) > 0 ? 1 : 0;
                JsonObject obj = new JsonObject();
                obj.addProperty("accountId", params.get("accountId"));
                obj.addProperty("gameStatus", status);
                obj.addProperty("sdkStatus", status);
                obj.addProperty("nextReqTime", NEXT_REQ_TIME);
                return envelope(1, "success", obj);
            }
        }));
        server.createContext("/gameWebApi/notice/check", json(new Api() {
            public JsonObject answer(HttpExchange exchange, String base) throws IOException {
                Map<String, String> params = GameServer.params(exchange);
                String sdkId = params.get("sdkId");
                if (sdkId == null || sdkId.isEmpty()) {
                    return envelope(-1, "sdkId missing", null);
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("content", "Community news for game " + sdkId);
                obj.addProperty("imgUrl", base + "/gameWebApi/img/notice_" + sdkId + ".png");
                obj.addProperty("targetUrl", base + "/community/notice/" + sdkId);
                obj.addProperty("msgId", sdkId);
                obj.addProperty("additional", "lang=" + params.get("lang"));
                return envelope(1, "success", obj);
            }
        }));
        server.createContext("/community/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> params = GameServer.params(exchange);
                if (path.startsWith("/community/user/")) {
                    unread.put(path.substring("/community/user/".length()), 0);
                }
                String page = "<html><body><h1>" + path + "</h1><p>player " + params.get("uin") + ", language "
                        + params.get("lang") + "</p><p><a href=\"/community/user/" + params.get("uin")
                        + "\">My page</a> <a href=\"https://www.example.com/\">Outside</a></p></body></html>";
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                GameServer.send(exchange, 200, page);
            }
        });
        server.createContext("/gameWebApi/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // a solid square whose colour follows the image name
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int rgb = exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF;
                for (int i = 0; i < 64 * 64; i++) {
                    image.setRGB(i % 64, i / 64, rgb);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    png.writeTo(out);
                }
            }
        });
        server.createContext("/submitText", json(new Api() {
            public JsonObject answer(HttpExchange exchange, String base) throws IOException {
                String report = GameServer.body(exchange);
                if (!report.contains("type=")) {
                    return envelope(-1, "no event type", null);
                }
                reports.add(report);
                return envelope(1, "received", null);
            }
        }));
    }

    /** The session key the game's account server gave the player at the game login. */
    public static String session(String accountId) {
        String key = UUID.randomUUID().toString();
        sessions.put(accountId, key);
        return key;
    }

    /** The stats reports received so far, in order. */
    public static List<String> reports() {
        return new ArrayList<>(reports);
    }

    private static JsonObject login(JsonObject body, String base) {
        String accountId = body.get("accountId").getAsString();
        String session = sessions.get(accountId);
        String sign = md5(md5(md5(accountId + body.get("sdkId").getAsString()) + session) + body.get("deviceId").getAsString());
        if (session == null || !sign.equals(body.get("sign").getAsString())) {
            return envelope(-454, "sessionkey error", null);
        }
        String uin = uins.computeIfAbsent(accountId, k -> String.valueOf(100000 + uins.size()));
        unread.putIfAbsent(uin, 1);
        String token = UUID.randomUUID().toString();
        tokenUins.put(token, uin);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFE);
        JsonObject obj = new JsonObject();
        obj.addProperty("uin", uin);
        obj.addProperty("gameId", body.get("sdkId").getAsString());
        obj.addProperty("accessToken", token);
        obj.addProperty("macKey", md5(token + session));
        obj.addProperty("headImgUrl", base + "/gameWebApi/img/avatar_" + uin + ".png");
        obj.addProperty("bindUin", "0");
        obj.addProperty("expireAt", tokenExpiry.get(token));
        obj.add("config", config(base, uin));
        return envelope(1, "success", obj);
    }

    private static JsonObject config(String base, String uin) {
        JsonObject config = new JsonObject();
        config.addProperty("nextReqTime", NEXT_REQ_TIME);
        config.addProperty("communityHomePage", base + "/community/home");
        config.addProperty("personalHomePage", base + "/community/user/" + uin);
        return config;
    }

    private static JsonObject envelope(int code, String msg, com.google.gson.JsonElement obj) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("obj", obj);
        return envelope;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Api {
        JsonObject answer(HttpExchange exchange, String base) throws IOException;
    }

    private static HttpHandler json(final Api api) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                GameServer.send(exchange, 200, api.answer(exchange, base).toString());
            }
        };
    }
}
