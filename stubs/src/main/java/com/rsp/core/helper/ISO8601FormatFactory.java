/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.helper;

/**
 * Hands out the ISO 8601 date and duration formats.
 */
public final class ISO8601FormatFactory {

    private static final ISO8601FormatFactory INSTANCE = new ISO8601FormatFactory();

    private final RSPDateFormat dateFormat = new RSPDateFormat();
    private final RSPDurationFormat durationFormat = new RSPDurationFormat();

    private ISO8601FormatFactory() {
    }

    public static ISO8601FormatFactory getInstance() {
        return INSTANCE;
    }

    public RSPDateFormat getDateFormat() {
        return dateFormat;
    }

    public RSPDurationFormat getDurationFormat() {
        return durationFormat;
    }
}
