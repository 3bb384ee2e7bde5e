package com.brimerel.optimization.i18n;

import com.rsp.core.base.exception.MessageFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Utility class that facilitates the access of the Optimization messages.
 */
public class OptimizationMessages
{
    /** Bundle name */
    private static final String BUNDLE_NAME = "OptimizationMessages";

    /** Logger instance for the class. */
    private static Logger logger = Logger.getLogger(OptimizationMessages.class);

    /**
     * Private constructor
     */
    private OptimizationMessages()
    {

    }

    /**
     * A getString method that receives a name as property, and its value
     * @param key The identifier (key) of the bundle.
     * @param name The name of the property
     * @param value The value of the property
     * @return Formatted message by using the input, if any.
     */
    public static String getString(
            String key,
            String name,
            String value)
    {
        // Uses the default locale. Unlike the Locale overload, a missing bundle or key propagates
        // MissingResourceException to the caller.
        String pattern = ResourceBundle.getBundle(BUNDLE_NAME).getString(key);

        HashMap<String, String> messageArgs = new HashMap<String, String>();
        // Exactly one named argument is passed to the pattern.
        messageArgs.put(name, value);
        return MessageFormat.format(pattern, messageArgs);
    }

    /**
     * A getString method that receives two names as properties and their values
     * @param key The identifier (key) of the bundle.
     * @param prop1 The first name of the property
     * @param prop1Value The value of the first property
     * @param prop2 The second name of the property
     * @param prop2Value The value of the second property
     * @return Formatted message by using the input, if any.
     */
    public static String getString(
            String key,
            String prop1,
            String prop1Value,
            String prop2,
            String prop2Value)
    {
        String pattern = ResourceBundle.getBundle(BUNDLE_NAME).getString(key);

        HashMap<String, String> messageArgs = new HashMap<String, String>();
        messageArgs.put(prop1, prop1Value);
        // If prop1 and prop2 are the same name, the second value replaces the first.
        messageArgs.put(prop2, prop2Value);
        return MessageFormat.format(pattern, messageArgs);
    }

    /**
    * Gets a string for the given key from this resource bundle. If no value for the
    * key could be found, a warning is added to the message and the message is
    * returned.
    * @param key the key for the desired string
    * @param message The string that is used instead of the key to create
    *  a message, if the key could not be resolved.
    * @param locale Specifies the locale which is used to get a corresponding
    *  string.
    * @exception NullPointerException if <code>key</code> is <code>null</code>
    * @exception ClassCastException if the object found for the given key is not a string
    * @return Formated String.
    */
    public static String getString(
            String key,
            String message,
            Locale locale)
    {
        String result;

        try
        {
            // A null locale is logged and replaced by English rather than rejected.
            if (locale == null)
            {
                logger.error("Locale is null! Using the english locale!");
                locale = Locale.ENGLISH;
            }
            // ResourceBundle falls back through the default locale to the base bundle before
            // giving up.
            result = ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
        }
        catch (MissingResourceException exc)
        {
            // A missing bundle or key never throws from here. The caller's message is returned
            // with a warning naming the bundle, key and locale. OptimizationException still
            // formats this text as a pattern.
            StringBuilder builder = new StringBuilder(100);

            builder.append(message).append('\n');
            builder.append("\n\tWarning: No property is found in the resource bundle \"");
            builder.append(BUNDLE_NAME).append('\"');
            builder.append(" under the key \"").append(key);
            builder.append("\" for the locale \"").append(locale).append("\"!\n");

            result = builder.toString();
        }

        return result;
    }
}
