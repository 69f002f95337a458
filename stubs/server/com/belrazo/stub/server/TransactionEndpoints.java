/*
 * Part of the stand-in server (see StubServer): binders' transaction boards (transactions with
 * steps and actions), and the transactions' callback URL on the stand-in itself, which takes a
 * step's action and moves the step on. Each change goes to the boards' members as a
 * "transaction_boards" event {user_id, id (the binder), operation, version, transactions}.
 */
package com.belrazo.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the binders' transaction boards inside the seed and changes them in place while holding
 * the server's lock. At registration, each transaction without updated_time gets the start time,
 * and every board goes to each of its members as an ADD event; binder_transactions returns one
 * board to a member and answers 404 to anyone else. The callback answers 404 unless the board,
 * transaction, step and action ids all match, and 409 unless the step's status is 0 and the
 * transaction's is below 30. While callback_failures counts down it answers 500; after that it
 * sets the step to 20, sets the transaction to 30 once every step reaches 20, raises the board's
 * version and publishes UPDATE. Published copies drop callback_failures and put the base URL in
 * front of callback_url.
 */
final class TransactionEndpoints {
    static final String TOPIC = "transaction_boards";
    static final String CALLBACK_PATH = "/callback";

    private TransactionEndpoints() {
    }

    static void register(final StubServer server) {
        JSONArray boards = boards(server);
        long now = System.currentTimeMillis();
        try {
            for (int i = 0; i < boards.length(); i++) {
                JSONObject board = boards.getJSONObject(i);
                JSONArray transactions = board.getJSONArray("transactions");
                for (int t = 0; t < transactions.length(); t++) {
                    // Boards seeded without a time were updated at start; an explicit one is kept.
                    if (!transactions.getJSONObject(t).has("updated_time")) {
                        transactions.getJSONObject(t).put("updated_time", now);
                    }
                }
                publish(server, board, "ADD");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.on("binder_transactions", (user, body) -> {
            AuthEndpoints.requireUser(user);
            JSONObject board = StubServer.find(boards(server), "id", body.optString("binder_id"));
            if (board == null || !isMember(board, user.optString("id"))) {
                throw new StubServer.ApiError(404, "No such binder");
            }
            return new JSONObject().put("board", boardData(server, board, user.optString("id"), "UPDATE"));
        });
        server.onPath(CALLBACK_PATH, exchange -> callback(server, exchange));
    }

    /** Takes {binder_id, transaction_id, step_id, button_id, payload}: a pending step is done. */
    private static void callback(StubServer server, HttpExchange exchange) throws IOException {
        int status;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (server) {
                status = takeAction(server, body);
            }
        } catch (JSONException e) {
            status = 400;
        }
        String reply = status == 200 ? "{\"code\":0}" : "{\"error\":{\"code\":" + status + "}}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int takeAction(StubServer server, JSONObject body) throws JSONException {
        JSONObject board = StubServer.find(boards(server), "id", body.optString("binder_id"));
        JSONObject transaction = board == null ? null
                : StubServer.find(board.getJSONArray("transactions"), "id", body.optString("transaction_id"));
        JSONObject step = transaction == null ? null
                : StubServer.find(transaction.getJSONArray("steps"), "id", body.optString("step_id"));
        if (step == null || StubServer.find(step.getJSONArray("actions"), "id", body.optString("button_id")) == null) {
            return 404;
        }
        if (step.optInt("status") != 0 || transaction.optInt("status") >= 30) {
            return 409;
        }
        // A seeded failing transaction answers an error for its first callback_failures calls.
        int failures = transaction.optInt("callback_failures");
        if (failures > 0) {
            transaction.put("callback_failures", failures - 1);
            return 500;
        }
        step.put("status", 20).put("button_id", body.optString("button_id"));
        boolean done = true;
        JSONArray steps = transaction.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            done &= steps.getJSONObject(i).optInt("status") >= 20;
        }
        if (done) {
            transaction.put("status", 30);
        }
        transaction.put("updated_time", System.currentTimeMillis());
        board.put("version", board.optInt("version") + 1);
        publish(server, board, "UPDATE");
        return 200;
    }

    /** Tells each member of the board about it. */
    static void publish(StubServer server, JSONObject board, String operation) throws JSONException {
        JSONArray members = board.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            server.publish(TOPIC, boardData(server, board, members.getString(i), operation));
        }
    }

    private static JSONObject boardData(StubServer server, JSONObject board, String userId, String operation) throws JSONException {
        JSONArray transactions = new JSONArray(board.getJSONArray("transactions").toString());
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject transaction = transactions.getJSONObject(i);
            transaction.remove("callback_failures");
            if (transaction.has("callback_url")) {
                transaction.put("callback_url", server.getBaseUrl() + transaction.getString("callback_url"));
            }
        }
        return new JSONObject().put("user_id", userId).put("id", board.getString("id"))
                .put("operation", operation).put("version", board.optInt("version"))
                .put("transactions", transactions);
    }

    private static boolean isMember(JSONObject board, String userId) {
        JSONArray members = board.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (userId.equals(members.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray boards(StubServer server) {
        return server.seed.optJSONArray("transaction_boards");
    }
}
