/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.model.stateVariable.LongState;
import com.rsp.core.planning.policy.PlacementPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A resource with parameters, state variables, policies and the activities
 * of the tasks planned on it.
 */
public class Resource extends AbstractCoreObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, LongState> stateVariables = new LinkedHashMap<String, LongState>();
    private final List<Activity> activities = new ArrayList<Activity>();

    public Resource(String id, String type) {
        super(id, type);
    }

    public void addStateVariable(LongState state) {
        stateVariables.put(state.getId(), state);
    }

    public Object getStateVariableBy(String id) {
        return stateVariables.get(id);
    }

    /** Parameters, and state variables as parameters too. */
    @Override
    public Parameter<?> getParameterBy(String id) {
        Parameter<?> parameter = super.getParameterBy(id);
        return parameter != null ? parameter : stateVariables.get(id);
    }

    /** Attaching a placement policy validates it against this resource. */
    @Override
    public void setPolicy(String id, Object policy) {
        if (policy instanceof PlacementPolicy) {
            ((PlacementPolicy) policy).validate(this);
        }
        super.setPolicy(id, policy);
    }

    public List<Activity> getActivities() {
        return activities;
    }

    /** The planned tasks on this resource whose [start, end) holds the time. */
    public List<Activity> getActivitiesAt(long time) {
        List<Activity> result = new ArrayList<Activity>();
        for (Activity activity : activities) {
            if (activity.getStart() <= time && time < activity.getEnd()) {
                result.add(activity);
            }
        }
        return result;
    }

    /** Books the task as an activity of this resource. */
    public void book(Task task) {
        activities.add(new Activity(task));
    }

    /** Removes the activity and the state variable changes of the task. */
    public void unbook(Task task) {
        activities.removeIf(activity -> activity.isOf(task));
        for (LongState state : stateVariables.values()) {
            state.removeChangesOf(task);
        }
    }

    /** A snapshot whose activities stay as they were when copied. */
    public Resource getCopy() {
        Resource copy = new Resource(getId(), getType());
        copy.activities.addAll(activities);
        return copy;
    }
}
