/*
 * Holds one calendar day with a flag for whether an event falls on it; the date is fixed when the
 * item is made, and setHasEvent can change the flag later.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

/**
 * One day of the calendar strip: its date and whether an event falls on it.
 */
public class CalendarItem {
    private final Date date;
    private boolean hasEvent;

    public CalendarItem(Date date, boolean hasEvent) {
        this.date = date;
        this.hasEvent = hasEvent;
    }

    public Date getDate() {
        return date;
    }

    public boolean hasEvent() {
        return hasEvent;
    }

    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }
}
