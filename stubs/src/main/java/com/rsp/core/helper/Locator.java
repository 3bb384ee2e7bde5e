/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.helper;

import java.io.Serializable;
import java.util.Objects;

/**
 * Points at a workflow, or at a task of it.
 */
public class Locator implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String workflowId;
    private final String taskId;

    public Locator(String workflowId, String taskId) {
        this.workflowId = workflowId;
        this.taskId = taskId;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Locator && Objects.equals(workflowId, ((Locator) other).workflowId)
                && Objects.equals(taskId, ((Locator) other).taskId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(workflowId, taskId);
    }

    @Override
    public String toString() {
        return taskId == null ? workflowId : workflowId + "/" + taskId;
    }
}
