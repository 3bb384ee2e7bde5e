/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.helper.Locator;

import java.util.ArrayList;
import java.util.List;

/**
 * The workflow of an order (its id is the order's id): a live list of tasks
 * and sub-workflows, objectives and the date it is planned from or to.
 */
public class Workflow extends WorkflowElement {

    private static final long serialVersionUID = 1L;

    private final List<WorkflowElement> elements = new ArrayList<WorkflowElement>();
    private long date;

    public Workflow(String id, long date, ParameterBag objectives) {
        super(id, objectives);
        this.date = date;
    }

    public void addElement(WorkflowElement element) {
        element.parent = this;
        elements.add(element);
    }

    public List<WorkflowElement> getElements() {
        return elements;
    }

    public List<WorkflowElement> getOriginalElementList() {
        return elements;
    }

    /** All tasks of this workflow and its sub-workflows, in order. */
    public List<WorkflowElement> getElementsFlatList() {
        List<WorkflowElement> tasks = new ArrayList<WorkflowElement>();
        for (WorkflowElement element : elements) {
            if (element instanceof Workflow) {
                tasks.addAll(((Workflow) element).getElementsFlatList());
            } else {
                tasks.add(element);
            }
        }
        return tasks;
    }

    /** PLANNED when all its tasks are, CREATED otherwise. */
    public PlanningState getState() {
        for (WorkflowElement task : getElementsFlatList()) {
            if (((Task) task).getState() != PlanningState.PLANNED) {
                return PlanningState.CREATED;
            }
        }
        return PlanningState.PLANNED;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Object getLock() {
        return this;
    }

    @Override
    public Locator getLocator() {
        return new Locator(getTopLevelWorkflow().getId(), null);
    }

    /** A deep copy; its tasks keep their placement. */
    public Workflow getCopy() {
        Workflow copy = new Workflow(getId(), date, objectives.getCopy());
        for (WorkflowElement element : elements) {
            copy.addElement(element instanceof Task ? ((Task) element).getCopy() : ((Workflow) element).getCopy());
        }
        return copy;
    }
}
