package com.brimerel.optimization.i18n;

import com.rsp.core.base.exception.MessageFormat;
import com.rsp.core.base.exception.RSPException;

/**
 * Runtime exceptions for the Optimization package.
 */
public class OptimizationException extends RSPException
{

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * Exception constructor with a detailed diagnostics message and a message
     * key.
     * @param messageKey The message key for the localized message.
     * 
     */
    public OptimizationException(String message, String messageKey)
    {
        super(message, messageKey);
    }

    /**
     * Exception constructor with a detailed diagnostics message, a message
     * key and one description property.
     * @param messageKey The message key for the localized message.
     * 
     */
    public OptimizationException(String message, String messageKey, String prop1, String prop1Value)
    {
        // prop1 names a message property and prop1Value is its value, e.g. "file" with the missing
        // configuration path.
        super(message, messageKey, prop1, prop1Value);
    }

    /**
     * Exception constructor with a detailed diagnostics message, a message
     * key and an exception(cause).
     * @param messageKey The message key for the localized message.
     * @param cause {@link Exception} The real cause.
     * 
     */
    public OptimizationException(String message, String messageKey, Throwable cause)
    {
        super(message, messageKey, cause);
    }

    /**
     * Exception constructor with a detailed diagnostics message, a message
     * key, two description properties and an exception(cause).
     * @param messageKey The message key for the localized message.
     * @param cause {@link Exception} The real cause.
     * 
     */
    public OptimizationException(
            String message,
            String messageKey,
            String prop1,
            String prop1Value,
            String prop2,
            String prop2Value,
            Throwable cause)
    {
        super(message, messageKey, prop1, prop1Value, prop2, prop2Value, cause);
    }

    /**
     * Exception constructor with a detailed diagnostics message, a message
     * key and two description properties.
     * @param messageKey The message key for the localized message.
     * 
     */
    public OptimizationException(
            String message,
            String messageKey,
            String prop1,
            String prop1Value,
            String prop2,
            String prop2Value)
    {
        super(message, messageKey, prop1, prop1Value, prop2, prop2Value);
    }

    /**
     * The localized text comes from the messageKey entry of the OptimizationMessages bundle for
     * this exception's locale. If the key is missing, the diagnostic message plus a warning is
     * used instead. Either text is then formatted with the exception's properties.
     */
    @Override
    public String getLocalizedMessage()
    {
        return MessageFormat.format(
                OptimizationMessages.getString(this.messageKey, getMessage(), this.locale),
                this.properties
                );
    }

}
