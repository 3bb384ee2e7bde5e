/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.helper.Locator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A task: type, objectives (quantity, direction, ...), alternative resources
 * and its placement (resource, start, end, state).
 */
public class Task extends WorkflowElement {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final List<String> alternativeResourceIds;
    private final List<Resource> operators = new ArrayList<Resource>();
    private Resource resource;
    private long start;
    private long end;
    private PlanningState state = PlanningState.CREATED;

    public Task(String id, String type, ParameterBag objectives, String... alternativeResourceIds) {
        super(id, objectives);
        this.type = type;
        this.alternativeResourceIds = new ArrayList<String>(Arrays.asList(alternativeResourceIds));
    }

    public String getType() {
        return type;
    }

    public List<String> getAlternativeResourceIds() {
        return alternativeResourceIds;
    }

    public List<Resource> getAlternativeResources() {
        List<Resource> resources = new ArrayList<Resource>(alternativeResourceIds.size());
        for (String id : alternativeResourceIds) {
            resources.add(RSPContainerHelper.getResourceMap(true).<Resource> getEntryBy(id));
        }
        return resources;
    }

    public List<Resource> getOperators() {
        return operators;
    }

    public Resource getResource() {
        return resource;
    }

    public String getResourceId() {
        return resource == null ? null : resource.getId();
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void setInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public PlanningState getState() {
        return state;
    }

    /** Books the task where it stands: PLANNED, an activity of its resource. */
    public void place() {
        state = PlanningState.PLANNED;
        resource.book(this);
    }

    /** Removes its bookings and sets it CREATED; start and end stay. */
    public void unplace() {
        if (resource != null) {
            resource.unbook(this);
        }
        state = PlanningState.CREATED;
    }

    @Override
    public Locator getLocator() {
        return new Locator(getTopLevelWorkflow().getId(), getId());
    }

    /** A copy with its own objectives and its placement, but no bookings. */
    public Task getCopy() {
        Task copy = new Task(getId(), type, objectives.getCopy(),
                alternativeResourceIds.toArray(new String[0]));
        copy.parent = parent;
        copy.operators.addAll(operators);
        copy.resource = resource;
        copy.start = start;
        copy.end = end;
        copy.state = state;
        return copy;
    }
}
