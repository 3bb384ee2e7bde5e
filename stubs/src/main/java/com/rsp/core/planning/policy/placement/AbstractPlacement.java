/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.policy.placement;

import com.rsp.core.base.exception.DataModelException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.model.stateVariable.LongState;
import com.rsp.core.planning.policy.PlacementPolicy;

/**
 * Common checks and bookings of the placement policies.
 */
public abstract class AbstractPlacement implements PlacementPolicy {

    private static final long serialVersionUID = 1L;

    /** Placement policies belong on resources. */
    @Override
    public void validate(IPolicyContainer policyContainer) {
        if (!(policyContainer instanceof Resource)) {
            throw new DataModelException(getClass().getSimpleName() + " is attached to " + policyContainer
                    + ", not to a resource", "datamodel.placementNotOnResource");
        }
    }

    /** Throws unless the objective is there and of the type. */
    protected void validateObjective(ParameterBag objectives, Parameter<?> objective, Class<?> type, String key) {
        if (!type.isInstance(objective)) {
            DataModelException exception = new DataModelException("Objective $id is missing or not a $type",
                    "datamodel.invalidObjective");
            exception.addProperty("id", key);
            exception.addProperty("type", type.getSimpleName());
            throw exception;
        }
    }

    protected String getStringObjective(Task task, String key) {
        Parameter<?> objective = task.getObjectiveBy(key);
        validateObjective(task.getObjectives(), objective, StringParameter.class, key);
        return ((StringParameter) objective).getValue();
    }

    protected LongState getLongState(Resource resource, String id) {
        LongState state = (LongState) resource.getStateVariableBy(id);
        if (state == null) {
            DataModelException exception = new DataModelException("State variable $id not found on $resource",
                    "datamodel.stateVariableNotFound");
            exception.addProperty("id", id);
            exception.addProperty("resource", resource.getId());
            throw exception;
        }
        return state;
    }

    /** Books two changes of the state, owned by the task. */
    protected void createAndAddLongChangePair(Task task, LongState state, long start, long startAmount, long end,
            long endAmount) {
        state.addChange(task, start, startAmount);
        state.addChange(task, end, endAmount);
    }
}
