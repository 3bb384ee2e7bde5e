/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.parameter;

/**
 * A parameter of type String.
 */
public class StringParameter extends Parameter<String> {

    private static final long serialVersionUID = 1L;

    public StringParameter(String id, String value) {
        super(id, value);
    }
}
