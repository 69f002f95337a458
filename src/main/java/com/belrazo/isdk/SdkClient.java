/*
 * Provides a process-wide client that posts JSON bodies with OkHttp, attaching the session token
 * once login has stored it, and hands every outcome back on the main thread through deliver. Login
 * records the token, user and activity time, and logout clears them and the object cache whatever
 * the server answers. The objects map caches the latest JSON per object id; callers fill it
 * through putObject and subscriptions fill it from the events they poll each second. initialize
 * must run before getInstance returns anything but null, and setBaseDomain before the first call.
 */
package com.belrazo.isdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's connection to its server: JSON over HTTP at the base domain, with the session token
 * of the signed-in user. Answers come back on the main thread.
 */
public class SdkClient {
    /** Error code for a server that cannot be reached. */
    public static final int ERROR_NOT_ONLINE = 3000;

    /**
     * Content type of every request body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static SdkClient instance;

    private final OkHttpClient http = new OkHttpClient();
    /**
     * Bound to the main looper; every handler callback and every subscription poll runs through
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a value written on one thread is seen by calls made on another.
     */
    private volatile String baseDomain;
    private volatile String token;
    private volatile JSONObject currentUser;
    private volatile long lastActiveTime;
    /**
     * Latest JSON per object id, emptied when the session ends.
     */
    private final Map<String, JSONObject> objects = new HashMap<>();
    /** How often a subscription asks the server for new events. */
    private static final long POLL_INTERVAL_MS = 1000;

    public interface ResponseHandler {
        void onResponse(JSONObject data);

        void onError(int code, String message);
    }

    /** Starts the client afresh, with no session. */
    public static synchronized void initialize() {
        // Replaces any earlier instance, so its token, user and cached objects go with it.
        instance = new SdkClient();
    }

    public static synchronized SdkClient getInstance() {
        return instance;
    }

    public void setBaseDomain(String domain) {
        baseDomain = domain;
    }

    public String getBaseUrl() {
        return "http://" + baseDomain;
    }

    public boolean isLoggedIn() {
        // The token alone decides; the current user can be null while signed in if the login reply
        // had no user object.
        return token != null;
    }

    public JSONObject getCurrentUser() {
        return currentUser;
    }

    /** The signed-in user's id, or null. */
    public String getUserId() {
        JSONObject user = currentUser;
        // optString gives an empty string, not null, when the user object has no id.
        return user == null ? null : user.optString("id");
    }

    /** The latest data the client holds of object {@code id} (e.g. a binder's board), or null. */
    public JSONObject getObject(String id) {
        return objects.get(id);
    }

