/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.helper.Locator;

/**
 * A task or a (sub-)workflow inside a workflow.
 */
public abstract class WorkflowElement implements ICoreObject {

    private static final long serialVersionUID = 1L;

    private String id;
    protected Workflow parent;
    protected final ParameterBag objectives;

    protected WorkflowElement(String id, ParameterBag objectives) {
        this.id = id;
        this.objectives = objectives;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Workflow getParent() {
        return parent;
    }

    public Workflow getTopLevelWorkflow() {
        return parent == null ? (Workflow) this : parent.getTopLevelWorkflow();
    }

    public ParameterBag getObjectives() {
        return objectives;
    }

    public Parameter<?> getObjectiveBy(String id) {
        return objectives.getParameterBy(id);
    }

    public abstract Locator getLocator();
}
