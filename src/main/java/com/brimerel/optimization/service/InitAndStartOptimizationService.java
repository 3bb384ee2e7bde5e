/*
 * Starts an optimization run from a stored setup after first creating workflows for orders.
 * doService refuses to start while a task is scheduled, resolves the setup by key and records a
 * new OptimizationState. It then commits a transaction holding InitOrdersForOptimizationCommand
 * and writes the new workflow ids into the setup's "workflowIDList" strategy parameter. Last, it
 * builds and initializes the setup's strategy, assessment and configuration classes and hands them
 * to the handler as an AsynchronousOptimizationRun.
 */
package com.brimerel.optimization.service;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.base.AsynchronousOptimizationRun;
import com.brimerel.optimization.base.Configuration;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.command.InitOrdersForOptimizationCommand;
import com.brimerel.optimization.configuration.OptimizationConfiguration;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.brimerel.optimization.i18n.OptimizationMessages;
import com.brimerel.optimization.strategy.OptimizationStrategy;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.StringListParameter;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.i18n.RSPMessages;

import java.util.List;

public class InitAndStartOptimizationService extends AbstractService {

	private static final long serialVersionUID = 1l;

	/**
	 * The caller fills in the setup key, the order type passed to the init command, and the
	 * timeout and iteration limit stored in the new OptimizationState.
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		public String optimizationKey;
		public String orderType;
		public long timeout;
		public int maxIterations;

	}

	public ServiceResult doService(ServiceArgument serviceArgument) throws Exception {
		final Argument arg = (Argument) serviceArgument;

		/*
		 * Check if an optimization task is already scheduled
		 */
		final OptimizationHandler handler = (OptimizationHandler) RSPContainerHelper.getComponent(
				OptimizationHandler.class.getSimpleName(), true);
		if (handler.isOptimizationTaskScheduled()) {
			throw RSPMessages.newRspMsgEx("An optimization is already running");
		}
		final Configuration conf = handler.getSetupBy(arg.optimizationKey);
		if (conf == null) {
			throw RSPMessages.newRspMsgEx(OptimizationMessages.getString("optimization.setupNotFound", "key",
					arg.optimizationKey));
		}
		//update the optimization state if everything alright
		final OptimizationState optimizationState = new OptimizationState(arg.optimizationKey, arg.timeout,
				arg.maxIterations);
		// The state is replaced before workflows are created or components initialized, so if a
		// later step throws, the handler keeps this new state although no task was added.
		handler.setOptimizationState(optimizationState);

		// Prepare the init command that creates the workflows for the orders
		final InitOrdersForOptimizationCommand initCommand = new InitOrdersForOptimizationCommand();
		initCommand.setOrderType(arg.orderType);

		final RSPTransaction transaction = BrimerelAgent.getTransaction(this);
		transaction.addCommand(initCommand);
		// The init command runs as part of this transaction, and its new workflows are read from
		// the command only after commit.
		transaction.commit();

		//fill in the newly created workflows
		final ParameterBag strategyParameters = conf.getStrategyParameters();
		// The cast requires that parameter to be a StringListParameter. The list is cleared first
		// so it holds only the ids of workflows created by this call, not ids left from an earlier
		// start.
		final StringListParameter param = (StringListParameter) strategyParameters.getParameterBy("workflowIDList");
		param.getValue().clear();
		final List<Workflow> workflowList = initCommand.getNewWorkflows();
		for (final Workflow workflow : workflowList) {
			param.getValue().add(workflow.getId());
		}

		// Each component is a fresh instance of the class named by the setup, created with
		// newInstance, which needs an accessible no-argument constructor.
		final OptimizationAssessment assessment = conf.getAssessmentClass().newInstance();
		final OptimizationStrategy strategy = conf.getStrategyClass().newInstance();
		final OptimizationConfiguration configuration = conf.getConfigurationClass()
				.newInstance();

		strategy.setParameters(strategyParameters);
		assessment.setParameters(conf.getAssessmentParameters());
		configuration.setParameters(conf.getConfigurationParameters());

		// The assessment is attached to the configuration before any initialize call runs.
		configuration.setAssessment(assessment);
		// The single & does not short-circuit, so all three initialize methods run even when an
		// earlier one returns false. For example, if strategy returns false, assessment and
		// configuration are still initialized, and the start then fails.
		if (!(strategy.initialize() & assessment.initialize() & configuration.initialize())) {
			throw RSPMessages.newRspMsgEx("Could not initialize.");
		}

		// A false result from the handler is reported with the same already-running message as the
		// check at the top.
		final boolean success = handler.addOptimizationTask(new AsynchronousOptimizationRun(strategy, configuration,
				assessment));
		if (!success) {
			throw RSPMessages.newRspMsgEx("An optimization is already running");
		}

		// This returns a SimpleServiceResult built with no argument, while
		// StartOptimizationService returns SimpleServiceResult(1).
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

}
