package com.drarizo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's agreement server (the SDK's IGGAgreementSigning), under the account
 * (UMS) prefix /cgi. The game is the request's IGG-GameId header, the member its access_token.
 * GET /cgi/client/agreement/assigned: the game's agreements; GET /cgi/client/agreement/status:
 * those the member has not signed; POST /cgi/client/agreement/signing (agreements=id,id...):
 * signs them. Every game assigns types 1, 2 and 3 (terms of service, privacy policy, terms of
 * subscription) unless {@link #assign} says otherwise. GET /agreement/{gameId}/{type} is the
 * agreement's page.
 */
public final class AgreementEndpoints {
    private static final String[] NAMES = {"Terms of Service", "Privacy Policy", "Terms of Subscription"};
    private static final Map<String, int[]> assigned = new ConcurrentHashMap<>();
    /** Per game and access token, the ids of the agreements signed. */
    private static final Map<String, Set<String>> signed = new ConcurrentHashMap<>();

    private AgreementEndpoints() {
    }

    public static void register(HttpServer server) {
        server.createContext("/cgi/client/agreement/", AgreementEndpoints::agreements);
        server.createContext("/agreement/", exchange -> GameServer.send(exchange, 200,
                "<html><body><h1>" + name(Integer.parseInt(exchange.getRequestURI().getPath().replaceAll(".*/", ""))) + "</h1></body></html>"));
    }

    /** Sets the agreement types a game assigns. */
    public static void assign(String gameId, int... types) {
        assigned.put(gameId, types);
    }

    private static String name(int type) {
        return type >= 1 && type <= NAMES.length ? NAMES[type - 1] : "Agreement " + type;
    }

    private static void agreements(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        String gameId = exchange.getRequestHeaders().getFirst("IGG-GameId");
        String token = params.get("access_token");
        if (token == null || token.isEmpty()) {
            GameServer.send(exchange, 200, "{\"error\":{\"code\":910,\"message\":\"invalid access token\"},\"data\":{}}");
            return;
        }
        Set<String> mine = signed.computeIfAbsent(gameId + "/" + token, key -> ConcurrentHashMap.newKeySet());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder all = new StringBuilder();
        StringBuilder unsigned = new StringBuilder();
        Set<String> ids = new HashSet<>();
        for (int type : assigned.getOrDefault(gameId, new int[]{1, 2, 3})) {
            String id = gameId + "-" + type;
            ids.add(id);
            String agreement = "{\"id\":\"" + id + "\",\"type\":" + type + ",\"name\":\"" + name(type)
                    + "\",\"url\":\"" + base + "/agreement/" + gameId + "/" + type + "\"}";
            all.append(all.length() == 0 ? "" : ",").append(agreement);
            if (!mine.contains(id)) {
                unsigned.append(unsigned.length() == 0 ? "" : ",").append(agreement);
            }
        }
        String data;
        switch (exchange.getRequestURI().getPath().substring("/cgi/client/agreement/".length())) {
            case "assigned":
                data = "{\"agreements\":[" + all + "]}";
                break;
            case "status":
                data = "{\"title\":\"Agreements updated\",\"caption\":\"Please read and accept the agreements below to go on playing.\","
                        + "\"action\":\"Accept\",\"unsigned\":[" + unsigned + "]}";
                break;
            case "signing":
                List<String> signing = Arrays.asList(params.getOrDefault("agreements", "").split(","));
                for (String id : signing) {
                    if (!ids.contains(id)) {
                        GameServer.send(exchange, 200, "{\"error\":{\"code\":2,\"message\":\"no such agreement: " + id + "\"},\"data\":{}}");
                        return;
                    }
                }
                mine.addAll(signing);
                data = "{}";
                break;
            default:
                GameServer.send(exchange, 404, "");
                return;
        }
        GameServer.send(exchange, 200, "{\"error\":{\"code\":0,\"message\":\"\"},\"data\":" + data + "}");
    }
}
