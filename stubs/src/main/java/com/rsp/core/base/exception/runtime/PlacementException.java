/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.exception.runtime;

import com.rsp.core.base.exception.RSPException;

/**
 * A task could not be placed.
 */
public class PlacementException extends RSPException {

    private static final long serialVersionUID = 1L;

    public PlacementException(String message, String messageKey) {
        super(message, messageKey);
    }
}
