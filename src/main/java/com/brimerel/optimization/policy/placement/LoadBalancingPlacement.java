/*
 * Extends the placement policy contract with load operations. It turns a task's quantity into a
 * load on a resource, converts a load back into a quantity, reads and writes the task's quantity,
 * and finds the time bucket that holds a window for a given direction.
 */
package com.brimerel.optimization.policy.placement;

import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.planning.policy.PlacementPolicy;

public interface LoadBalancingPlacement extends PlacementPolicy
{
    public long evaluateLoad(
            Resource resource,
            Task task,
            TimeInterval interval);

    public double loadToQuantity(
            Resource resource,
            Task task,
            long load);

    public void setQuantity(
            Task task,
            double quantity);

    public double getQuantity(
            Task task);

    public TimeInterval evaluateGranularity(
            Resource resource,
            Task task,
            TimeInterval interval,
            String direction);

}
