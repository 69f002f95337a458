/*
 * Builds and shows a calendar dialog that picks either one day or a range of days, with a coloured
 * header that echoes the current choice. The Builder collects options through chained setters.
 * create() inflates the layout, installs decorators and listeners on the MaterialCalendarView and
 * adds the buttons. show() then runs configureButtons(), which needs both the shown dialog's
 * buttons and the views that create() found. Selection events reach dateChangedListener or
 * rangeChangedListener, which pass them to the decorators, redraw and refresh the header through
 * updateHeader(), and the positive button reports the result to the registered listeners.
 */
package com.belrazo.mepsdk.widget.decorator;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DatePickerDialog extends AlertDialog {

    protected DatePickerDialog(Context context) {
        this(context, 0, null);
    }

    private DatePickerDialog(Context context, int theme, OnDateSetListener callBack) {
        super(context, theme);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Reads the accent colour from the context's theme. On Lollipop and later it is
     * android.R.attr.colorAccent. Earlier versions need the app to define the attribute, and fall
     * back to Color.RED when the identifier is 0 or the attribute does not resolve.
     */
    public static int getAccentColor(Context context) {
        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true);
            return tv.data;
        } else {
            // Get colorAccent defined for AppCompat
            int colorAccent = context.getResources().getIdentifier("colorAccent", "attr",
                    context.getPackageName());
            TypedValue outValue = new TypedValue();
            if (colorAccent != 0)
                if (context.getTheme().resolveAttribute(colorAccent, outValue, true)) {
                    return outValue.data;
                }

            return Color.RED;
        }
    }

    /**
     * monthOfYear is 0-based like Calendar.MONTH. The positive button sends (0, 0, 0, false) when
     * no day is selected.
     */
    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth, boolean selectedDay);
    }

    /**
     * Called by the positive button only in range mode, with every selected day converted to a
     * Calendar and selected always true.
     */
    public interface OnDatesSelectedListener {
        void onDatesSelected(List<Calendar> selectedDates, boolean selected);
    }

    /**
     * Holds the options and, once create() has run, the views and decorators of the dialog it
     * built. Each create() call reassigns those fields, so the Builder tracks only its latest
     * dialog.
     */
    public static class Builder extends AlertDialog.Builder  {
        /**
         * Both constructors replace this with the theme accent colour.
         */
        private int selectionColor = Color.TRANSPARENT;
        private Context context;
        private CharSequence title;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private View.OnClickListener neutralClickListener;
        private CharSequence neutralText;
        /**
         * Set only by setNeutralButton with non-null text; it decides whether create() adds the
         * neutral button and whether updateHeader may reveal it.
         */
        private boolean hasNeutralButton = false;

        private Calendar minDate;
        private Calendar initialDate;
        /**
         * Either empty or exactly a start and an end, as stored by setSelectedDateRange.
         */
        private List<Calendar> selectedDates;

        private OnDateSetListener dateSetListener;
        private OnDatesSelectedListener datesSelectedListener;

        private MaterialCalendarView calendarView;
        private Comparator dateComparator;

        private TodayDecorator highlightDecorator;
        private DayViewDecorator singleDayDecorator;
        /**
         * The five range decorators stay null outside range mode, which is why dateChangedListener
         * checks the mode before using them.
         */
        private SelectedStartDayDecorator startDayDecorator;
        private SelectedEndDayDecorator endDayDecorator;
        private MiddleDayDecorator middleDayDecorator;
        private MiddleLeftEdgeDecorator middleLeftEdgeDecorator;
        private MiddleDayRightEdgeDecorator middleRightEdgeDecorator;

        // 1: single day selection, 3: range selection
        private int selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE;

        private Button positiveButton;
        private Button negativeButton;
        private Button neutralButton;

        private TextView titleView;
        private TextView startYearView;
        private TextView startDateView;
        private TextView endYearView;
        private TextView endDateView;
        private View headerView;

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
            this.selectionColor = getAccentColor(context);
            this.context = context;
        }

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder setSelectionColor(int color) {
            // Forces full opacity: a colour of 0x80FF0000 is stored as 0xFFFF0000.
            this.selectionColor = Color.argb(0xFF, Color.red(color),
                    Color.green(color), Color.blue(color));

            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveText, View.OnClickListener listener) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText, View.OnClickListener listener) {
            this.negativeText = negativeText;
            return this;
        }

        /**
         * Null text leaves hasNeutralButton false, so create() adds no neutral button.
         */
        public Builder setNeutralButton(String text, View.OnClickListener listener) {
            this.neutralClickListener = listener;
            this.neutralText = text;
            this.hasNeutralButton = text != null;
            return this;
        }

        /**
         * configureButtons ignores a date that is null or whose time in millis is 0.
         */
        public Builder setInitialDate(Calendar calendar) {
            this.initialDate = calendar;
            return this;
        }

        public Builder setSelectedDateRange(Calendar start, Calendar end) {
            // Each call replaces any earlier range. Both ends must be non-null with a non-zero
            // time; otherwise the list stays empty and no range is preselected, so (start, null)
            // clears a previous range.
            if(selectedDates == null) {
                selectedDates = new ArrayList<>();
            }
            selectedDates.clear();
            if(start != null && end != null && start.getTimeInMillis() != 0 && end.getTimeInMillis() != 0) {
                selectedDates.add(start);
                selectedDates.add(end);
            }
            return this;
        }

        public Builder setMinDate(Calendar calendar) {
            this.minDate = calendar;
            return this;
        }

        /**
         * Must be set before create(), which installs decorators and listeners only for the mode
         * in force at that moment.
         */
        public Builder setSelectionMode(int selectionMode) {
            this.selectionMode = selectionMode;
            return this;
        }

        public Builder setOnDateSetListener(final OnDateSetListener callBack) {
            this.dateSetListener = callBack;
            return this;
        }

        public Builder setOnDatesSelectedListener(final OnDatesSelectedListener listener) {
            this.datesSelectedListener = listener;
            return this;
        }

        /**
         * show() calls this only after the dialog is shown. It depends on the calendar view,
         * listeners and decorators created in create().
         */
        private void configureButtons(AlertDialog dialog) {
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if(positiveButton != null) {
                positiveButton.setTextColor(selectionColor);
            }
            if(negativeButton != null) {
                negativeButton.setTextColor(selectionColor);
            }
            if(neutralButton != null) {
                neutralButton.setTextColor(selectionColor);
            }

            if(neutralButton != null) {
                // Setting the button's own click handler keeps the dialog open when the neutral
                // button is pressed. Without a custom listener it clears the calendar and replays
                // a deselection through dateChangedListener. That resets the range decorators in
                // range mode, brings back the title and hides this button again.
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (neutralClickListener != null) {
                            neutralClickListener.onClick(v);
                        } else {
                            calendarView.clearSelection();
                            dateChangedListener.onDateSelected(calendarView, null, false);
                        }
                    }
                });
                // Stays hidden until a day is chosen; updateHeader shows it only when
                // hasNeutralButton is set.
                neutralButton.setVisibility(View.INVISIBLE);
            }

            // Scrolls to the preselected day's month and selects it. dateChangedListener is then
            // called directly so the decorators and header show the day at once.
            if(initialDate != null && initialDate.getTimeInMillis() != 0) {
                CalendarDay day = toCalendarDay(initialDate);
                calendarView.setCurrentDate(day, true);
                calendarView.setSelectedDate(day);
                dateChangedListener.onDateSelected(calendarView, day, true);
            }

            // Needs both ends. The sort puts the earlier Calendar first, so a range given as
            // (later, earlier) is still selected from start to end.
            if(selectedDates != null && selectedDates.size() > 1)
            {
                Collections.sort(selectedDates, new DateComparator());
                CalendarDay startDay = toCalendarDay(selectedDates.get(0));
                CalendarDay endDay = toCalendarDay(selectedDates.get(selectedDates.size() - 1));
                calendarView.setCurrentDate(startDay, true);
                calendarView.selectRange(startDay, endDay);
            }

        }

        /**
         * A non-null start hides the title and shows the start's YEAR field plus an abbreviated
         * month and day without year, formatted for the device locale. The end is shown the same
         * way when present.
         */
        private void updateHeader(Calendar start, Calendar end) {
            if(start != null) {
                titleView.setVisibility(View.GONE);
                startYearView.setVisibility(View.VISIBLE);
                startDateView.setVisibility(View.VISIBLE);

                startYearView.setText(String.valueOf(start.get(Calendar.YEAR)));
                startDateView.setText(DateUtils.formatDateTime(getContext(), start.getTimeInMillis(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_NO_YEAR));
            } else {
                // Without a start the start views go INVISIBLE and keep their space, while missing
                // end views below go GONE.
                titleView.setVisibility(View.VISIBLE);
                startYearView.setVisibility(View.INVISIBLE);
                startDateView.setVisibility(View.INVISIBLE);
            }

            if(end != null) {
                titleView.setVisibility(View.GONE);
                endYearView.setVisibility(View.VISIBLE);
                endDateView.setVisibility(View.VISIBLE);

                endYearView.setText(String.valueOf(end.get(Calendar.YEAR)));
                endDateView.setText(DateUtils.formatDateTime(getContext(), end.getTimeInMillis(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_NO_YEAR));
            } else {
                endYearView.setVisibility(View.GONE);
                endDateView.setVisibility(View.GONE);
            }

            // The neutral button is offered only while a start day exists.
            if(neutralButton != null && hasNeutralButton) {
                neutralButton.setVisibility(start != null ? View.VISIBLE : View.INVISIBLE);
            }
        }

        /**
         * Calendar.MONTH counts from 0 and CalendarDay.from takes 1-based months, so January (0)
         * becomes month 1. The time of day is dropped, and null gives null.
         */
        private CalendarDay toCalendarDay(Calendar calendar) {
            return calendar != null ? CalendarDay.from(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) : null;
        }

        /**
         * Inverse of toCalendarDay: getMonth() minus 1 gives Calendar.MONTH. Only the date fields
         * are set, so the time of day stays at the current clock time.
         */
        private Calendar toCalendar(CalendarDay day) {
            if (day != null) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(Calendar.YEAR, day.getYear());
                calendar.set(Calendar.MONTH, day.getMonth() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
                return calendar;
            }
            return null;
        }

        /**
         * Keeps order and size: a null day becomes a null entry, and a null list gives null rather
         * than an empty list.
         */
        private List<Calendar> toCalendarList(List<CalendarDay> days) {
            if(days != null) {
                List<Calendar> calendars = new ArrayList<>();
                for(CalendarDay day : days) {
                    calendars.add(toCalendar(day));
                }
                return calendars;
            } else {
                return null;
            }
        }

        /**
         * Handles single-date changes, including those replayed by configureButtons and the
         * neutral button. invalidateDecorators makes the calendar check every decorator again
         * after their day lists change. The header then treats the day as a start, or shows the
         * title when date is null.
         */
        private OnDateSelectedListener dateChangedListener = new OnDateSelectedListener() {

            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                Log.d("MXDatePickerDialog", "onDateSelected(), date: " + (date != null ? date.toString() : "null") +
                        ", selected: " + selected);
                if(selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                    startDayDecorator.onDateSelected(widget, date, selected);
                    endDayDecorator.onDateSelected(widget, date, selected);
                    middleDayDecorator.onDateSelected(widget, date, selected);
                    middleLeftEdgeDecorator.onDateSelected(widget, date, selected);
                    middleRightEdgeDecorator.onDateSelected(widget, date, selected);
                }
                // highlightDecorator is created in every mode by create(), so it needs no check.
                highlightDecorator.onDateSelected(widget, date, selected);
                calendarView.invalidateDecorators();

                updateHeader(toCalendar(date), null);
            }
        };

        /**
         * Registered only in range mode. It hands every decorator a copy of the widget's list,
         * redraws, then shows the first day as start and the last as end. A one-day list leaves
         * end null, so only the start appears.
         */
        private OnRangeSelectedListener rangeChangedListener = new OnRangeSelectedListener() {

            @Override
            public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
                Log.d("MXDatePickerDialog", "onRangeSelected(), dates size: " +
                        (dates != null ? String.valueOf(dates.size()) : "null"));

                List<CalendarDay> selectedDates = null;
                if (dates != null) {
                    selectedDates = new ArrayList<>();
                    selectedDates.addAll(dates);
                }
                highlightDecorator.onRangeSelected(widget, selectedDates);
                startDayDecorator.onRangeSelected(widget, selectedDates);
                endDayDecorator.onRangeSelected(widget, selectedDates);
                middleDayDecorator.onRangeSelected(widget, selectedDates);
                middleLeftEdgeDecorator.onRangeSelected(widget, selectedDates);
                middleRightEdgeDecorator.onRangeSelected(widget, selectedDates);
                calendarView.invalidateDecorators();

                Calendar start = null;
                Calendar end = null;
                if(selectedDates != null) {
                    if (selectedDates.size() > 0) {
                        start = toCalendar(selectedDates.get(0));
                    }
                    if (selectedDates.size() > 1) {
                        // selectedDates is a copy of dates, so both sizes match and this takes the
                        // range's last day.
                        end = toCalendar(selectedDates.get(dates.size() - 1));
                    }
                }

                updateHeader(start, end);
            }
        };


        /**
         * Must run before configureButtons or any selection event, because it assigns the views,
         * calendar and decorators that they use.
         */
        @Override
        public AlertDialog create() {
            DatePickerDialog dialog = new DatePickerDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.mx_date_picker_dialog_layout, null);
            dialog.setView(view);

            titleView = (TextView)view.findViewById(R.id.tv_title);
            startYearView = (TextView)view.findViewById(R.id.tv_start_year);
            startDateView = (TextView)view.findViewById(R.id.tv_start_date);
            endYearView = (TextView)view.findViewById(R.id.tv_end_year);
            endDateView = (TextView)view.findViewById(R.id.tv_end_date);
            calendarView = (MaterialCalendarView)view.findViewById(R.id.calendar_view);
            headerView = view.findViewById(R.id.header_mx_date_picker);

            titleView.setText(title);
            headerView.setBackgroundColor(selectionColor);

            dateComparator = new CalendarDayComparator();

            highlightDecorator = new TodayDecorator(context, null);
            calendarView.addDecorator(highlightDecorator);
            calendarView.setSelectionMode(selectionMode);
            calendarView.setSelectionColor(selectionColor);
            calendarView.setOnDateChangedListener(dateChangedListener);

            // Single mode uses one decorator that draws on every day and lets the checked state
            // pick the selected one. Range mode splits the range among five decorators, each
            // claiming part of it, and also listens for range events.
            if(selectionMode == MaterialCalendarView.SELECTION_MODE_SINGLE) {
                singleDayDecorator = new SingleDayDecorator(context, selectionColor);
                calendarView.addDecorator(singleDayDecorator);
                calendarView.setShowOtherDates(MaterialCalendarView.SHOW_OUT_OF_RANGE);

            } else if(selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                startDayDecorator = new SelectedStartDayDecorator(context, null, selectionColor);
                endDayDecorator = new SelectedEndDayDecorator(context, null, selectionColor);
                middleDayDecorator = new MiddleDayDecorator(context, null, selectionColor);
                middleLeftEdgeDecorator = new MiddleLeftEdgeDecorator(context, null, selectionColor);
                middleRightEdgeDecorator = new MiddleDayRightEdgeDecorator(context, null, selectionColor);
                calendarView.addDecorators(startDayDecorator, endDayDecorator, middleDayDecorator, middleLeftEdgeDecorator,
                        middleRightEdgeDecorator);
                calendarView.setOnRangeSelectedListener(rangeChangedListener);
                calendarView.setShowOtherDates(MaterialCalendarView.SHOW_OUT_OF_RANGE);
            }

            // Only the date part of minDate reaches the calendar's minimum date.
            if(minDate != null) {
                CalendarDay date = toCalendarDay(minDate);
                calendarView.state().edit()
                        .setMinimumDate(date)
                        .commit();
            }

            // Reads the calendar at click time. getMonth() is 1-based, so subtracting 1 gives
            // Calendar.MONTH form, and a March day arrives as 2. With no selection the listener
            // still fires, with zeros and false.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CalendarDay date = calendarView.getSelectedDate();
                    if(dateSetListener != null) {
                        if (date != null) {
                            dateSetListener.onDateSet(date.getYear(), date.getMonth() - 1, date.getDay(), true);
                        } else {
                            dateSetListener.onDateSet(0, 0, 0, false);
                        }
                    }

                    // Range mode also reports every selected day, not just the ends, after the
                    // single-date callback.
                    if(selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE) {
                        List<Calendar> dates = toCalendarList(calendarView.getSelectedDates());
                        if(datesSelectedListener != null) {
                            datesSelectedListener.onDatesSelected(dates, true);
                        }
                    }
                }
            });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // The empty handler only makes the button exist; configureButtons gives it its
            // behaviour once the dialog is shown.
            if(hasNeutralButton) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }

            return dialog;
        }

        /**
         * The dialog's buttons exist only after it is shown, so configureButtons must follow
         * dialog.show(). Calling create() alone skips the button colours, the neutral behaviour
         * and the preselected dates.
         */
        @Override
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();

            configureButtons(dialog);

            return dialog;
        }

    }

}
