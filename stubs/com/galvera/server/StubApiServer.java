// Stand-in for the SDK's API server (a game's server and its sign-in service), for runs and tests on
// this machine: the JDK's HTTP server on 127.0.0.1, answering what the SDK calls. It keeps in memory
// the users, tokens and connections that it is given; nothing is canned.
package com.galvera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubApiServer {
    private final HttpServer http;
    private final String clientId;
    private final String clientSecret;
    private final String scope;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>(); // identifier -> profile
    private final Map<String, String> verifyTokens = new ConcurrentHashMap<>(); // identifier -> password grant token
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // sign-in code -> identifier
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>(); // token -> identifier
    private final Map<String, Set<String>> connections = new ConcurrentHashMap<>(); // identifier -> services
    public final List<String> requests = new CopyOnWriteArrayList<>(); // "METHOD path?query", as received

    /** Serves the one client given; scope, when not null, is granted with each token. */
    public StubApiServer(int port, String clientId, String clientSecret, String scope) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scope = scope;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static String newToken() {
        return UUID.randomUUID().toString();
    }

    private JSONObject newUser(String identifier) throws JSONException {
        return new JSONObject().put("id", users.size() + 1).put("identifier", identifier).put("verified", false);
    }

    private void handle(HttpExchange x) throws IOException {
        requests.add(x.getRequestMethod() + " " + x.getRequestURI());
        Map<String, String> q = new TreeMap<>();
        String query = x.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        try {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String path = x.getRequestURI().getPath();
            String id = q.containsKey("access_token") ? accessTokens.get(q.get("access_token")) : null;
            switch (path) {
            case "/api/verified": {
                JSONObject user = users.get(q.getOrDefault("identifier", ""));
                JSONObject answer = new JSONObject().put("found", user != null).put("verified", user != null && user.getBoolean("verified"));
                if (user != null && !user.getBoolean("verified")) {
                    answer.put("token", verifyTokens.computeIfAbsent(user.getString("identifier"), k -> newToken()));
                }
                send(x, 200, answer.toString());
                return;
            }
            case "/api/connect/verify/reset": {
                JSONObject user = users.get(q.getOrDefault("identifier", ""));
                if (user == null) {
                    send(x, 404, "");
                    return;
                }
                user.put("verified", false);
                verifyTokens.remove(user.getString("identifier"));
                send(x, 200, "");
                return;
            }
            case "/api/users": {
                String identifier = json.getString("identifier");
                if (users.containsKey(identifier)) {
                    send(x, 409, new JSONObject().put("error", "exists").toString());
                    return;
                }
                users.put(identifier, newUser(identifier));
                send(x, 201, users.get(identifier).toString());
                return;
            }
            case "/oauth/token": {
                String user = null;
                if (!clientId.equals(json.optString("client_id")) || !clientSecret.equals(json.optString("client_secret"))) {
                    send(x, 401, new JSONObject().put("error", "invalid_client").toString());
                    return;
                } else if ("password".equals(json.optString("grant_type"))) {
                    String username = json.optString("username");
                    if (verifyTokens.remove(username, json.optString("password"))) {
                        user = username;
                    }
                } else if ("authorization_code".equals(json.optString("grant_type"))) {
                    user = codes.remove(json.optString("code"));
                }
                if (user == null) {
                    send(x, 400, new JSONObject().put("error", "invalid_grant").toString());
                    return;
                }
                String token = newToken();
                accessTokens.put(token, user);
                JSONObject answer = new JSONObject().put("access_token", token).put("token_type", "bearer");
                send(x, 200, (scope == null ? answer : answer.put("scope", scope)).toString());
                return;
            }
            case "/api/me":
            case "/api/me/connections": {
                if (id == null) {
                    send(x, 401, new JSONObject().put("error", "invalid_token").toString());
                } else if (path.endsWith("/me")) {
                    send(x, 200, users.get(id).toString());
                } else {
                    JSONArray list = new JSONArray();
                    for (String service : connections.getOrDefault(id, Set.of())) {
                        list.put(new JSONObject().put("service", service));
                    }
                    send(x, 200, list.toString());
                }
                return;
            }
            case "/oauth/authorize": {
                // The sign-in page: a form for the login, then back to redirect_uri with a code.
                String login = q.get("login");
                if (!clientId.equals(q.get("client_id"))) {
                    redirect(x, q.get("redirect_uri"), "error", "invalid_client");
                } else if (login == null || login.isEmpty()) {
                    StringBuilder form = new StringBuilder("<form>Login: <input name=\"login\">");
                    q.forEach((k, v) -> form.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(v).append("\">"));
                    send(x, 200, form.append("<input type=\"submit\"></form>").toString());
                } else {
                    users.putIfAbsent(login, newUser(login));
                    users.get(login).put("verified", true);
                    String code = newToken();
                    codes.put(code, login);
                    redirect(x, q.get("redirect_uri"), "code", code);
                }
                return;
            }
            default:
                if (path.startsWith("/connect/")) {
                    // The connect page: records the connection, then back to redirect_uri.
                    if (id == null) {
                        redirect(x, q.get("redirect_uri"), "error", "invalid_token");
                    } else {
                        connections.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(path.substring(9));
                        redirect(x, q.get("redirect_uri"), "connected", path.substring(9));
                    }
                    return;
                }
                send(x, 404, "");
            }
        } catch (JSONException e) {
            send(x, 400, "{\"error\":\"invalid_request\"}");
        }
    }

    private static void redirect(HttpExchange x, String uri, String key, String value) throws IOException {
        x.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + key + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
        send(x, 302, "");
    }

    private static void send(HttpExchange x, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: port client_id client_secret [scope]. */
    public static void main(String[] args) throws IOException {
        StubApiServer server = new StubApiServer(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : null);
        System.out.println("API server stand-in at " + server.url());
    }
}
