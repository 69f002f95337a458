/*
 * Logs the fixed test account in, waits for MEPClient to report the login, then polls until the
 * core's transaction board cache is loaded and returns that cache to the calling test.
 */
package com.belrazo.testing;

import com.belrazo.core.CoreManager;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;

/**
 * Base of the transaction tests: bob signed in, with his transaction boards loaded.
 */
public abstract class TransactionTest extends AppTest {
    protected TransactionBoardCache signIn() {
        MepAuth.login("bob@example.com", "Passw0rd!", null, false, null);
        waitFor(MEPClient::isLoggedIn);
        TransactionBoardCache cache = CoreManager.getInstance().getTransactionBoardCache();
        waitPolling(cache::isLoaded);
        return cache;
    }
}
