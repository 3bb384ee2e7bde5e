/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.command;

import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;

/**
 * Unplaces a task and puts it on another resource.
 */
public class SetTaskOnResourceCommand extends AbstractCommand {

    private static final long serialVersionUID = 1L;

    private Task task;
    private Resource newResource;

    public void setTask(Task task) {
        this.task = task;
    }

    public void setNewResource(Resource newResource) {
        this.newResource = newResource;
    }

    @Override
    public void doCommand() {
        task.unplace();
        task.setResource(newResource);
    }
}
