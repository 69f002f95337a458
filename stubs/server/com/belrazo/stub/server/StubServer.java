/*
 * Stand-in for the SDK's server, which cannot be had: one program on the JDK's HTTP server,
 * listening on this machine, holding its data in memory, loaded at start from seed.json beside it.
 * Protocol (the project's own): POST /api/<name> with a JSON body and "Authorization: Bearer
 * <token>"; every answer is JSON with "code" (0 for success) and, on failure, "message".
 * Areas register their endpoints with on(name, endpoint).
 */
package com.belrazo.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Routes each request to /api/<name> to the endpoint registered under that name, listening only on
 * the loopback address and keeping all data in the seed object, which is never written back to a
 * file. A bearer token is looked up in the in-memory session map to find a seed user and is copied
 * into the body as _token; the handler then runs while holding the server's lock, the same lock
 * the session and event methods take. Every reply goes out with HTTP status 200 and carries the
 * result in its JSON code: 404 for an unknown name, 400 for malformed JSON. Events are numbered
 * from 1, so eventsAfter(n) returns the ones after number n, and find compares values ignoring
 * case.
 */
public class StubServer {
    /** An endpoint: the caller's user (null when not signed in) and the request body. */
    public interface Endpoint {
        JSONObject handle(JSONObject user, JSONObject body) throws ApiError, JSONException;
    }

    /** A failed request, answered with its code and message. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final JSONObject seed;
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final JSONArray events = new JSONArray();

    public StubServer(int port, JSONObject seed) throws IOException {
        this.seed = seed;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/api/", this::serveApi);
        http.createContext("/web/", this::serveWeb);
        on("events", (user, body) -> new JSONObject().put("events", eventsAfter(body.optInt("since"))));
        AuthEndpoints.register(this);
        RelationEndpoints.register(this);
        ContactEndpoints.register(this);
        ProfileEndpoints.register(this);
        TransactionEndpoints.register(this);
    }

    public static StubServer start(int port, String seedPath) throws IOException, JSONException {
        StubServer server = new StubServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Serves a plain HTTP path (not /api/), e.g. a callback URL on the stand-in. */
    public void onPath(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** Starts a session for {@code user} and returns its token. */
    synchronized String openSession(JSONObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.optString("id"));
        return token;
    }

    synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    synchronized JSONObject userOfToken(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : find(seed.optJSONArray("users"), "id", id);
    }

    /** Keeps an event for subscribers; they fetch the ones after the last they saw. */
    public synchronized void publish(String topic, JSONObject data) {
        try {
            events.put(new JSONObject().put("seq", events.length() + 1).put("topic", topic).put("data", data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JSONArray seedUsers() {
        return seed.optJSONArray("users");
    }

    /** The push token that the user's device registered, or null. */
    public synchronized String pushTokenOf(String userId) {
        JSONObject user = find(seed.optJSONArray("users"), "id", userId);
        return user == null ? null : user.optString("push_token", null);
    }

    synchronized JSONArray eventsAfter(int seq) {
        JSONArray result = new JSONArray();
        for (int i = seq; i < events.length(); i++) {
            result.put(events.opt(i));
        }
        return result;
    }

    public static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && value.equalsIgnoreCase(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                throw new ApiError(404, "No such request: " + name);
            }
            JSONObject user = userOfToken(token);
            if (token != null) {
                body.put("_token", token);
            }
            synchronized (this) {
                reply = endpoint.handle(user, body);
            }
            reply.put("code", 0);
        } catch (ApiError e) {
            reply = error(e.code, e.getMessage());
        } catch (JSONException e) {
            reply = error(400, e.getMessage());
        }
        send(exchange, "application/json", reply.toString());
    }

    private void serveWeb(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring("/web/".length());
        send(exchange, "text/html", "<html><body><h1>" + page.replace('_', ' ')
                + "</h1><form method=\"post\"><input name=\"email\" type=\"email\"/><button>Send</button></form></body></html>");
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8");
        return text.isEmpty() ? "{}" : text;
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("stand-in server on " + server.getBaseUrl());
    }
}
