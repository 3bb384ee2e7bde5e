package com.brimerel.optimization.configuration;

import com.brimerel.optimization.policy.placement.LoadPlacementResult;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * A greedy algorithm for bin packing problem.
 * 
 * For each task in workflows, place and evaluate all possible
 * resources. The task will be assigned to the result, that gives
 * the best optimization criteria.
 * If there are no resources matching, the fall-back result, chosen
 * among all placement results, will be returned from the assessment
 * component. This determines, whether the result is assigned to the
 * task or not. Tasks exceeding the load are split and duplicates
 * are merged.
 *
 */
public class FractionalBestFit extends BestFit {

	/**
	 * Every resource is placed, candidate or not. Only matching results that pass assessment
	 * compete in selectPlacement, while the fall-back chooses among all of them.
	 */
	@Override
	protected PlacementResult selectAlternative(Task task,
			final List<Resource> resources) {
		Resource currentResource = task.getResource();

		final int size = resources.size();
		final List<PlacementResult> results = new ArrayList<PlacementResult>(size);
		final List<PlacementResult> allResults = new ArrayList<PlacementResult>(size);
		// One interval, built from the task's start and end before any trial placement, is shared
		// by all resources.
		final TimeInterval moveToInterval = new TimeInterval(task.getStart(),
				task.getEnd());
		for (int i = 0; i < size; ++i) {
			Resource resource = resources.get(i);
			final boolean matches = assessment.assessCandidateFor(resource, task);

			PlacementPolicy placementPolicy = (PlacementPolicy) resource
					.getPolicyBy("PlacementPolicy");
			// place task on resource
			PlacementResult targetPlacementResult = placementPolicy.place(
					task, resource, moveToInterval,
					"forward", null, null);
			if (matches && assessment.assessPlacement(task, targetPlacementResult)) {
				results.add(targetPlacementResult);
			}
			allResults.add(targetPlacementResult);
		}
		
		// select the optimal placement result among the assessed candidates
		PlacementResult targetPlacementResult = assessment.selectPlacement(task, results);
		if (targetPlacementResult == null) {
			// fall-back placement results, if available
			targetPlacementResult = assessment.retrieveFallBackPlacement(task, currentResource, allResults);
		}

		return targetPlacementResult;
	}

	@Override
	protected void processTask(Task task,
			ListIterator<WorkflowElement> previousIterator) {
		if (!assessment.requiresProcessing(task)) {
			return;
		}
		Resource currentResource = task.getResource();
		// The placement policies must return LoadPlacementResult here. A null result passes the
		// cast and still reaches exceedsLoad.
		LoadPlacementResult pResult = (LoadPlacementResult) selectAlternative(
				task, task.getAlternativeResources());
		if(assessment.exceedsLoad(task, pResult)) {
			// The split may return null, in which case the task is not reassigned.
			pResult = assessment.splitTask(task, pResult, previousIterator);
		}
		if (pResult != null) {
			// here we assign the task to the placement result
			updatePlacement(task, currentResource, pResult);
		}
		
		/*
		 * If we assign the task to a duplicate, then
		 * we should update iterator and perform
		 * merge operation.
		 */
		Task duplicate = assessment.isDuplicate(task);
		// The iterator is first moved so the task is the last element it returned, and only then
		// is the merge done.
		if(duplicate != null) {
			updateIterator(previousIterator, task);
			assessment.mergeTask(task, duplicate, previousIterator);
		}
	}

	/**
	 * Leaves the cursor just after task. Example: with the cursor between X and T, previous()
	 * returns X, next() returns X, then next() returns T. With no previous element, a single
	 * next() is assumed to return the task, unchecked.
	 */
	protected void updateIterator(
			ListIterator<WorkflowElement> previousIterator, Task task) {
		boolean hasPrevious = previousIterator.hasPrevious();
		if(hasPrevious) {
			WorkflowElement element = previousIterator.previous();
			if(element == task) {
				previousIterator.next();
			} else {
				previousIterator.next();
				element = previousIterator.next();
				if(element != task) {
					// The mismatch is only logged, and the cursor stays after the wrong element.
					logger.error("Wrong task returned!");
				}
			}
		} else {
			previousIterator.next();
		}
	}
}
