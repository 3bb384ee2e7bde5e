package com.brimerel.optimization.handler;

import com.brimerel.optimization.base.Configuration;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.base.OptimizationTask;

import java.util.Map;

/**
 * This is the top-level interface of the Optimization Component.
 * 
 */
public interface OptimizationHandler
{

    /**
     * Method that returns a copy of the map with the setups loaded.
     * @return {@link Map<String, Configuration>}.
     */
    public Map<String, Configuration> getSetupMap();

    /**
     * Method that returns the Setup configuration with the id, if existent.
     * @param id {@link String} The setup's id.
     * @return {@link Configuration}. <code>null</code> if the setup is not found.
     */
    public Configuration getSetupBy(String id);

    /**
     * Returns the current optimization state.
     */
    public OptimizationState getOptimizationState();

    /**
     * Tells whether an optimization task is currently scheduled.
     */
    public boolean isOptimizationTaskScheduled();

    /**
     * Schedules the given optimization task.
     * @param optimizationTask the task to schedule
     */
    public boolean addOptimizationTask(OptimizationTask optimizationTask);

    /**
     * Stops the running optimization.
     */
    public void stopOptimization();

    /**
     * Runs the optimization.
     */
    public void runOptimization();

    /**
     * Finishes the optimization.
     */
    public void finishOptimization();

    /**
     * Sets the optimization state.
     * @param optimizationState the new state
     */
    public void setOptimizationState(OptimizationState optimizationState);

}
