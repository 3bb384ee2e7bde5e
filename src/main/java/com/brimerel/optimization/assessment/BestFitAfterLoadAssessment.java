/*
 * Variant of the best-fit load assessment whose slack figure also deducts the candidate
 * placement's own load. The selection therefore compares how much room each resource would have
 * left afterwards, not before.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.optimization.policy.placement.LoadPlacementResult;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.stateVariable.LongState;
import com.rsp.core.base.model.stateVariable.StateValue;

public class BestFitAfterLoadAssessment extends BestFitLoadAssessment {

	// ###########################################################################
	
	
	public BestFitAfterLoadAssessment() {
		super();
	}
	
	@Override
	long computeLoadSlack(long timeRef, LoadPlacementResult lRes) {
		
		Resource res = lRes.getResource();
		long load = lRes.getLoad();
		
		LongState loadState = (LongState) res.getStateVariableBy("Load");
		LongState loadBoundState = (LongState) res.getStateVariableBy("Load-Bound");
		
		// Example: bound 100, current load 60 and placement load 30 give slack 10. An overflowing
		// placement yields a negative value, which the inherited minimum-slack selection ranks as
		// the tightest fit.
		StateValue stateVal = loadState.getValueAt(timeRef);
		StateValue boundVal = loadBoundState.getValueAt(timeRef);
		
		long currentLoad = (Long)stateVal.getValue();
		long bound = (Long)boundVal.getValue();  

		// slack remaining after the placement's own load is added
		return (bound - currentLoad - load);
		
		
	}
}
