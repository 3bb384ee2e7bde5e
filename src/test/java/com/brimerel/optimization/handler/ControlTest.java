/*
 * Drives the handler's run control through its services and queries: a start that runs to the end,
 * a second start that is refused, a stop, init-and-start, and the status message for each state
 * and stop reason. Before each test the shipped setups are loaded, along with two machines bounded
 * at 8 hours and three Production orders that each use 5 units on R1 or R2. planWorkflows plans
 * those workflows and puts them in BestFit's workflow list, and numberOfRuns sets how long a run
 * lasts. awaitRunning and TestPlatform.awaitEnd poll the handler, so each test waits for the run's
 * thread before asserting.
 */
package com.brimerel.optimization.handler;

import static com.brimerel.optimization.handler.TestPlatform.DAY;
import static com.brimerel.optimization.handler.TestPlatform.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brimerel.optimization.OptimizationStateHelper;
import com.brimerel.optimization.assessment.LoadAssessment;
import com.brimerel.optimization.base.AsynchronousOptimizationRun;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.configuration.FirstFit;
import com.brimerel.optimization.query.OptimizationStatusQuery;
import com.brimerel.optimization.service.StopOptimizationService;
import com.brimerel.optimization.strategy.ByIdOrder;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringListParameter;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Starting, stopping and following an optimization run.
 */
public class ControlTest
{
    /**
     * Kept so that tests can change setups and read the run state directly, without going through
     * the services.
     */
    private DefaultOptimizationHandler handler;

    @Before
    public void buildModel()
    {
        handler = TestPlatform.loadHandler();
        TestPlatform.loadResource("R1", "Machine", 8);
        TestPlatform.loadResource("R2", "Machine", 8);
        for (String id : new String[] { "O1", "O2", "O3" })
        {
            TestPlatform.order(id, "Production", DAY + 8 * HOUR, 1, TestPlatform.useTask("T1", 5, "R1", "R2"));
        }
    }

    @Test
    public void startRunsASetupToItsEnd() throws Exception
    {
        // With one run over three workflows, the test expects exactly three iterations.
        planWorkflows(1);
        TestPlatform.start("BestFit", 0, 0);
        TestPlatform.awaitEnd();

        OptimizationState status = new OptimizationStatusQuery().doQuery().get(0);
        assertTrue(status.isFinished());
        assertEquals(3, status.getIterations());
        String message = OptimizationStateHelper.buildOptimizationStateMsg(status);
        assertTrue(message, message.contains("Optimization run has completed.\nStop reason: Optimization completed"));
        assertTrue(message, message.contains("Iterations: 3"));
    }

    @Test
    public void stopInterruptsALongRunThatRefusesASecondStart() throws Exception
    {
        // A million runs over three workflows would take 3,000,000 iterations, so the run is still
        // busy when the second start and the stop arrive; the assertion further down checks that
        // it stopped short of that.
        planWorkflows(1000000);
        TestPlatform.start("BestFit", 0, 0);
        try
        {
            TestPlatform.start("FirstFit", 0, 0);
            fail();
        }
        catch (RSPException e)
        {
            assertEquals("An optimization is already running", e.getMessage());
        }
        // Waiting for the first iteration makes sure the stop reaches a run that is actually
        // iterating.
        awaitRunning();
        new StopOptimizationService().doService(null);
        OptimizationState state = TestPlatform.awaitEnd();
        assertTrue(state.wasInterrupted());
        assertTrue(state.getIterations() < 3000000);
        assertTrue(OptimizationStateHelper.buildOptimizationStateMsg(state).contains("Stop reason: Interrupted"));

        // the interrupted state can not start again: that run ends with the error
        handler.addOptimizationTask(new AsynchronousOptimizationRun(new ByIdOrder(), new FirstFit(),
                new LoadAssessment()));
        // The interrupted state is still the handler's state, so the newly added task ends at once
        // with this error instead of running.
        assertEquals("Optimization is interrupted and can not be started!", TestPlatform.awaitEnd().getErrorMsg());
    }

