package com.belrazo.mxtp;

/**
 * Network proxy handed as it is to the native transport, video and sharing engines; null means
 * a direct connection.
 */
public class NetworkProxy {
}
