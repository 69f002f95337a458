/*
 * Plain holder of one session's mode and id, read and filled in by start and join, with toString
 * printing both fields for logs.
 */
package com.belrazo.mxds;

/**
 * Settings of one sharing session, handed to native by start and join.
 */
public class MXDSConfConfig {
    /** true when this side presents (start), false when it attends (join) */
    public boolean isStartDS;
    /** the session id: given by the caller to join, filled in when a start succeeds */
    public String dsId;

    @Override
    public String toString() {
        return "MXDSConfConfig{isStartDS=" + isStartDS + ", dsId=" + dsId + "}";
    }
}
