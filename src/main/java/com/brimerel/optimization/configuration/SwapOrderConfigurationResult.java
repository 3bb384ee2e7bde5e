/*
 * Extends ConfigurationResult with two lists fixed at construction: a swap sequence of core
 * objects and a permutation of orders. The accessors return the very references passed in.
 */
package com.brimerel.optimization.configuration;

import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;

import java.util.List;

public class SwapOrderConfigurationResult extends ConfigurationResult {

    private final List<ICoreObject> swapSequence;
    private final List<Order> permutation;

    public SwapOrderConfigurationResult(List<ICoreObject> initial, List<ICoreObject> update,
                                        List<ICoreObject> swapSequence, List<Order> permutation) {
        super(initial, update);

        this.swapSequence = swapSequence;
        this.permutation = permutation;
    }



    public List<ICoreObject> swapSequence() { return swapSequence; }
    public List<Order> permutation() { return permutation; }
}
