/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.command;

import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A command on the tasks of one workflow.
 */
public abstract class AbstractWorkflowCommand extends AbstractCommand {

    private static final long serialVersionUID = 1L;

    protected Workflow workflow;

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    protected List<Task> getTasks() {
        List<Task> tasks = new ArrayList<Task>();
        for (WorkflowElement element : workflow.getElementsFlatList()) {
            tasks.add((Task) element);
        }
        return tasks;
    }
}
