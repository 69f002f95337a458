/*
 * Sends the primary action of transaction steps to each transaction's callback URL and tracks each
 * send until its step completes, the request fails or a timeout fires. processTransactions and
 * processStep build ProcessingAction entries in pendingActions and call sendAction. sendAction
 * posts JSON with OkHttp and arms a timeout message on ProcessHandler, keyed by the action id.
 * HTTP failures and timeouts both reach notifyResult through the handler; notifyResult counts
 * totals and tells every ProcessListener. While work is tracked, the processor listens to the
 * TransactionBoardCache so that updates and deletions re-count progress, and a cache clear resets
 * everything and discards the singleton. Steps without a callback URL go to the chat controller's
 * transaction button listener instead and are not tracked.
 */
package com.belrazo.binder.ui.flow.transaction.details;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.core.CoreManager;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.core.TransactionListener;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processor for transaction step actions.
 * - Sends actions to the transaction callback URL
 * - Tracks processing state (pending/done/failure)
 * - Handles timeouts and retries of failed actions
 * - Reports progress to registered listeners
 */
public final class TransactionActionProcessor implements TransactionBoardCache.ClearListener {
    private static final String TAG = "g";

    /**
     * Reset to null by onCleared, so the next getInstance builds a fresh processor that registers
     * with the cache again.
     */
    private static volatile TransactionActionProcessor instance;

    /**
     * Holds the actions of the current batch, including finished and failed ones, until
     * notifyResult sees all of them finished or a new batch replaces them; getProgressCounts
     * derives every total from this set.
     */
    private final Set<ProcessingAction> pendingActions = new ArraySet<>();
    private final ArraySet<ProcessListener> listeners = new ArraySet<>();
    private final ProcessHandler handler = new ProcessHandler();
    /**
     * True while some tracked action is neither finished nor failed; notifyResult recomputes it
     * and each entry point sets it before sending. It decides whether a new batch discards the old
     * set and whether update events trigger notifications.
     */
    private boolean processing = false;

    private final TransactionBoardCache transactionManager;

    /**
     * Registered on the cache only while a batch is tracked; notifyResult removes it once every
     * tracked action has finished.
     */
    private final TransactionListener<UserBinderTransaction> transactionListener = new TransactionListener<UserBinderTransaction>() {
        @Override
        public void onCreated(Collection<UserBinderTransaction> collection) {

        }

        @Override
        public void onUpdated(Collection<UserBinderTransaction> collection) {
            // Update events are ignored when nothing is tracked or when every tracked action has
            // already settled.
            if (pendingActions.isEmpty()) return;
            if (!processing) return;

            boolean relatedUpdated = false;
            for (ProcessingAction pa : pendingActions) {
                for (UserBinderTransaction ut : collection) {
                    // An action whose transaction or step became skippable no longer needs its
                    // timeout; its count still changes through isFinished in notifyResult.
                    if (ut.equals(pa.transaction)) {
                        if (isSkippable(pa.transaction, pa.step)) {
                            handler.removeMessages(pa.id);
                        }
                        relatedUpdated = true;
                        break;
                    }
                }
            }

            if (relatedUpdated) {
                Log.d(TAG, "Processing, update event received.");
                notifyResult();
            }
        }

        @Override
        public void onDeleted(Collection<UserBinderTransaction> collection) {
            // Unlike updates, deletions prune tracked actions even when processing is false, so
            // entries for deleted transactions drop out of the counts and out of
            // retryFailedActions.
            if (pendingActions.isEmpty()) return;

            boolean relateDeleted = false;
            Iterator<ProcessingAction> it = pendingActions.iterator();
            while (it.hasNext()) {
                ProcessingAction pa = it.next();
                for (UserBinderTransaction ut : collection) {
                    if (ut.equals(pa.transaction)) {
                        relateDeleted = true;
                        it.remove();
                        break;
                    }
                }
            }

            if (relateDeleted && processing) {
                Log.d(TAG, "Processing, delete event received.");
                notifyResult();
            }
        }
    };



    /**
     * Takes the board cache from CoreManager and subscribes to its clear event, which leads to
     * onCleared.
     */
    private TransactionActionProcessor() {
        transactionManager = CoreManager.getInstance().getTransactionBoardCache();
        transactionManager.addClearListener(this);
    }

