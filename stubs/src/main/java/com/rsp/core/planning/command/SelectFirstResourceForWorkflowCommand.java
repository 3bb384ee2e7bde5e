/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.command;

import com.rsp.core.base.model.Task;

/**
 * Puts every task of a workflow on its first alternative resource.
 */
public class SelectFirstResourceForWorkflowCommand extends AbstractWorkflowCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public void doCommand() {
        for (Task task : getTasks()) {
            task.setResource(task.getAlternativeResources().get(0));
        }
    }
}
