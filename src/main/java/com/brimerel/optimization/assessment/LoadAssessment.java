/*
 * Default placement assessment that judges tasks of type "Use" against their resources' capacity,
 * read at the task's start time from the "Load" and "Load-Bound" state variables. It decides which
 * tasks need work, which resources and placements stay within the bound, and how to fall back when
 * none do. It also splits a task across resources or merges duplicates, editing the workflow
 * through the caller's list iterator and issuing planning commands. Every configuration passes its
 * configuration check.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.optimization.configuration.ConfigurationResult;
import com.brimerel.optimization.policy.placement.LoadBalancingPlacement;
import com.brimerel.optimization.policy.placement.LoadPlacementResult;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.SetTaskPlacementCommand;
import com.rsp.core.base.command.SetToCreatedCommand;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.stateVariable.LongState;
import com.rsp.core.base.model.stateVariable.StateValue;
import com.rsp.core.helper.RSPMath;
import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

// ###########################################################################

public class LoadAssessment implements PlacementAssessment {

	// ###########################################################################

	protected static final Logger logger = Logger.getLogger(LoadAssessment.class);

	// ######################################################################
	@Override
	public void setParameters(ParameterBag params) {
	}

	// ######################################################################
	@Override
	public boolean initialize() {
		
		logger.info("Initializing " + this.getClass().getName()); 
		
		return true;
	}

	// ###########################################################################
	@Override
	public boolean assessConfiguration(ConfigurationResult result) {
		return true; // all configs are consider acceptable
	}

	// ###########################################################################
	@Override
	public boolean requiresProcessing(WorkflowElement element) {
		Task task = (Task) element;

		if (task.getType().equals("Use")) {
			// Tasks whose state orders before PLANNED always need processing; planned ones need it
			// only when their resource is already overloaded at the start time.
			if (task.getState().compareTo(PlanningState.PLANNED) < 0) {
				return true;
			}

			else {
				Resource resource = task.getResource();
				LongState loadState = (LongState) resource.getStateVariableBy("Load");
				LongState loadBoundState = (LongState) resource.getStateVariableBy("Load-Bound");

				long taskStart = task.getStart();
				StateValue stateVal = loadState.getValueAt(taskStart);
				StateValue boundVal = loadBoundState.getValueAt(taskStart);

				long load = (Long) stateVal.getValue();
				long bound = (Long) boundVal.getValue();

				// Being exactly at the bound does not count as overloaded.
				if (load > bound) {
					return true;
				}

			}
		}

		return false;

	}

	// ######################################################################
	@Override
	public boolean assessCandidateFor(Resource candidate, Task task) {
		long taskStart = task.getStart();

		LongState loadState = (LongState) candidate.getStateVariableBy("Load");
		LongState loadBoundState = (LongState) candidate.getStateVariableBy("Load-Bound");

		StateValue stateVal = loadState.getValueAt(taskStart);
		StateValue boundVal = loadBoundState.getValueAt(taskStart);

		// Strict comparison: a resource exactly at its bound is rejected as a candidate, whereas
		// assessPlacement accepts a placement that lands exactly on the bound.
		if ((Long) stateVal.getValue() < (Long) boundVal.getValue()) {
			return true;
		} else {
			return false;
		}
	}

	// ######################################################################
	@Override
	public boolean assessPlacement(Task task, PlacementResult possibleResult) {
		
		LoadPlacementResult lRes = (LoadPlacementResult) possibleResult;
		Resource res = lRes.getResource();

		LongState loadState = (LongState) res.getStateVariableBy("Load");
		LongState loadBoundState = (LongState) res.getStateVariableBy("Load-Bound");

		long taskStart = task.getStart();
		StateValue stateVal = loadState.getValueAt(taskStart);
		StateValue boundVal = loadBoundState.getValueAt(taskStart);

		long load = (Long) stateVal.getValue();
		long maxLoad = (Long) boundVal.getValue();

		// Example: current load 70 and bound 100 accept a placement load of 30 but reject 31.
		if (load + lRes.getLoad() <= maxLoad) {
			return true;
		}

		else {
			return false;
		}
	}

	// ======================================================================
	@Override
	public PlacementResult retrieveFallBackPlacement(Task task, Resource primaryResource,
			Collection<PlacementResult> results) {

		TimeInterval ti = new TimeInterval(task.getStart(), task.getEnd());

		// Fallback order: first, place forward over the task's current interval using the primary
		// resource's own placement policy. Failing that, take the first existing result; failing
		// that, place on the resource whose id comes first in the task's alternatives.
		if (primaryResource != null) {
			PlacementPolicy placementPolicy = (PlacementPolicy) primaryResource.getPolicyBy("PlacementPolicy");
			return placementPolicy.place(task, primaryResource, ti, "forward", null, null);
		}

		else if (!results.isEmpty()) {
			return results.iterator().next();
		}

		else {
			
			List<String> alternatives = task.getAlternativeResourceIds();
			Resource other = (Resource) RSPContainerHelper.getResourceMap(true).getEntryBy(alternatives.get(0));

			PlacementPolicy pPol = (PlacementPolicy) other.getPolicyBy("PlacementPolicy");
			return pPol.place(task, other, ti, "forward", null, null);
		}
	}

	// ##########################################
	@Override
	public PlacementResult selectPlacement(Task task, Collection<PlacementResult> possibleResults) {

		for (PlacementResult result : possibleResults) {
			// Status 0 is taken as success; the first such result in iteration order wins, and
			// null means none succeeded.
			if (result.getStatus() == 0) {
				return result; // first result that is ok
			}
		}
		return null; // we failed
	}

	// ##########################################
	@Override
	public boolean exceedsLoad(Task task, LoadPlacementResult lRes) {

		return !assessPlacement(task, lRes);
	}

	// #####################################################
	@Override
	public LoadPlacementResult splitTask(final Task task, final LoadPlacementResult result,
			ListIterator<WorkflowElement> iter) {

		// With a single alternative resource there is nowhere to put a remainder, so the result is
		// returned unchanged.
		if (task.getAlternativeResourceIds().size() == 1) {
			return result;
		}

		Resource res = result.getResource();

		LongState loadState = (LongState) res.getStateVariableBy("Load");
		LongState loadBoundState = (LongState) res.getStateVariableBy("Load-Bound");

		long taskStart = task.getStart();
		StateValue stateVal = loadState.getValueAt(taskStart);
		StateValue boundVal = loadBoundState.getValueAt(taskStart);

		long load = (Long) stateVal.getValue();
		long maxLoad = (Long) boundVal.getValue();
		long availableLoad = maxLoad - load;
		long taskLoad = result.getLoad();
		// Example: bound 100 and load 70 leave 30, so a task load of 50 is cut to 30 for the first
		// part. An already full resource gives zero or less and no split.
		long actualLoad = Math.min(taskLoad, availableLoad);

		if (actualLoad <= 0) {
			return result;
		}

		LoadBalancingPlacement lPol = (LoadBalancingPlacement) result.getPolicy();
		double origQuant = lPol.getQuantity(task);
		double actualQuant = lPol.loadToQuantity(res, task, actualLoad);

		// Splitting is skipped when either part would carry a quantity of 1 or less within RSPMath
		// precision, so neither piece becomes trivially small.
		if (RSPMath.isSmallerEqualPrecision(actualQuant, 1.0) || RSPMath.isSmallerEqualPrecision(origQuant - actualQuant, 1.0)) {
			return result;
		}

		// now do the splitting
		Workflow wf = task.getParent();
		// The copy gets an id built from the workflow id plus a container-unique id, and its
		// operators are cleared.
		Task secondPart = task.getCopy();
		secondPart.setId(wf.getId() + "-" + RSPContainerHelper.getUniqueId());
		secondPart.getOperators().clear();
		// ListIterator.add inserts the copy right after the current task. previous then moves the
		// cursor back, so the caller's next call to next returns the new second part.
		iter.add(secondPart);
		iter.previous();

		// The second part is reset to the created state so that it is planned afresh.
		SetToCreatedCommand cmd = new SetToCreatedCommand();
		cmd.setTask(secondPart);
		cmd.doCommand();

		// The quantities divide the original: the first part keeps what fits and the second takes
		// the rest, so 50 units with 30 fitting become 30 and 20.
		lPol.setQuantity(task, actualQuant);
		lPol.setQuantity(secondPart, origQuant - actualQuant);

		// The first part's load is re-evaluated from its reduced quantity. A copy of the result
		// carries the new load and quantity, leaving the passed-in result unchanged.
		long loadFirst = lPol.evaluateLoad(res, task, null);
		LoadPlacementResult lRes = result.getCopy();
		lRes.setLoad(loadFirst);
		lRes.setQuantity(actualQuant);

		return lRes;

	}

	// ###########################################################################
	@Override
	@SuppressWarnings("unchecked")
	public Task isDuplicate(Task task) {

		// Only planned tasks are checked; the method returns the first other planned task in the
		// same workflow with the same type and resource id.
		if(!task.getState().equals(PlanningState.PLANNED)) {
			return null;
		}
		Workflow wf = task.getParent();
		String type = task.getType();
		String resId = task.getResourceId();

		for (WorkflowElement element : (List<WorkflowElement>) (List<?>) wf.getElements()) {
			if (element instanceof Task) {
				Task other = (Task) element;

				if (other == task) {
					continue;
				}

				if (other.getState().equals(PlanningState.PLANNED) &&
					type.equals(other.getType()) &&
					resId.equals(other.getResourceId())) {

					return other;
				}
			}
		}

		return null;
	}

	// ###########################################################################
	@Override
	public void mergeTask(Task t1, Task t2, ListIterator<WorkflowElement> iter) {

		// The merged task is re-placed on t2's resource, using t2's placement policy and t2's
		// current interval.
		Resource resource = t2.getResource();
		LoadBalancingPlacement pp = (LoadBalancingPlacement) resource.getPolicyBy("PlacementPolicy");
		TimeInterval ti = new TimeInterval(t2.getStart(), t2.getEnd());

		// Both quantities are read before the tasks are reset to created; t1's comes from its own
		// resource's policy.
		double q2 = pp.getQuantity(t2);
		double q1 = ((LoadBalancingPlacement)t1.getResource().getPolicyBy("PlacementPolicy")).getQuantity(t1);

		// unplace both guys
		SetToCreatedCommand cmd1 = new SetToCreatedCommand();
		cmd1.setTask(t1);
		cmd1.doCommand();

		SetToCreatedCommand cmd2 = new SetToCreatedCommand();
		cmd2.setTask(t2);
		cmd2.doCommand();

		// remove the current element from the workflow
		iter.remove();

		// The iterator removal above drops the element the caller's iterator last returned. t2
		// then carries the summed quantity, so 20 and 30 become 50.
		pp.setQuantity(t2, q2 + q1);
		PlacementResult result = pp.place(t2, resource, ti, "forward", null, null);

		// finish placing t2
		SetTaskPlacementCommand taskPlacementCmd = new SetTaskPlacementCommand();
		// The command commits the new placement result to t2.
		taskPlacementCmd.setTargetPlacementResult(result);
		taskPlacementCmd.setTask(t2);
		taskPlacementCmd.doCommand();

	}
	// ###########################################################################
}
