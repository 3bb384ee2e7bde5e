/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.parameter;

/**
 * A parameter of type Boolean.
 */
public class BooleanParameter extends Parameter<Boolean> {

    private static final long serialVersionUID = 1L;

    public BooleanParameter(String id, Boolean value) {
        super(id, value);
    }
}
