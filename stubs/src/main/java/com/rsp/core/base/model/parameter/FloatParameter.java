/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.parameter;

/**
 * A parameter of type Double.
 */
public class FloatParameter extends Parameter<Double> {

    private static final long serialVersionUID = 1L;

    public FloatParameter(String id, Double value) {
        super(id, value);
    }
}
