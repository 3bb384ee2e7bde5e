/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.command;

import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.planning.policy.PlacementResult;

/**
 * Places a task as a placement result says and books it through the
 * result's placement policy.
 */
public class SetTaskPlacementCommand extends AbstractCommand {

    private static final long serialVersionUID = 1L;

    private Task task;
    private PlacementResult targetPlacementResult;

    public void setTask(Task task) {
        this.task = task;
    }

    public void setTargetPlacementResult(PlacementResult targetPlacementResult) {
        this.targetPlacementResult = targetPlacementResult;
    }

    @Override
    public void doCommand() {
        task.unplace();
        Resource resource = targetPlacementResult.getResource();
        task.setResource(resource);
        task.setInterval(targetPlacementResult.getStart(), targetPlacementResult.getEnd());
        task.place();
        targetPlacementResult.getPolicy().updateStateVariables(task, resource, targetPlacementResult);
    }
}
