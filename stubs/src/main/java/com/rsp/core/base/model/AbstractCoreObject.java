/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import com.rsp.core.base.model.parameter.Parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Id, type, parameters and policies shared by orders and resources.
 */
public abstract class AbstractCoreObject implements ICoreObject, IPolicyContainer {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String type;
    protected final ParameterBag parameters = new ParameterBag();
    private final Map<String, Object> policies = new HashMap<String, Object>();

    protected AbstractCoreObject(String id, String type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Parameter<?> getParameterBy(String id) {
        return parameters.getParameterBy(id);
    }

    public ParameterBag getParameters() {
        return parameters;
    }

    @Override
    public Object getPolicyBy(String id) {
        return policies.get(id);
    }

    public void setPolicy(String id, Object policy) {
        policies.put(id, policy);
    }

    @Override
    public String toString() {
        return id;
    }
}
