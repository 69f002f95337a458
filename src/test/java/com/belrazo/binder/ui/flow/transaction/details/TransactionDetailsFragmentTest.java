/*
 * Robolectric tests of the transaction details screen, opened through TransactionNavigator from
 * MainActivity. open signs in and finds the cached transaction of the given binder. It then starts
 * the intent MainActivity launched in a FragmentHostActivity and drains the main looper so the
 * screen is filled. The tests cover approving a step, with its loading state and the show and hide
 * toggle, the alert shown when the server deletes the transaction, and a destroyed screen ignoring
 * processor updates.
 */
package com.belrazo.binder.ui.flow.transaction.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.common.FragmentHostActivity;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.util.TransactionNavigator;
import com.belrazo.testing.TransactionTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TransactionDetailsFragmentTest extends TransactionTest {
    private ActivityController<FragmentHostActivity> pageController;

    private FragmentHostActivity open(String binderId) {
        UserBinderTransaction transaction = null;
        // Keeps the last matching transaction; when none matches, null is handed to
        // openTransaction.
        for (UserBinderTransaction t : signIn().getTransactions()) {
            if (t.getBinderId().equals(binderId)) {
                transaction = t;
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TransactionNavigator.openTransaction(main, transaction);
        pageController = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        FragmentHostActivity page = pageController.get();
        // Running the posted work fills the views with the transaction's data before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static String text(FragmentHostActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void approvingThePendingStepMovesItOn() {
        FragmentHostActivity page = open("TB1");
        assertEquals("Expense report: team offsite", text(page, R.id.tv_transaction_title));
        assertEquals("2 steps remaining", text(page, R.id.tv_process_info));
        View approve = page.findViewById(R.id.btn_primary_action);
        assertEquals("Approve", text(page, R.id.btn_primary_action));

        approve.performClick();
        // While the action is in flight, the loading view shows and the approve button is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.GONE, approve.getVisibility());
        // Waits for the server's update to lower the remaining count to one, after which the
        // button shows again.
        waitPolling(() -> text(page, R.id.tv_process_info).equals("1 step remaining"));
        assertEquals(View.VISIBLE, approve.getVisibility());

        // The toggle collapses the steps list and changes its own label to Show.
        page.findViewById(R.id.tv_show_hide).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.layout_steps).getVisibility());
        assertEquals("Show", text(page, R.id.tv_show_hide));
    }

    @Test
    public void aDeletedTransactionShowsTheDeletedAlert() throws Exception {
        FragmentHostActivity page = open("TB1");
        // A DELETE for TB1 from the server removes the board this page shows.
        server.publish("transaction_boards", new JSONObject().put("user_id", "U2").put("id", "TB1").put("operation", "DELETE"));
        waitPolling(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("This transaction has been deleted.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheProcessor() {
        View loading = open("TB1").findViewById(R.id.loading_view);
        // The page goes through pause, stop and destroy before any action is sent.
        pageController.pause().stop().destroy();
        BinderTransaction transaction = new BinderTransaction(SdkClient.getInstance(), "TB1", 1);
        BinderTransaction.TransactionStep step = transaction.getSteps().get(1);
        // A step processed after destroy must leave the old page's loading view GONE, since the
        // closed screen no longer listens.
        TransactionActionProcessor.getInstance().processStep(transaction, step, step.getActions().get(0));
        assertEquals(View.GONE, loading.getVisibility());
    }
}
