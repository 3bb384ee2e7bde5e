package com.brimerel.optimization.configuration;

import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.planning.command.UnplanWorkflowCommand;
import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * A greedy algorithm for bin packing problem with the emphasize to
 * not cause an overload on resources.
 * 
 * For each task in workflows, first resource, matching optimization
 * criteria will be taken and the task will be assigned to this
 * resource immediately. If no resource matches, an overload
 * situation will be reported instead.
 * If an overload happens, the corresponding top-level workflow
 * will be unplanned and its processing stops.
 * 
 */
public class FirstFitNoOverload extends FirstFit {

	/**
	 * Set when a task cannot be placed. Every loop at any depth of the current top-level workflow
	 * then stops.
	 */
	private boolean overload = false;

	@Override
	protected void processWorkflow(WorkflowElement workflowElement,
			ListIterator<WorkflowElement> previousIterator) {
		if(optimizationState.isInterrupted())
		{
			return;
		}
		if (workflowElement instanceof Task) {
			processTask((Task) workflowElement, previousIterator);
			return;
		}

		Workflow workflow = (Workflow) workflowElement;
		ListIterator<WorkflowElement> iterator = workflow.getElements()
				.listIterator();
		// Once overload is set, the remaining elements are skipped, including those of enclosing
		// workflows.
		while (iterator.hasNext() && !overload) {
			WorkflowElement nextElement = iterator.next();
			processWorkflow(nextElement, iterator);
		}
	}

	@Override
	protected void processTask(Task task,
			ListIterator<WorkflowElement> previousIterator) {
		if (!assessment.requiresProcessing(task)) {
			return;
		}
		Resource currentResource = task.getResource();
		PlacementResult pResult = selectAlternative(task,
				task.getAlternativeResources());
		if (pResult != null) {
			// here we assign the task to the placement result
			updatePlacement(task, currentResource, pResult);
		} else {
			// A null result counts as overload. This includes an interruption, so an interrupted
			// run also unplans the top-level workflow.
			overload = true;
			UnplanWorkflowCommand command = new UnplanWorkflowCommand();
			// The whole top-level workflow is unplanned, not just the enclosing sub-workflow.
			command.setWorkflow(task.getTopLevelWorkflow());
			command.doCommand();
		}
	}

	@Override
	protected PlacementResult selectAlternative(Task task,
			final List<Resource> resources) {
		final int size = resources.size();
		final List<PlacementResult> results = new ArrayList<PlacementResult>(
				size);
		for (int i = 0; i < size; ++i) {
			if(optimizationState.isInterrupted())
			{
				return null;
			}
			Resource resource = resources.get(i);
			if (!assessment.assessCandidateFor(resource, task)) {
				continue;
			}

			TimeInterval moveToInterval = new TimeInterval(task.getStart(),
					task.getEnd());
			PlacementPolicy placementPolicy = (PlacementPolicy) resource
					.getPolicyBy("PlacementPolicy");
			// place task on resource
			PlacementResult targetPlacementResult = placementPolicy.place(task,
					resource, moveToInterval, "forward",
					null, null);
			results.add(targetPlacementResult);
			
			if(assessment.assessPlacement(task, targetPlacementResult)) {
				return targetPlacementResult;
			}
		}

		// No fall-back here. Null is the overload signal for processTask.
		return null;
	}

	@Override
	protected void processWorkflow(Workflow workflow, List<ICoreObject> initial,
			List<ICoreObject> updated) {
		// Reset per top-level workflow, so an overload in one does not stop the next.
		overload = false;
		super.processWorkflow(workflow, initial, updated);
	}
}
