/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.parameter;

/**
 * A parameter holding a time in milliseconds.
 */
public class TimeParameter extends Parameter<Long> {

    private static final long serialVersionUID = 1L;

    public TimeParameter(String id, Long value) {
        super(id, value);
    }
}
