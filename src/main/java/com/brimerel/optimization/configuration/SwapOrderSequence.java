package com.brimerel.optimization.configuration;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.base.OptimizationState;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.runtime.PlacementException;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringListParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.transaction.TransactionThreadLocal;
import com.rsp.core.planning.command.PlanWorkflowCommand;
import com.rsp.core.planning.command.UnplanWorkflowCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Optimization configuration that changes the order sequence by swapping or moving
 * the affected orders and replans the workflows from the first affected position on.
 */
public class SwapOrderSequence implements OptimizationConfiguration{
    Logger logger = Logger.getLogger(SwapOrderSequence.class);
    /**
     * The ids of the orders to optimize
     */
    public static final String PARAMETER_ORDER_IDS = "orderIDs";
    /**
     * The random seed
     */
    public static final String PARAMETER_RANDOM_SEED = "seed";

    /**
     * The order list
     */
    protected List<ICoreObject> orders;

    /**
     * Map between the order id and its index.
     */
    protected Map<String, Integer> ordersToIndex;

    /**
     * The optimization state
     */
    protected OptimizationState optimizationState;

    /**
     * Our own random number generator.
     */
    protected Random random;

    /**
     * The seed for the random number generator.
     */
    protected int random_seed;

    @Override
    public ConfigurationResult computeConfiguration(List<ICoreObject> affectedObjects) {
        // Starts past the last index so that any affected index is lower. Every affected id must
        // be in ordersToIndex, because unboxing a missing entry throws.
        int lowestIndex = orders.size();
        //get the minimum index...
        for(ICoreObject obj : affectedObjects){
            String id = obj.getId();
            int index = ordersToIndex.get(id);
            lowestIndex = index < lowestIndex ? index : lowestIndex;
        }

        //make a new order sequence for the changes
        ArrayList<ICoreObject> orderSequence = new ArrayList<ICoreObject>(orders);

        // Works on a copy, so orders still holds the current sequence for unplanning and for
        // restorePrevious. shuffle also moves ordersToIndex to the new positions.
        shuffle(orderSequence, affectedObjects);

        //unplan the old configuration
        unplan(orders, lowestIndex, orders.size());
        //may fail
        try{
            // Positions before lowestIndex are the same in both sequences and keep their plans.
            // Only the tail was unplanned in the old order and is now planned in the new order.
            boolean success = plan(orderSequence, lowestIndex, orderSequence.size());
            if(!success){
                //we have to restore
                return this.restorePrevious(affectedObjects, lowestIndex, orderSequence);
            }
        }catch(PlacementException pex){
            logger.error("Placement exception in Optimization: " + pex.getLocalizedMessage(), pex);
            return this.restorePrevious(affectedObjects, lowestIndex, orderSequence);
        }

        //commit the changes
        TransactionThreadLocal.getTransaction().commit();
        //start a new transaction
        BrimerelAgent.getTransaction(this);
        // The old list becomes initial and the new one becomes updated. rollback compares them to
        // find where to replan.
        SwapOrderConfigurationResult result = new SwapOrderConfigurationResult(orders, orderSequence, affectedObjects, null);

        // orders is replaced only after the commit, so a failed plan still leaves the previous
        // sequence in orders for restorePrevious.
        this.orders = orderSequence;

        return result;
    }

    /**
     * Undoes the tail planned from orderSequence, replans the previous orders from lowestIndex and
     * resets the index entries that shuffle changed. The result uses the same list as initial and
     * updated.
     */
    public SwapOrderConfigurationResult restorePrevious(List<ICoreObject> affectedOrders,
                                                        int lowestIndex,
                                                        ArrayList<ICoreObject> orderSequence){
        unplan(orderSequence, lowestIndex, orderSequence.size());
        plan(orders, lowestIndex, orders.size());
        this.updateMapping(orders, lowestIndex, orders.size()-1);

        //commit the changes
        TransactionThreadLocal.getTransaction().commit();
        //start a new transaction
        BrimerelAgent.getTransaction(this);

        return new SwapOrderConfigurationResult(orders, orders, affectedOrders, null);
    }


