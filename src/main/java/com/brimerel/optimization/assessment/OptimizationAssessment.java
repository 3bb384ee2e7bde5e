/*
 * Contract for deciding whether a configuration is kept: implementations receive parameters, are
 * initialized, and then give a true-or-false verdict on each configuration result.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.optimization.configuration.ConfigurationResult;
import com.rsp.core.base.model.ParameterBag;

public interface OptimizationAssessment {
	
	// ######################################################################
	public void setParameters(ParameterBag params); 
	
	public boolean assessConfiguration(ConfigurationResult result);		
	
	public boolean initialize();
	
	// ######################################################################
}
