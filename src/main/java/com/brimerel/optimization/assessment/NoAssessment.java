/*
 * Assessment with no criterion: parameters are ignored, initialization always reports success, and
 * assessConfiguration returns true for every result.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.optimization.configuration.ConfigurationResult;
import com.rsp.core.base.model.ParameterBag;

public class NoAssessment implements OptimizationAssessment {

	// ######################################################################
	@Override
	public void setParameters(ParameterBag params) {
	}
	
	// ######################################################################
	@Override
	public boolean assessConfiguration(ConfigurationResult result) {
		return true;
	}
	
	// ######################################################################
	@Override
	public boolean initialize() {
		return true;
	}
	
	// ######################################################################
}