    /**
     * Changes orderSequence in place and keeps ordersToIndex in step with it. No order moves
     * before the lowest affected index.
     */
    protected void shuffle(ArrayList<ICoreObject> orderSequence, List<ICoreObject> affectedObjects) {
        //special case swap
        if(affectedObjects.size()==2){
            // Gives the same swap the loop would give for two orders, but draws nothing from the
            // random generator.
            this.swap(orderSequence, (Order)affectedObjects.get(0), (Order)affectedObjects.get(1));
        }else if(affectedObjects.size() > 1){
            //swap each affected order with a randomly chosen affected order after it
            for(int i=0; i < affectedObjects.size()-1; i++){
                // pos lies in [i+1, size-1]; e.g. 4 affected orders and i=1 give nextInt(2), so
                // pos is 2 or 3. swap reads current positions from the map, so earlier swaps are
                // taken into account.
                int pos = i+1 + this.random.nextInt(affectedObjects.size()-i-1);

                swap(orderSequence, (Order)affectedObjects.get(i), (Order)affectedObjects.get(pos));
            }
        }else{
            //single order: move it to a random later position
            Order order = (Order)affectedObjects.get(0);
            String id = order.getId();

            int origIdx = ordersToIndex.get(id);
            if(origIdx == orderSequence.size() - 1)
                return; //the last order has no later position

            // After the removal the list holds n-1 entries, so pos runs from origIdx+1 to n-1;
            // e.g. n=5 and origIdx=1 give pos 2, 3 or 4. The order always lands at least one place
            // later.
            orderSequence.remove(origIdx);
            int pos = origIdx + 1 + this.random.nextInt(orderSequence.size() - origIdx);
            if(pos < orderSequence.size())
                orderSequence.add(pos, order);
            else
                orderSequence.add(order);

            // Only the entries from origIdx to pos shifted, so only that range is remapped.
            this.updateMapping(orderSequence, origIdx, pos);
        }

    }

    /**
     * Updates the mapping between the order id (key of the map) and the index of the order
     * for the orders in the given range.
     *
     * @param orders the order sequence
     * @param offset the first index to update
     * @param to the last index to update (inclusive)
     */
    protected void updateMapping(List<ICoreObject> orders, int offset, int to) {
        // to is inclusive, so callers pass size()-1 to cover the whole tail.
        for(int i=offset; i <= to; i++){
            Order order = (Order)orders.get(i);
            ordersToIndex.put(order.getId(), i);
        }
    }

    /**
     * Both orders must already be mapped. The map is updated together with the list so that later
     * swaps in the same shuffle see the new positions.
     */
    protected void swap(ArrayList<ICoreObject> orderSequence, Order order1, Order order2) {
        int index1 = ordersToIndex.get(order1.getId());
        int index2 = ordersToIndex.get(order2.getId());
        //store the new one
        ordersToIndex.put(order1.getId(), index2);
        ordersToIndex.put(order2.getId(), index1);

        orderSequence.set(index1, order2);
        orderSequence.set(index2, order1);
    }

    @Override
    public void setAssessment(OptimizationAssessment opAssessment) {
        //do nothing
    }

    /**
     * Requires setParameters first, because orders is read here. A capacity of 1.5 times the order
     * count at load factor 0.75 holds every order without rehashing; e.g. 10 orders ask for 15.
     * The fixed seed makes the shuffle sequence repeatable.
     */
    @Override
    public boolean initialize() {
        //create a mapping between the orders and their index in the orders list
        this.ordersToIndex = new HashMap<String, Integer>((int)Math.ceil(1.5*this.orders.size()),0.75f);
        for(int i=0; i < this.orders.size(); i++){
            Order order = (Order)this.orders.get(i);
            this.ordersToIndex.put(order.getId(), i);
        }

        //create the random number generator
        this.random = new Random(this.random_seed);

        return true;
    }

