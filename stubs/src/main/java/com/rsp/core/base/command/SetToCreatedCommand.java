/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.command;

import com.rsp.core.base.model.Task;

/**
 * Removes the bookings of a task and sets it CREATED.
 */
public class SetToCreatedCommand extends AbstractCommand {

    private static final long serialVersionUID = 1L;

    private Task task;

    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public void doCommand() {
        task.unplace();
    }
}
