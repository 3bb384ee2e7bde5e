/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import java.io.Serializable;

/**
 * A time interval [lower, upper] in milliseconds.
 */
public class TimeInterval implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long lower;
    private final long upper;

    public TimeInterval(long lower, long upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public long getLower() {
        return lower;
    }

    public long getUpper() {
        return upper;
    }
}
