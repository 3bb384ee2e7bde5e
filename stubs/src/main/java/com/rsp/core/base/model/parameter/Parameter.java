/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.parameter;

import java.io.Serializable;

/**
 * A value with an id.
 */
public abstract class Parameter<V> implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private final String id;
    protected V value;

    protected Parameter(String id, V value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    public String getValueAsString() {
        return String.valueOf(value);
    }

    /** A copy of this parameter that can change on its own. */
    @SuppressWarnings("unchecked")
    public Parameter<V> getCopy() {
        try {
            return (Parameter<V>) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
