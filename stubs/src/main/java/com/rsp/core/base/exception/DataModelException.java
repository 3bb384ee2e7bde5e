/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.exception;

/**
 * An error in the data model.
 */
public class DataModelException extends RSPException {

    private static final long serialVersionUID = 1L;

    public DataModelException(String message, String messageKey) {
        super(message, messageKey);
    }
}
