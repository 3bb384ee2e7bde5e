package com.brimerel.optimization.strategy;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.parameter.StringListParameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This strategy orders all orders from a given list just once.
 */
public class OrderStrategy implements OptimizationStrategy {
    private static final Logger logger = Logger.getLogger( OrderStrategy.class );

    /**
     * A String List parameter which holds the ids of the orders to sequence.
     */
    public static final String PARAMETER_ORDER_ID_LIST = "orderIDs";

    /**
     * The order ids to work with.
     */
    List<String> ordersToSequence;

    /**
     * The orders mapped from the ordersToSequence list. It is used in the
     * {@link #next()} operation to provide the orders to plan.
     */
    List<ICoreObject> orders;

    /**
     * Will be true if the orders were already given out.
     */
    boolean isCalled;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext() {
        // One batch only: true until next has been called once.
        return !isCalled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initialize() {
        // Reset so that a repeated initialize hands the batch out again.
        isCalled = false;

        ElementMap orderMap = RSPContainerHelper.getOrderMap( true );

        // Map the order ids to their orders
        orders = new ArrayList<ICoreObject>( ordersToSequence.size() );
        for ( String orderID : ordersToSequence ) {
            Order order = orderMap.<Order> getEntryBy( orderID );
            // A Template order makes initialize return false; orders mapped before it remain in
            // the list.
            if ( order.getType().equals( "Template" ) ) {
                String error = ""
                        .concat( "The order " )
                        .concat( orderID )
                        .concat( " is a Template and may not be planned!" );
                logger.error( error );
                return false;
            }
            orders.add( order );
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ICoreObject> next() {
        // The internal list itself is returned, so changes made by the caller show up in any later
        // next call.
        isCalled = true;
        return orders;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameters(ParameterBag bag) {
        // Must run before initialize, which maps these ids to orders.
        ordersToSequence = bag.<StringListParameter, String> getParameterBy(
                PARAMETER_ORDER_ID_LIST ).getValue();
    }

}
