/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.helper;

import java.time.Instant;

/**
 * Dates in milliseconds as ISO 8601 text (UTC).
 */
public class RSPDateFormat {

    public String format(long date) {
        return Instant.ofEpochMilli(date).toString();
    }

    public long parse(String text) {
        return Instant.parse(text.trim()).toEpochMilli();
    }
}
