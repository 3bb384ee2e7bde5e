package com.brimerel.optimization.strategy;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.query.comparator.ByParameterValueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This strategy tries to optimize the orders by the value of a given Order
 * parameter. (From highest to smallest).
 */
public class ByParameterValueComparatorOrder extends ByIdOrder {
    private static final Logger logger = Logger
            .getLogger( ByParameterValueComparatorOrder.class );

    /**
     * A String which holds the name of ID of the Order Parameter by which this
     * optimization should be based on.
     */
    public static final String PARAMETER_ORDER_INTEGER_PARAMETER = "orderParameter";

    /**
     * The ID of the parameter this comparator should be based.
     */
    protected String orderParameterID;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameters(ParameterBag parameters) {
        super.setParameters( parameters );
        // Despite the constant's name, the value is read as a string: the id of the order
        // parameter to sort by.
        orderParameterID = parameters
                .<StringParameter, String> getParameterBy(
                        PARAMETER_ORDER_INTEGER_PARAMETER )
                .getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initialize() {
        logger.info( "Initializing " + getClass().getName() );
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap( true );
        ElementMap orderMap = RSPContainerHelper.getOrderMap( true );

        // The ids of workflowIDList are taken as order ids here; the matching workflows are looked
        // up by the same id further down.
        List<Order> orders = new ArrayList<Order>( workflowIDList.size() );
        // Check if all orders are valid
        for ( String orderID : workflowIDList ) {
            Order order = orderMap.<Order> getEntryBy( orderID );
            if ( order == null ) {
                String error = "The given Order ".concat( orderID )
                        .concat( " is not planned!" );
                logger.error( error );
                return false;
            }

            // Checked up front so the sort comparator never meets an order without the parameter.
            if ( order.getParameterBy( orderParameterID ) == null ) {
                String error = "The given order ".concat( orderID ).concat(
                        " does not have the required parameter " ).concat(
                        orderParameterID );
                logger.error( error );
                return false;
            }
            orders.add( order );
        }

        // next and hasNext come from ByIdOrder, so the sorted workflows are handed out in one
        // single pass.
        currentItem = 0;

        // the highest value must get first...
        Collections.sort( orders, Collections
                .reverseOrder( new ByParameterValueComparator( orderParameterID ) ) );

        // Now we have the order ids, map them to the workflow ids..
        workflows = new ArrayList<Workflow>( workflowIDList.size() );
        // A missing workflow makes initialize return false without logging.
        for ( Order order : orders ) {
            Workflow wf = workflowMap.<Workflow> getEntryBy( order.getId() );
            if ( wf == null ) {
                return false;
            }
            workflows.add( wf );
        }
        return true;
    }

}
