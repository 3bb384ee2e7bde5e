/*
 * Placement assessment that picks, among candidate load placements, the one on the resource with
 * the least spare load capacity at the task's start, and only processes tasks of type "Use".
 * Capacity is read from each resource's "Load" and "Load-Bound" state variables, and subclasses
 * change the ranking by overriding the package-private slack method. When nothing fits, the
 * fallback prefers the most free capacity relative to the task's load, then the lowest filling
 * rate, and finally the inherited fallback.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.optimization.policy.placement.LoadPlacementResult;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.stateVariable.LongState;
import com.rsp.core.base.model.stateVariable.StateValue;
import com.rsp.core.planning.policy.PlacementResult;

import java.util.Collection;
import java.util.Iterator;

public class BestFitLoadAssessment extends LoadAssessment {

	// ###########################################################################
	
	public BestFitLoadAssessment() {
		super();
	}
	
	@Override
	public PlacementResult selectPlacement(Task task, Collection<PlacementResult> possibleResults) {
		
		if (possibleResults == null || possibleResults.isEmpty()) {
			return null;
		}
		long timeRef = task.getStart();
		
		Iterator<PlacementResult> iter = possibleResults.iterator();
		
		// Every result is cast to LoadPlacementResult; the first one seeds the comparison, so a
		// single-element collection returns it without further work.
		LoadPlacementResult currentBestFit = (LoadPlacementResult) iter.next();
		long currentLoadSlack = computeLoadSlack(timeRef, currentBestFit);
		
		while (iter.hasNext()) {
			LoadPlacementResult candidate = (LoadPlacementResult) iter.next();
			long slack = computeLoadSlack(timeRef, candidate);
			
			// Strict less-than keeps the earlier candidate on ties, so iteration order decides
			// between equally tight resources. Example: slacks 40, 10, 10 select the second
			// result.
			if (slack < currentLoadSlack) {
				currentLoadSlack = slack;
				currentBestFit = candidate;
			}
			
		}

		return currentBestFit;	
	}

	long computeLoadSlack(long timeRef, LoadPlacementResult lRes) {
		
		Resource res = lRes.getResource();
		
		LongState loadState = (LongState) res.getStateVariableBy("Load");
		LongState loadBoundState = (LongState) res.getStateVariableBy("Load-Bound");
		
		StateValue stateVal = loadState.getValueAt(timeRef);
		StateValue boundVal = loadBoundState.getValueAt(timeRef);
		
		long load = (Long)stateVal.getValue();
		long bound = (Long)boundVal.getValue();  

		// Slack before placement: bound minus current load at the reference time, negative when
		// the resource is already overloaded.
		return (bound - load);
		
	}	
		
	@Override
	@SuppressWarnings("unchecked")
	public PlacementResult retrieveFallBackPlacement(Task task, Resource startResource,
			Collection<PlacementResult> results) {
		
		LoadPlacementResult currentBetterWorstCase = null;
		double currentWorstFillingRateBetter = Double.MAX_VALUE;
		
		LoadPlacementResult currentBestWorstCase = null;
		double currentWorstFillingRateBest = 0.0;
		
		long timeRef = task.getStart();
		
		for (LoadPlacementResult res : (Collection<LoadPlacementResult>) (Collection<?>) results) {
			
			long load = res.getLoad();
			
			Resource r = res.getResource();
			LongState loadState = (LongState) r.getStateVariableBy("Load");
			LongState loadBoundState = (LongState) r.getStateVariableBy("Load-Bound");
			
			
			StateValue stateVal = loadState.getValueAt(timeRef);
			StateValue boundVal = loadBoundState.getValueAt(timeRef);
			
			long lLoad = (Long)stateVal.getValue();
			long lBound = (Long)boundVal.getValue();
			
			
			// Filling rate after adding this placement; for example, current load 80, placement
			// load 40 and bound 100 give 1.2.
			double fillingRate = (double) (lLoad + load) / lBound;
			
			if (fillingRate < currentWorstFillingRateBetter) {
				
				currentWorstFillingRateBetter = fillingRate;
				currentBetterWorstCase = res;
				
			}
			
			
			
			
			//
			// take a look at the going-into slack as well.  If we had to 
			// pick somewhere that we were going to exceed, we want the most slack going in
			//
			double slackGoingInRatio = (double) (lBound - lLoad) / load;
			
			// The best ratio starts at 0.0, so a result qualifies only if it has strictly positive
			// free capacity going in. With bound 100, load 80 and placement load 40, the ratio is
			// 0.5.
			if (slackGoingInRatio > currentWorstFillingRateBest) {
				
				currentWorstFillingRateBest = slackGoingInRatio;
				currentBestWorstCase = res;
			}
			
			
			
			
		}
		
		// A result with positive free capacity beats the lowest filling rate. The filling-rate
		// choice is used only when no result had free capacity going in.
		if (currentBestWorstCase != null) {
			return currentBestWorstCase;
		}
		
		if (currentBetterWorstCase != null) {
			return currentBetterWorstCase;
		}
		
		// Reached with an empty result collection; it then delegates to the base class, which uses
		// the primary resource or an alternative.
		return super.retrieveFallBackPlacement(task, startResource, results);
		
	}
	
	// ###########################################################################
	@Override
	public boolean requiresProcessing(WorkflowElement element) {
		// Unlike the base class, every "Use" task is processed, whatever its planning state or
		// current load.
		Task task = (Task) element;
		
		if (task.getType().equals("Use")) {
			return true;
		}
		else {
			return false;
		}
	}
	

	// ###########################################################################
}
