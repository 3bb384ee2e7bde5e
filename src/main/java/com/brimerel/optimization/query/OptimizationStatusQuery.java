/*
 * Reports the handler's current optimization state as a list of zero or one entries.
 */
package com.brimerel.optimization.query;

import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.query.AbstractRSPQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptimizationStatusQuery extends AbstractRSPQuery<OptimizationState> {

	private static final long serialVersionUID = 1l;

	public List<OptimizationState> doQuery() {
		final List<OptimizationState> states = new ArrayList<OptimizationState>(1);
		final OptimizationHandler handler = (OptimizationHandler) RSPContainerHelper.getComponent(
				OptimizationHandler.class.getSimpleName(), true);
		final OptimizationState state = handler.getOptimizationState();
		// Before any state has been set, this returns an immutable empty list rather than the
		// presized ArrayList.
		if (state == null) {
			return Collections.emptyList();
		}
		// The list gets state.copy() instead of the state object itself, so the handler's own
		// instance is not placed in the result.
		states.add(state.copy());
		return states;
	}

}