    /**
     * Lazily creates the singleton instance on first access.
     *
     * @return Singleton instance
     */
    public static TransactionActionProcessor getInstance() {
        if (instance == null) {
            instance = new TransactionActionProcessor();
        }
        return instance;
    }

    /**
     * Registers a listener for processing results.
     */
    public void addListener(ProcessListener listener) {
        listeners.add(listener);
    }

    /**
     * Unregisters a processing result listener.
     */
    public void removeListener(ProcessListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns {total, finished, failed}. Finished takes precedence over failed, and actions still
     * awaiting a reply count only toward total. Example: one action with a completed step, one
     * marked failed on an open step and one in flight give {3, 1, 1}.
     */
    public int[] getProgressCounts() {
        int finishedCount = 0;
        int failedCount = 0;
        for (ProcessingAction pa : pendingActions) {
            if (pa.isFinished()) {
                ++finishedCount;
            } else if (pa.isFailed()) {
                ++failedCount;
            }
        }
        return new int[]{ pendingActions.size(), finishedCount, failedCount };
    }

    /**
     * Matches on binder id, transaction id and step id only, ignoring the action id, and skips
     * settled actions, so it reports true only while a send for that step is unsettled.
     */
    public boolean hasPendingAction(BinderTransaction transaction, BinderTransaction.TransactionStep step) {
        for (ProcessingAction pa : pendingActions) {
            if (pa.isFinished() || pa.isFailed()) continue;

            if (pa.transaction.getBinderId().equals(transaction.getBinderId()) &&
                    pa.transaction.getTransactionId() == transaction.getTransactionId() &&
                    pa.step.getId() == step.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries are filtered: skippable steps are dropped, steps with no primary action are logged
     * and dropped, and steps of transactions without a callback URL are handed to the chat
     * controller untracked. Each remaining step is matched against pendingActions, so an equal
     * tracked action is reused rather than duplicated.
     */
    public void processTransactions(ArrayMap<UserBinderTransaction,
            BinderTransaction.TransactionStep> actions) {
        Log.d(TAG, "Process, size={}", actions.size());
        // A new batch replaces whatever was still tracked from the previous one, timeouts included.
        if (processing) {
            for (ProcessingAction pa : pendingActions) {
                handler.removeMessages(pa.id);
            }
            pendingActions.clear();
        }

        List<ProcessingAction> pendingList = new ArrayList<>();
        for (Map.Entry<UserBinderTransaction, BinderTransaction.TransactionStep> entry : actions.entrySet()) {
            UserBinderTransaction ut = entry.getKey();
            BinderTransaction.TransactionStep step = entry.getValue();
            if (isSkippable(ut, step)) {
                continue;
            }

            BinderTransaction.TransactionAction primaryAction = null;
            for (BinderTransaction.TransactionAction a : step.getActions()) {
                if (a.primary) {
                    primaryAction = a;
                    break;
                }
            }
            if (primaryAction == null) {
                Log.w(TAG, "Bulk process: malformed step({}) - No primary action found from transaction(binder={}, id={}).",
                        step.getId(), ut.getBinderId(), ut.getTransactionId());
                continue;
            }

            if (TextUtils.isEmpty(ut.getCallbackUrl())) {
                dispatchToChatController(ut.getBinderId(), ut, step, primaryAction);
                continue;
            }

            ProcessingAction pendingAction = new ProcessingAction(ut, step, primaryAction);
            ProcessingAction existing = null;
            for (ProcessingAction pa : pendingActions) {
                if (pa.equals(pendingAction)) {
                    existing = pa;
                    break;
                }
            }
            if (existing == null) {
                pendingList.add(pendingAction);
                pendingActions.add(pendingAction);
            } else {
                pendingList.add(existing);
            }
        }

        // When nothing needs an HTTP send, no cache listener is registered and no notification
        // fires.
        if (pendingList.isEmpty()) return;

        transactionManager.addTransactionListener(transactionListener);

        // Set before sending; the notifyResult call at the end recomputes it from the counts.
        processing = true;
        for (ProcessingAction pa : pendingList) {
            sendAction(pa);
        }
        notifyResult();
    }

    /**
     * Single-step counterpart of processTransactions for a plain BinderTransaction. The step and
     * action are looked up in the cached UserBinderTransaction by binder id, transaction id, step
     * id and action id, so the tracked entry reads state from the cached objects that cache events
     * refer to. Any lookup miss is logged and ends without a send.
     */
    public void processStep(BinderTransaction transaction, BinderTransaction.TransactionStep step, BinderTransaction.TransactionAction primaryAction) {
        Log.d(TAG, "Process, step(binder={}, transaction={}, step={}, action={})",
                transaction.getBinderId(), transaction.getTransactionId(), step.getId(), primaryAction.id);
        // A single step replaces the tracked actions just as a new batch does, even when the call
        // then throws or returns early.
        if (processing) {
            for (ProcessingAction pa : pendingActions) {
                handler.removeMessages(pa.id);
            }
            pendingActions.clear();
        }

        if (transaction instanceof UserBinderTransaction) {
            throw new IllegalArgumentException("Parameter should NOT be UserBinderTransaction!");
        }
        if (isSkippable(transaction, step)) {
            return;
        }

        if (TextUtils.isEmpty(transaction.getCallbackUrl())) {
            dispatchToChatController(transaction.getBinderId(), transaction, step, primaryAction);
            return;
        }

        UserBinderTransaction ut = null;
        for (UserBinderTransaction t : transactionManager.getTransactions()) {
            if (t.getBinderId().equals(transaction.getBinderId())
                    && t.getTransactionId() == transaction.getTransactionId()) {
                ut = t;
                break;
            }
        }
        if (ut == null) {
            Log.w(TAG, "Process: No corresponding user transaction(binder={}, id={}) found.",
                    transaction.getBinderId(), transaction.getTransactionId());
            return;
        }
        BinderTransaction.TransactionStep us = null;
        for (BinderTransaction.TransactionStep s : ut.getSteps()) {
            if (s.getId() == step.getId()) {
                us = s;
                break;
            }
        }
        if (us == null) {
            Log.w(TAG, "Process: No corresponding step({}) found from transaction(binder={}, id={})",
                    step.getId(), transaction.getBinderId(), transaction.getTransactionId());
            return;
        }
        BinderTransaction.TransactionAction ua = null;
        for (BinderTransaction.TransactionAction a : us.getActions()) {
            if (a.id.equals(primaryAction.id)) {
                ua = a;
                break;
            }
        }
        if (ua == null) {
            Log.w(TAG, "Process: No corresponding action({}) found from step(binder={}, transaction={}, id={}).",
                    primaryAction.id, transaction.getBinderId(), transaction.getTransactionId(), step.getId());
            return;
        }

        // An equal tracked action can only still exist here if no batch was processing, because
        // the clear above runs otherwise.
        ProcessingAction newPendingAction = new ProcessingAction(ut, us, ua);
        List<ProcessingAction> pendings = new ArrayList<>(1);
        for (ProcessingAction pa : pendingActions) {
            if (pa.equals(newPendingAction)) {
                pendings.add(pa);
                break;
            }
        }
        if (pendings.isEmpty()) {
            pendingActions.add(newPendingAction);
            pendings.add(newPendingAction);
        }
        transactionManager.addTransactionListener(transactionListener);

        processing = true;
        sendAction(pendings.get(0));
        notifyResult();
    }

    /**
     * Drops finished actions and resends only the failed ones; actions still awaiting a reply stay
     * tracked and get no new request.
     */
    public void retryFailedActions() {
        Iterator<ProcessingAction> it = pendingActions.iterator();
        List<ProcessingAction> pas = new ArrayList<>(pendingActions.size());
        while (it.hasNext()) {
            ProcessingAction pa = it.next();
            if (pa.isFinished()) {
                it.remove();
                continue;
            }

            if (pa.isFailed()) {
                pas.add(pa);
            }
        }

        if (pas.isEmpty()) return;

        transactionManager.addTransactionListener(transactionListener);

        processing = true;
        for (ProcessingAction pa : pas) {
            sendAction(pa);
        }
        notifyResult();
    }

    @Override
    public void onCleared() {
        for (ProcessingAction pa : pendingActions) {
            handler.removeMessages(pa.id);
        }
        pendingActions.clear();

        listeners.clear();

        transactionManager.removeTransactionListener(transactionListener);
        transactionManager.removeClearListener(this);

        processing = false;

        instance = null;
    }

    /**
     * Builds JSON request body for transaction action API.
     *
     * @param binderId Binder identifier
     * @param tid Transaction ID
     * @param sid Step ID
     * @param buttonId Action button ID
     * @param payload JSON payload data
     * @return JSON string or null on error
     */
    private static String buildRequestJson(String binderId, long tid, long sid, String buttonId, String payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("binder_id", binderId);
            json.put("transaction_id", String.valueOf(tid));
            json.put("step_id", String.valueOf(sid));
            json.put("button_id", buttonId);
            json.put("payload", payload);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Determines if action processing can be skipped.
     * Checks if transaction is completed or step is no longer pending.
     *
     * @param ut User transaction
     * @param step Processing step
     * @return true if processing should be skipped
     */
    private boolean isSkippable(BinderTransaction ut, BinderTransaction.TransactionStep step) {
        if (ut.isCompleted()) {
            return true;
        }
        if (step.getStatus() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the ChatControllerImpl registered for the binder under the key ChatController and
     * passes the step id, action id, payload, callback URL and timeout to its transaction button
     * listener. With no controller or no listener the action is silently dropped, and progress
     * counts never include it.
     */
    private void dispatchToChatController(String binderId, BinderTransaction ut,
                                          BinderTransaction.TransactionStep step,
                                          BinderTransaction.TransactionAction ba) {
        @SuppressWarnings("unchecked")
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (controller == null) return;

        @SuppressWarnings("unchecked")
        ActionListener<TransactionData> listener = controller.getOnTransactionButtonClickedListener();
        if (listener == null) return;

        TransactionData td = new TransactionData(binderId, ut.getTransactionId(), String.valueOf(step.getId()),
                ba.id, ba.payload, ut.getCallbackUrl(), ut.getTimeout());
        listener.onAction(null, td);
    }

    /**
     * Clears the failure flag first, so a retried action counts as in flight again. It then posts
     * the request asynchronously and arms a handler timeout.
     */
    private void sendAction(ProcessingAction pa) {
        pa.failed = false;

        final String binderId = pa.transaction.getBinderId();
        final long tid = pa.transaction.getTransactionId();
        long sid = pa.step.getId();
        String actionId = pa.action.id;
        String payload = pa.action.payload;
        String requestJson = buildRequestJson(binderId, tid, sid, actionId, payload);
        if (requestJson == null) {
            markFailed(pa);
            return;
        }

        // The transaction's timeout in milliseconds bounds the whole OkHttp call and also sets the
        // delay of the handler timeout message.
        final long timeout = pa.transaction.getTimeout();
        // Send HTTP request.
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();

        final MediaType jsonType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(jsonType, requestJson);

        Request request = new Request.Builder().url(pa.transaction.getCallbackUrl()).post(body).build();
        // OkHttp runs these callbacks on its own threads; their failure reports go through
        // markFailed, which posts to the handler, so notifyResult runs on the handler's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Log.d(TAG, "send request for " + pa.toString() + " caught exception, {}", exception);
                // If the step or transaction settled in the meantime, the error is ignored.
                if (isSkippable(pa.transaction, pa.step)) {
                    return;
                }

                markFailed(pa);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "send request for {}, receive response({})", pa.toString(), response);
                if (isSkippable(pa.transaction, pa.step)) {
                    response.close();
                    return;
                }

                // Any status other than 200, an error object, or a body that cannot be parsed,
                // counts as a failure.
                if (response.code() != 200) {
                    response.close();
                    markFailed(pa);
                } else {
                    // A 200 response without an error object marks nothing. The action then counts
                    // as done once its step or transaction reports completed; otherwise the armed
                    // timeout fails it.
                    try {
                        ResponseBody body = response.body();
                        JSONObject json = new JSONObject(body.string());
                        JSONObject errorObject = json.optJSONObject("error");
                        if (errorObject != null) {
                            markFailed(pa);
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "send request for " + pa.toString() + ", parse response caught exception.", ex);
                        markFailed(pa);
                    }
                }
            }
        });

        pa.transaction.updateStep(pa.step, null);

        // No timeout is armed for an action that is already skippable or already failed.
        if (isSkippable(pa.transaction, pa.step) || pa.isFailed()) {
            return;
        }
        // A retried action drops the timeout of its earlier send.
        handler.removeMessages(pa.id);
        handler.sendEmptyMessageDelayed(pa.id, timeout);
    }

    /**
     * Removes any queued NOTIFY_MSG before posting a new one, so a burst of failures yields one
     * pending notification.
     */
    private void markFailed(ProcessingAction pa) {
        pa.failed = true;
        handler.removeMessages(ProcessingAction.NOTIFY_MSG);
        handler.sendEmptyMessage(ProcessingAction.NOTIFY_MSG);
    }

    /**
     * processing stays true while some action is neither finished nor failed: counts {3, 1, 1}
     * keep it true, and {3, 2, 1} end it. Only when every action has finished are the set cleared
     * and the cache listener removed; failed actions stay for retryFailedActions. Listeners
     * receive the counts taken before the clear.
     */
    private void notifyResult() {
        if (pendingActions.isEmpty()) return;

        int[] counts = getProgressCounts();
        processing = counts[0] > (counts[1] + counts[2]);
        if (counts[0] == counts[1]) {
            pendingActions.clear();
            transactionManager.removeTransactionListener(transactionListener);
        }
        Log.d(TAG, "notifyProcessResult, total={}, done={}, failure={}", counts[0], counts[1], counts[2]);
        for (ProcessListener listener : listeners) {
            listener.onProcessResult(counts[0], counts[1], counts[2]);
        }
    }

    public interface ProcessListener {
        void onProcessResult(int total, int done, int failure);
    }

    /**
     * A transaction step action being processed.
     * Fields:
     * - transaction: Parent transaction
     * - step: Current processing step
     * - action: Button action to execute
     * - failed: Failure state flag
     * - id: Unique task identifier, also used as the timeout message
     *
     * Equality is based on the transaction, the step id and the action id.
     */
    public static class ProcessingAction {
        /**
         * Shared counter that starts at 1000, so timeout message codes begin well above the notify
         * code of 1.
         */
        private static int nextId = 1000;
        private static int NOTIFY_MSG = 1;

        private final UserBinderTransaction transaction;
        private final BinderTransaction.TransactionStep step;
        private final BinderTransaction.TransactionAction action;

        private boolean failed = false;

        private final int id;

        ProcessingAction(UserBinderTransaction ut, BinderTransaction.TransactionStep step, BinderTransaction.TransactionAction a) {
            this.transaction = ut;
            this.step = step;
            this.action = a;

            id = nextId++;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ProcessingAction that = (ProcessingAction) o;
            return !(!Objects.equals(transaction, that.transaction)
                    || step.getId() != that.step.getId()
                    || !Objects.equals(action.id, that.action.id));
        }

        @Override
        public int hashCode() {
            return Objects.hash(transaction, step, action);
        }

        @Override
        public String toString() {
            return "ProcessingAction{" +
                    "binder=" + transaction.getBinderId() +
                    ", id=" + transaction.getTransactionId() +
                    ", step=" + step.getId() +
                    ", action=" + action.id +
                    '}';
        }

        /**
         * Finished means the transaction or this step reports completed, whatever the failed flag
         * says.
         */
        public boolean isFinished() {
            return (transaction.isCompleted() || step.isCompleted());
        }

        /**
         * The failed flag counts only while the transaction is incomplete and the step status is
         * still 0; once either changes, a send failure no longer shows.
         */
        public boolean isFailed() {
            if (transaction.isCompleted()) return false;
            if (step.getStatus() != 0) return false;
            return failed;
        }
    }

    @SuppressLint("HandlerLeak")
    private class ProcessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // NOTIFY_MSG comes from markFailed. Every other message code is a timeout scheduled by
            // sendAction, and fails the tracked action with that id.
            if (msg.what == ProcessingAction.NOTIFY_MSG) {
                notifyResult();
                return;
            }

            for (ProcessingAction pa : pendingActions) {
                // A timeout for an action that has settled or is no longer tracked is ignored.
                if (pa.id != msg.what || pa.isFinished() || pa.isFailed()) continue;

                Log.d(TAG, "Processing timeout: {}", pa);

                pa.failed = true;
                notifyResult();
                return;
            }

            super.handleMessage(msg);
        }
    }
}
