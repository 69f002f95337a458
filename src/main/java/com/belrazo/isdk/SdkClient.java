package com.belrazo.isdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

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

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static SdkClient instance;

    private final OkHttpClient http = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String baseDomain;
    private volatile String token;
    private volatile JSONObject currentUser;
    private volatile long lastActiveTime;

    public interface ResponseHandler {
        void onResponse(JSONObject data);

        void onError(int code, String message);
    }

    /** Starts the client afresh, with no session. */
    public static synchronized void initialize() {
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
        return token != null;
    }

    public JSONObject getCurrentUser() {
        return currentUser;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    /** Signs in with email and password, or with a token when email is null. */
    public void login(String email, String password, String clientId, final ResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email).put("password", password).put("client_id", clientId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        call(email == null ? "login_token" : "login", body, new ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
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
    }

    /** Posts {@code body} to /api/{@code path}; a reply whose code is not 0 is an error. */
    public void call(String path, JSONObject body, final ResponseHandler handler) {
        Request.Builder request = new Request.Builder()
                .url(getBaseUrl() + "/api/" + path)
                .post(RequestBody.create(JSON, body.toString()));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
            lastActiveTime = System.currentTimeMillis();
        }
        http.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, null, ERROR_NOT_ONLINE, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    int code = reply.optInt("code", 0);
                    deliver(handler, code == 0 ? reply : null, code, reply.optString("message"));
                } catch (JSONException e) {
                    deliver(handler, null, response.code(), e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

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