    public void putObject(String id, JSONObject data) {
        objects.put(id, data);
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    /** Signs in with email and password, or with a token when email is null. */
    public void login(String email, String password, String clientId, final ResponseHandler handler) {
        // One body serves both forms: for a token login the token travels as password, and the
        // null email and client id are left out of the body by put.
        JSONObject body = new JSONObject();
        try {
            body.put("email", email).put("password", password).put("client_id", clientId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        call(email == null ? "login_token" : "login", body, new ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                // Session state is set before the caller's handler runs, so the handler already
                // sees isLoggedIn true.
                token = data.optString("token");
                currentUser = data.optJSONObject("user");
                lastActiveTime = System.currentTimeMillis();
                handler.onResponse(data);
            }

            @Override
            public void onError(int code, String message) {
                handler.onError(code, message);
            }
        });
    }

    /** Ends the session on the server; the local session ends whatever the server answers. */
    public void logout(final ResponseHandler handler) {
        // Both branches clear the session before the caller's handler runs, so it sees the
        // signed-out state either way.
        call("logout", new JSONObject(), new ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                clearSession();
                handler.onResponse(data);
            }

            @Override
            public void onError(int code, String message) {
                clearSession();
                handler.onError(code, message);
            }
        });
    }

    private void clearSession() {
        token = null;
        currentUser = null;
        lastActiveTime = 0;
        // Dropping cached objects keeps data of this session from carrying over into the next one.
        objects.clear();
    }

    /** Posts {@code body} to /api/{@code path}; a reply whose code is not 0 is an error. */
    public void call(String path, JSONObject body, final ResponseHandler handler) {
        // Returns at once; the handler runs later on the main thread, through deliver.
        Request.Builder request = new Request.Builder()
                .url(getBaseUrl() + "/api/" + path)
                .post(RequestBody.create(JSON, body.toString()));
        // Only calls made with a session count as activity; a login call has no token yet, which
        // is why login sets the time itself on success.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
            if (!"events".equals(path)) {
                // the SDK's own event poll is no activity of the user
                lastActiveTime = System.currentTimeMillis();
            }
        }
        http.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport failure, not only a missing network, is reported as
                // ERROR_NOT_ONLINE.
                deliver(handler, null, ERROR_NOT_ONLINE, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not a JSON object is reported with the HTTP status as the
                    // error code.
                    JSONObject reply = new JSONObject(response.body().string());
                    // A reply without a code counts as success; e.g. {} reaches onResponse whole,
                    // while {code: 5, message: m} reaches onError(5, m).
                    int code = reply.optInt("code", 0);
                    deliver(handler, code == 0 ? reply : null, code, reply.optString("message"));
                } catch (JSONException e) {
                    deliver(handler, null, response.code(), e.getMessage());
                } finally {
                    // Closes the response whether parsing succeeded or not.
                    response.close();
                }
            }
        });
    }

    /** Receives, on the main thread, the data of the events published on a subscribed topic. */
    public interface NotificationListener {
        void onNotifications(List<JSONObject> notifications);
    }

    /**
     * Subscribes to the server's events on {@code topic}: polls its "events" while subscribed,
     * keeps each event's data as the latest of the object it names ("id") and hands each batch to
     * the listener, the first one (the events so far) even when empty.
     */
    public Subscription subscribe(String topic, NotificationListener listener) {
        // The first poll is posted rather than run inline, so it starts on the main thread after
        // this method has returned.
        Subscription subscription = new Subscription(topic, listener);
        mainHandler.post(subscription);
        return subscription;
    }

    /**
     * Each poll waits for its answer before scheduling the next one second later, so at most one
     * poll of a subscription is in flight.
     */
    public final class Subscription implements Runnable {
        private final String topic;
        private final NotificationListener listener;
        /**
         * seq of the last event received, sent as since on the next poll; 0 before any event.
         */
        private int since;
        /**
         * Lets the first batch reach the listener even when empty, so the subscriber learns the
         * first poll finished.
         */
        private boolean first = true;
        private boolean cancelled;

        Subscription(String topic, NotificationListener listener) {
            this.topic = topic;
            this.listener = listener;
        }

        public void cancel() {
            // Both steps are needed: removeCallbacks drops a queued poll, while the flag stops a
            // poll whose answer is still on its way from delivering or rescheduling.
            cancelled = true;
            mainHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("since", since);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            call("events", body, new ResponseHandler() {
                @Override
                public void onResponse(JSONObject data) {
                    if (cancelled) {
                        return;
                    }
                    JSONArray events = data.optJSONArray("events");
                    List<JSONObject> batch = new ArrayList<>();
                    for (int i = 0; events != null && i < events.length(); i++) {
                        JSONObject event = events.optJSONObject(i);
                        // Advanced for every event whatever its topic, so the next poll starts
                        // after all of them.
                        since = event.optInt("seq");
                        JSONObject item = event.optJSONObject("data");
                        // Only this topic's events with a data object are kept; e.g. {topic:
                        // user_binders, seq: 7, data: {id: b1}} sets since to 7, makes
                        // getObject(b1) return that data and adds it to the batch.
                        if (topic.equals(event.optString("topic")) && item != null) {
                            if (item.has("id")) {
                                objects.put(item.optString("id"), item);
                            }
                            batch.add(item);
                        }
                    }
                    if (first || !batch.isEmpty()) {
                        first = false;
                        listener.onNotifications(batch);
                    }
                    // Reschedules after every answer; after an error the poll retries at the same
                    // interval with since unchanged.
                    mainHandler.postDelayed(Subscription.this, POLL_INTERVAL_MS);
                }

                @Override
                public void onError(int code, String message) {
                    if (!cancelled) {
                        mainHandler.postDelayed(Subscription.this, POLL_INTERVAL_MS);
                    }
                }
            });
        }
    }

    /**
     * Moves the outcome onto the main thread; non-null data means success, otherwise code and
     * message go to onError.
     */
    private void deliver(final ResponseHandler handler, final JSONObject data, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    handler.onResponse(data);
                } else {
                    handler.onError(code, message);
                }
            }
        });
    }
}
