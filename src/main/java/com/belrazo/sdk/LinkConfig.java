package com.belrazo.sdk;

/**
 * Link settings handed in with a domain; callers pass none.
 */
public class LinkConfig {
}
