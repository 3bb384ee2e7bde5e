/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.parameter;

/**
 * A parameter of type Integer.
 */
public class IntegerParameter extends Parameter<Integer> {

    private static final long serialVersionUID = 1L;

    public IntegerParameter(String id, Integer value) {
        super(id, value);
    }
}
