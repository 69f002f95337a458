/*
 * Keeps at most one SDK client subscription per listener and hands each batch of notifications to
 * that listener one event at a time, together with its topic. getInstance builds a new manager
 * whenever SdkClient.getInstance returns a different client object, and that new manager starts
 * with an empty map.
 */
package com.belrazo.binder.model;

import com.belrazo.isdk.SdkClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers the server's change events to the models that subscribed to their topic, through the
 * SDK client's subscriptions.
 */
public class ModelManager {

    public interface EventListener {
        void onEvent(String topic, JSONObject data);
    }

    private static ModelManager instance;
    private final SdkClient client;
    /**
     * Keyed by the listener, so one listener holds at most one subscription at a time.
     */
    private final Map<EventListener, SdkClient.Subscription> subscriptions = new HashMap<>();

    private ModelManager(SdkClient client) {
        this.client = client;
    }

    /** One per client: a new client (a new start of the SDK) starts with no subscribers. */
    public static synchronized ModelManager getInstance() {
        // The check compares by reference, so any other client object returned here yields a fresh
        // manager.
        if (instance == null || instance.client != SdkClient.getInstance()) {
            instance = new ModelManager(SdkClient.getInstance());
        }
        return instance;
    }

    public void subscribe(final String topic, final EventListener listener) {
        // Cancels the listener's earlier subscription first, so subscribing again to a new topic
        // moves the listener instead of delivering events twice.
        unsubscribe(listener);
        subscriptions.put(listener, client.subscribe(topic, notifications -> {
            // Events of one batch reach the listener in the order the client supplied them.
            for (JSONObject data : notifications) {
                listener.onEvent(topic, data);
            }
        }));
    }

    public void unsubscribe(EventListener listener) {
        SdkClient.Subscription subscription = subscriptions.remove(listener);
        if (subscription != null) {
            subscription.cancel();
        }
    }
}
