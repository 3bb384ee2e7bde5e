/*
 * Supplies fixed answers for packing: every configuration is accepted, every task and placement
 * pair scores 1, and a score replaces the best only when strictly greater. Load is read from the
 * placement result and the bound from the resource's "Load-Bound" state at a given time.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.optimization.configuration.ConfigurationResult;
import com.brimerel.optimization.policy.placement.LoadPlacementResult;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.stateVariable.LongState;

public class PackingAssessment implements OptimizationAssessment {

  @Override
  public void setParameters(ParameterBag parameters) {
  }

  @Override
  public boolean assessConfiguration(ConfigurationResult result) {
    // always allow
    return true;
  }

  @Override
  public boolean initialize() {
    return true;
  }

  public int getValue(Task task, LoadPlacementResult result) {
    return 1;
  }

  /**
   * Equal values return false, so with the constant score of 1 an earlier best is never replaced.
   */
  public boolean compareValues(int currentValue, int bestValue) {
    if (currentValue > bestValue) {
      return true;
    }
    return false;
  }

  public long getLoad(Task task, LoadPlacementResult result) {
    return result.getLoad();
  }

  public long getLoadBound(Resource resource, long start) {
    return (Long) ((LongState)resource.getStateVariableBy("Load-Bound")).getValueAt(start).getValue();
  }
}
