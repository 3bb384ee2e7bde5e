/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.policy.placement;

import com.rsp.core.base.model.Activity;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.model.constants.TimeDirection;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.planning.policy.CalendarPolicy;
import com.rsp.core.planning.policy.PlacementResult;
import com.rsp.core.planning.policy.SimplePlacementResult;

/**
 * Places tasks one after another on a resource, for the task's "duration"
 * objective, within the resource's horizon: forward from the window's start
 * or backward to its end, after or before the activities already there.
 * Fails (status 2) when the task would leave the horizon.
 */
public class SequentialPlacement extends AbstractPlacement {

    private static final long serialVersionUID = 1L;

    private final long horizonStart;
    private final long horizonEnd;

    public SequentialPlacement(long horizonStart, long horizonEnd) {
        this.horizonStart = horizonStart;
        this.horizonEnd = horizonEnd;
    }

    @Override
    public PlacementResult place(Task task, Resource resource, TimeInterval window, String direction,
            CalendarPolicy calPolicy, WorkCalendar calendar) {
        long duration = ((DurationParameter) task.getObjectiveBy("duration")).getValue();
        boolean backward = TimeDirection.isBackward(direction);
        long start = backward ? window.getUpper() - duration : Math.max(window.getLower(), horizonStart);
        Activity overlap;
        while ((overlap = findOverlap(task, resource, start, start + duration)) != null) {
            start = backward ? overlap.getStart() - duration : overlap.getEnd();
        }
        int status = start < horizonStart || start + duration > horizonEnd ? 2 : 0;
        return new SimplePlacementResult(status, start, start + duration, resource, this);
    }

    private Activity findOverlap(Task task, Resource resource, long start, long end) {
        for (Activity activity : resource.getActivities()) {
            if (!activity.getLocator().equals(task.getLocator()) && activity.getStart() < end
                    && start < activity.getEnd()) {
                return activity;
            }
        }
        return null;
    }

    /** The booked activity is all this policy keeps: no state variables. */
    @Override
    public void updateStateVariables(Task task, Resource resource, PlacementResult result) {
    }
}
