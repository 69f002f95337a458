package com.belrazo.binder.model;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.SdkClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the server's change events to the models that subscribed to their topic. While anyone
 * is subscribed, the server is asked every {@link #POLL_INTERVAL} ms for the events since the last.
 */
public class ModelManager {
    public static final long POLL_INTERVAL = 2000;

    public interface EventListener {
        void onEvent(String topic, JSONObject data);
    }

    private static ModelManager instance;
    private final SdkClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<EventListener, String> listeners = new LinkedHashMap<>();
    private int lastSeq;
    private boolean polling;

    private ModelManager(SdkClient client) {
        this.client = client;
    }

    /** One per client: a new client (a new start of the SDK) starts with no subscribers. */
    public static synchronized ModelManager getInstance() {
        if (instance == null || instance.client != SdkClient.getInstance()) {
            instance = new ModelManager(SdkClient.getInstance());
        }
        return instance;
    }

    public void subscribe(String topic, EventListener listener) {
        listeners.put(listener, topic);
        schedule();
    }

    public void unsubscribe(EventListener listener) {
        listeners.remove(listener);
    }

    private void schedule() {
        if (!polling && !listeners.isEmpty()) {
            polling = true;
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            JSONObject body = new JSONObject();
            try {
                body.put("since", lastSeq);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            client.call("events", body, new SdkClient.ResponseHandler() {
                @Override
                public void onResponse(JSONObject reply) {
                    JSONArray events = reply.optJSONArray("events");
                    for (int i = 0; events != null && i < events.length(); i++) {
                        JSONObject event = events.optJSONObject(i);
                        lastSeq = Math.max(lastSeq, event.optInt("seq"));
                        dispatch(event.optString("topic"), event.optJSONObject("data"));
                    }
                    polling = false;
                    schedule();
                }

                @Override
                public void onError(int code, String message) {
                    polling = false;
                    schedule();
                }
            });
        }
    };

    private void dispatch(String topic, JSONObject data) {
        List<EventListener> targets = new ArrayList<>();
        for (Map.Entry<EventListener, String> entry : listeners.entrySet()) {
            if (entry.getValue().equals(topic)) {
                targets.add(entry.getKey());
            }
        }
        for (EventListener listener : targets) {
            listener.onEvent(topic, data);
        }
    }
}
