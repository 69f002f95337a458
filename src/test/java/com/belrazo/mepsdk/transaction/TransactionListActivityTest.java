/*
 * Exercises TransactionListActivity on seeded transactions, reached the way users reach it,
 * through MainActivity's Transactions button. One long test walks the list, the filter screens
 * with a type and a created range, chip removal, the details screen, a card tap, and bulk
 * processing with a retry. The other tests call updateProcessView directly to check when the
 * progress bar shows, fails and hides, and that a pending hide is dropped; the last checks that a
 * recreated activity still navigates. open fills the controller and activity fields that every
 * helper reads, and top treats the newest fragment as the visible screen.
 */
package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.common.FragmentHostActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.transaction.filter.FilterFragment;
import com.belrazo.mepsdk.widget.ProgressLineView;
import com.belrazo.testing.TransactionTest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that every card is laid out. */
@Config(qualifiers = "h1200dp")
public class TransactionListActivityTest extends TransactionTest {
    /**
     * These are set by open and replaced after recreate, so the helpers act on the current
     * instance.
     */
    private ActivityController<TransactionListActivity> controller;
    private TransactionListActivity activity;

    private TransactionListActivity open() {
        signIn();
        // As users open it: the main UI's Transactions button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_transactions).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The activity starts with the intent MainActivity actually produced, so whatever extras
        // it adds are part of the test.
        controller = Robolectric.buildActivity(TransactionListActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on screen; this holds only
        // while screens are added on top of each other.
        return fragments.get(fragments.size() - 1).getView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view showing text inside root. */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws when nothing matches, so a bare call also checks that the text is on
        // screen.
        return found.get(0);
    }

    private List<String> cardTitles() {
        RecyclerView list = (RecyclerView) top().findViewById(R.id.rv_transactions);
        List<String> titles = new ArrayList<>();
        // Only child views are read, so rows not bound to a view are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_card_title)).getText().toString());
        }
        return titles;
    }

    private void tapDay(MaterialCalendarView calendar, String isoDate) {
        ArrayList<View> found = new ArrayList<>();
        calendar.findViewsWithText(found, isoDate, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Days are found by content description, so the wanted month must already be displayed or
        // get(0) throws.
        found.get(0).performClick();
    }

    @Test
    public void listFiltersDetailsAndBulkProcessing() {
        open();
        assertEquals(Arrays.asList("Purchase order: laptops", "Expense report: team offsite", "Contract signature"), cardTitles());

        // A type filter: Expense, picked on the detail screen.
        click(top(), R.id.btn_filter);
        click(top(), R.id.tv_filter_type);
        ((View) withText(top(), "Expense").getParent()).performClick();
        click(top(), R.id.btn_done);
        // A created range: May 2024.
        click(top(), R.id.tv_filter_created);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        MaterialCalendarView calendar = (MaterialCalendarView) dialog.findViewById(R.id.calendar_view);
        // The calendar moves to the target month first, so both day views exist to be tapped.
        calendar.setCurrentDate(CalendarDay.from(2024, 5, 1), false);
        tapDay(calendar, "2024-05-01");
        tapDay(calendar, "2024-05-31");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(top(), R.id.btn_apply);

        withText(top(), "Created: May 1, 2024 - May 31, 2024");
        // With both the type and the range applied only one card matches; once the type chip's
        // close icon is tapped only the range remains, so two cards match.
        assertEquals(Arrays.asList("Expense report: team offsite"), cardTitles());
        ((ViewGroup) withText(top(), "Expense").getParent()).findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Purchase order: laptops", "Expense report: team offsite"), cardTitles());

        click(top(), R.id.btn_details);
        String details = ((TextView) top().findViewById(R.id.tv_details)).getText().toString();
        assertTrue(details, details.startsWith("Purchase order: laptops\nPurchase · 6000.00 USD\nCreated: May 20, 2024"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A card opens the transaction's details page.
        ((RecyclerView) top().findViewById(R.id.rv_transactions)).getChildAt(0).performClick();
        assertEquals(FragmentHostActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Process all pending: the purchase order's callback fails once, the contract has none.
        click(top(), R.id.btn_process);
        click(top(), R.id.btn_process);
        View bar = activity.findViewById(R.id.layout_process);
        TextView info = (TextView) activity.findViewById(R.id.tv_process_info);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Two pending items are processed and the purchase order's single failure gives this text;
        // the retry then succeeds, so the bar finally goes.
        waitPolling(() -> info.getText().toString().equals("Failed processing 1 out of 2"));
        click(activity.getWindow().getDecorView(), R.id.tv_try_again);
        waitPolling(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void progressBarShowsProgressThenFailureThenHides() {
        open();
        View bar = activity.findViewById(R.id.layout_process);
        TextView info = (TextView) activity.findViewById(R.id.tv_process_info);
        View tryAgain = activity.findViewById(R.id.tv_try_again);
        ProgressLineView line = (ProgressLineView) activity.findViewById(R.id.progressLineView);

        // The line shows the second and third arguments summed over the first: (1 + 1) / 4 = 0.5,
        // with try again still hidden.
        activity.updateProcessView(4, 1, 1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, tryAgain.getVisibility());
        assertEquals(0.5f, line.getProgress(), 0f);

        // Three plus one reaches four, so processing is over with one failure: the failure text
        // and try again appear, and the bar hides five seconds later.
        activity.updateProcessView(4, 3, 1);
        assertEquals("Failed processing 1 out of 4", info.getText().toString());
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, bar.getVisibility());

        // Finishing with no failure hides the bar at once, and a total of zero also leaves it
        // hidden.
        activity.updateProcessView(4, 1, 0);
        activity.updateProcessView(4, 4, 0);
        assertEquals(View.GONE, bar.getVisibility());
        activity.updateProcessView(4, 1, 0);
        activity.updateProcessView(0, 0, 0);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aPendingHideIsDroppedWhenProgressResumesOrTheScreenCloses() {
        open();
        View bar = activity.findViewById(R.id.layout_process);
        activity.updateProcessView(4, 3, 1);
        // more actions queued within the five seconds
        activity.updateProcessView(6, 3, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Five plus one reaches six and schedules a new hide; destroying the activity must remove
        // that message.
        activity.updateProcessView(6, 5, 1);
        controller.pause().stop().destroy();
        assertFalse(activity.hideHandler.hasMessages(0));
    }

    @Test
    public void aRecreatedListStillOpensItsScreensAndGoesBack() {
        open();
        // After recreation the filter screen must still open into layout_fragment; the first back
        // closes it and the second finishes the activity.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(top(), R.id.btn_filter);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof FilterFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
