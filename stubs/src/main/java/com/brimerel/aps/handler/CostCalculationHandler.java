/*
 * Stand-in for the platform's cost calculation component
 * (com.brimerel.aps.handler.CostCalculationHandler): a plain replacement with
 * only what the optimization component calls.
 */
package com.brimerel.aps.handler;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Costs of the current plan: every planned task yields, for each
 * FloatParameter of its resource, a cost of that parameter's id as type.
 */
public class CostCalculationHandler {

    /** The costs of one type, one entry per planned task. */
    public List<Double> getCostByType(String type) {
        List<Double> costs = new ArrayList<Double>();
        for (ICoreObject workflow : RSPContainerHelper.getWorkflowMap(true).values()) {
            for (WorkflowElement element : ((Workflow) workflow).getElementsFlatList()) {
                Task task = (Task) element;
                if (task.getState() == PlanningState.PLANNED) {
                    for (Parameter<?> parameter : task.getResource().getParameters().getParameters()) {
                        if (parameter instanceof FloatParameter && (type == null || type.equals(parameter.getId()))) {
                            costs.add(((FloatParameter) parameter).getValue());
                        }
                    }
                }
            }
        }
        return costs;
    }

    public double getTotalByType(String type) {
        double total = 0;
        for (double cost : getCostByType(type)) {
            total += cost;
        }
        return total;
    }

    /** The sum of all types. */
    public double getTotalCost() {
        return getTotalByType(null);
    }
}
