package com.drarizo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.util.SecretKeyHelper;
import com.syvitia.util.SignatureUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's translate, log and Adwords servers, and a sink for the example game's
 * event stream.
 * <ul>
 * <li>POST /translate/{idc}: checks the signature (HMAC-MD5 of texts + timestamp under the
 * game's mixed secret key) and "translates" each text by tagging it with the target language,
 * with the language detected from the text's script: {"data":[{"t","l"}]} for a list of texts,
 * {"data":{name:{"t","l"}}} for named texts, {"error":{"code"}} when refused.</li>
 * <li>GET /log/{idc}/login and /log/{idc}/adx, GET /adwords/{idc}: {"error_no":0} when the
 * fields the log or event needs are there, else {"error_no":1}.</li>
 * <li>POST /events/{stream}: one event packet's JSON; answers {"error_no":0,"records":n} with the
 * number of packets the stream has received.</li>
 * </ul>
 */
public final class EventEndpoints {
    private static final int BAD_SIGNATURE = 401;
    private static final int BAD_TEXTS = 402;
    private static final Map<String, Integer> received = new ConcurrentHashMap<>();

    private EventEndpoints() {
    }

    public static void register(HttpServer server) {
        server.createContext("/translate/", exchange -> GameServer.send(exchange, 200, translate(GameServer.params(exchange)).toString()));
        server.createContext("/log/", exchange -> {
            Map<String, String> params = GameServer.params(exchange);
            boolean login = exchange.getRequestURI().getPath().endsWith("/login");
            errorNo(exchange, login ? has(params, "g_id", "userid", "from") : has(params, "g_id", "userid", "channel", "ADId"));
        });
        server.createContext("/adwords/", exchange -> {
            Map<String, String> params = GameServer.params(exchange);
            String type = params.get("event_type");
            boolean signup = "signup".equals(type) && has(params, "iggid") && params.get("iggid").matches("\\d+");
            errorNo(exchange, has(params, "gid") && "1".equals(params.get("step")) && ("install".equals(type) || signup));
        });
        server.createContext("/events/", exchange -> {
            String stream = exchange.getRequestURI().getPath().substring("/events/".length());
            JsonObject packet = JsonParser.parseString(GameServer.body(exchange)).getAsJsonObject();
            if (!"v1".equals(packet.get("version").getAsString()) || !packet.has("event")) {
                GameServer.send(exchange, 400, "");
                return;
            }
            GameServer.send(exchange, 200, "{\"error_no\":0,\"records\":" + received.merge(stream, 1, Integer::sum) + "}");
        });
    }

    private static boolean has(Map<String, String> params, String... names) {
        for (String name : names) {
            String value = params.get(name);
            if (value == null || value.isEmpty() || "null".equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static void errorNo(HttpExchange exchange, boolean ok) throws IOException {
        GameServer.send(exchange, 200, "{\"error_no\":" + (ok ? 0 : 1) + "}");
    }

    private static JsonObject translate(Map<String, String> params) {
        String texts = params.get("texts");
        String signature = SignatureUtils.hmacMD5(texts + params.get("timestamp"), new SecretKeyHelper().mix(GameServer.SECRET_KEY));
        if (!signature.equals(params.get("signature"))) {
            return error(BAD_SIGNATURE);
        }
        boolean detect = "1".equals(params.get("detect"));
        String target = params.get("target");
        JsonArray sources;
        try {
            sources = JsonParser.parseString(texts).getAsJsonArray();
        } catch (RuntimeException e) {
            return error(BAD_TEXTS);
        }
        JsonObject answer = new JsonObject();
        if (sources.size() > 0 && sources.get(0).isJsonObject()) {
            JsonObject named = new JsonObject();
            for (JsonElement source : sources) {
                for (Map.Entry<String, JsonElement> entry : source.getAsJsonObject().entrySet()) {
                    named.add(entry.getKey(), translation(entry.getValue().getAsString(), target, detect));
                }
            }
            answer.add("data", named);
        } else {
            JsonArray list = new JsonArray();
            for (JsonElement source : sources) {
                list.add(translation(source.getAsString(), target, detect));
            }
            answer.add("data", list);
        }
        return answer;
    }

    private static JsonObject translation(String text, String target, boolean detect) {
        JsonObject translation = new JsonObject();
        translation.addProperty("t", "[" + target + "] " + text);
        if (detect) {
            translation.addProperty("l", language(text));
        }
        return translation;
    }

    /** The language of a text from its script: Chinese, Japanese kana, Korean, Cyrillic, else English. */
    private static String language(String text) {
        Set<Character.UnicodeScript> scripts = new HashSet<>();
        text.codePoints().forEach(c -> scripts.add(Character.UnicodeScript.of(c)));
        if (scripts.contains(Character.UnicodeScript.HIRAGANA) || scripts.contains(Character.UnicodeScript.KATAKANA)) {
            return "ja";
        }
        return scripts.contains(Character.UnicodeScript.HAN) ? "zh" : scripts.contains(Character.UnicodeScript.HANGUL) ? "ko"
                : scripts.contains(Character.UnicodeScript.CYRILLIC) ? "ru" : "en";
    }

    private static JsonObject error(int code) {
        JsonObject error = new JsonObject();
        error.addProperty("code", String.valueOf(code));
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
