/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import com.rsp.core.helper.Locator;

import java.io.Serializable;

/**
 * The booking of a planned task on a resource, as it was when booked.
 */
public class Activity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final transient Task task;
    private final Locator locator;
    private final long start;
    private final long end;

    Activity(Task task) {
        this.task = task;
        this.locator = task.getLocator();
        this.start = task.getStart();
        this.end = task.getEnd();
    }

    boolean isOf(Task other) {
        return task == other;
    }

    public Locator getLocator() {
        return locator;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
