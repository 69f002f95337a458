/*
 * Drives CalendarView under Robolectric. strip builds an activity and installs a view-holder
 * factory whose rows are fixed-width TextViews showing the formatted day and marked selected when
 * their position is the current one. It then sets the items and idles the main looper so layout
 * completes. The tests check that scrollToDate moves the first visible item and the selection,
 * that a date matching no item triggers no position change, and that sortItems puts items without
 * a date last.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.vo.CalendarItem;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarViewTest extends AppTest {

    /**
     * Collects every onPositionChanged callback; one test expects it to stay empty.
     */
    private final List<Integer> positions = new ArrayList<>();

    /** {@code count} days from 2024-03-01, every third with an event. */
    private static List<CalendarItem> days(int count) {
        List<CalendarItem> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 1, 12, 0);
        // Each pass advances the calendar one day, and i % 3 == 0 marks items 0, 3, 6 and so on as
        // having an event.
        for (int i = 0; i < count; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            days.add(new CalendarItem(day.getTime(), i % 3 == 0));
        }
        return days;
    }

    /** A strip of {@code days}, laid out in an activity. */
    private CalendarView strip(List<CalendarItem> days) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Every row takes the calendar item width from resources, so the layout places a
        // predictable number of whole items across the strip.
        final int width = activity.getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);
        CalendarView calendar = new CalendarView(activity);
        calendar.setViewHolderInterface((parent, viewType) -> {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            return new CalendarViewHolder(view) {
                @Override
                public void onItemClick(View view, int position) {
                }

                @Override
                public void bind(Object item, int position, int current) {
                    ((TextView) itemView).setText(DateUtil.formatDay(((CalendarItem) item).getDate().getTime()));
                    // The adapter passes the current position, and only the row bound at that
                    // position is selected; the scroll test reads this flag.
                    itemView.setSelected(position == current);
                }
            };
        });
        calendar.setDatas(days);
        activity.setContentView(calendar);
        // Idling runs the posted layout passes, so the strip has child rows before a test scrolls
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return calendar;
    }

    @Test
    public void scrollsToADateAndSelectsIt() {
        List<CalendarItem> days = days(30);
        CalendarView calendar = strip(days);
        calendar.scrollToDate(days.get(20).getDate()); // off screen: jumps
        // Idling for a second lets the scroll animation finish before the first visible position
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, calendar.getFirstItemPosition());
        calendar.scrollToDate(days.get(22).getDate()); // on screen: scrolls smoothly
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(22, calendar.getFirstItemPosition());
        // The strip's first child is its RecyclerView, whose first child is the leftmost row on
        // screen.
        TextView first = (TextView) ((RecyclerView) calendar.getChildAt(0)).getChildAt(0);
        // Item 22 is the 23rd day counted from the first, which is why that row's text is the 23rd
        // of the month.
        assertEquals("2024-03-23", first.getText().toString());
        assertTrue(first.isSelected());
    }

    @Test
    public void aDateWithoutAnItemScrollsNowhere() {
        CalendarView calendar = strip(days(30));
        calendar.setListener(new CalendarView.CalendarListener() {
            @Override
            public void onTouchEvent(View v, MotionEvent event) {
            }

            @Override
            public void onPositionChanged(int position) {
                positions.add(position);
            }
        });
        Calendar other = Calendar.getInstance();
        other.set(2025, Calendar.JANUARY, 1);
        // This date lies outside the 30 items, so no item matches and the strip stays at position
        // 0.
        calendar.scrollToDate(other.getTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(positions.isEmpty());
        assertEquals(0, calendar.getFirstItemPosition());
    }

    @Test
    public void itemsWithoutADateSortLast() {
        // No activity or layout is needed here, because sortItems only reorders the data.
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        // 32 items, every other one without a date
        List<CalendarItem> items = days(32);
        // Odd indices 1 to 31 are replaced by dateless items, leaving 16 dated and 16 without a
        // date.
        for (int i = 1; i < 32; i += 2) {
            items.set(i, new CalendarItem(null, false));
        }
        calendar.setDatas(items);
        calendar.sortItems();
        assertEquals("2024-03-01", DateUtil.formatDay(items.get(0).getDate().getTime()));
        // The list passed to setDatas is itself reordered: dated items fill indices 0 to 15 in
        // date order, so index 16 is the first item without a date.
        assertNull(items.get(16).getDate());
    }
}
