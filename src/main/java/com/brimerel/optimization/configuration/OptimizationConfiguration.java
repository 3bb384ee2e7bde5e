package com.brimerel.optimization.configuration;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.ParameterBag;

import java.util.List;

/**
 * Configurations specify the WHAT part of the optimization.
 * Especially, configurations describe the 'before' and 'after' set of the RSP system.
 *
 */
public interface OptimizationConfiguration {

    /**
     * Sets the parameters for the configuration.
     *
     * @param parameterSet parameters of the configuration
     */
    public void setParameters(ParameterBag parameterSet);

    /**
     * Computes a configuration for the given orders.
     *
     * @param serviceList
     *            List of the core orders, that should be considered
     *
     * @return the initial and the computed configuration
     */
    public ConfigurationResult computeConfiguration(List<ICoreObject> serviceList);

    /**
     * Rolls back the last configuration changes by bringing it into the list initial
     * state (argument)
     * @param configuration Configuration state
     */
    public void rollback(ConfigurationResult configuration);

    /**
     * Initialize method that is called from another component (e.g. optimization handler)
     * to set up the dependency injection.
     */
    public boolean initialize();

    /**
     * Sets an optimization assessment.
     *
     * @throws ClassCastException in case the supplied assessment is not suitable for this OptimizationConfiguration
     * @param assessment the assessment to use
     */
    public void setAssessment(OptimizationAssessment assessment);
}
