/*
 * Checks the order in which three strategies hand out workflows. The model is three planned
 * workflows, O1 to O3, each using one unit on R1, with priorities 1, 3 and 2. Each strategy gets
 * its parameters first and must then pass initialize. handOut then drains hasNext and next into a
 * list of ids, and initialize is expected to fail when an id has no workflow or an order has no
 * priority value.
 */
package com.brimerel.optimization.strategy;

import static com.brimerel.optimization.handler.TestPlatform.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimerel.optimization.handler.TestPlatform;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.parameter.BooleanParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringListParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.query.comparator.ByIdComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The order in which the strategies hand out the workflows.
 */
public class WorkflowOrderTest
{
    @Before
    public void buildModel()
    {
        TestPlatform.loadHandler();
        TestPlatform.loadResource("R1", "Machine", 8);
        // O2 has the highest priority, then O3, then O1.
        int[] priorities = { 1, 3, 2 };
        for (int i = 0; i < priorities.length; i++)
        {
            Order order = TestPlatform.order("O" + (i + 1), "Production", DAY, priorities[i],
                    TestPlatform.useTask("T1", 1, "R1"));
            TestPlatform.workflow(order, true);
        }
    }

    @Test
    public void byIdOrderHandsOutTheWorkflowsSortedById()
    {
        ByIdOrder strategy = new ByIdOrder();
        // The ids are given out of order to show that the strategy sorts them itself.
        strategy.setParameters(workflows("O3", "O1", "O2"));
        assertTrue(strategy.initialize());
        assertEquals(Arrays.asList("O1", "O2", "O3"), handOut(strategy));

        strategy.setParameters(workflows("O1", "O4"));
        // O4 has no order or workflow, so initialize fails.
        assertFalse(strategy.initialize());
    }

    @Test
    public void byOrderComparatorSortsWithTheNamedComparatorReversedForItsRuns()
    {
        ParameterBag parameters = workflows("O1", "O3", "O2");
        parameters.addParameter(new StringParameter(ByOrderComparator.PARAMETER_ORDER_COMPARATOR,
                ByIdComparator.class.getName()));
        parameters.addParameter(new BooleanParameter(ByOrderComparator.PARAMETER_COMPARATOR_REVERSE, true));
        parameters.addParameter(new IntegerParameter(ByOrderComparator.PARAMETER_NUMBER_OF_RUNS, 2));
        ByOrderComparator strategy = new ByOrderComparator();
        strategy.setParameters(parameters);
        assertTrue(strategy.initialize());
        // Reversed by id gives O3, O2, O1, and two runs repeat that sequence twice.
        assertEquals(Arrays.asList("O3", "O2", "O1", "O3", "O2", "O1"), handOut(strategy));
    }

    @Test
    public void byParameterValueComparatorOrderPutsTheHighestValueFirst()
    {
        ParameterBag parameters = workflows("O1", "O2", "O3");
        parameters.addParameter(new StringParameter(
                ByParameterValueComparatorOrder.PARAMETER_ORDER_INTEGER_PARAMETER, "priority"));
        ByParameterValueComparatorOrder strategy = new ByParameterValueComparatorOrder();
        strategy.setParameters(parameters);
        assertTrue(strategy.initialize());
        // Highest priority first: O2 (3), O3 (2), O1 (1).
        assertEquals(Arrays.asList("O2", "O3", "O1"), handOut(strategy));

        // Adds an order under the id O2 that has no priority parameter; initializing again then
        // fails.
        RSPContainerHelper.getOrderMap(true).add(new Order("O2", "Production", DAY));
        assertFalse(strategy.initialize());
    }

    private static ParameterBag workflows(String... ids)
    {
        // Copied into an ArrayList so that the list can grow, which a plain Arrays.asList list
        // cannot.
        return new ParameterBag(new StringListParameter(ByIdOrder.PARAMETER_WORKFLOW_ID_LIST,
                new ArrayList<String>(Arrays.asList(ids))));
    }

    /**
     * Each next() call returns a group of workflows; their ids are flattened in the order they are
     * handed out.
     */
    private static List<String> handOut(OptimizationStrategy strategy)
    {
        List<String> ids = new ArrayList<String>();
        while (strategy.hasNext())
        {
            for (ICoreObject workflow : strategy.next())
            {
                ids.add(workflow.getId());
            }
        }
        return ids;
    }
}
