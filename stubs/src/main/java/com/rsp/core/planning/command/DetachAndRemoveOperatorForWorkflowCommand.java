/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.command;

import com.rsp.core.base.model.Task;

/**
 * Detaches the operators from every task of a workflow.
 */
public class DetachAndRemoveOperatorForWorkflowCommand extends AbstractWorkflowCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public void doCommand() {
        for (Task task : getTasks()) {
            task.getOperators().clear();
        }
    }
}
