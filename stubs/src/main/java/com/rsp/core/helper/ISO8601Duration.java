/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.helper;

/**
 * ISO 8601 durations.
 */
public final class ISO8601Duration {

    private ISO8601Duration() {
    }

    /** Time units in milliseconds; a month is 30 days, a year 365. */
    public enum TimeDuration {
        SECOND(1000L), MINUTE(60 * 1000L), HOUR(60 * 60 * 1000L), DAY(24 * 60 * 60 * 1000L),
        MONTH(30 * 24 * 60 * 60 * 1000L), YEAR(365 * 24 * 60 * 60 * 1000L);

        private final long duration;

        TimeDuration(long duration) {
            this.duration = duration;
        }

        public long duration() {
            return duration;
        }
    }
}
