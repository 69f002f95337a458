/*
 * Callbacks reporting an attendee's size, status changes and errors, each naming the provider that
 * raised it.
 */
package com.belrazo.mxds;

public interface OnDSEventListener {
    void OnDSAttendeeSize(DSProvider provider, int width, int height);

    void onDSStatusNotification(DSProvider provider, DSStatus status);

    void onDSErrorNotification(DSProvider provider, DSErrorCode code);
}
