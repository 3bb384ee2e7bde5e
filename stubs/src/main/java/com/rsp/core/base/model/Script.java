/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The template of a workflow: its tasks and its objectives (e.g. direction).
 */
public class Script implements ICoreObject {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final ParameterBag objectives;
    private final List<Task> tasks = new ArrayList<Task>();

    public Script(String id, ParameterBag objectives, Task... tasks) {
        this.id = id;
        this.objectives = objectives;
        for (Task task : tasks) {
            this.tasks.add(task);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public ParameterBag getObjectives() {
        return objectives;
    }

    public List<Task> getTasks() {
        return tasks;
    }
}
