/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

/**
 * An order: its type, date, parameters (e.g. script, priority) and policies.
 */
public class Order extends AbstractCoreObject {

    private static final long serialVersionUID = 1L;

    private final long date;

    public Order(String id, String type, long date) {
        super(id, type);
        this.date = date;
    }

    public long getDate() {
        return date;
    }
}
