package com.drarizo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the game's app config server (the SDK's IGGAppConfigService). GET
 * /appconf/{static|dynamic|origin}/{gameId}/{name}.{json|xml} answers with the header
 * X-IGG "protocol,id,updatedAt,source,node;serviceTime=...;clientInfo=..." and a body whose "_"
 * holds the config metadata, encrypted with this server's own test RSA key; the matching public key
 * sits in the app's asset drarizo_icon.png. The metadata points the SDK's account (UMS) and payment
 * (PMS) requests at this server and carries the event collection settings.
 */
public final class AppConfigEndpoints {
    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /** PKCS#8 private key of this stand-in only; the app carries just the public half. */
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDihmMzrYXRR6jtZ8nqhDfT+FBuBAerFSUmddM8cHmIfW0o" +
            "B2m6vBPa2f8wBKD/5PuFWLLzDRFUPrTB0o1dm2QzVogBK8tWS1Xwu+8VnIdkuN7L1Ap/UA4/2/xMs7jdSYs7JHo6jnZa7Kqf" +
            "NFdY1dxfU6Oj0SRN44aMY9rzO3YmQQL+DDvfGHuEue/dRW0dqQQtiAoyb8zegyaerd+8QNWna5yVLRj3YWnLSl/7KgERm6Gh" +
            "4fM0lp2TqXnB845EhPkfB/phzbrY5e/gyvIurwkbKNXYVbEAdTzT6Ey6TXRTuV+sUZazp2YkzNBB+kbIDVipHJaxGiCEJc1w" +
            "xh/Mn1P3AgMBAAECggEAZNzLvQ3tgLL0r8i/6lE2/oYZYfMfavj+UrKx/L5kDvcyLFmopUHrYU4hx0K4YViW+df1zi0qYyWM" +
            "nKTg1yZCpm1IH6VdY64ltQwpN6k7zAhZA88FYYzG235bR9faX4XInevvFLWsU23/xuWqYt7Owg9e1KliDeBaX5ZyvkzincMM" +
            "CxCLMz/PmaL0KiyomtMMqwFtic/2ihyyDhECY1ZN6A1oQs5FoDK46MUmhCS8Qghfy6qbm7M5NaefWxBIRTOi9sqzo2NXtuCy" +
            "XKWSzlhhm9ekWgaU8C1VjFy6Z/vlMi8afGQOFgWI1ZphZBdnFIkx60gd0N76dPETMjhKV77x2QKBgQD+NheoBy7rQyV2P6wG" +
            "fUEYwB1L/+/ZUX6urv7zVNpS0bguFfPcQ4dBJJPVzosVDSFPr1+XjP82df/HPuEe6fOTx+FUE8MpBS9zqzp9SVnYP02BuW9K" +
            "BlTXpe/gBqJSdhTH6BuxCUQwpGWrILTs+JF953+IyvLNJPBsM0TS+ASHnQKBgQDkHmyNbGszccgmFp86XQibdmrDtpjCApAE" +
            "N0cei98t4mI4Ac1xCYHOgY0Bs5jtNDANApGYEgid8neIv084ECqYKF5POZVNY2HDjADpXVosmh6mTHm3SSHc2jj35yLTxPQc" +
            "2JFJzojxNDECCNTj8HMfHmmFlj5i9kEkm88KPo93owKBgDAgH3Rg/8HsMVBkl3WXCtbbr/AuYMLcicYaPQvl+XsKVvrqjwMZ" +
            "CacMfKxScMQoezDxu4AeYkZ2KlkXD1lh4woMIh1frGe8opIcTXNgipDE0zCG4Ym7Dx7QPExGFT7VOfPqfiuS3IT06oZuJ7Jh" +
            "EHIsfFlySmsJ3jYtso7aA0mFAoGAMRCaKJD5PcdrVUXoWZVJFKcTr6TGlnQWpdF96oQLLMNUfNdmaLmywcf7nDIU4nAnJaU3" +
            "y42VbOOJ8k+zqktP3gpQvpmUE2Ec1gJ277q0eoNrtDketN11+xq0xh1g0Eu8dbffCBD0Q20GXXmo0J4XJMpVx/XY1VBCEq2w" +
            "inOKSCECgYEAidZl/mBvKKCQaL5+emiOpRY2SsLo+szo3zmPEbKKMkmun4YpXVEgpw4+mjyWDaJMPzThaMW9kw774O7TF8/W" +
            "PK4B1v7IFaJnwuh4j6/zLLj5mZUj0fFFpac41WONSx/WFsdwnOWTLSA7sqBAmsiITNisajVQYlmUa/i1ZiqP+1Y=";

    /** One config per game id and name: its id and the time it was made. */
    private static final Map<String, long[]> configs = new ConcurrentHashMap<>();

    private AppConfigEndpoints() {
    }

    public static void register(HttpServer server) {
        server.createContext("/appconf/", AppConfigEndpoints::config);
    }

    private static void config(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 5 || !parts[4].contains(".")) {
            GameServer.send(exchange, 404, "");
            return;
        }
        String node = parts[2];
        String gameId = parts[3];
        String name = parts[4].substring(0, parts[4].lastIndexOf('.'));
        boolean xml = parts[4].endsWith(".xml");
        long[] config = configs.computeIfAbsent(gameId + "/" + name,
                key -> new long[]{configs.size() + 1, System.currentTimeMillis() / 1000});
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String metaData = "{\"flags\":{\"game\":1,\"sdk\":0},"
                + "\"ums_rr\":{\"prefixes\":[\"" + base + "/cgi\"],\"mode\":\"general\",\"updated_at\":\"" + config[1] + "\"},"
                + "\"pms_rr\":{\"prefixes\":[\"" + base + "/pms\"],\"mode\":\"general\",\"updated_at\":\"" + config[1] + "\"},"
                + "\"ec\":{\"v1\":{\"streams\":[\"" + gameId + ".game\",\"" + gameId + ".sdk\",\"" + gameId + ".game.backup\",\""
                + gameId + ".sdk.backup\"],\"global\":{\"edges\":[100,1,30],\"levels\":511}}}}";
        String sealed;
        try {
            sealed = seal(metaData);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] ip = exchange.getRemoteAddress().getAddress().getAddress();
        long clientInfo = ((ip[0] & 0xffL) << 24) | ((ip[1] & 0xff) << 16) | ((ip[2] & 0xff) << 8) | (ip[3] & 0xff);
        exchange.getResponseHeaders().set("X-IGG", "1," + config[0] + "," + config[1] + ",21," + node
                + ";serviceTime=" + System.currentTimeMillis() / 1000 + ";clientInfo=" + clientInfo);
        if (xml) {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            GameServer.send(exchange, 200, "<config><_>" + sealed + "</_></config>");
        } else {
            GameServer.send(exchange, 200, "{\"_\":\"" + sealed + "\"}");
        }
    }

    /**
     * RSA (PKCS#1) with the private key in blocks of at most 245 bytes, each cipher byte written
     * as two base-62 digits.
     */
    private static String seal(String text) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += 245) {
            sealed.write(cipher.doFinal(plain, i, Math.min(245, plain.length - i)));
        }
        StringBuilder digits = new StringBuilder();
        for (byte b : sealed.toByteArray()) {
            digits.append(ALPHABET.charAt((b & 0xff) / 62)).append(ALPHABET.charAt((b & 0xff) % 62));
        }
        return digits.toString();
    }
}
