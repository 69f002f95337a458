/*
 * Checks DatePickerDialog.Builder: range mode with dates given out of order, a minimum date that
 * blocks earlier taps, the neutral button handed to its listener, and CalendarDayComparator
 * treating the same day as equal. dateSets logs each date-set call as year-month-day plus the
 * selected flag. range keeps the last list from the dates-selected listener. JUnit builds a new
 * instance per test, so both start empty.
 */
package com.belrazo.mepsdk.widget.decorator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.testing.AppTest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

public class DatePickerDialogTest extends AppTest {
    private final List<String> dateSets = new ArrayList<>();
    private List<Calendar> range;

    private DatePickerDialog.Builder builder() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The positive and negative listeners are null, so only the builder's own date listeners
        // record results.
        return new DatePickerDialog.Builder(activity)
                .setTitle("Pick")
                .setPositiveButton("OK", (View.OnClickListener) null)
                .setNegativeButton("Cancel", (View.OnClickListener) null)
                .setOnDateSetListener((y, m, d, selected) -> dateSets.add(y + "-" + m + "-" + d + " " + selected))
                .setOnDatesSelectedListener((dates, selected) -> range = dates);
    }

    private static Calendar date(int year, int month, int day) {
        // getInstance keeps the current time of day, and the month is the zero-based Calendar
        // constant, which is why January is logged as 0.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return c;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void tap(AlertDialog dialog, String isoDate) {
        ArrayList<View> found = new ArrayList<>();
        dialog.findViewById(R.id.calendar_view).findViewsWithText(found, isoDate, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    @Test
    public void rangeShowsBothDatesAndFiresBothListeners() {
        // The end day is given before the start, yet the dialog shows the earlier day as start and
        // the later as end, and hides the title view in range mode.
        AlertDialog dialog = builder().setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE)
                .setSelectedDateRange(date(2030, Calendar.JANUARY, 9), date(2030, Calendar.JANUARY, 5))
                .show();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        assertEquals("2030", text(dialog, R.id.tv_start_year));
        assertEquals("Jan 5", text(dialog, R.id.tv_start_date));
        assertEquals("Jan 9", text(dialog, R.id.tv_end_date));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One date-set call carries the later day with true, and the dates-selected list holds
        // every day from the fifth to the ninth inclusive, five entries.
        assertEquals("[2030-0-9 true]", dateSets.toString());
        assertEquals(5, range.size());
        assertEquals(5, range.get(0).get(Calendar.DAY_OF_MONTH));
        assertEquals(9, range.get(4).get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void daysBeforeTheMinimumCannotBePicked() {
        AlertDialog dialog = builder().setMinDate(date(2030, Calendar.JANUARY, 10))
                .setInitialDate(date(2030, Calendar.JANUARY, 15)).show();
        // The eighth lies before the minimum, so the tap is ignored and the start stays on the
        // fifteenth; the twelfth is allowed.
        tap(dialog, "2030-01-08");
        assertEquals("Jan 15", text(dialog, R.id.tv_start_date));
        tap(dialog, "2030-01-12");
        assertEquals("Jan 12", text(dialog, R.id.tv_start_date));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2030-0-12 true]", dateSets.toString());
        // In single selection the dates-selected listener never fires.
        assertNull(range);
    }

    @Test
    public void theNeutralListenerGetsTheNeutralButton() {
        // A one-element array is used because the lambda can only capture an effectively final
        // local.
        View[] clicked = new View[1];
        AlertDialog dialog = builder().setNeutralButton("Clear", v -> clicked[0] = v)
                .setInitialDate(date(2030, Calendar.JANUARY, 15)).show();
        Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutral.performClick();
        assertSame(neutral, clicked[0]);
    }

    @Test
    public void theSameDayComparesEqual() {
        TreeSet<CalendarDay> days = new TreeSet<CalendarDay>(new CalendarDayComparator());
        days.add(CalendarDay.from(2030, 1, 5));
        days.add(CalendarDay.from(2030, 1, 9));
        // TreeSet finds elements through the comparator, so remove succeeds with a new object for
        // the same day only if the comparator returns 0 for it.
        assertTrue(days.remove(CalendarDay.from(2030, 1, 5)));
        assertEquals(1, days.size());
    }
}
