/*
 * Drives the load balancing setups through TestPlatform and checks where the Use tasks end up and
 * the load each resource carries, then calls LoadPlacement and the best-fit assessments directly.
 * Each test starts from buildModel's handler and resources R1 and R2 loaded with 8.
 * productionOrders adds R3 and three orders of 5 hours each. The run tests call initAndStart and
 * wait for awaitEnd before asserting. The direct tests build an unplanned task O9 and read results
 * straight from the policy or the assessment. Loads are compared as hours times HOUR.
 */
package com.brimerel.optimization.configuration;

import static com.brimerel.optimization.handler.TestPlatform.DAY;
import static com.brimerel.optimization.handler.TestPlatform.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.brimerel.optimization.assessment.BestFitAfterLoadAssessment;
import com.brimerel.optimization.assessment.BestFitLoadAssessment;
import com.brimerel.optimization.handler.TestPlatform;
import com.brimerel.optimization.policy.placement.LoadPlacement;
import com.brimerel.optimization.policy.placement.LoadPlacementResult;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.stateVariable.LongState;
import com.rsp.core.helper.ISO8601Duration.TimeDuration;
import com.rsp.core.planning.policy.PlacementResult;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Load balancing of Use tasks that overload their first resources after init.
 */
public class LoadBalancingTest
{
    /**
     * Runs before each test and loads only R1 and R2, so R3 is left to productionOrders, where its
     * bound can vary from test to test.
     */
    @Before
    public void buildModel()
    {
        TestPlatform.loadHandler();
        TestPlatform.loadResource("R1", "Machine", 8);
        TestPlatform.loadResource("R2", "Machine", 8);
    }

    /** Three orders of 5 hours on R1, R2 and R3, with the bound of R3. */
    private void productionOrders(long boundOfR3)
    {
        TestPlatform.loadResource("R3", "Machine", boundOfR3);
        // Priorities 1, 2 and 3 go to O1, O2 and O3 in turn. All three share the date DAY + 8h and
        // list R1 first, so together they put 15 hours on R1, which is bound to 8.
        int priority = 1;
        for (String id : new String[] { "O1", "O2", "O3" })
        {
            TestPlatform.order(id, "Production", DAY + 8 * HOUR, priority++,
                    TestPlatform.useTask("T1", 5, "R1", "R2", "R3"));
        }
    }

    @Test
    public void firstFitMovesEachTaskToTheFirstResourceWithinItsBound() throws Exception
    {
        // With R3 bound at 12, each resource can take one 5 hour task. assertResources reads O1,
        // O2 and O3 in order, so O1 moves to R2, O2 moves to R3 and O3 stays on R1.
        productionOrders(12);
        TestPlatform.initAndStart("FirstFit", "Production");
        TestPlatform.awaitEnd();
        assertResources("R2", "R3", "R1");
        assertLoad(5, "R1", "R2", "R3");
    }

    @Test
    public void firstFitNoOverloadUnplansAWorkflowWithoutPlace() throws Exception
    {
        // With R3 bound at 0 it takes nothing, so only two of the three tasks fit. O2 goes back to
        // CREATED while O1 and O3 keep R2 and R1.
        productionOrders(0);
        TestPlatform.initAndStart("FirstFitNoOverload", "Production");
        TestPlatform.awaitEnd();
        assertEquals(PlanningState.PLANNED, workflow("O1").getState());
        assertEquals(PlanningState.CREATED, workflow("O2").getState());
        assertEquals(PlanningState.PLANNED, workflow("O3").getState());
        assertEquals("R2", TestPlatform.task("O1").getResourceId());
        assertEquals("R1", TestPlatform.task("O3").getResourceId());
    }

