package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.vo.CalendarItem;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarViewTest extends AppTest {

    @Test
    public void scrollsToADateAndSelectsIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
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
                    itemView.setSelected(position == current);
                }
            };
        });
        List<CalendarItem> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 1, 12, 0);
        for (int i = 0; i < 30; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            days.add(new CalendarItem(day.getTime(), i % 3 == 0));
        }
        calendar.setDatas(days);
        activity.setContentView(calendar);
        shadowOf(Looper.getMainLooper()).idle();

        calendar.scrollToDate(days.get(20).getDate()); // off screen: jumps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, calendar.getFirstItemPosition());
        calendar.scrollToDate(days.get(22).getDate()); // on screen: scrolls smoothly
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(22, calendar.getFirstItemPosition());
        TextView first = (TextView) ((RecyclerView) calendar.getChildAt(0)).getChildAt(0);
        assertEquals("2024-03-23", first.getText().toString());
        assertTrue(first.isSelected());
    }
}
