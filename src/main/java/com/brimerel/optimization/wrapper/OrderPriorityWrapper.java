package com.brimerel.optimization.wrapper;

import com.rsp.core.base.model.Order;

/**
 * Wraps an order with its priority, so that a list of orders can be sorted
 * by priority, highest priority first.
 */
public class OrderPriorityWrapper implements Comparable<OrderPriorityWrapper> {

    private final Order order;

    private final double priority;

    public OrderPriorityWrapper(Order order, double priority) {
        this.order = order;
        this.priority = priority;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Orders the wrappers by descending priority.
     */
    @Override
    public int compareTo(OrderPriorityWrapper other) {
        // The arguments are swapped so sorting gives descending priority. Double.compare gives a
        // total order in which NaN counts as highest, so NaN priorities sort first.
        return Double.compare(other.priority, priority);
    }
}
