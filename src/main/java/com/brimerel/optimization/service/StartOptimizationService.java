/*
 * Starts an optimization run for a stored setup using parameter bags supplied by the caller in
 * place of the setup's own. doService checks that no task is scheduled, requires the setup key to
 * exist and stores a new OptimizationState. It then instantiates the setup's assessment, strategy
 * and configuration classes and gives each its bag from the argument. Finally it initializes all
 * three and submits them to the handler as an AsynchronousOptimizationRun.
 */
package com.brimerel.optimization.service;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.base.AsynchronousOptimizationRun;
import com.brimerel.optimization.base.Configuration;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.configuration.OptimizationConfiguration;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.brimerel.optimization.i18n.OptimizationMessages;
import com.brimerel.optimization.strategy.OptimizationStrategy;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.i18n.RSPMessages;

public class StartOptimizationService extends AbstractService {

	private static final long serialVersionUID = 1l;

	/**
	 * The three bags go straight to the components, and the setup contributes only the classes to
	 * instantiate.
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		public String optimizationSetupKey;
		public ParameterBag strategyParameters;
		public ParameterBag assessmentParameters;
		public ParameterBag configurationParameters;
		public long timeout;
		public int maxIterations;

	}

	public ServiceResult doService(final ServiceArgument serviceArgument) throws Exception {
		final Argument arg = (Argument) serviceArgument;

		final String optimizationSetupKey = arg.optimizationSetupKey;

		/*
		 * Check if an optimization task is already scheduled
		 */
		final OptimizationHandler handler = (OptimizationHandler) RSPContainerHelper.getComponent(
				OptimizationHandler.class.getSimpleName(), true);
		if (handler.isOptimizationTaskScheduled()) {
			throw RSPMessages.newRspMsgEx("An optimization is already running");
		}

		// The setup is still required even though its parameter bags are not used, because the
		// component classes come from it.
		final Configuration conf = handler.getSetupBy(optimizationSetupKey);
		if (conf == null) {
			throw RSPMessages.newRspMsgEx(OptimizationMessages.getString("optimization.setupNotFound", "key",
					optimizationSetupKey));
		}

		//update the optimization state if everything alright
		final OptimizationState optimizationState = new OptimizationState(arg.optimizationSetupKey, arg.timeout,
				arg.maxIterations);
		// The state is set before any component is created, so a later failure leaves this state
		// in the handler with no task added.
		handler.setOptimizationState(optimizationState);

		final OptimizationAssessment assessment = conf.getAssessmentClass().newInstance();
		final OptimizationStrategy strategy = conf.getStrategyClass().newInstance();
		final OptimizationConfiguration configuration = conf.getConfigurationClass()
				.newInstance();
		// The bags are passed on as given, and nothing in this method checks them for null.
		final ParameterBag strategyParameters = arg.strategyParameters;
		final ParameterBag assessmentParameters = arg.assessmentParameters;
		final ParameterBag configurationParameters = arg.configurationParameters;

		strategy.setParameters(strategyParameters);
		assessment.setParameters(assessmentParameters);
		configuration.setParameters(configurationParameters);

		configuration.setAssessment(assessment);
		// The single & keeps all three initialize calls running even after one returns false, and
		// any false aborts the start.
		if (!(strategy.initialize() & assessment.initialize() & configuration.initialize())) {
			throw RSPMessages.newRspMsgEx("Could not initialize.");
		}

		// A false return from the handler is reported with the same already-running message as the
		// earlier check.
		final boolean success = handler.addOptimizationTask(new AsynchronousOptimizationRun(strategy, configuration,
				assessment));
		if (!success) {
			throw RSPMessages.newRspMsgEx("An optimization is already running");
		}

		return new SimpleServiceResult(1);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

}
