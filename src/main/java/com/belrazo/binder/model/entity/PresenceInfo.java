/*
 * Single-method contract through which members report their presence code.
 */
package com.belrazo.binder.model.entity;

/**
 * A user's presence: 100 available, 200 busy, 300 away, 400 offline.
 */
public interface PresenceInfo {
    int getStatus();
}
