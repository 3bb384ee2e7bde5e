/*
 * Runs the same annealing as SACostAssessment but scores a configuration as a weighted sum of
 * per-type totals from the cost handler. The type list and one weight per type, each stored under
 * the type's own name, come from the parameter bag kept in setParameters.
 */
package com.brimerel.optimization.assessment;

import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.StringListParameter;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class SAWeightedCostAssessment extends SACostAssessment {

  Logger logger = Logger.getLogger(SAWeightedCostAssessment.class);
  public final static String PARAMETER_TYPES = "types";

  ArrayList<String> costTypes;
  HashMap<String, Double> weightType;
  ParameterBag configuration;

  @Override
  public void setParameters(ParameterBag parameters) {
    super.setParameters(parameters);
    configuration = parameters;
  }

  @Override
  protected double computeCost() {
    // 1. Based on the types read the handler
    double cost = 0;
    // Example: types material and setup with weights 1.0 and 0.5 and totals 200 and 40 give 200 +
    // 20 = 220.
    for (String type : costTypes) {
      double value = handler.getTotalByType(type);
      double weight = this.weightType.get(type);
      double contribution = value * weight;
      cost = cost + contribution;
    }
    return cost;
  }

  @Override
  public boolean initialize() {
    StringListParameter types = (StringListParameter) configuration.getParameterBy(PARAMETER_TYPES);
    if (types == null || types.getValue().isEmpty()) {
      return false;
    }
    costTypes = new ArrayList<String>(types.getValue());
    // forall types; read the weight
    weightType = new HashMap<String, Double>();
    for (String type : costTypes) {
      FloatParameter weightParam = (FloatParameter) configuration.getParameterBy(type);
      if (weightParam == null) {
        logger.error("Error: cost weight for contribution of type " + type + " is not defined in the configuration!"
            + " Cannot proceed.");
        return false;
      }
      Double weightValue = weightParam.getValue();
      weightType.put(type, weightValue);
    }
    // Called last because the parent's initialize computes the starting cost through computeCost,
    // which needs costTypes and weightType filled.
    return super.initialize();
  }
}
