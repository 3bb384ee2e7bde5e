/*
 * Reorders the given orders by the priority that each order's PriorityPolicy reports.
 * computeConfiguration wraps every order with its priority, sorts the wrappers by their own
 * ordering and unwraps them into a new list. That list is returned as the updated side, next to
 * the untouched input list. initialize must run first, since both interruption checks read the
 * optimization state it fetches from the OptimizationHandler component.
 */
package com.brimerel.optimization.configuration;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.brimerel.optimization.wrapper.OrderPriorityWrapper;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.planning.policy.PriorityPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderSequenceConfiguration implements OptimizationConfiguration {

    protected OptimizationState optimizationState;

    public ConfigurationResult computeConfiguration(List<ICoreObject> orderList) {
        List<OrderPriorityWrapper> orderWrapperList = new ArrayList<>(orderList.size());

        // first step: calculate/extract priorities of each order
        for (ICoreObject selectedOrder : orderList) {
            // if gets interrupted - finish gracefully
            if (optimizationState.isInterrupted()) {
                // On interruption the input list serves as both the initial and the updated
                // configuration, so the caller gets the unchanged sequence rather than a partial
                // one.
                return new ConfigurationResult(orderList, orderList);
            }

            // Each element must be an Order; any other ICoreObject makes this cast throw
            // ClassCastException.
            Order curOrder = (Order) selectedOrder;
            double curPrio = getPriority(curOrder);

            orderWrapperList.add(new OrderPriorityWrapper(curOrder, curPrio));
        }

        // second step: sorting:
        if (optimizationState.isInterrupted()) {
            return new ConfigurationResult(orderList, orderList);
        }

        // The direction of the sequence comes from the compareTo of OrderPriorityWrapper.
        // Collections.sort is stable, so wrappers that compare as equal keep their input order.
        Collections.sort(orderWrapperList);

        List<ICoreObject> finalOrderList = unwrap(orderWrapperList);

        return new ConfigurationResult(orderList, finalOrderList);
    }

    /**
     * @param wrappers Collection of OrderPriorityWrapper
     * @return Collection of Order
     */
    protected List<ICoreObject> unwrap(List<OrderPriorityWrapper> wrappers) {
        // The new list keeps the wrappers' sequence, so it mirrors the sorted order one to one.
        List<ICoreObject> orders = new ArrayList<>(wrappers.size());

        for (OrderPriorityWrapper wrapper: wrappers) {
            orders.add(wrapper.getOrder());
        }

        return orders;
    }

    /**
     * get the priority of the order
     * @param curOrder the order
     * @return the priority given by the priority policy of the order
     */
    protected double getPriority(Order curOrder) {
        // The order must carry a policy registered under "PriorityPolicy"; the priority it returns
        // is the sort key.
        PriorityPolicy priorityPolicy = (PriorityPolicy) curOrder.getPolicyBy("PriorityPolicy");

        return priorityPolicy.getPriority(curOrder);
    }

    @Override
    public void rollback(ConfigurationResult configuration) {
        // no operation
    }

    @Override
    public boolean initialize() {
        optimizationState = ((OptimizationHandler) RSPContainerHelper.getComponent(OptimizationHandler.class.getSimpleName(), true)).getOptimizationState();

        return true;
    }

    @Override
    public void setParameters(ParameterBag parameterSet) {
        //no parameters required
    }

    @Override
    public void setAssessment(OptimizationAssessment assessment) {
        // no effect
    }
}
