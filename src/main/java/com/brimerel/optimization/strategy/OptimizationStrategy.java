package com.brimerel.optimization.strategy;

import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.ParameterBag;

import java.util.List;

/**
 * This interface defines methods to perform in an optimization strategy.
 */
public interface OptimizationStrategy {
    /**
     * This method sets all parameters for the optimization strategy.
     * 
     * @param parameters
     *            a ParameterBag containing all relevant parameters for this
     *            strategy.
     */
    public void setParameters(ParameterBag parameters);

    /**
     * Prepares parameters and objects for this strategy. Will be called right
     * before iteration.
     * 
     * @return <code>true</code>if initializing was successful,
     *         <code>false</code> otherwise.
     */
    public boolean initialize();

    /**
     * 
     * @return <code>true</code> as long as there is a next object in the
     *         strategy's pipeline.
     */
    public boolean hasNext();

    /**
     * @return the next set of objects that is currently to be optimized.
     *         Normally, this would be one but may be more.
     */
    public List<ICoreObject> next();
}