    @Test
    public void bestFitTakesTheFeasiblePlacementWithLeastSlack() throws Exception
    {
        // R3 can hold two tasks, 10 of its 12 hours, which leaves 2 hours of slack against 3 on R1
        // or R2. So O2 and O3 both go to R3 and R1 ends empty.
        productionOrders(12);
        TestPlatform.initAndStart("BestFit", "Production");
        TestPlatform.awaitEnd();
        assertResources("R2", "R3", "R3");
        assertLoad(0, "R1");
        assertLoad(10, "R3");
    }

    @Test
    public void fractionalBestFitSplitsATaskThatExceedsTheLoad() throws Exception
    {
        // A single 12 hour task on R1 and R2, each bound to 8, cannot fit whole. It is split into
        // 8 hours on R1, filling its bound, and the remaining 4 on R2.
        TestPlatform.order("O4", "Split", DAY + 8 * HOUR, 1, TestPlatform.useTask("T1", 12, "R1", "R2"));
        TestPlatform.initAndStart("FractionalBestFit", "Split");
        TestPlatform.awaitEnd();

        List<WorkflowElement> tasks = workflow("O4").getElements();
        assertEquals(2, tasks.size());
        assertTask(tasks.get(0), "R1", 8);
        assertTask(tasks.get(1), "R2", 4);
        assertLoad(8, "R1");
        assertLoad(4, "R2");
    }

    @Test
    public void splittingGivesTheFirstPartItsOwnQuantity()
    {
        Task task = unplannedTask(12, "R1", "R2");
        Resource resource = resource("R1");
        LoadPlacement placement = (LoadPlacement) resource.getPolicyBy("PlacementPolicy");
        // The whole 12 units are first placed on R1. splitTask then cuts a first part to R1's
        // bound of 8 hours, so that part carries load 8 * HOUR and quantity 8 rather than the 12
        // of the whole.
        LoadPlacementResult whole = (LoadPlacementResult) placement.place(task, resource, new TimeInterval(DAY, DAY),
                "forward", null, null);
        // listIterator(1) points just past the task, which is the only element of O9's workflow.
        LoadPlacementResult first = new BestFitAfterLoadAssessment().splitTask(task, whole,
                task.getParent().getElements().listIterator(1));
        assertEquals(8 * HOUR, first.getLoad());
        assertEquals(8, first.getQuantity(), 1e-9);
    }

    @Test
    public void fractionalBestFitMergesAPlannedDuplicate() throws Exception
    {
        // Tasks A of 2 and B of 3 share the same resources. They end as one planned task of 5 on
        // R1, and R1's load is their sum.
        TestPlatform.order("O5", "Merge", DAY + 8 * HOUR, 1, TestPlatform.useTask("A", 2, "R1", "R2"),
                TestPlatform.useTask("B", 3, "R1", "R2"));
        TestPlatform.initAndStart("FractionalBestFit", "Merge");
        TestPlatform.awaitEnd();

        List<WorkflowElement> tasks = workflow("O5").getElements();
        assertEquals(1, tasks.size());
        assertTask(tasks.get(0), "R1", 5);
        assertLoad(5, "R1");
    }

    @Test
    public void fractionalBestFitNoOverloadUnplansWhenTheTaskStillExceeds() throws Exception
    {
        // R1 is the only resource, so 8 hours fit and 4 are left over. The no-overload variant
        // then unplans the whole workflow, and R1 keeps no load.
        TestPlatform.order("O6", "Single", DAY + 8 * HOUR, 1, TestPlatform.useTask("T1", 12, "R1"));
        TestPlatform.initAndStart("FractionalBestFitNoOverload", "Single");
        TestPlatform.awaitEnd();
        assertEquals(PlanningState.CREATED, workflow("O6").getState());
        assertLoad(0, "R1");
    }

