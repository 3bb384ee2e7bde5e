package com.brimerel.optimization.strategy;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.BooleanParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.helper.ClassLoadingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Orders all orders from a given list with a configurable comparator. When all
 * are done the process begins from the top, for the given number of runs.
 */
public class ByOrderComparator extends ByIdOrder {
    private static final Logger logger = Logger
            .getLogger( ByOrderComparator.class );

    /**
     * A String parameter which holds the class name of the comparator used to
     * sort the orders.
     */
    public static final String PARAMETER_ORDER_COMPARATOR = "orderComparator";

    /**
     * A boolean parameter that indicates whether the order given by the
     * comparator in {@value #PARAMETER_ORDER_COMPARATOR} should be reversed.
     */
    public static final String PARAMETER_COMPARATOR_REVERSE = "reverseOrder";

    /**
     * An integer parameter which tells how many times each order should be
     * tried.
     */
    public static final String PARAMETER_NUMBER_OF_RUNS = "numberOfRuns";

    /**
     * The comparator to work with to sort the orders.
     */
    protected Comparator<Order> comparator;

    /**
     * The boolean parameter reverse order.
     */
    protected boolean reverse;

    /**
     * The comparator class name.
     */
    protected String comparatorName;

    /**
     * The number of runs to perform.
     */
    protected int numberOfRuns;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameters(ParameterBag parameters) {
        // The inherited workflowIDList is read here too, but this class looks its entries up as
        // order ids.
        super.setParameters( parameters );
        comparatorName = parameters
                .<StringParameter, String> getParameterBy(
                        PARAMETER_ORDER_COMPARATOR )
                .getValue();
        reverse = parameters
                .<BooleanParameter, Boolean> getParameterBy( PARAMETER_COMPARATOR_REVERSE )
                .getValue();
        numberOfRuns = parameters.<IntegerParameter, Integer> getParameterBy(
                PARAMETER_NUMBER_OF_RUNS ).getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initialize() {
        logger.info( "Initializing " + getClass().getName() );
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap( true );
        ElementMap orderMap = RSPContainerHelper.getOrderMap( true );

        List<Order> orders = new ArrayList<Order>( workflowIDList.size() );
        // Each id must name both an order and a workflow with the same id, since the sorted orders
        // are mapped back to workflows by order.getId().
        for ( String orderID : workflowIDList ) {
            Order order = orderMap.<Order> getEntryBy( orderID );
            if ( order == null ) {
                String error = "The given Order ".concat( orderID ).concat(
                        " does not exist!" );
                logger.error( error );
                return false;
            }
            orders.add( order );
        }

        // The class named by comparatorName must be a Comparator over Order; the cast is
        // unchecked, so a wrong element type only fails when sort compares.
        Comparator<Order> orderComparator = (Comparator<Order>) ClassLoadingHelper.getInstanceByName(
                Comparator.class, comparatorName );
        // Reset so that a repeated initialize starts at the first workflow of the first run.
        currentItem = 0;

        logger.info( "Building optimization sequence..." );

        // reverseOrder flips the loaded comparator, so the order it ranks last comes first.
        if ( reverse ) {
            Collections.sort( orders, Collections.reverseOrder( orderComparator ) );
        } else {
            Collections.sort( orders, orderComparator );
        }

        logger.info( "Finalizing workflow sequence..." );

        // Unlike ByIdOrder.initialize, no getLock call is made on these workflows.
        workflows = new ArrayList<Workflow>( workflowIDList.size() );
        for ( Order order : orders ) {
            Workflow wf = workflowMap.<Workflow> getEntryBy( order.getId() );
            if ( wf == null ) {
                return false;
            }
            workflows.add( wf );
        }

        // For example, 4 workflows and 3 runs give 12 iterations.
        logger.info( "Performing " + numberOfRuns + " runs, total of "
                + ( workflows.size() * numberOfRuns ) + " iterations." );

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ICoreObject> next() {
        ArrayList<ICoreObject> currentItemList = new ArrayList<ICoreObject>( 1 );
        // The index wraps around: with 4 workflows, calls 0 to 11 use 0,1,2,3,0,1,2,3,0,1,2,3.
        currentItemList.add( workflows.get( currentItem % workflows.size() ) );
        currentItem++;
        return currentItemList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext() {
        // With numberOfRuns 0 or an empty list this is false at once, so next never reaches the
        // modulo with a size of 0.
        if ( currentItem < numberOfRuns * workflows.size() ) {
            return true;
        }
        return false;
    }

}
