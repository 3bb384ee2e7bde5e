/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.policy;

import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;

import java.io.Serializable;

/**
 * Places tasks on a resource and books them in its state variables.
 */
public interface PlacementPolicy extends Serializable {

    PlacementResult place(Task task, Resource resource, TimeInterval window, String direction,
            CalendarPolicy calPolicy, WorkCalendar calendar);

    void updateStateVariables(Task task, Resource resource, PlacementResult result);

    void validate(IPolicyContainer policyContainer);
}
