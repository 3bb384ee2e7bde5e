/*
 * Stops the current optimization by calling stopOptimization on the container's
 * OptimizationHandler, then returns SimpleServiceResult(1). It takes no argument:
 * getArgumentInstance returns null, and doService never reads the argument it receives.
 */
package com.brimerel.optimization.service;

import com.brimerel.optimization.handler.OptimizationHandler;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;

public class StopOptimizationService extends AbstractService {

	private static final long serialVersionUID = 1l;

	public ServiceResult doService(final ServiceArgument serviceArgument) throws Exception {

		final OptimizationHandler handler = (OptimizationHandler) RSPContainerHelper.getComponent(
				OptimizationHandler.class.getSimpleName(), true);
		// Behaviour when no optimization is running is left entirely to the handler's
		// stopOptimization.
		handler.stopOptimization();
		return new SimpleServiceResult(1);
	}

	@Override
	public ServiceArgument getArgumentInstance() {
		return null;
	}

}
