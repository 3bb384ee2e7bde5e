/*
 * Checks that the OrderSequence setup plans orders on a sequential line by priority, highest
 * first, and that it refuses to start when one order has the Template type. Before each test the
 * container is rebuilt with a 24-hour line M1. Each test then adds three orders with one 2-hour
 * task, whose workflows are created but left unplanned for the run.
 */
package com.brimerel.optimization.configuration;

import static com.brimerel.optimization.handler.TestPlatform.DAY;
import static com.brimerel.optimization.handler.TestPlatform.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brimerel.optimization.assessment.NoAssessment;
import com.brimerel.optimization.handler.TestPlatform;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.constants.PlanningState;

import org.junit.Before;
import org.junit.Test;

/**
 * Planning orders in the sequence of their priorities.
 */
public class PrioritySequencingTest
{
    @Before
    public void loadHandler()
    {
        TestPlatform.loadHandler();
        // M1 accepts tasks from DAY to DAY + 24 hours, which is room enough for the three 2-hour
        // tasks placed back to back.
        TestPlatform.lineResource("M1", 24);
    }

    private void orders(String typeOfO3)
    {
        // O2 has the highest priority (5), then O3 (3), then O1 (1), which gives the start times
        // asserted below.
        int[] priorities = { 1, 5, 3 };
        for (int i = 0; i < priorities.length; i++)
        {
            // Only O3 takes the type under test, so the refusal case has exactly one Template
            // order among two Production orders.
            Order order = TestPlatform.order("O" + (i + 1), i == 2 ? typeOfO3 : "Production", DAY, priorities[i],
                    TestPlatform.timedTask("T1", 2, "M1"));
            // Passing false leaves the workflow created and resourced but unplanned, so the
            // optimization run does all the placing.
            TestPlatform.workflow(order, false);
        }
    }

    @Test
    public void ordersArePlannedInTheSequenceOfTheirPriorities() throws Exception
    {
        orders("Production");
        TestPlatform.start("OrderSequence", 0, 0);
        assertEquals(1, TestPlatform.awaitEnd().getIterations());
        // Worked order: O2 starts at DAY, O3 follows at DAY + 2h and O1 comes last at DAY + 4h.
        assertEquals(DAY + 4 * HOUR, TestPlatform.task("O1").getStart());
        assertEquals(DAY, TestPlatform.task("O2").getStart());
        assertEquals(DAY + 2 * HOUR, TestPlatform.task("O3").getStart());
        assertTrue(new NoAssessment().assessConfiguration(null));
    }

    @Test
    public void aTemplateOrderIsRefused() throws Exception
    {
        orders("Template");
        try
        {
            TestPlatform.start("OrderSequence", 0, 0);
            fail();
        }
        catch (RSPException e)
        {
            assertEquals("Could not initialize.", e.getMessage());
        }
        // O2 has the highest priority, so it would have been planned first; it is still CREATED,
        // which shows the refusal happens before any planning.
        assertEquals(PlanningState.CREATED, TestPlatform.task("O2").getState());
    }
}
