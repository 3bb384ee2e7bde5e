/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;

/**
 * Unplans a workflow and removes it from the model.
 */
public class ClearWorkflowCommand extends UnplanWorkflowCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public void doCommand() {
        super.doCommand();
        RSPContainerHelper.getWorkflowMap(true).remove(workflow.getId());
    }
}
