/*
 * Places each task of the given workflows on the first alternative resource whose forward
 * placement the assessment accepts, or on the assessment's fall-back placement otherwise.
 * computeConfiguration handles each workflow in turn: it saves a copy, unplans the workflow if it
 * is past CREATED, then walks its elements depth-first and applies each chosen placement through
 * SetTaskPlacementCommand. setParameters and setAssessment must run first, because
 * optimizationState and assessment are used without null checks. If the shared interruption flag
 * is set by the end of the pass, rollback restores the saved placements.
 */
package com.brimerel.optimization.configuration;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.assessment.PlacementAssessment;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.SetTaskPlacementCommand;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.planning.command.UnplanWorkflowCommand;
import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * A greedy algorithm for bin packing problem.
 * 
 * For each task in workflows, first resource, matching optimization
 * criteria will be taken and the task will be assigned to this
 * resource immediately. If no resource matches, the fall-back
 * placement is retrieved from the assessment component.
 * The forward padding strategy is used, when placing the task on
 * resource.
 * 
 */
public class FirstFit implements OptimizationConfiguration {

	protected static final Logger logger = Logger.getLogger(FirstFit.class);
	
	/**
	 * Cast in setAssessment, so any other OptimizationAssessment type fails there with a
	 * ClassCastException.
	 */
	protected PlacementAssessment assessment;
	/**
	 * Taken from the optimization handler and polled between elements and between resources so
	 * that a pass can stop early.
	 */
	protected OptimizationState optimizationState;
	
	@Override
	public void setParameters(ParameterBag parameters) {
		OptimizationHandler optimizationHandler = (OptimizationHandler) RSPContainerHelper.getComponent(OptimizationHandler.class.getSimpleName(), true);
		optimizationState = optimizationHandler.getOptimizationState();
	}
	
	@Override
	public void setAssessment(OptimizationAssessment assessment) {
		this.assessment = (PlacementAssessment) assessment;
	}

	@Override
	public boolean initialize() {
		logger.info("Initializing " + getClass().getName());
		return true;
	}

	@Override
	public ConfigurationResult computeConfiguration(List<ICoreObject> workflows) {
		final int size = workflows.size();
		List<ICoreObject> initial = new ArrayList<ICoreObject>(size);
		List<ICoreObject> updated = new ArrayList<ICoreObject>(size);
		for(ICoreObject coreObject : workflows){
			processWorkflow((Workflow)coreObject, initial, updated);
		}
		ConfigurationResult result = new ConfigurationResult(initial,
				updated);
		if(optimizationState.isInterrupted()){
			rollback(result);
			// Both lists now hold the saved copies, so the caller sees the workflows as unchanged.
			result = new ConfigurationResult(initial, initial);
		}
		return result;
	}

	protected void processWorkflow(Workflow workflow, List<ICoreObject> initial,
			List<ICoreObject> updated) {
		// save copy of the initial state of workflow
		initial.add(workflow.getCopy());
		// Only states ordered after CREATED are unplanned, which clears earlier placements before
		// the tasks are placed again.
		if (workflow.getState().compareTo(PlanningState.CREATED) > 0) {
			UnplanWorkflowCommand command = new UnplanWorkflowCommand();
			command.setWorkflow(workflow);
			command.doCommand();
		}
		// A top-level workflow has no enclosing list, so no iterator is passed.
		processWorkflow(workflow, null);
		updated.add(workflow);
	}

	protected void processWorkflow(WorkflowElement workflowElement, ListIterator<WorkflowElement> previousIterator) {
		if(optimizationState.isInterrupted())
		{
			return;
		}
		if (workflowElement instanceof Task) {
			processTask((Task) workflowElement, previousIterator);
			return;
		}

		Workflow workflow = (Workflow) workflowElement;
		ListIterator<WorkflowElement> iterator = workflow
				.getOriginalElementList().listIterator();
		while (iterator.hasNext()) {
			WorkflowElement nextElement = iterator.next();
			processWorkflow(nextElement, iterator);
		}
	}
	
	protected void processTask(Task task, ListIterator<WorkflowElement> previousIterator){
		if (!assessment.requiresProcessing(task)) {
			return;
		}
		Resource currentResource = task.getResource();
		PlacementResult pResult = selectAlternative(task, task.getAlternativeResources());
		if (pResult != null) {
			// here we assign the task to the placement result
			updatePlacement(task, currentResource, pResult);
		}
	}

	protected PlacementResult selectAlternative(Task task,
			final List<Resource> resources) {
		Resource currentResource = task.getResource();
		final int size = resources.size();
		final List<PlacementResult> results = new ArrayList<PlacementResult>(size);
		for (int i = 0; i < size; ++i) {
			if(optimizationState.isInterrupted())
			{
				// A null result makes processTask leave the task untouched.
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
			// Every tried placement is kept, including rejected ones, for the fall-back. For
			// example, with resources A, B and C, where A fails the candidate check, B is placed
			// but rejected and C is accepted, results becomes [B, C] and C is returned without
			// trying any further resources.
			results.add(targetPlacementResult);
			
			if(assessment.assessPlacement(task, targetPlacementResult)) {
				return targetPlacementResult;
			}
		}

		// Reached only when no placement was accepted; if this also returns null, the task keeps
		// its current placement.
		return assessment.retrieveFallBackPlacement(task, currentResource, results);
	}

	protected void updatePlacement(Task task, Resource oldResource,
			PlacementResult placementResult) {
		SetTaskPlacementCommand command = new SetTaskPlacementCommand();
		command.setTargetPlacementResult(placementResult);
		command.setTask(task);
		command.doCommand();
	}

	@Override
	public void rollback(ConfigurationResult configurationResult) {
		List<ICoreObject> initial = configurationResult.getInitial();
		List<ICoreObject> updated = configurationResult.getUpdated();

		Workflow oldWorkflow = null;
		Workflow newWorkflow = null;
		List<WorkflowElement> oldTasks = null;
		List<WorkflowElement> newTasks = null;
		Task oldTask = null;
		Task newTask = null;

		// Pairs copies and live workflows by index, so both lists must have the same length and
		// order, and their flat element lists must align and contain only tasks.
		for (int i = 0, size = initial.size(); i < size; ++i) {
			oldWorkflow = (Workflow) initial.get(i);
			newWorkflow = (Workflow) updated.get(i);

			oldTasks = oldWorkflow.getElementsFlatList();
			newTasks = newWorkflow.getElementsFlatList();
			for (int j = 0, tSize = oldTasks.size(); j < tSize; ++j) {
				oldTask = (Task) oldTasks.get(j);
				newTask = (Task) newTasks.get(j);

				// reset task placement
				TimeInterval moveToInterval = new TimeInterval(
						oldTask.getStart(), oldTask.getEnd());
				PlacementPolicy placementPolicy = (PlacementPolicy) oldTask
						.getResource().getPolicyBy(
								"PlacementPolicy");
				// place task on resource
				PlacementResult targetPlacementResult = placementPolicy.place(
						newTask, oldTask.getResource(), moveToInterval,
						"forward", null, null);
				updatePlacement(newTask, newTask.getResource(),
						targetPlacementResult);
			}
		}
	}
}