    @Test
    public void loadPlacementPlacesTheLoadOnItsGranularity()
    {
        productionOrders(12);
        Resource resource = resource("R1");
        Task task = unplannedTask(2.5, "R1");
        LoadPlacement placement = (LoadPlacement) resource.getPolicyBy("PlacementPolicy");
        // The window runs from DAY + 8h to DAY + 40h, which spans two days.
        TimeInterval window = new TimeInterval(DAY + 8 * HOUR, DAY + 40 * HOUR);

        // Forward placement takes the whole day that holds the window start, DAY to DAY + 24h,
        // even though the window opens at 8h.
        LoadPlacementResult day = (LoadPlacementResult) placement.place(task, resource, window, "forward", null,
                null);
        assertEquals(Math.round(2.5 * HOUR), day.getLoad());
        assertEquals(DAY, day.getStart());
        assertEquals(DAY + 24 * HOUR, day.getEnd());
        // Backward placement takes the day that holds the window end, DAY + 40h, and that day
        // starts at DAY + 24h.
        assertEquals(DAY + 24 * HOUR, placement.place(task, resource, window, "backward", null, null).getStart());

        // With month and then year granularity, the interval widens to the calendar month and then
        // the calendar year that hold DAY.
        granularity(resource, TimeDuration.MONTH);
        assertInterval(placement.place(task, resource, window, "forward", null, null), "2026-01-01", "2026-02-01");
        granularity(resource, TimeDuration.YEAR);
        assertInterval(placement.place(task, resource, window, "forward", null, null), "2026-01-01", "2027-01-01");
    }

    @Test
    public void loadPlacementRefusesWhatItDoesNotSupport()
    {
        productionOrders(12);
        Resource resource = resource("R1");
        Task task = unplannedTask(1, "R1");
        LoadPlacement placement = (LoadPlacement) resource.getPolicyBy("PlacementPolicy");
        TimeInterval window = new TimeInterval(DAY, DAY);

        // Each refusal comes as an RSPException, and its localized message is compared word for
        // word.
        assertRefused("Direction 'sideways' is not supported for LoadPlacement!",
                () -> placement.place(task, resource, window, "sideways", null, null));
        granularity(resource, TimeDuration.HOUR);
        assertRefused("Granularity PT1H is not supported!",
                () -> placement.place(task, resource, window, "forward", null, null));

        // R9 copies R1's speed and granularity parameters and has a load state but no bound state,
        // so installing LoadPlacement as its placement policy fails.
        Resource unbound = new Resource("R9", "Machine");
        unbound.getParameters().addParameter(resource.getParameterBy(LoadPlacement.RESOURCE_SPEED_KEY));
        unbound.getParameters().addParameter(resource.getParameterBy(LoadPlacement.RESOURCE_GRANULARITY_KEY));
        unbound.addStateVariable(new LongState(LoadPlacement.RESOURCE_LOAD_STATE, 0));
        assertRefused("Element LongState with id Load-Bound not found on Resource with id R9",
                () -> unbound.setPolicy("PlacementPolicy", new LoadPlacement()));
    }

    @Test
    public void bestFitAssessmentsPickTheLeastSlackBeforeOrAfterTheLoad()
    {
        productionOrders(12);
        Task task = unplannedTask(1, "R1", "R3");
        // R1 has 8 hours slack and 6 after a load of 2, R3 12 and 2 after a load of 10
        List<PlacementResult> results = Arrays.asList(result("R1", 2), result("R3", 10));
        // BestFitLoadAssessment picks R1, which has less slack before the load.
        // BestFitAfterLoadAssessment picks R3, which has less slack after it. An empty list gives
        // null.
        assertSame(results.get(0), new BestFitLoadAssessment().selectPlacement(task, results));
        assertSame(results.get(1), new BestFitAfterLoadAssessment().selectPlacement(task, results));
        assertNull(new BestFitLoadAssessment().selectPlacement(task, Arrays.<PlacementResult> asList()));
    }

