/*
 * Names the two states of the SDK's link to its server.
 */
package com.belrazo.isdk.connection;

/**
 * Whether the SDK can talk to its server for the signed-in user.
 */
public enum ConnectionState {
    OFFLINE,
    ONLINE
}
