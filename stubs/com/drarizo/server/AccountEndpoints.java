package com.drarizo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game's account server (UMS), its real-name state service and the Instagram API
 * the SDK's account classes call. UMS answers GET and POST under /cgi/client/... with
 * {"error":{"code":...},"data":...}, and the signed calls under /cgi/public/... with
 * {"shortErrCode":"...","data":...}. Members, access tokens, what each member bound (device,
 * third-party platform, email, phone) and the verification codes are kept in memory. A code is
 * "sent" by keeping it; {@link #code(String, String)} reads it as the player would from the mail or
 * the text message. Password and signature digests are MD5 hex in either case.
 */
public final class AccountEndpoints {
    /** Seconds an access token lives, seconds before a code may be sent again, seconds between phone changes. */
    static final long LIFECYCLE = 604800, COUNTDOWN = 60, CHANGE_LIMIT = 2592000;
    static final int SESSION_EXPIRED = 910, BOUND_ELSEWHERE = 12204, BAD_SIGNATURE = 10002,
            WRONG_CODE = 10601, WRONG_PASSWORD = 10602, NO_ACCOUNT = 10603;
    /** Per kind of code: "a code was sent already and is still good", which the client counts as sent. */
    private static final Map<String, Integer> ALREADY_SENT = new HashMap<>();

    static {
        String[] kinds = {"email_registration", "email_password_reset", "email_binding", "phone_no_login",
                "phone_no_binding", "phone_no_changing", "changing_current", "phone_no_changing_confirm",
                "changing_confirm", "phone_no_registration"};
        int[] codes = {80211, 80211, 81211, 82211, 83211, 84211, 84211, 85211, 85211, 87211};
        for (int i = 0; i < kinds.length; i++) {
            ALREADY_SENT.put(kinds[i], codes[i]);
        }
    }

    private static final AtomicLong lastId = new AtomicLong(20000000);
    private static final SecureRandom random = new SecureRandom();
    /** access token: {iggid, login type, expiry in ms} */
    private static final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    /** bindings per type ("guest", "email", "phone_no" or a platform): key (device id, email, phone, platform token) to iggid */
    private static final Map<String, Map<String, Long>> bindings = new ConcurrentHashMap<>();
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** "kind:address": {code, sent at in ms} */
    private static final Map<String, Object[]> codes = new ConcurrentHashMap<>();
    private static final Map<Long, Long> phoneChangedAt = new ConcurrentHashMap<>();
    private static final Set<Long> currentPhoneVerified = ConcurrentHashMap.newKeySet();

    private AccountEndpoints() {
    }

    public static void register(HttpServer server) {
        server.createContext("/cgi/client/", exchange -> {
            String udid = exchange.getRequestHeaders().getFirst("IGG-UDID");
            JsonObject answer = client(exchange.getRequestURI().getPath().substring(12), GameServer.params(exchange), udid,
                    "POST".equals(exchange.getRequestMethod()));
            GameServer.send(exchange, answer == null ? 404 : 200, answer == null ? "" : answer.toString());
        });
        server.createContext("/cgi/public/", exchange -> {
            JsonObject answer = signed(exchange.getRequestURI().getPath().substring(12), GameServer.params(exchange));
            GameServer.send(exchange, answer == null ? 404 : 200, answer == null ? "" : answer.toString());
        });
        server.createContext("/realname/state", exchange -> {
            Map<String, String> p = GameServer.params(exchange);
            Long id = member(p.get("signed_key"));
            if (id == null || !id.toString().equals(p.get("m_id"))) {
                GameServer.send(exchange, 200, envelope(SESSION_EXPIRED, null).toString());
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("state", -1); // nothing submitted yet: unauthorized
            GameServer.send(exchange, 200, envelope(0, data).toString());
        });
        server.createContext("/instagram/users/self", AccountEndpoints::instagramUser);
    }

    /** The last code sent for this kind (the path's last part, or the phone scenario) to this address. */
    public static String code(String kind, String address) {
        Object[] sent = codes.get(kind + ":" + address);
        return sent == null ? null : (String) sent[0];
    }

    private static JsonObject client(String path, Map<String, String> p, String udid, boolean post) {
        Long id = member(p.get("access_token"));
        String email = p.get("email");
        String phone = p.get("phone_no");
        switch (path) {
            case "binding/guest":
                return iggid(bound("guest", udid));
            case "access_token/guest":
                return login(bound("guest", udid), "guest");
            case "member/guest":
                return create("guest", udid, "guest");
            case "binding/platform":
                if (!post) {
                    return iggid(bound(p.get("type"), p.get("platform_token")));
                }
                if (id == null) {
                    return envelope(SESSION_EXPIRED, null);
                }
                Long owner = bound(p.get("type"), p.get("platform_token"));
                if (owner != null && !owner.equals(id)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("bound_iggid", owner.toString());
                    return envelope(BOUND_ELSEWHERE, data);
                }
                bind(p.get("type"), p.get("platform_token"), id);
                return envelope(0, binding(p.get("type"), p.get("platform_token")));
            case "access_token/platform":
                return login(bound(p.get("type"), p.get("platform_token")), p.get("type"));
            case "member/platform":
                return create(p.get("type"), p.get("platform_token"), p.get("type"));
            case "email/binding":
                if (!post) {
                    Long emailOwner = bound("email", email);
                    JsonObject data = iggid(emailOwner).getAsJsonObject("data");
                    data.addProperty("is_assigned", emailOwner == null ? 0 : 1);
                    return envelope(0, data);
                }
                return bindEmail(id, email, p.get("password"));
            case "email/new":
                return id == null ? envelope(SESSION_EXPIRED, null) : !checkCode("email_binding", email, p)
                        ? envelope(WRONG_CODE, null) : bindEmail(id, email, CommunityEndpoints.md5(p.get("password")));
            case "email/modify_password":
                if (id == null) {
                    return envelope(SESSION_EXPIRED, null);
                }
                String own = keyOf("email", id);
                if (own == null || !passwords.get(own).equalsIgnoreCase(p.get("current_password"))) {
                    return envelope(WRONG_PASSWORD, null);
                }
                passwords.put(own, CommunityEndpoints.md5(p.get("password")));
                return envelope(0, null);
            case "email/reset_password":
                if (bound("email", email) == null || !checkCode("email_password_reset", email, p)) {
                    return envelope(WRONG_CODE, null);
                }
                passwords.put(email, CommunityEndpoints.md5(p.get("password")));
                return envelope(0, null);
            case "access_token/email":
                return !p.get("password").equalsIgnoreCase(passwords.get(email)) ? envelope(bound("email", email) == null
                        ? NO_ACCOUNT : WRONG_PASSWORD, null) : login(bound("email", email), "email");
            case "member/email":
                return createWithEmail(email, p.get("password"));
            case "member/new_email":
                return !checkCode("email_registration", email, p) ? envelope(WRONG_CODE, null)
                        : createWithEmail(email, CommunityEndpoints.md5(p.get("password")));
            case "phone_no/binding":
                return iggid(bound("phone_no", phone));
            case "access_token/phone_no":
                return !checkCode("phone_no_login", phone, p) ? envelope(WRONG_CODE, null)
                        : login(bound("phone_no", phone), "phone_no");
            case "member/phone_no":
                return !checkCode("phone_no_registration", phone, p) ? envelope(WRONG_CODE, null)
                        : create("phone_no", phone, "phone_no");
            default:
                break;
        }
        if (path.startsWith("verification_code/")) {
            String kind = path.substring(18);
            if (id == null && (kind.equals("email_binding") || kind.startsWith("phone_no_binding") || kind.startsWith("phone_no_changing"))) {
                return envelope(SESSION_EXPIRED, null);
            }
            String to = kind.equals("phone_no_changing") ? keyOf("phone_no", id) : email != null ? email : phone;
            return to == null ? envelope(NO_ACCOUNT, null) : send(kind, to, p.get("resend"), false);
        }
        if (id == null) {
            return path.equals("member") || path.equals("access_token") || path.equals("member/binding")
                    || path.equals("phone_no/allow_changing") ? envelope(SESSION_EXPIRED, null) : null;
        }
        JsonObject data = new JsonObject();
        switch (path) {
            case "member":
                data.addProperty("iggid", id.toString());
                data.addProperty("type", (String) tokens.get(p.get("access_token"))[1]);
                return envelope(0, data);
            case "access_token":
                data.addProperty("iggid", id.toString());
                data.addProperty("lifecycle", ((Long) tokens.get(p.get("access_token"))[2] - System.currentTimeMillis()) / 1000);
                return envelope(0, data);
            case "member/binding":
                JsonArray list = new JsonArray();
                for (String type : (p.containsKey("type") ? p.get("type") : String.join(",", bindings.keySet())).split(",")) {
                    for (Map.Entry<String, Long> entry : bindings.getOrDefault(type, new HashMap<String, Long>()).entrySet()) {
                        if (entry.getValue().equals(id)) {
                            list.add(binding(type, entry.getKey()));
                        }
                    }
                }
                return envelope(0, list.size() == 0 ? JsonNull.INSTANCE : list);
            case "phone_no/allow_changing":
                long changedAt = phoneChangedAt.getOrDefault(id, 0L);
                data.addProperty("state", keyOf("phone_no", id) != null
                        && System.currentTimeMillis() / 1000 - changedAt >= CHANGE_LIMIT ? 1 : 0);
                data.addProperty("successfully_changed_at", changedAt);
                data.addProperty("limit", CHANGE_LIMIT);
                return envelope(0, data);
            default:
                return null;
        }
    }

    /** The signed calls: the access token is the signed_key; the code sender checks m_data. */
    private static JsonObject signed(String path, Map<String, String> p) {
        Long id = member(p.get("signed_key"));
        String scenario = p.get("scenario");
        String phone = p.get("phone_no");
        JsonObject answer = new JsonObject();
        if (id == null) {
            answer.addProperty("shortErrCode", "" + SESSION_EXPIRED);
            return answer;
        }
        String to = phone != null ? phone : keyOf("phone_no", id);
        switch (path) {
            case "sendVerificationCodeMsg":
                String sign = CommunityEndpoints.md5((phone == null ? "" : phone) + scenario + p.get("signed_key")
                        + p.get("m_game_id") + GameServer.SECRET_KEY + p.get("m_key"));
                if (!sign.equalsIgnoreCase(p.get("m_data"))) {
                    answer.addProperty("shortErrCode", "" + BAD_SIGNATURE);
                    return answer;
                }
                return to == null ? signedAnswer(NO_ACCOUNT, null) : send(scenario, to, p.get("resend"), true);
            case "getUserBind":
                return signedAnswer(0, iggid(keyOf(p.get("type"), id) == null ? null : id).get("data"));
            case "changePhoneNo":
                boolean confirm = "changing_confirm".equals(scenario);
                if (to == null || !checkCode(scenario, to, p) || confirm && !currentPhoneVerified.remove(id)) {
                    return signedAnswer(WRONG_CODE, null);
                }
                Long owner = bound("phone_no", to);
                if (confirm && owner != null && !owner.equals(id)) {
                    return signedAnswer(BOUND_ELSEWHERE, null);
                }
                if (confirm) {
                    bindings.get("phone_no").remove(keyOf("phone_no", id));
                    bind("phone_no", to, id);
                    phoneChangedAt.put(id, System.currentTimeMillis() / 1000);
                } else {
                    currentPhoneVerified.add(id);
                }
                return signedAnswer(0, null);
            default:
                return null;
        }
    }

    private static void instagramUser(HttpExchange exchange) throws IOException {
        String token = GameServer.params(exchange).get("access_token");
        if (token == null || token.isEmpty()) {
            GameServer.send(exchange, 400, "{\"meta\":{\"code\":400}}");
            return;
        }
        String id = String.valueOf(token.hashCode() & 0x7fffffff);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", "tanker" + id);
        user.addProperty("full_name", "T\u00e4nker " + id);
        JsonObject answer = new JsonObject();
        answer.add("data", user);
        GameServer.send(exchange, 200, answer.toString());
    }

    private static Long member(String token) {
        Object[] entry = token == null ? null : tokens.get(token);
        return entry == null || (Long) entry[2] < System.currentTimeMillis() ? null : (Long) entry[0];
    }

    private static Long bound(String type, String key) {
        return key == null ? null : bindings.getOrDefault(type, new HashMap<String, Long>()).get(key);
    }

    private static void bind(String type, String key, long id) {
        bindings.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(key, id);
    }

    private static String keyOf(String type, Long id) {
        for (Map.Entry<String, Long> entry : bindings.getOrDefault(type, new HashMap<String, Long>()).entrySet()) {
            if (entry.getValue().equals(id)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static JsonObject create(String type, String key, String loginType) {
        if (bound(type, key) != null && !type.equals("guest")) {
            return envelope(BOUND_ELSEWHERE, null);
        }
        long id = lastId.incrementAndGet();
        bind(type, key, id);
        return login(id, loginType);
    }

    private static JsonObject createWithEmail(String email, String md5Password) {
        JsonObject answer = create("email", email, "email");
        if (answer.getAsJsonObject("error").get("code").getAsInt() == 0) {
            passwords.put(email, md5Password);
        }
        return answer;
    }

    private static JsonObject bindEmail(Long id, String email, String md5Password) {
        if (id == null) {
            return envelope(SESSION_EXPIRED, null);
        }
        Long owner = bound("email", email);
        if (owner != null && !owner.equals(id)) {
            return envelope(BOUND_ELSEWHERE, null);
        }
        bind("email", email, id);
        passwords.put(email, md5Password);
        JsonObject data = new JsonObject();
        data.addProperty("bound_email", email);
        return envelope(0, data);
    }

    /** A new access token for the member, as the session answer of every login. */
    private static JsonObject login(Long id, String type) {
        if (id == null) {
            return envelope(NO_ACCOUNT, null);
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, new Object[]{id, type, System.currentTimeMillis() + LIFECYCLE * 1000});
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("lifecycle", LIFECYCLE);
        info.addProperty("key", CommunityEndpoints.md5(token + GameServer.SECRET_KEY));
        JsonObject data = new JsonObject();
        data.addProperty("iggid", id.toString());
        data.addProperty("access_token", token);
        data.add("token_info", info);
        return envelope(0, data);
    }

    private static JsonObject send(String kind, String to, String resend, boolean signed) {
        Object[] last = codes.get(kind + ":" + to);
        long wait = last == null ? 0 : (Long) last[1] + COUNTDOWN * 1000 - System.currentTimeMillis();
        JsonObject data = new JsonObject();
        int code = 0;
        if (wait > 0 && !"1".equals(resend)) {
            code = ALREADY_SENT.get(kind);
            data.addProperty("countdown", (wait + 999) / 1000);
        } else {
            codes.put(kind + ":" + to, new Object[]{String.format("%06d", random.nextInt(1000000)), System.currentTimeMillis()});
            data.addProperty("countdown", COUNTDOWN);
        }
        return signed ? signedAnswer(code, data) : envelope(code, data);
    }

    /** Checks the verification_code sent for this kind to this address; a good code is used up. */
    private static boolean checkCode(String kind, String to, Map<String, String> p) {
        Object[] sent = codes.get(kind + ":" + to);
        return sent != null && sent[0].equals(p.get("verification_code")) && codes.remove(kind + ":" + to) != null;
    }

    private static JsonObject binding(String type, String key) {
        JsonObject binding = new JsonObject();
        binding.addProperty("type", type);
        binding.addProperty("key", key);
        binding.addProperty("label", type.equals("guest") ? "" : key);
        return binding;
    }

    private static JsonObject iggid(Long id) {
        JsonObject data = new JsonObject();
        data.addProperty("iggid", id == null ? 0 : id);
        return envelope(0, data);
    }

    private static JsonObject envelope(int code, JsonElement data) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        JsonObject envelope = new JsonObject();
        envelope.add("error", error);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        return envelope;
    }

    private static JsonObject signedAnswer(int code, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("shortErrCode", "" + code);
        answer.add("data", data == null ? JsonNull.INSTANCE : data);
        return answer;
    }
}
