/*
 * Declares an assessment that adds methods over tasks, resources and placement results to
 * OptimizationAssessment: yes or no checks, choosing one result from a collection, a fallback
 * built from infeasible results, a load check, and splitting, duplicate lookup and merging of
 * tasks.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.optimization.policy.placement.LoadPlacementResult;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.planning.policy.PlacementResult;

import java.util.Collection;
import java.util.ListIterator;

public interface PlacementAssessment extends OptimizationAssessment {

  boolean requiresProcessing(WorkflowElement element);

  boolean assessCandidateFor(Resource resource, Task task);

  boolean assessPlacement(Task task, PlacementResult result);

  PlacementResult selectPlacement(Task task, Collection<PlacementResult> results);

  PlacementResult retrieveFallBackPlacement(Task task, Resource resource, Collection<PlacementResult> infeasibles);

  boolean exceedsLoad(Task task, LoadPlacementResult result);

  /**
   * The ListIterator over workflow elements gives access to the caller's current position and
   * allows the sequence to be changed in place while it is being walked.
   */
  LoadPlacementResult splitTask(Task task, LoadPlacementResult result, ListIterator<WorkflowElement> basisIterator);

  Task isDuplicate(Task task);

  void mergeTask(Task taskA, Task taskB, ListIterator<WorkflowElement> basisIterator);
}