    @Override
    public void rollback(ConfigurationResult result) {

        SwapOrderConfigurationResult orderConfigurationResult = (SwapOrderConfigurationResult) result;
        List<ICoreObject> initialObjects = orderConfigurationResult.getInitial();

        List<ICoreObject> commitedObjects = orderConfigurationResult.getUpdated();

        // When the sizes differ, no shared prefix is assumed and everything is replanned from
        // index 0.
        if(initialObjects.size() != commitedObjects.size()){
            //hard way - restore all!
            unplan(commitedObjects, 0, commitedObjects.size());
            plan(initialObjects, 0, initialObjects.size());
            this.updateMapping(initialObjects, 0, initialObjects.size()-1);
            TransactionThreadLocal.getTransaction().commit();
            BrimerelAgent.getTransaction(this);
            this.orders = initialObjects;
            return;
        }
        // offset ends at the first index where the lists differ; e.g. a first difference at index
        // 3 gives 3. If they never differ, offset ends at size()-1 and only the last order is
        // replanned.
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
        plan(initialObjects, offset, initialObjects.size());

        this.updateMapping(initialObjects, offset, commitedObjects.size()-1);

        //commit the changes
        TransactionThreadLocal.getTransaction().commit();
        //start a new transaction
        BrimerelAgent.getTransaction(this);

        this.orders = initialObjects;
    }


    /**
     * Unplans the workflow of each order in [from, to); to is exclusive. The workflow is looked up
     * by the order id.
     */
    protected void unplan(List<?> orderList, int from, int to){
        //workflows by order id
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        for(int i=from; i < to; i++){

            Order order = (Order)orderList.get(i);
            //get the corresponding workflow
            Workflow workflow = (Workflow)workflowMap.getEntryBy(order.getId());

            //create command
            UnplanWorkflowCommand unplanWorkflowCommand = new UnplanWorkflowCommand();
            unplanWorkflowCommand.setWorkflow(workflow);
            unplanWorkflowCommand.doCommand();
        }
    }

    /**
     * Plans [from, to) in list order, each workflow in the direction named by its "direction"
     * objective.
     */
    protected boolean plan(List<?> orderList, int from, int to){
        //workflows by order id
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        for(int i=from; i < to; i++){
            Order order = (Order)orderList.get(i);
            //get the corresponding workflow
            Workflow workflow = (Workflow)workflowMap.getEntryBy(order.getId());

            String direction = ((StringParameter)workflow.getObjectiveBy("direction")).getValue();

            //plan it
            PlanWorkflowCommand planWorkflowCommand = new PlanWorkflowCommand();
            planWorkflowCommand.setWorkflow(workflow);
            // A failure is then reported through the placement result rather than thrown.
            planWorkflowCommand.setExceptionOnPlanningFailure(false);
            planWorkflowCommand.setDirection(direction);
            planWorkflowCommand.doCommand();

            // A status of 2 stops at this order and returns false; later orders in the range stay
            // unplanned.
            if(planWorkflowCommand.getPlacementResult().getStatus() == 2){
                return false;//cut the planning
            }
        }
        return true;
    }

    @Override
    public void setParameters(ParameterBag parameterBag) {
        //set all here
        StringListParameter orderIDsParam = (StringListParameter)parameterBag.getParameterBy(PARAMETER_ORDER_IDS);
        List<String> orderIDs = orderIDsParam.getValue();
        ElementMap opm = RSPContainerHelper.getOrderMap(true);
        this.orders = new ArrayList<ICoreObject>(orderIDs.size());
        // orders keeps the order of the id list.
        for(String id: orderIDs){
            Order order = (Order)opm.getEntryBy(id);
            this.orders.add(order);
        }

        //get the random seed
        IntegerParameter randomSeedParam = (IntegerParameter)parameterBag.getParameterBy(PARAMETER_RANDOM_SEED);
        this.random_seed = randomSeedParam.getValue();
    }
}
