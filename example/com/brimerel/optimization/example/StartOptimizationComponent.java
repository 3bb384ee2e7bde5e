package com.brimerel.optimization.example;

import com.brimerel.optimization.handler.DefaultOptimizationHandler;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.rsp.core.base.RSPContainerHelper;

/**
 * Does the platform's part of starting the optimization component: sets the
 * configuration path, registers {@link DefaultOptimizationHandler} as
 * component <code>OptimizationHandler</code>, calls <code>initializeRSP()</code>
 * and prints the outcome.
 */
public class StartOptimizationComponent
{

    public static void main(String[] args)
    {
        // Only fills in the default "config" path when none was given, so a path set with -D on
        // the command line wins.
        if (System.getProperty(RSPContainerHelper.CONFIG_PATH_PROPERTY) == null)
        {
            System.setProperty(RSPContainerHelper.CONFIG_PATH_PROPERTY, "config");
        }
        DefaultOptimizationHandler handler = new DefaultOptimizationHandler();
        // The handler is registered under the interface's simple name "OptimizationHandler" before
        // initializeRSP() is called on it.
        RSPContainerHelper.registerComponent(OptimizationHandler.class.getSimpleName(), handler);

        // A false result is reported as a refused licence, and then no setups are listed.
        if (handler.initializeRSP())
        {
            System.out.println("Optimization component initialized with the setups "
                    + handler.getSetupMap().keySet());
        }
        else
        {
            System.out.println("The licence was refused: the optimization component was not initialized"
                    + " and loaded no setups.");
        }
    }
}
