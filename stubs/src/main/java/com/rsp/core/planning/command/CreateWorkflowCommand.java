/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;

/**
 * Creates the workflow of an order from a script: copies of its tasks,
 * starting at the order's date, and of its objectives.
 */
public class CreateWorkflowCommand extends AbstractCommand {

    private static final long serialVersionUID = 1L;

    private Order order;
    private Script script;

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setScript(Script script) {
        this.script = script;
    }

    @Override
    public void doCommand() {
        Workflow workflow = new Workflow(order.getId(), order.getDate(), script.getObjectives().getCopy());
        for (Task template : script.getTasks()) {
            Task task = template.getCopy();
            task.setInterval(order.getDate(), order.getDate());
            workflow.addElement(task);
        }
        RSPContainerHelper.getWorkflowMap(true).add(workflow);
    }
}
