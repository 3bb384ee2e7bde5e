/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.command;

import com.rsp.core.base.command.SetTaskPlacementCommand;
import com.rsp.core.base.exception.runtime.PlacementException;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.constants.TimeDirection;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;
import com.rsp.core.planning.policy.SimplePlacementResult;

import java.util.Collections;
import java.util.List;

/**
 * Plans the tasks of a workflow in turn through their resources' placement
 * policies: forward from the workflow's date or backward to it. A task that
 * can't be placed stops it with a status-2 result.
 */
public class PlanWorkflowCommand extends AbstractWorkflowCommand {

    private static final long serialVersionUID = 1L;

    private String direction;
    private boolean exceptionOnPlanningFailure = true;
    private PlacementResult placementResult;

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setExceptionOnPlanningFailure(boolean exceptionOnPlanningFailure) {
        this.exceptionOnPlanningFailure = exceptionOnPlanningFailure;
    }

    public PlacementResult getPlacementResult() {
        return placementResult;
    }

    @Override
    public void doCommand() {
        String planDirection = direction;
        if (planDirection == null) {
            StringParameter objective = (StringParameter) workflow.getObjectiveBy("direction");
            planDirection = objective != null ? objective.getValue() : TimeDirection.FORWARD;
        }
        boolean backward = TimeDirection.isBackward(planDirection);
        List<Task> tasks = getTasks();
        if (backward) {
            Collections.reverse(tasks);
        }
        long cursor = workflow.getDate();
        placementResult = new SimplePlacementResult(0, cursor, cursor, null, null);
        for (Task task : tasks) {
            PlacementPolicy policy = (PlacementPolicy) task.getResource().getPolicyBy("PlacementPolicy");
            PlacementResult result = policy.place(task, task.getResource(), new TimeInterval(cursor, cursor),
                    planDirection, null, null);
            if (result.getStatus() != 0) {
                placementResult = new SimplePlacementResult(2, result.getStart(), result.getEnd(),
                        result.getResource(), policy);
                if (exceptionOnPlanningFailure) {
                    throw new PlacementException("Task " + task.getLocator() + " could not be placed",
                            "planning.placementFailed");
                }
                return;
            }
            SetTaskPlacementCommand command = new SetTaskPlacementCommand();
            command.setTask(task);
            command.setTargetPlacementResult(result);
            command.doCommand();
            cursor = backward ? result.getStart() : result.getEnd();
            placementResult = result;
        }
    }
}
