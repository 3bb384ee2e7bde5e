/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.exception;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the $name placeholders of a message pattern.
 */
public final class MessageFormat {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$(\\w+)");

    private MessageFormat() {
    }

    /** Replaces each $name that the properties hold by its value. */
    public static String format(String pattern, Map<String, String> properties) {
        Matcher matcher = PLACEHOLDER.matcher(pattern);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = properties.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
