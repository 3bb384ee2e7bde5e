/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.policy;

import com.rsp.core.base.model.Order;

import java.io.Serializable;

/**
 * The priority of an order: its numeric "priority" parameter.
 */
public class PriorityPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    public double getPriority(Order order) {
        return ((Number) order.getParameterBy("priority").getValue()).doubleValue();
    }
}
