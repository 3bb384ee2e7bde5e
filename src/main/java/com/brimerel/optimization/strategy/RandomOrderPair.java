/*
 * Hands out random pairs of orders for a fixed number of iterations. setParameters resolves the
 * order ids to orders and reads the seed and iteration count, so it must run before initialize.
 * initialize then resets the counter and seeds the generator. After that, each next call draws one
 * pair until hasNext reports that the count is reached.
 */
package com.brimerel.optimization.strategy;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringListParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

public class RandomOrderPair implements OptimizationStrategy {

    private static final Logger logger = Logger
            .getLogger( RandomOrderPair.class );

    public static final String PARAMETER_ORDER_ID_LIST = "orderIDs";
    public static final String PARAMETER_NUMBER_OF_ITERATIONS = "iterations";
    public static final String PARAMETER_RANDOM_SEED = "seed";
    // Parameters
    int random_seed;

    // Help fields
    List<ICoreObject> orders;
    boolean isCalled;
    int iterations;
    int iterationsDone;
    Random random;

    @Override
    public boolean hasNext() {
        if ( iterationsDone < iterations )
            return true;

        return false;
    }

    @Override
    public boolean initialize() {
        logger.info( "Initializing" );
        iterationsDone = 0;
        // Seeding with the configured seed means each initialize replays the same sequence of
        // pairs for the same order list.
        random = new Random( random_seed );

        return true;
    }

    @Override
    public List<ICoreObject> next() {
        // The counter rises before drawing, so with iterations set to 3, hasNext turns false after
        // the third pair.
        iterationsDone++;
        List<ICoreObject> returnList = new ArrayList<ICoreObject>( 2 );

        // An empty order list makes nextInt(0) throw an IllegalArgumentException.
        ICoreObject o1 = orders.get( random.nextInt( orders.size() ) );
        // o2 starts as o1, so the loop redraws until it gets a different entry. It is skipped when
        // every entry equals o1, as with a single-order list, so the pair then holds the same
        // order twice.
        ICoreObject o2 = o1;

        // pick a second order that differs from the first one, if there is one
        while ( o2 == o1 && Collections.frequency( orders, o1 ) < orders.size() ) {
            o2 = orders.get( random.nextInt( orders.size() ) );
        }

        returnList.add( o1 );
        returnList.add( o2 );

        return returnList;
    }

    @Override
    public void setParameters(ParameterBag parameters) {
        List<String> inputOrders = parameters
                .<StringListParameter, String> getParameterBy(
                        PARAMETER_ORDER_ID_LIST ).getValue();

        ElementMap orderMap = RSPContainerHelper.getOrderMap( true );

        // Map the order ids to their orders

        orders = new ArrayList<ICoreObject>( inputOrders.size() );

        for ( String oid : inputOrders ) {
            Order o = (Order) orderMap.getEntryBy( oid );
            orders.add( o );
        }

        random_seed = parameters.<IntegerParameter, Integer> getParameterBy(
                PARAMETER_RANDOM_SEED ).getValue();

        iterations = parameters.<IntegerParameter, Integer> getParameterBy(
                PARAMETER_NUMBER_OF_ITERATIONS ).getValue();

    }
}
