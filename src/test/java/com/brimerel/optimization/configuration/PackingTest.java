/*
 * Checks MultiDimensionalPacking, run both through the handler and directly with a
 * PackingAssessment. It moves Use tasks between bins so that each bin's load stays within its
 * bound. buildModel overloads B1 with O1 and O2, 5 and 4 hours, while O3's 3 hours may only use
 * B2. Loads are read at DAY + 12h, within the orders' day. The tests cover the packed result, O4's
 * tasks keeping their own bins, a run stopped by an oversized table, and rollback to the initial
 * placement.
 */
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
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.StringListParameter;
import com.rsp.core.base.model.stateVariable.LongState;
import com.rsp.core.helper.ISO8601Duration.TimeDuration;


import org.junit.Before;
import org.junit.Test;

/**
 * Packing the tasks active at a point in time into the bins of a type.
 */
public class PackingTest
{
    /**
     * Set in buildModel. The tests read its MultiDimensionalPacking setup and change its
     * parameters.
     */
    private DefaultOptimizationHandler handler;

    /** O1 and O2 overload bin B1, O3 may only go on B2. */
    @Before
    public void buildModel()
    {
        handler = TestPlatform.loadHandler();
        TestPlatform.loadResource("B1", "Bin", 8);
        TestPlatform.loadResource("B2", "Bin", 8);
        // R1 is of type Machine rather than Bin, and no order uses it.
        TestPlatform.loadResource("R1", "Machine", 8);
        double[] quantities = { 5, 4 };
        for (int i = 0; i < quantities.length; i++)
        {
            // Both tasks list B1 first and land on it, which gives the 9 hours on B1 that the
            // tests assert before packing.
            TestPlatform.workflow(TestPlatform.order("O" + (i + 1), "Production", DAY + 8 * HOUR, 1,
                    TestPlatform.useTask("T1", quantities[i], "B1", "B2")), true);
        }
        TestPlatform.workflow(TestPlatform.order("O3", "Production", DAY + 8 * HOUR, 1,
                TestPlatform.useTask("T1", 3, "B2")), true);
    }

    @Test
    public void tasksArePackedIntoTheBinsWithinTheirBounds() throws Exception
    {
        // The bins' 16 hours can hold the 12 hours of work. B2 must take O3's 3 and at least one
        // of O1 or O2 for B1 to drop to 8 or less.
        assertEquals(9 * HOUR, load("B1"));
        TestPlatform.start("MultiDimensionalPacking", 0, 0);
        OptimizationState state = TestPlatform.awaitEnd();
        assertFalse(state.wasError());
        // A single iteration packs all three tasks.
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
    public void eachTaskOfAnOrderGoesToTheBinItIsPackedInto() throws Exception
    {
        // on monthly loads of B2 both tasks of O4 are active at the time point
        RSPContainerHelper.getResourceMap(true).<Resource> getEntryBy("B2").getParameters().addParameter(
                new DurationParameter(LoadPlacement.RESOURCE_GRANULARITY_KEY, TimeDuration.MONTH.duration()));
        // O4's task A may only use B1 and task B only B2, so packing must keep each task on its
        // own bin.
        Workflow o4 = TestPlatform.workflow(TestPlatform.order("O4", "Production", DAY, 1,
                TestPlatform.useTask("A", 1, "B1"), TestPlatform.useTask("B", 1, "B2")), true);
        // Adding O4 to the strategy's order ids brings it into the run.
        handler.getSetupBy("MultiDimensionalPacking").getStrategyParameters()
                .<StringListParameter, String> getParameterBy("orderIDs").getValue().add("O4");
        TestPlatform.start("MultiDimensionalPacking", 0, 0);
        TestPlatform.awaitEnd();
        assertEquals("B1", ((Task) o4.getElements().get(0)).getResourceId());
        assertEquals("B2", ((Task) o4.getElements().get(1)).getResourceId());
    }

    @Test
    public void aTableOverTheArrayLimitStopsTheRunWithItsError() throws Exception
    {
        // A 1 ms time slot asks for a table too large to allocate. The run stops with this message
        // and leaves B1 at 9 hours.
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
        // The packing is built by hand from the setup's configuration parameters and an
        // assessment, and it must initialize before computeConfiguration is called.
        handler.setOptimizationState(new OptimizationState("MultiDimensionalPacking", 0, 0));
        MultiDimensionalPacking packing = new MultiDimensionalPacking();
        packing.setParameters(handler.getSetupBy("MultiDimensionalPacking").getConfigurationParameters());
        packing.setAssessment(new PackingAssessment());
        assertTrue(packing.initialize());

        ConfigurationResult result = packing.computeConfiguration(TestPlatform.orders("O1", "O2", "O3"));
        // More than O3's 3 hours on B2 shows that packing moved at least one of O1 or O2 there.
        assertTrue(load("B2") > 3 * HOUR);
        // After rollback, O1 and O2 are back on B1, O2 is still planned, and the loads return to 9
        // and 3 hours.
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
        // Reads the bin's load state at DAY + 12h, inside the day that holds the orders' date of
        // DAY + 8h, and unboxes the stored value as a long.
        return (Long) ((LongState) bin.getStateVariableBy(LoadPlacement.RESOURCE_LOAD_STATE))
                .getValueAt(DAY + 12 * HOUR).getValue();
    }
}
