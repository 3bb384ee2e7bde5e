package com.brimerel.optimization.configuration;

import static com.brimerel.optimization.handler.TestPlatform.DAY;
import static com.brimerel.optimization.handler.TestPlatform.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimerel.optimization.assessment.PackingAssessment;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.handler.DefaultOptimizationHandler;
import com.brimerel.optimization.handler.TestPlatform;
import com.brimerel.optimization.policy.placement.LoadPlacement;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.stateVariable.LongState;


import org.junit.Before;
import org.junit.Test;

/**
 * Packing the tasks active at a point in time into the bins of a type.
 */
public class PackingTest
{
    private DefaultOptimizationHandler handler;

    /** O1 and O2 overload bin B1, O3 may only go on B2. */
    @Before
    public void buildModel()
    {
        handler = TestPlatform.loadHandler();
        TestPlatform.loadResource("B1", "Bin", 8);
        TestPlatform.loadResource("B2", "Bin", 8);
        TestPlatform.loadResource("R1", "Machine", 8);
        double[] quantities = { 5, 4 };
        for (int i = 0; i < quantities.length; i++)
        {
            TestPlatform.workflow(TestPlatform.order("O" + (i + 1), "Production", DAY + 8 * HOUR, 1,
                    TestPlatform.useTask("T1", quantities[i], "B1", "B2")), true);
        }
        TestPlatform.workflow(TestPlatform.order("O3", "Production", DAY + 8 * HOUR, 1,
                TestPlatform.useTask("T1", 3, "B2")), true);
    }

    @Test
    public void tasksArePackedIntoTheBinsWithinTheirBounds() throws Exception
    {
        assertEquals(9 * HOUR, load("B1"));
        TestPlatform.start("MultiDimensionalPacking", 0, 0);
        OptimizationState state = TestPlatform.awaitEnd();
        assertFalse(state.wasError());
        assertEquals(1, state.getIterations());

        for (String id : new String[] { "O1", "O2", "O3" })
        {
            assertEquals(PlanningState.PLANNED, TestPlatform.task(id).getState());
        }
        assertEquals("B2", TestPlatform.task("O3").getResourceId());
        assertEquals(12 * HOUR, load("B1") + load("B2"));
        assertTrue(load("B1") <= 8 * HOUR && load("B2") <= 8 * HOUR);
    }

    @Test
    public void aTableOverTheArrayLimitStopsTheRunWithItsError() throws Exception
    {
        handler.getSetupBy("MultiDimensionalPacking").getConfigurationParameters().addParameter(
                new DurationParameter(MultiDimensionalPacking.PARAMETER_TIME_SLOT, 1L));
        TestPlatform.start("MultiDimensionalPacking", 0, 0);
        OptimizationState state = TestPlatform.awaitEnd();
        assertEquals("Out of bounds: too much memory required to allocate the dynamic programming table!",
                state.getErrorMsg());
        assertEquals(9 * HOUR, load("B1"));
    }

    @Test
    public void rollbackPutsEveryMovedTaskBackOnItsInitialResource()
    {
        handler.setOptimizationState(new OptimizationState("MultiDimensionalPacking", 0, 0));
        MultiDimensionalPacking packing = new MultiDimensionalPacking();
        packing.setParameters(handler.getSetupBy("MultiDimensionalPacking").getConfigurationParameters());
        packing.setAssessment(new PackingAssessment());
        assertTrue(packing.initialize());

        ConfigurationResult result = packing.computeConfiguration(TestPlatform.orders("O1", "O2", "O3"));
        assertTrue(load("B2") > 3 * HOUR);
        packing.rollback(result);
        assertEquals("B1", TestPlatform.task("O1").getResourceId());
        assertEquals("B1", TestPlatform.task("O2").getResourceId());
        assertEquals(PlanningState.PLANNED, TestPlatform.task("O2").getState());
        assertEquals(9 * HOUR, load("B1"));
        assertEquals(3 * HOUR, load("B2"));
    }

    private static long load(String binId)
    {
        Resource bin = RSPContainerHelper.getResourceMap(true).getEntryBy(binId);
        return (Long) ((LongState) bin.getStateVariableBy(LoadPlacement.RESOURCE_LOAD_STATE))
                .getValueAt(DAY + 12 * HOUR).getValue();
    }
}
