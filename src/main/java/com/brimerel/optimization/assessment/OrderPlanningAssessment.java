package com.brimerel.optimization.assessment;

import com.brimerel.optimization.configuration.ConfigurationResult;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.planning.command.PlanOrderCommand;

/**
 * Assessment for scheduling orders, whereby every order updated by a configuration is planned right away. The
 * {@link OptimizationHandler} is looked up on initialization.
 * 
 */
public class OrderPlanningAssessment implements OptimizationAssessment {

  OptimizationHandler handler;

  public OrderPlanningAssessment() {
    super();
  }

  /**
   * Always returns true, so the run never rolls back a configuration assessed here. Every updated
   * object is cast to Order, and any other type throws ClassCastException.
   */
  @Override
  public boolean assessConfiguration(ConfigurationResult result) {
    // every updated object of the configuration is an order that gets planned again
    for (ICoreObject object : result.getUpdated()) {
      Order order = (Order) object;
      PlanOrderCommand poc = new PlanOrderCommand();
      poc.setOrder(order);
      poc.setExceptionOnError(false);
      poc.doCommand();
    }
    return true;
  }

  @Override
  public boolean initialize() {
    handler = (OptimizationHandler) RSPContainerHelper.getComponent(OptimizationHandler.class.getSimpleName(), true);
    return true;
  }

  /**
   * Takes no parameters; the bag is ignored.
   */
  @Override
  public void setParameters(ParameterBag parameters) {
  }

}
