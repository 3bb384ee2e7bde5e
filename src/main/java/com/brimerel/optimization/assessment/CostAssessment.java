/*
 * Optimization assessment that keeps a configuration only when the total cost reported by the
 * shared cost-calculation handler has not increased. initialize must run first: it looks the
 * handler up in the container and records the starting total as the baseline.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.aps.handler.CostCalculationHandler;
import com.brimerel.optimization.configuration.ConfigurationResult;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ParameterBag;

import org.apache.log4j.Logger;

public class CostAssessment implements OptimizationAssessment {

	// ###########################################################################        

	protected Logger logger = Logger.getLogger(CostAssessment.class);
	
	protected CostCalculationHandler handler;
	protected double totalCost;

	//======================================================================
	@Override
	public void setParameters(ParameterBag params) {
	}

	//======================================================================
	@Override
	public boolean assessConfiguration(ConfigurationResult result) {
		double currentCost = handler.getTotalCost();
		// Ties are accepted, and each accepted configuration lowers the baseline, so later ones
		// are compared against the lowest cost kept so far. The result argument itself is not
		// examined.
		if (currentCost <= totalCost) {
			if (logger.isDebugEnabled()) {
				logger.debug("Keeping swap with new cost: " + currentCost + " (was " + totalCost + ")");
			}
			totalCost = currentCost;
			return true;
		}
		return false;
	}

	// ======================================================================
	@Override
	public boolean initialize() {
		handler  = (CostCalculationHandler) RSPContainerHelper.getComponent("CostCalculationHandler", true);
		totalCost = handler.getTotalCost();
		return true;
	}

	// ######################################################################
}
