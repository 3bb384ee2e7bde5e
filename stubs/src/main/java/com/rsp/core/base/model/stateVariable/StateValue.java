/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.stateVariable;

/**
 * The value of a state variable at a point in time.
 */
public class StateValue {

    private final Object value;

    public StateValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
