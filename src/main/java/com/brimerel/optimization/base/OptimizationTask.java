/*
 * Base for optimization work scheduled as a java.util.TimerTask: it stores the strategy,
 * configuration and assessment passed in and, on construction, looks up the OptimizationHandler
 * from the container and takes its OptimizationState. Subclasses share these protected fields and
 * implement run.
 */
package com.brimerel.optimization.base;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.configuration.OptimizationConfiguration;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.brimerel.optimization.strategy.OptimizationStrategy;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.i18n.RSPMessages;

import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Abstract super-class for all tasks to be ran as part of an optimization run, e.g.
 * {@link AsynchronousOptimizationRun}. Holds attributes shared by all implementations of {@link OptimizationTask}.
 * 
 */
public abstract class OptimizationTask extends TimerTask {

	/**
	 * Static and bound to this class, so subclasses that use this field log under the
	 * OptimizationTask logger name.
	 */
	protected static Logger logger = Logger.getLogger(OptimizationTask.class);

	protected OptimizationStrategy strategy;
	protected OptimizationConfiguration configuration;
	protected OptimizationAssessment assessment;
	protected OptimizationHandler handler;
	protected OptimizationState optimizationState;

	public OptimizationTask(OptimizationStrategy strategy, OptimizationConfiguration configuration,
	    OptimizationAssessment assessment) {
		super();
		this.strategy = strategy;
		this.configuration = configuration;
		this.assessment = assessment;
		this.handler = (OptimizationHandler) RSPContainerHelper.getComponent(OptimizationHandler.class.getSimpleName(),
		    true);
		optimizationState = handler.getOptimizationState();
		// Fails at construction when the handler has no state, so a constructed task starts out
		// with a state for its run loop.
		if (optimizationState == null) {
			throw RSPMessages.newRspMsgEx("No optimization state configured on OptimizationHandler!");
		}
	}
}
