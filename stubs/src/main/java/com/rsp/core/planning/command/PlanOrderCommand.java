/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Workflow;

/**
 * Plans the workflow of an order.
 */
public class PlanOrderCommand extends AbstractCommand {

    private static final long serialVersionUID = 1L;

    private Order order;
    private boolean exceptionOnError = true;

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setExceptionOnError(boolean exceptionOnError) {
        this.exceptionOnError = exceptionOnError;
    }

    @Override
    public void doCommand() {
        PlanWorkflowCommand command = new PlanWorkflowCommand();
        command.setWorkflow(RSPContainerHelper.getWorkflowMap(true).<Workflow> getEntryBy(order.getId()));
        command.setExceptionOnPlanningFailure(exceptionOnError);
        command.doCommand();
    }
}
