/*
 * Stand-in for material-calendarview 2.x's MaterialCalendarView (the 2.x line is not served):
 * only the members this project calls, written from its callers. A month grid (weeks start on
 * Sunday, previous/next month arrows) with single, multiple or range selection, a minimum date
 * and day decorators. Each day view carries its ISO date (2024-03-05) as content description.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {
    // selection modes (setSelectionMode)
    public static final int SELECTION_MODE_SINGLE = 1;
    private static final int SELECTION_MODE_MULTIPLE = 2;
    public static final int SELECTION_MODE_RANGE = 3;
    // setShowOtherDates flags: days of the neighbour months, days before the minimum (disabled)
    private static final int SHOW_OTHER_MONTHS = 1;
    public static final int SHOW_OUT_OF_RANGE = 2;

    private final TextView titleView;
    private final CheckedTextView[] dayViews = new CheckedTextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<CalendarDay> selectedDays = new ArrayList<>();
    private int selectionMode = SELECTION_MODE_SINGLE;
    /**
     * Starts grey here, while the library takes its default selection colour from the theme's
     * accent colour.
     */
    private int selectionColor = Color.GRAY;
    private int showOtherDates = 0;
    private CalendarDay minimumDate;
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private OnDateSelectedListener dateListener;
    private OnRangeSelectedListener rangeListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // The attributes reach only LinearLayout, so XML settings are ignored here, unlike the
        // library, which reads its own styled attributes such as the selection colour.
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        header.addView(arrow("<", -1));
        header.addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(arrow(">", 1));
        addView(header);

        LinearLayout weekDays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(DayOfWeek.SUNDAY.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            weekDays.addView(name, new LayoutParams(0, cellHeight, 1));
        }
        addView(weekDays);

        ColorStateList textColors = new ColorStateList(new int[][]{
                {android.R.attr.state_checked}, {-android.R.attr.state_enabled}, {}},
                new int[]{Color.WHITE, Color.LTGRAY, Color.DKGRAY});
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                final int index = week * 7 + d;
                CheckedTextView dayView = new CheckedTextView(context);
                dayView.setGravity(Gravity.CENTER);
                dayView.setTextColor(textColors);
                dayView.setOnClickListener(v -> onDayClicked(dayAt(index)));
                dayViews[index] = dayView;
                row.addView(dayView, new LayoutParams(0, cellHeight, 1));
            }
            addView(row);
        }
        invalidateDecorators();
    }

    private Button arrow(String text, final int months) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            month = month.plusMonths(months);
            invalidateDecorators();
        });
        return button;
    }

    /** The day shown at grid position index (0..41) of the current month's page. */
    private CalendarDay dayAt(int index) {
        LocalDate first = month.minusDays(month.getDayOfWeek().getValue() % 7).plusDays(index);
        return CalendarDay.from(first.getYear(), first.getMonthValue(), first.getDayOfMonth());
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        selectedDays.clear();
        invalidateDecorators();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        invalidateDecorators();
    }

    public void setShowOtherDates(int flags) {
        showOtherDates = flags;
        invalidateDecorators();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnRangeSelectedListener(OnRangeSelectedListener listener) {
        rangeListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    public void addDecorators(DayViewDecorator... added) {
        for (DayViewDecorator decorator : added) {
            decorators.add(decorator);
        }
        invalidateDecorators();
    }

    /** Shows the month of day. */
    public void setCurrentDate(CalendarDay day, boolean useSmoothScroll) {
        // useSmoothScroll is ignored and the grid jumps straight to the month, whereas the library
        // scrolls its pages smoothly when it is true.
        if (day != null) {
            month = day.getDate().withDayOfMonth(1);
            invalidateDecorators();
        }
    }

    /** Selects only day (none for null); listeners are not called. */
    public void setSelectedDate(CalendarDay day) {
        selectedDays.clear();
        if (day != null) {
            selectedDays.add(day);
        }
        invalidateDecorators();
    }

    public void clearSelection() {
        selectedDays.clear();
        invalidateDecorators();
    }

    /** Selects every day from one end to the other and reports the range. */
    public void selectRange(CalendarDay first, CalendarDay last) {
        selectedDays.clear();
        LocalDate from = first.isBefore(last) ? first.getDate() : last.getDate();
        LocalDate to = first.isBefore(last) ? last.getDate() : first.getDate();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            selectedDays.add(CalendarDay.from(d.getYear(), d.getMonthValue(), d.getDayOfMonth()));
        }
        invalidateDecorators();
        if (rangeListener != null) {
            rangeListener.onRangeSelected(this, getSelectedDates());
        }
    }

    /** The latest selected day, or null. */
    public CalendarDay getSelectedDate() {
        return selectedDays.isEmpty() ? null : selectedDays.get(selectedDays.size() - 1);
    }

    /** The selected days, earliest first. */
    public List<CalendarDay> getSelectedDates() {
        return new ArrayList<>(selectedDays);
    }

    public State state() {
        return new State();
    }

    private void onDayClicked(CalendarDay day) {
        if (minimumDate != null && day.isBefore(minimumDate)) {
            return;
        }
        boolean selected = true;
        if (selectionMode == SELECTION_MODE_RANGE && selectedDays.size() == 1
                && !selectedDays.get(0).equals(day)) {
            selectRange(selectedDays.get(0), day);
            return;
        } else if (selectionMode == SELECTION_MODE_MULTIPLE) {
            selected = !selectedDays.remove(day);
            if (selected) {
                selectedDays.add(day);
                selectedDays.sort(Comparator.comparing(CalendarDay::getDate));
            }
        } else if (selectionMode == SELECTION_MODE_SINGLE || selectionMode == SELECTION_MODE_RANGE) {
            selectedDays.clear();
            selectedDays.add(day);
        } else {
            return;
        }
        invalidateDecorators();
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, selected);
        }
    }

    /** Lays the current month out again and runs every decorator over its days. */
    public void invalidateDecorators() {
        titleView.setText(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())));
        for (int i = 0; i < dayViews.length; i++) {
            CalendarDay day = dayAt(i);
            CheckedTextView view = dayViews[i];
            boolean inMonth = day.getMonth() == month.getMonthValue();
            boolean inRange = minimumDate == null || !day.isBefore(minimumDate);
            boolean shown = (inMonth || (showOtherDates & SHOW_OTHER_MONTHS) != 0)
                    && (inRange || (showOtherDates & SHOW_OUT_OF_RANGE) != 0);
            view.setVisibility(shown ? VISIBLE : INVISIBLE);
            view.setEnabled(shown && inMonth && inRange);
            view.setContentDescription(day.getDate().toString());

            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(day.getDay()));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(text);
            Drawable selection = facade.selectionDrawable != null ? copy(facade.selectionDrawable)
                    : defaultSelection();
            view.setBackground(facade.backgroundDrawable == null ? selection
                    : new LayerDrawable(new Drawable[]{copy(facade.backgroundDrawable), selection}));
            view.setChecked(selectedDays.contains(day));
        }
    }

    /** Each day view gets its own instance, since a drawable keeps one state at a time. */
    private Drawable copy(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable(getResources()) : drawable;
    }

    private Drawable defaultSelection() {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(selectionColor);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, oval);
        return drawable;
    }

    /** The calendar's settings; edit() changes them. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay minimum = minimumDate;

        /** Days before it cannot be selected. */
        public StateBuilder setMinimumDate(CalendarDay day) {
            minimum = day;
            return this;
        }

        public void commit() {
            minimumDate = minimum;
            if (minimumDate != null && month.isBefore(minimumDate.getDate().withDayOfMonth(1))) {
                month = minimumDate.getDate().withDayOfMonth(1);
            }
            invalidateDecorators();
        }
    }
}