    @Test
    public void initAndStartPlansAWorkflowPerOrderAndRuns() throws Exception
    {
        // Three Production orders give three workflows, and one iteration for each.
        TestPlatform.initAndStart("FirstFit", "Production");
        assertEquals(3, TestPlatform.awaitEnd().getIterations());
        for (String id : new String[] { "O1", "O2", "O3" })
        {
            Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
            assertEquals(PlanningState.PLANNED, workflow.getState());
        }
        // The ids end up in BestFit-style order O1, O2, O3 in FirstFit's own workflow list.
        List<String> workflowIds = handler.getSetupBy("FirstFit").getStrategyParameters()
                .<StringListParameter, String> getParameterBy("workflowIDList").getValue();
        assertEquals(Arrays.asList("O1", "O2", "O3"), workflowIds);
    }

    @Test
    public void initAndStartWithoutOrdersOfTheTypeFails() throws Exception
    {
        try
        {
            TestPlatform.initAndStart("FirstFit", "Repair");
            fail();
        }
        catch (RSPException e)
        {
            assertEquals("No Orders exist for type Repair", e.getMessage());
        }
        // The failure happens before any task is scheduled, so nothing is left running.
        assertFalse(handler.isOptimizationTaskScheduled());
    }

    @Test
    public void statusMessageTellsEachStateAndStopReason() throws Exception
    {
        // A null state has its own message.
        assertEquals("No optimization is currently running", OptimizationStateHelper.buildOptimizationStateMsg(null));
        String notStarted = OptimizationStateHelper.buildOptimizationStateMsg(new OptimizationState("BestFit", 0, 5));
        assertTrue(notStarted, notStarted.contains("Optimization is configured but has not yet started."));

        planWorkflows(1000000);
        TestPlatform.start("BestFit", 0, 0);
        awaitRunning();
        String running = OptimizationStateHelper.buildOptimizationStateMsg(new OptimizationStatusQuery().doQuery()
                .get(0));
        handler.stopOptimization();
        TestPlatform.awaitEnd();
        // The message captured during the run is asserted only after the run has been stopped and
        // has ended.
        assertTrue(running, running.contains("Optimization is running...") && running.contains("Remaining time"));

        // The million runs set above are still in place, so only the limit of 2 iterations can end
        // this run.
        TestPlatform.start("BestFit", 0, 2);
        assertStopReason("Max iterations reached");
        // The same setup with a timeout of 50 and no iteration limit ends by the timeout.
        TestPlatform.start("BestFit", 50, 0);
        assertStopReason("Timeout reached");

        // an order without a priority policy makes the run fail
        ((Order) RSPContainerHelper.getOrderMap(true).getEntryBy("O2")).setPolicy("PriorityPolicy", null);
        TestPlatform.start("OrderSequence", 0, 0);
        // Only the prefix is checked, because the text after it is the error itself.
        assertStopReason("Error: ");
    }

    /**
     * Waits for the run to end and then reads its state through the status query, as a client
     * would.
     */
    private void assertStopReason(String reason) throws InterruptedException
    {
        TestPlatform.awaitEnd();
        String message = OptimizationStateHelper.buildOptimizationStateMsg(new OptimizationStatusQuery().doQuery()
                .get(0));
        assertTrue(message, message.contains("Stop reason: " + reason));
    }

    /**
     * Plans each order's workflow, appends the three ids to BestFit's workflow list and sets its
     * run count. Since the ids are appended, calling this twice in one test would list them twice.
     */
    private void planWorkflows(int numberOfRuns)
    {
        for (String id : new String[] { "O1", "O2", "O3" })
        {
            TestPlatform.workflow((Order) RSPContainerHelper.getOrderMap(true).getEntryBy(id), true);
        }
        handler.getSetupBy("BestFit").getStrategyParameters()
                .<StringListParameter, String> getParameterBy("workflowIDList").getValue()
                .addAll(Arrays.asList("O1", "O2", "O3"));
        handler.getSetupBy("BestFit").getStrategyParameters()
                .<IntegerParameter, Integer> getParameterBy("numberOfRuns").setValue(numberOfRuns);
    }

    /**
     * Polls every 5 ms until the handler's state counts at least one iteration.
     */
    private void awaitRunning() throws InterruptedException
    {
        while (handler.getOptimizationState().getIterations() == 0)
        {
            Thread.sleep(5);
        }
    }
}
