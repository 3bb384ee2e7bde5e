/*
 * Replans order workflows for the swap order sequence, trying each workflow backward first and
 * forward second. plan records each workflow's direction objective in workflowDirection and stops
 * at the first workflow that fails both ways, which makes the inherited computeConfiguration
 * restore the previous sequence. restorePrevious and rollback replan the earlier sequence with
 * planAsStart, which reuses the recorded directions and never reports failure. initialize must run
 * before any planning because it creates the direction map.
 */
package com.brimerel.optimization.configuration;

import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.planning.command.PlanWorkflowCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Swap order sequence that plans each workflow backward from its order date (JIT)
 * and falls back to forward planning (ASAP) when that fails.
 */
public class SwapOrderSequenceJITASAP extends SwapOrderSequence{
    /**
     * Static logger that hides the inherited instance logger, so the methods below log under this
     * class while inherited methods keep the parent's logger.
     */
    protected final static Logger logger = Logger.getLogger(SwapOrderSequenceJITASAP.class);
    /**
     * Direction objective of each workflow keyed by workflow id, written by plan and read by
     * planAsStart; a workflow that plan has not reached has no entry.
     */
    protected HashMap<String, String> workflowDirection;

    @Override
    protected boolean plan(List<?> orderList, int from, int to) {
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        for(int i=from; i < to; i++){
            Order order = (Order)orderList.get(i);
            //get the corresponding workflow
            Workflow workflow = (Workflow)workflowMap.getEntryBy(order.getId());

            String direction = ((StringParameter)workflow.getObjectiveBy("direction")).getValue();
            //store
            workflowDirection.put(workflow.getId(), direction);
            //plan it
            //first try backwards
            logger.info("plan " + workflow.getLocator().toString() + " JIT");
            // The workflow date is set to the order date before the backward attempt, and the
            // forward fallback reuses the workflow with that date.
            workflow.setDate(order.getDate());
            PlanWorkflowCommand planWorkflowCommand = new PlanWorkflowCommand();
            planWorkflowCommand.setDirection("backward");
            planWorkflowCommand.setExceptionOnPlanningFailure(false);
            planWorkflowCommand.setWorkflow(workflow);
            planWorkflowCommand.doCommand();

            // A status of 2 triggers the forward fallback for the same workflow.
            if(planWorkflowCommand.getPlacementResult().getStatus() == 2){
                //try forwards
                logger.info("plan " + workflow.getLocator().toString() + " ASAP");
                PlanWorkflowCommand planWorkflowCommandASAP = new PlanWorkflowCommand();
                planWorkflowCommandASAP.setExceptionOnPlanningFailure(false);
                planWorkflowCommandASAP.setWorkflow(workflow);
                planWorkflowCommandASAP.setDirection("forward");
                planWorkflowCommandASAP.doCommand();


                if(planWorkflowCommandASAP.getPlacementResult().getStatus() == 2){
                    // Returning false leaves the later orders in the range unplanned, and
                    // computeConfiguration then restores the previous sequence.
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Replans the range with each workflow's recorded direction, without resetting its date, falls
     * back to forward, and only logs when that also fails, so it always returns true and a restore
     * or rollback never stops part way.
     */
    protected boolean planAsStart(List<?> orderList, int from, int to){
        //workflows by order id
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        for(int i=from; i < to; i++){
            Order order = (Order)orderList.get(i);
            //get the corresponding workflow
            Workflow workflow = (Workflow)workflowMap.getEntryBy(order.getId());

            String direction = workflowDirection.get(workflow.getId());

            //plan it
            if(logger.isDebugEnabled())logger.info("plan " + workflow.getLocator().toString() + " JIT");

            //plan with the stored direction
            PlanWorkflowCommand planWorkflowCommand = new PlanWorkflowCommand();
            planWorkflowCommand.setExceptionOnPlanningFailure(false);
            planWorkflowCommand.setDirection(direction);
            planWorkflowCommand.setWorkflow(workflow);
            planWorkflowCommand.doCommand();

            if(planWorkflowCommand.getPlacementResult().getStatus() == 2){
                //try forwards
                if(logger.isDebugEnabled()) logger.info("plan " + workflow.getLocator().toString() + " ASAP");

                PlanWorkflowCommand planWorkflowCommandASAP = new PlanWorkflowCommand();
                planWorkflowCommandASAP.setExceptionOnPlanningFailure(false);
                planWorkflowCommandASAP.setWorkflow(workflow);
                planWorkflowCommandASAP.setDirection("forward");
                planWorkflowCommandASAP.doCommand();


                if(planWorkflowCommandASAP.getPlacementResult().getStatus() == 2){
                    //the workflow stays unscheduled
                    logger.info("Rescheduling of workflow: " +
                            workflow.getId() + " failed. Leaving unscheduled.");
                }
            }
        }
        return true;
    }

    /**
     * The index map is rewritten from lowestIndex to the end because shuffle may have changed
     * those entries.
     */
    @Override
    public SwapOrderConfigurationResult restorePrevious(List<ICoreObject> affectedOrders, int lowestIndex, ArrayList<ICoreObject> orderSequence) {
        if(logger.isDebugEnabled())logger.info("called");
        unplan(orderSequence, lowestIndex, orderSequence.size());
        planAsStart(orders, lowestIndex, orders.size());
        this.updateMapping(orders, lowestIndex, orders.size()-1);

        //commit the changes
        BrimerelAgent.getTransaction(this).commit();
        //start a new transaction
        BrimerelAgent.getTransaction(this);

        return new SwapOrderConfigurationResult(orders, orders, affectedOrders, null);
    }

    @Override
    public void rollback(ConfigurationResult result) {
        if(logger.isDebugEnabled())logger.info("called");
        SwapOrderConfigurationResult orderConfigurationResult = (SwapOrderConfigurationResult) result;
        List<ICoreObject> initialObjects = orderConfigurationResult.getInitial();

        List<ICoreObject> commitedObjects = orderConfigurationResult.getUpdated();

        // Lists of different lengths give no common prefix to keep, so everything is unplanned and
        // the initial list is replanned from index 0.
        if(initialObjects.size() != commitedObjects.size()){
            //hard way - restore all!
            unplan(commitedObjects, 0, commitedObjects.size());
            planAsStart(initialObjects, 0, initialObjects.size());
            this.updateMapping(initialObjects, 0, initialObjects.size()-1);
            BrimerelAgent.getTransaction(this).commit();
            BrimerelAgent.getTransaction(this);
            this.orders = initialObjects;
            return;
        }
        // offset counts every compared pair including the first unequal one, so it ends at the
        // first differing index: initial [A,B,C] against committed [A,C,B] compares A with A
        // (offset 0), then B with C (offset 1) and stops. Equal lists leave it at the last index.
        int offset = -1;
        boolean equals = true;
        Iterator<ICoreObject> initialIter = initialObjects.iterator();
        Iterator<ICoreObject> commitedIter = commitedObjects.iterator();

        while(initialIter.hasNext() && equals){
            ICoreObject initalObject = initialIter.next();
            ICoreObject commitedObject = commitedIter.next();

            equals = initalObject.equals(commitedObject);
            offset++;
        }
        //unplan and plan
        unplan(commitedObjects, offset, commitedObjects.size());
        planAsStart(initialObjects, offset, initialObjects.size());

        // Both lists have the same size here, so each position from offset to the end is mapped
        // back to the initial order.
        this.updateMapping(initialObjects, offset, commitedObjects.size()-1);

        //commit the changes
        BrimerelAgent.getTransaction(this).commit();
        //start a new transaction
        BrimerelAgent.getTransaction(this);

        this.orders = initialObjects;
    }

    /**
     * The direction map is created only after the parent has built the index map and the random
     * generator, and it is sized to the order count.
     */
    @Override
    public boolean initialize() {
        boolean initialized = super.initialize();
        if(initialized){
            //create the workflow hashmap
            this.workflowDirection = new HashMap<String, String>(orders.size());
        }
        return initialized;
    }
}
