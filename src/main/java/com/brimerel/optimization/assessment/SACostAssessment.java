/*
 * Accepts or rejects configurations by simulated annealing on the total cost reported by a
 * CostCalculationHandler. setParameters must run before initialize, because initialize reads the
 * OptimizationState and the fraction fetched there; initialize then records the starting cost,
 * seeds the random generator and fixes how many calls share one temperature. Each
 * assessConfiguration call first cools, then compares the new cost with the last accepted one
 * through the Metropolis rule, and stores it only on acceptance. Subclasses change the score by
 * overriding computeCost.
 */
package com.brimerel.optimization.assessment;

import com.brimerel.aps.handler.CostCalculationHandler;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.configuration.ConfigurationResult;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;

import java.util.Random;

import org.apache.log4j.Logger;

public class SACostAssessment implements OptimizationAssessment {

  Logger logger = Logger.getLogger(SACostAssessment.class);

  public final static String PARAMETER_INITIAL_TEMPEARATURE = "initialTemperature";
  public final static String PARAMETER_TOTAL_ITERATIONS = "iterations";
  public final static String PARAMETER_ITERATIONS_PER_TEMPERATURE = "iterPerTemperature";
  public final static String PARAMETER_TEMPERATURE_REDUCTION_FACTOR = "reductionFactor";
  public final static String PARAMETER_RANDOM_SEED = "randomSeed";

  CostCalculationHandler handler;
  double previousCost;

  protected Random random;

  /**
   * Starts at the configured initial value and is multiplied by alpha once every
   * iterPerTemperature assessments.
   */
  double temperature;
  double fracPerTemperature;
  int totalIterations;
  int iterPerTemperature;
  int curItersWithTemperature;
  double alpha;
  int randomSeed;

  protected OptimizationState optimizationState;

  @Override
  public void setParameters(ParameterBag parameters) {
    OptimizationHandler oHandler = (OptimizationHandler) RSPContainerHelper.getComponent(OptimizationHandler.class
        .getSimpleName(), true);
    optimizationState = oHandler.getOptimizationState();

    this.temperature = ((FloatParameter) parameters.getParameterBy(PARAMETER_INITIAL_TEMPEARATURE)).getValue();
    this.totalIterations = ((IntegerParameter) parameters.getParameterBy(PARAMETER_TOTAL_ITERATIONS)).getValue();
    this.fracPerTemperature = ((FloatParameter) parameters.getParameterBy(PARAMETER_ITERATIONS_PER_TEMPERATURE))
    .getValue();
    this.alpha = ((FloatParameter) parameters.getParameterBy(PARAMETER_TEMPERATURE_REDUCTION_FACTOR)).getValue();
    this.randomSeed = ((IntegerParameter) parameters.getParameterBy(PARAMETER_RANDOM_SEED)).getValue();
  }

  @Override
  public boolean assessConfiguration(ConfigurationResult result) {
    // compute temperature
    cool();
    // compute probability
    double costB = computeCost();
    if (metropolis(costB, previousCost, this.temperature)) {
      this.previousCost = costB;
      return true;
    }
    return false;
  }

  protected double computeCost() {
    return this.handler.getTotalCost();
  }

  /**
   * With iterPerTemperature 50 and alpha 0.9, the 50th call turns temperature 100 into 90 and
   * resets the counter, so calls 51 to 100 run at 90.
   */
  protected void cool() {
    curItersWithTemperature++;
    if (curItersWithTemperature >= iterPerTemperature) {
      temperature = alpha * temperature;
      curItersWithTemperature = 0;
    }
  }

  protected boolean metropolis(double costB, double costA, double temperature) {
    double deltaCost = costB - costA;
    // check if decreased value
    if (deltaCost < 0) {
      return true;
    }
    // Drawn before the temperature check, so each non-improving cost consumes one value of the
    // seeded sequence whether or not it can be accepted.
    double acceptProb = random.nextDouble();
    // a temperature of (almost) zero accepts no increase
    if (temperature < Double.MIN_NORMAL) {
      return false;
    }
    // A worse cost passes with probability exp(-delta/T): delta 10 at temperature 20 gives about
    // 0.61; an equal cost gives exp(0) = 1 and is always accepted here.
    if (acceptProb < Math.exp(-deltaCost / temperature)) {
      return true;
    }
    return false;
  }

  @Override
  public boolean initialize() {
    this.handler = (CostCalculationHandler) RSPContainerHelper
    .getComponent(CostCalculationHandler.class.getSimpleName(), true);

    int maxIters = optimizationState.getMaxIterations();
    // Zero and Integer.MAX_VALUE both mean the state has no iteration cap, so the value from the
    // parameter is kept.
    if (maxIters != 0 && maxIters != Integer.MAX_VALUE) {
      totalIterations = maxIters;
    } else {
      logger.warn("Maximum number of iterations not set for the configuration!"
          + " Using the configured value on the parameter as fallback");
    }

    previousCost = computeCost();
    this.random = new Random(this.randomSeed);
    // Example: 1000 iterations with fraction 0.05 gives 50 calls per temperature; a fraction too
    // small to reach one call is raised to 1, which cools on every call.
    this.iterPerTemperature = Math.max(1, (int) (totalIterations * this.fracPerTemperature));
    curItersWithTemperature = 0;
    return true;
  }
}
