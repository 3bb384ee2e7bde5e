/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base;

/**
 * The platform's licence check. This stand-in has no licence server behind
 * it and so refuses every component: {@link #verify(Object)} is always false.
 */
public class LicenseHandler {

    public boolean verify(Object component) {
        return false;
    }
}
