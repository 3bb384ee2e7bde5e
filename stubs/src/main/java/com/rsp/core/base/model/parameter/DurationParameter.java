/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.parameter;

import com.rsp.core.helper.ISO8601FormatFactory;

/**
 * A parameter holding a duration in milliseconds.
 */
public class DurationParameter extends Parameter<Long> {

    private static final long serialVersionUID = 1L;

    public DurationParameter(String id, Long value) {
        super(id, value);
    }

    @Override
    public String getValueAsString() {
        return ISO8601FormatFactory.getInstance().getDurationFormat().format(value);
    }
}