    @Test
    public void bestFitFallBackTakesTheMostSlackGoingIn() throws Exception
    {
        productionOrders(12);
        // O4 and O5 are planned at once, putting 6 hours on R1 and 2 on R2 before the 10 hour task
        // is assessed.
        TestPlatform.workflow(TestPlatform.order("O4", "Other", DAY, 1, TestPlatform.useTask("T1", 6, "R1")), true);
        TestPlatform.workflow(TestPlatform.order("O5", "Other", DAY, 1, TestPlatform.useTask("T1", 2, "R2")), true);
        // R1 has 2 hours slack going in, R2 6
        Task task = unplannedTask(10, "R1", "R2");
        List<PlacementResult> results = Arrays.asList(result("R1", 10), result("R2", 10));
        // A 10 hour load fits neither resource, so the fall-back choice takes R2, the resource
        // with the most slack going in.
        assertSame(results.get(1), new BestFitLoadAssessment().retrieveFallBackPlacement(task, null, results));
    }

    /** A task of a new workflow on the model's day. */
    private static Task unplannedTask(double quantity, String... resourceIds)
    {
        // Reuses the order id O9 on every call. The task is read back as that order's task.
        TestPlatform.workflow(TestPlatform.order("O9", "Other", DAY, 1,
                TestPlatform.useTask("T1", quantity, resourceIds)), false);
        return TestPlatform.task("O9");
    }

    private static LoadPlacementResult result(String resourceId, long loadHours)
    {
        // Builds a bare result that holds only a resource and a load in hours, for the assessment
        // tests.
        LoadPlacementResult result = new LoadPlacementResult(0);
        result.setResource(resource(resourceId));
        result.setLoad(loadHours * HOUR);
        return result;
    }

    private static void assertRefused(String message, Runnable call)
    {
        try
        {
            call.run();
            // fail() throws an AssertionError, which the catch does not take, so a call that
            // returns normally fails the test. An exception of any type other than RSPException
            // also escapes.
            fail();
        }
        catch (RSPException e)
        {
            assertEquals(message, e.getLocalizedMessage());
        }
    }

    private static void granularity(Resource resource, TimeDuration duration)
    {
        // Adds a parameter under the same granularity key each time.
        // loadPlacementPlacesTheLoadOnItsGranularity expects the later call, YEAR after MONTH, to
        // take effect.
        resource.getParameters().addParameter(new DurationParameter(LoadPlacement.RESOURCE_GRANULARITY_KEY,
                duration.duration()));
    }

    private static void assertInterval(PlacementResult result, String from, String to)
    {
        // Compares the placement's start and end with midnight UTC of the given ISO dates, in
        // epoch milliseconds.
        assertEquals(Instant.parse(from + "T00:00:00Z").toEpochMilli(), result.getStart());
        assertEquals(Instant.parse(to + "T00:00:00Z").toEpochMilli(), result.getEnd());
    }

    private static void assertResources(String... resourceIds)
    {
        for (int i = 0; i < resourceIds.length; i++)
        {
            // The id at index i is checked against the task of order O(i+1).
            assertEquals(resourceIds[i], TestPlatform.task("O" + (i + 1)).getResourceId());
        }
    }

    private static void assertTask(WorkflowElement element, String resourceId, double quantity)
    {
        Task task = (Task) element;
        assertEquals(PlanningState.PLANNED, task.getState());
        assertEquals(resourceId, task.getResourceId());
        // Reads the quantity through a new LoadPlacement rather than the one installed on a
        // resource.
        assertEquals(quantity, new LoadPlacement().getQuantity(task), 1e-9);
    }

    private static void assertLoad(long hours, String... resourceIds)
    {
        for (String id : resourceIds)
        {
            LongState load = (LongState) resource(id).getStateVariableBy(LoadPlacement.RESOURCE_LOAD_STATE);
            // Reads each load at DAY + 8h, the date of the production orders. The resource id is
            // the failure message, so a failure names the resource.
            assertEquals(id, hours * HOUR, load.getValueAt(DAY + 8 * HOUR).getValue());
        }
    }

    private static Resource resource(String id)
    {
        return RSPContainerHelper.getResourceMap(true).getEntryBy(id);
    }

    private static Workflow workflow(String id)
    {
        return RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
    }
}
