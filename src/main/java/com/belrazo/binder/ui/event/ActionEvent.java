/*
 * An immutable pair of an action id and an untyped payload. A receiver checks the id before
 * casting the data to the type that id carries.
 */
package com.belrazo.binder.ui.event;

/**
 * An action posted on the bus: its id says what to do, its data what with (105: invite the
 * contacts of a {@code List<ContactInfo>}).
 */
public class ActionEvent {
    private final int id;
    private final Object data;

    public ActionEvent(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public Object getData() {
        return data;
    }
}
