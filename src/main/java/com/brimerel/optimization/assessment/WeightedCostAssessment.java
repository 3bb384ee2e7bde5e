/*
 * Scores a configuration as a weighted sum of per-type totals from the inherited handler and keeps
 * it only if the score does not exceed the best accepted so far, held in the inherited totalCost.
 * The types and the per-type weights, each stored under the type's own name, are read from the
 * parameter bag in initialize, and only after the parent initializes successfully.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.optimization.configuration.ConfigurationResult;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.StringListParameter;

import java.util.ArrayList;
import java.util.HashMap;

public class WeightedCostAssessment extends CostAssessment {

  public static final String PARAMETER_TYPES = "types";
  ArrayList<String> costTypes;
  HashMap<String, Double> weightType;
  ParameterBag configuration;

  @Override
  public void setParameters(ParameterBag parameters) {
    super.setParameters(parameters);
    configuration = parameters;
  }

  @Override
  public boolean assessConfiguration(ConfigurationResult result) {
    double cost = computeCost();
    // Ties are accepted and become the new reference, so a change that leaves the cost unchanged
    // is kept rather than rolled back.
    if (cost <= totalCost) {
      totalCost = cost;
      return true;
    }
    return false;
  }

  protected double computeCost() {
    // 1. Based on the types read the handler
    double cost = 0;
    for (String type : costTypes) {
      double value = handler.getTotalByType(type);
      double weight = getWeight(type);
      double contribution = value * weight;
      // Logged at info level once per type on every assessment.
      logger.info("Contribution " + contribution + " value " + value + " weight " + weight);
      cost += contribution;
    }
    return cost;
  }

  protected double getWeight(String type) {
    return this.weightType.get(type);
  }

  @Override
  public boolean initialize() {
    boolean initOK = super.initialize();
    if (initOK) {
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
          logger.error("Error: cost weight for contribution of type " + type + " is not defined in the"
              + " configuration! Cannot proceed.");
          return false;
        }
        Double weightValue = weightParam.getValue();
        weightType.put(type, weightValue);
      }
      // The baseline can only be computed after the weights are loaded, since computeCost reads
      // one for each type.
      totalCost = computeCost();
    }
    return initOK;
  }
}
