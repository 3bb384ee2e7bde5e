/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.exception;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A runtime exception with a message key and $name properties for its
 * localized message.
 */
public class RSPException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    protected final String messageKey;
    protected Locale locale = Locale.ENGLISH;
    protected final Map<String, String> properties = new HashMap<String, String>();

    public RSPException(String message, String messageKey) {
        super(message);
        this.messageKey = messageKey;
    }

    public RSPException(String message, String messageKey, Throwable cause) {
        super(message, cause);
        this.messageKey = messageKey;
    }

    public RSPException(String message, String messageKey, String prop1, String prop1Value) {
        this(message, messageKey);
        addProperty(prop1, prop1Value);
    }

    public RSPException(String message, String messageKey, String prop1, String prop1Value, String prop2,
            String prop2Value) {
        this(message, messageKey, prop1, prop1Value);
        addProperty(prop2, prop2Value);
    }

    public RSPException(String message, String messageKey, String prop1, String prop1Value, String prop2,
            String prop2Value, Throwable cause) {
        this(message, messageKey, cause);
        addProperty(prop1, prop1Value);
        addProperty(prop2, prop2Value);
    }

    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    @Override
    public String getLocalizedMessage() {
        return MessageFormat.format(getMessage(), properties);
    }
}
