package com.brimerel.optimization.configuration;

import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A greedy algorithm for bin packing problem.
 * 
 * For each task in workflows, place and evaluate all possible
 * resources that are specified on the task. The task will be
 * assigned to the result, that gives the best optimization criteria.
 * If there are no resources matching, the fall-back result
 * will be returned from the assessment component. This determines,
 * whether the result is assigned to the task or not.
 * 
 */
public class BestFit extends FirstFit {

	/**
	 * Unlike FirstFit, this places the task on every candidate before choosing. An interruption
	 * returns null, so the caller leaves the task as it is.
	 */
	@Override
	protected PlacementResult selectAlternative(Task task,
			final List<Resource> resources) {
		// Captured before any trial placement so the fall-back sees the task's original resource.
		Resource currentResource = task.getResource();

		final int size = resources.size();
		final List<PlacementResult> results = new ArrayList<PlacementResult>(size);
		for (int i = 0; i < size; ++i) {
			if(optimizationState.isInterrupted()){
				return null;
			}
			Resource resource = resources.get(i);
			if (!assessment.assessCandidateFor(resource, task)) {
				continue;
			}

			TimeInterval moveToInterval = new TimeInterval(
					task.getStart(), task.getEnd());
			PlacementPolicy placementPolicy = (PlacementPolicy) resource
					.getPolicyBy("PlacementPolicy");
			// place task on resource
			PlacementResult targetPlacementResult = placementPolicy.place(
					task, resource, moveToInterval,
					"forward", null, null);
			if (assessment.assessPlacement(task, targetPlacementResult)) {
				results.add(targetPlacementResult);
			}
		}
		// select the optimal placement result among the assessed candidates
		PlacementResult targetPlacementResult = assessment.selectPlacement(task, results);
		// Only results that passed assessPlacement reach the fall-back, so it gets an empty list
		// when none passed.
		if (targetPlacementResult == null) {
			// fall-back placement, if available
			targetPlacementResult = assessment.retrieveFallBackPlacement(
					task, currentResource, results);
		}

		return targetPlacementResult;
	}

}
