/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.helper;

import com.rsp.core.base.exception.RSPException;
import com.rsp.core.helper.ISO8601Duration.TimeDuration;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Durations in milliseconds as ISO 8601 text (PnYnMnDTnHnMnS).
 */
public class RSPDurationFormat {

    private static final Pattern DURATION = Pattern.compile(
            "P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");
    private static final TimeDuration[] UNITS = { TimeDuration.YEAR, TimeDuration.MONTH, TimeDuration.DAY,
            TimeDuration.HOUR, TimeDuration.MINUTE, TimeDuration.SECOND };

    public String format(long duration) {
        return Duration.ofMillis(duration).toString();
    }

    public long parse(String text) {
        Matcher matcher = DURATION.matcher(text.trim());
        if (!matcher.matches()) {
            throw new RSPException("Invalid ISO 8601 duration $text", "helper.invalidDuration", "text", text);
        }
        double duration = 0;
        for (int i = 0; i < UNITS.length; i++) {
            if (matcher.group(i + 1) != null) {
                duration += Double.parseDouble(matcher.group(i + 1)) * UNITS[i].duration();
            }
        }
        return Math.round(duration);
    }
}
