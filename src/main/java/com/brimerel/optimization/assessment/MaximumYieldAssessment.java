/*
 * Keeps a configuration only when the average value of the "Yield in %" entries in the shared
 * cost-calculation handler has not dropped. initialize looks up the handler, records the starting
 * average as the baseline and prints it; it must run before any assessment.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.aps.handler.CostCalculationHandler;
import com.brimerel.optimization.configuration.ConfigurationResult;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ParameterBag;

import org.apache.log4j.Logger;

public class MaximumYieldAssessment implements OptimizationAssessment {

	// ###########################################################################        

	protected Logger logger = Logger.getLogger(MaximumYieldAssessment.class);
	
	protected CostCalculationHandler handler;
	protected double totalCost;

	//======================================================================
	@Override
	public void setParameters(ParameterBag params) {
	}

	//======================================================================
	@Override
	public boolean assessConfiguration(ConfigurationResult result) {
		
		int numberOfYieldFactors = handler.getCostByType("Yield in %").size();
		// The average is the type's total divided by its entry count; for example, a total of 270
		// over 3 entries gives 90. The division is in floating point, so with no entries it yields
		// infinity or NaN rather than an exception.
		double currentCost = handler.getTotalByType("Yield in %") / numberOfYieldFactors;
		
		// Ties pass, and each kept configuration raises the baseline to its average.
		if (currentCost >= totalCost) {
			if (logger.isDebugEnabled()) {
				logger.debug("Keeping swap with new cost: " + currentCost + " (was " + totalCost + ")");
			}
			System.out.println("Keeping swap with new cost: " + currentCost + " (was " + totalCost + ")");
			totalCost = currentCost;
			return true;
		}
		return false;
	}

	// ======================================================================
	@Override
	public boolean initialize() {
		handler  = (CostCalculationHandler) RSPContainerHelper.getComponent("CostCalculationHandler", true);
		int numberOfYieldFactors = handler.getCostByType("Yield in %").size();
		System.out.println(">> Assessment:  found "+numberOfYieldFactors+"  YieldFactors");
		totalCost = handler.getTotalByType("Yield in %") / numberOfYieldFactors;
		System.out.println(">> Assessment:  total Yield = "+totalCost);
		return true;
	}

	// ######################################################################
}
