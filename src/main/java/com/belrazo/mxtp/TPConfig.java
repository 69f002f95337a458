package com.belrazo.mxtp;

/**
 * Transport settings handed as they are to the native transport when a session is joined.
 */
public class TPConfig {
}
