package com.brimerel.optimization.configuration;

import com.brimerel.optimization.policy.placement.LoadPlacementResult;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.planning.command.UnplanWorkflowCommand;
import com.rsp.core.planning.policy.PlacementResult;

import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * A greedy algorithm for bin packing problem.
 * 
 * For each task in workflows, place and evaluate all possible
 * resources. The task will be assigned to the result, that gives
 * the best optimization criteria.
 * If the selected result exceeds the load, the task is split. If
 * the load is still exceeded, an overload situation happens and
 * the corresponding top-level workflow will be unplanned.
 *
 */
public class FractionalBestFitNoOverload extends FractionalBestFit {

	/**
	 * Shadows the logger inherited from FirstFit.
	 */
	private static final Logger logger = Logger
			.getLogger(FractionalBestFitNoOverload.class);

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
		while (iterator.hasNext() && !overload) {
			WorkflowElement nextElement = iterator.next();
			processWorkflow(nextElement, iterator);
		}
	}

	@Override
	protected void processTask(Task task,
			ListIterator<WorkflowElement> previousIterator) {
		logger.info("Called");
		if (!assessment.requiresProcessing(task)) {
			return;
		}
		Resource currentResource = task.getResource();
		// selectAlternative may return null, and that value goes straight into exceedsLoad.
		LoadPlacementResult pResult = (LoadPlacementResult) selectAlternative(
				task, task.getAlternativeResources());
		logger.info("Called");
		// Unlike FractionalBestFit, no duplicate check or merge follows here.
		if (assessment.exceedsLoad(task, pResult)) {
			pResult = assessment.splitTask(task,
					pResult, previousIterator);
			// Checked again after the split. If the load is still exceeded, the top-level workflow
			// is unplanned and overload stops all further elements in it.
			if (assessment.exceedsLoad(task, pResult)) {
				overload = true;
				// Reads pResult and its resource, so this branch expects a non-null result
				// whenever the load is exceeded.
				logger.info("Unplanning task " + task.getLocator()
						+ ": overload with load " + pResult.getLoad()
						+ " on Resource "
						+ pResult.getResource().getId());
				UnplanWorkflowCommand command = new UnplanWorkflowCommand();
				command.setWorkflow(task.getTopLevelWorkflow());
				command.doCommand();
			} else {
				// here we assign the task to the placement result
				updatePlacement(task, currentResource, pResult);
			}
		} else {
			// here we assign the task to the placement result
			updatePlacement(task, currentResource, pResult);
		}
	}

	@Override
	protected void processWorkflow(Workflow workflow, List<ICoreObject> initial,
			List<ICoreObject> updated) {
		// Reset per top-level workflow, so an earlier overload does not skip later workflows.
		overload = false;
		super.processWorkflow(workflow, initial, updated);
	}
}
