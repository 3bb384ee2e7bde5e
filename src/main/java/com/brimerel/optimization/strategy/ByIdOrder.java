package com.brimerel.optimization.strategy;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.StringListParameter;
import com.rsp.core.base.query.comparator.ByIdComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Orders all workflows from a given list by their id and hands them out one
 * after another, in just one run.
 */
public class ByIdOrder implements OptimizationStrategy {
    private static final Logger logger = Logger.getLogger( ByIdOrder.class );

    /**
     * A String List parameters which holds all workflow ids mapped by order id.
     */
    public static final String PARAMETER_WORKFLOW_ID_LIST = "workflowIDList";

    /**
     * See {@value #PARAMETER_WORKFLOW_ID_LIST}.
     */
    protected List<String> workflowIDList;

    /**
     * The given list of workflows to work with.
     */
    protected List<Workflow> workflows;

    /**
     * The current item to use next.
     */
    protected int currentItem;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameters(ParameterBag parameters) {
        // initialize iterates this list, so setParameters must run first.
        workflowIDList = parameters
                .<StringListParameter, String> getParameterBy( PARAMETER_WORKFLOW_ID_LIST )
                .getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initialize() {
        logger.info( "Initializing " + getClass().getName() );
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap( true );

        // A missing id makes initialize return false at once, with workflows holding only the
        // entries found before it.
        workflows = new ArrayList<Workflow>( workflowIDList.size() );
        for ( String workflowID : workflowIDList ) {
            Workflow wf = workflowMap.<Workflow> getEntryBy( workflowID );
            if ( wf == null ) {
                return false;
            }
            workflows.add( wf );
            wf.getLock();
        }
        // Reset so that a repeated initialize starts again from the first workflow.
        currentItem = 0;

        /*
         * Sort the workflows by id, so that one run tries all of them in a
         * fixed order.
         */
        Collections.sort( workflows, new ByIdComparator() );

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ICoreObject> next() {
        // hasNext must be checked first; past the end, workflows.get throws
        // IndexOutOfBoundsException.
        ArrayList<ICoreObject> currentItemList = new ArrayList<ICoreObject>( 1 );
        currentItemList.add( workflows.get( currentItem ) );
        currentItem++;
        return currentItemList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext() {
        // One pass only: a list of 3 workflows allows exactly 3 calls to next.
        if ( currentItem < workflows.size() ) {
            return true;
        }
        return false;
    }

}
