/*
 * Wraps a horizontal RecyclerView that shows a list of CalendarItem objects and snaps it so one
 * item lines up with the left edge. Callers fill the list with setDatas, addDatas or addItem, and
 * they supply row holders through setViewHolderInterface, because the inner adapter builds holders
 * only through that factory. Every scroll by position goes through computeScrollX. That method
 * also moves the selected index in currentPosition, tells the listener, and rebinds the old and
 * new rows so holders can redraw the highlight. Touch and scroll-state callbacks detect a finished
 * user drag, which ends in a snap to the first visible item.
 */
package com.belrazo.mepsdk.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.vo.CalendarItem;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CalendarView extends RelativeLayout {
    private static final String TAG = "CalendarView";
    /**
     * Index that was selected before the latest computeScrollX call, kept so that row can be
     * rebound and drop its highlight when the selection moves.
     */
    private int previousPosition = 0;
    /**
     * Selected index handed to every holder's bind. computeScrollX sets it to the target position,
     * or the target plus one when it snaps forward.
     */
    private int currentPosition = 0;
    /**
     * True between a finger drag and the next idle scroll state. It limits the snap to user drags,
     * because the snap's own smooth scroll also ends in idle and would otherwise trigger another
     * snap.
     */
    private boolean userScrolling = false;
    private ViewHolderFactory viewHolderFactory;
    private CalendarAdapter adapter;
    private List<CalendarItem> items;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private CalendarListener listener;

    /**
     * Used only by sortItems; it compares the millisecond times directly and returns -1, 0 or 1
     * rather than their difference.
     */
    private Comparator<CalendarItem> dateComparator = new Comparator<CalendarItem>() {
        @Override
        public int compare(CalendarItem lhs, CalendarItem rhs) {
            // ascending by date; items without a date go last
            if (lhs == null || lhs.getDate() == null) {
                return rhs == null || rhs.getDate() == null ? 0 : 1;
            }
            if (rhs == null || rhs.getDate() == null){
                return -1;
            }
            long m = lhs.getDate().getTime();
            long r = rhs.getDate().getTime();
            if (m == r) {
                return 0;
            }
            long diff = m - r;
            return diff <= 0 ? -1 : 1;
        }
    };

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        recyclerView = new RecyclerView(context);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true); //if recycler view size is not going to change

        adapter = new CalendarAdapter();
        // Must come before setAdapter, because RecyclerView throws if stable ids are switched on
        // once the adapter has observers; the ids here are just positions, see getItemId.
        adapter.setHasStableIds(true);
        setAdapter(adapter);
        addView(recyclerView);
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    userScrolling = true;
                }
                if (listener != null) {
                    listener.onTouchEvent(v, event);
                }
                // Returning false leaves the event unconsumed, so RecyclerView still drags and
                // flings; this listener only observes.
                return false;
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A fling that follows the drag still counts as the user's scroll, since the flag
                // is cleared only once the list comes to rest.
                if (userScrolling && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManater = recyclerView.getLayoutManager();
                    if (layoutManater instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManater;
                        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                        // computeScrollX overwrites this with the first visible index plus one
                        // when more than half of that item has scrolled off, so in that case the
                        // snap goes forward to the next item.
                        currentPosition = firstVisible;
                        smoothScrollToPosition(firstVisible);
                    }

                    userScrolling = false;

                }
            }
        });
    }

    private void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null || recyclerView == null) {
            return;
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null || recyclerView == null) {
            return;
        }
        recyclerView.setAdapter(adapter);
    }

    public void setDatas(List<CalendarItem> datas) {
        // Keeps the caller's list itself, not a copy, so adds, sorts and removals made here change
        // that list too, and getDataList returns it.
        this.items = datas;
        notifyDataChanged();
    }

    /**
     * position follows the List.addAll rules: it must lie between 0 and the current size, so only
     * 0 works while the list is still empty.
     */
    public void addDatas(List<CalendarItem> datas, int position) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(position, datas);
        notifyDataChanged();
    }

    /**
     * Every item needs a date. If no item falls on the given day, nothing scrolls.
     */
    public void scrollToDate(Date date) {
        if (items == null) {
            return;
        }
        // Linear search by calendar day as formatted by DateUtil, so the time of day is ignored.
        // posInList ends equal to the size when no day matches, for example 3 for a three-item
        // list.
        int posInList = 0;
        for (CalendarItem calendarItem : items) {
            String day = DateUtil.formatDay(calendarItem.getDate().getTime());
            if (TextUtils.equals(DateUtil.formatDay(date.getTime()), day)) {
                break;
            }
            posInList++;
        }
        if (posInList == items.size()) {
            return;
        }

        int first = getFirstItemPosition();
        int end = getLastItemPosition();
        // Inside the visible range a short smooth scroll is used; otherwise the list jumps. With
        // no laid-out children both bounds are RecyclerView.NO_POSITION (-1), so the jump branch
        // runs.
        if (posInList >= first && posInList <= end) {
            Log.d(TAG, "onGlobalLayout smoothScrollToPosition pos = " + posInList);
            smoothScrollToPosition(posInList);
        } else {
            Log.d(TAG, "onGlobalLayout scrollToPosition pos = " + posInList);
            scrollToPosition(posInList);
        }
    }

    public void sortItems() {
        if (items == null) {
            return;
        }

        // Collections.sort is stable, so items with the same instant keep their relative order.
        Collections.sort(items, dateComparator);
        notifyDataChanged();
    }

    public void addItem(CalendarItem item, boolean notifyDataChange) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        // Pass false to add several items and notify once afterwards, for example through
        // sortItems.
        if (notifyDataChange) {
            notifyDataChanged();
        }
    }

    public void removeItemsOn(String day, boolean notifyDataChange) {
        if (items != null) {
            Iterator<CalendarItem> i = items.iterator();
            while (i.hasNext()) {
                CalendarItem calendarItem = i.next();
                Date date = calendarItem.getDate();
                String eventDay = DateUtil.formatDay(date.getTime());
                // Only a past or current item is removed. A future item on the same day stays in
                // the list with hasEvent cleared.
                if (TextUtils.equals(day, eventDay)) {
                    Date current = new Date();
                    if (date.after(current)) {
                        calendarItem.setHasEvent(false);
                    } else {
                        // Removing through the list, not the iterator, works here because the loop
                        // breaks right after; another call to next() would throw
                        // ConcurrentModificationException.
                        items.remove(calendarItem);
                    }
                    // only the first item of the day is handled
                    break;
                }
            }
        }

        if (notifyDataChange) {
            this.notifyDataChanged();
        }
    }

    public List<CalendarItem> getDataList() {
        return items;
    }

    public void setViewHolderInterface(ViewHolderFactory factory) {
        this.viewHolderFactory = factory;
    }

    public void scrollToPosition(int pos) {
        Log.d(TAG, "scrollToPosition position = " + pos + " mAdapter = " + adapter.getItemCount());
        if (recyclerView != null) {
            // Jumps without animation, horizontally only; computeScrollX still moves the selection
            // and notifies the listener.
            scrollBy(computeScrollX(pos));
        }
    }

    public void smoothScrollToPosition(int pos) {
        Log.d(TAG, "smoothScrollToPosition position = " + pos + " mAdapter = " + adapter.getItemCount());
        if (recyclerView != null) {
            smoothScrollBy(computeScrollX(pos));
        }
    }

    public void smoothScrollBy(int x) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(x, 0);
        }
    }

    public void scrollBy(int x) {
        if (recyclerView != null) {
            recyclerView.scrollBy(x, 0);
        }
    }

    private int computeScrollX(int pos) {
        // Fallback width used when no child is laid out; it is replaced by the first child's
        // measured width when one exists.
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        View childAt0 = recyclerView.getChildAt(0);
        int childLeft = 0;
        if (childAt0 != null) {
            childLeft = childAt0.getLeft();
            itemWidth = childAt0.getWidth();
            // A first child sitting one or more widths to the right of the edge is reduced to its
            // offset within a single item.
            if (childLeft >= itemWidth) {
                childLeft = childLeft % itemWidth;
            }
        }
        int left = childLeft;
        int offset = 0;
        // Worked example with width 100 and pos equal to the first visible item. A left of -30
        // gives offset 0 and x of -30, which scrolls back to show that item fully. A left of -70
        // gives offset 1, left 30 and x of 30, which brings the next item to the edge and selects
        // pos + 1.
        if (Math.abs(left) > itemWidth / 2) {
            offset = 1;
            left += itemWidth;
        }

        Log.d(TAG, "getScrollX position = " + pos + " width = " + itemWidth + " childLeft = " + left);

        Log.d(TAG, "getScrollX FirstVisibleItem = " + firstVisible);

        // Whole items between the first visible one and pos, times the width, corrected by the
        // partial offset held in left.
        int x = (pos - firstVisible) * itemWidth + left;
        currentPosition = pos + offset;
        if (listener != null) {
            listener.onPositionChanged(currentPosition);
        }
        // Rebinds only the previously selected row and the newly selected row, so their holders
        // see the new currentPosition without a full refresh.
        adapter.notifyItemChanged(previousPosition);
        adapter.notifyItemChanged(currentPosition);

        previousPosition = currentPosition;
        Log.d(TAG, "getScrollX x = " + x);

        return x;
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getFirstItemPosition() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        }
        // 0 is also returned when no linear layout manager is set.
        return 0;
    }

    public int getLastItemPosition() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
        return 0;
    }

    class CalendarAdapter extends RecyclerView.Adapter<CalendarViewHolder> {
        @Override
        public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCalendarViewHolder(parent, viewType);
        }

        public CalendarViewHolder createCalendarViewHolder(ViewGroup parent, int viewType) {
            if (viewHolderFactory != null) {
                return viewHolderFactory.createViewHolder(parent, viewType);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(CalendarViewHolder holder, int position) {
            bindCalendarViewHolder(holder, position);
        }

        public void bindCalendarViewHolder(CalendarViewHolder holder, int position) {
            if (holder != null) {
                // Passes the current selection, so a holder can tell whether its own position is
                // the selected one.
                holder.bind(items.get(position), position, currentPosition);
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an item that moves gets a new id.
            return position;
        }

    }

    public interface CalendarListener {
        /**
         * Called for every touch event the list receives, including moves and lifts.
         */
        void onTouchEvent(View v, MotionEvent event);

        /**
         * Called from computeScrollX with the new selected index each time a scroll by position is
         * computed.
         */
        void onPositionChanged(int position);
    }

    public interface ViewHolderFactory {

        /**
         * The only source of row holders. viewType is always the default, because the adapter does
         * not override getItemViewType.
         */
        CalendarViewHolder createViewHolder(ViewGroup parent, int viewType);
    }


}
