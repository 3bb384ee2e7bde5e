/*
 * Checks the order swapping strategies, both run through the handler's setups and called directly,
 * and the cost, yield and simulated annealing assessments that judge their plans. buildModel puts
 * three timed orders of 3, 2 and 4 hours on lines M1 and M2 and plans each as it is added. The
 * direct tests set an OptimizationState on the handler, give the strategy or assessment its
 * parameters and initialize it before use. Plans are changed with the platform's plan, unplan and
 * move commands and read back through assertPlan as start hours.
 */
package com.brimerel.optimization.configuration;

import static com.brimerel.optimization.handler.TestPlatform.DAY;
import static com.brimerel.optimization.handler.TestPlatform.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brimerel.optimization.assessment.CostAssessment;
import com.brimerel.optimization.assessment.CostWithoutYieldAssessment;
import com.brimerel.optimization.assessment.MaxCostAssessment;
import com.brimerel.optimization.assessment.MaximumYieldAssessment;
import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.assessment.SACostAssessment;
import com.brimerel.optimization.assessment.SAWeightedCostAssessment;
import com.brimerel.optimization.assessment.WeightedCostAssessment;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.handler.DefaultOptimizationHandler;
import com.brimerel.optimization.handler.TestPlatform;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.SetTaskOnResourceCommand;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringListParameter;
import com.rsp.core.base.transaction.TransactionThreadLocal;
import com.rsp.core.planning.command.PlanWorkflowCommand;
import com.rsp.core.planning.command.UnplanWorkflowCommand;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Swapping the order sequence on a line whose horizon fits all three orders
 * in some sequences only, assessed by the costs of the plan.
 */
public class OrderSwappingTest
{
    /**
     * Name of each line's yield parameter: 90 on M1 and 99 on M2.
     */
    private static final String YIELD = "Yield in %";

    /**
     * Set again in loadHandler before each test. Its setups and optimization state are used by the
     * direct tests' helpers.
     */
    private DefaultOptimizationHandler handler;

    @Before
    public void loadHandler()
    {
        handler = TestPlatform.loadHandler();
    }

    @After
    public void endTransaction()
    {
        // Resets the thread's transaction to null after each test, dropping whatever swap() took
        // through BrimerelAgent.
        TransactionThreadLocal.setTransaction(null);
    }

    /**
     * Orders of 3, 2 and 4 hours planned forward in their sequence: with the
     * dates DAY, DAY + 4h and DAY on a 9 hour line, O3 does not fit after O1
     * and O2 but all do as O3, O2, O1.
     */
    private void buildModel(long horizonHours, long... dateHours)
    {
        // M1 and M2 both carry Energy 2.0 and differ only in yield, so moving a task between them
        // changes only its yield.
        TestPlatform.lineResource("M1", horizonHours, new FloatParameter("Energy", 2.0),
                new FloatParameter(YIELD, 90.0));
        TestPlatform.lineResource("M2", horizonHours, new FloatParameter("Energy", 2.0),
                new FloatParameter(YIELD, 99.0));
        long[] durations = { 3, 2, 4 };
        for (int i = 0; i < 3; i++)
        {
            // Order i+1 gets durations[i] hours and the date DAY plus dateHours[i] hours.
            // workflow(order, true) plans it as it is added.
            Order order = TestPlatform.order("O" + (i + 1), "Production", DAY + dateHours[i] * HOUR, 1,
                    TestPlatform.timedTask("T1", durations[i], "M1", "M2"));
            TestPlatform.workflow(order, true);
        }
    }

    @Test
    public void swapOrderSequenceRollsBackTheSwapsThatCostMore() throws Exception
    {
        // Dates 0, 4 and 0 on a 9 hour line. O1 runs 0 to 3 and O2 from 4 to 6, which leaves 3
        // hours, too few for O3's 4, so O3 starts unplanned.
        buildModel(9, 0, 4, 0);
        TestPlatform.start("SwapOrderSequence", 0, 0);
        // The setup runs ten iterations and keeps no swap, so the starting plan remains: 0, 4 and
        // unplanned.
        assertEquals(10, TestPlatform.awaitEnd().getIterations());
        assertNull(handler.getOptimizationState().getErrorMsg());
        assertPlan(0, 4, -1);

        // a single order has no other to pair with: the plan stays
        handler.getSetupBy("SwapOrderSequence").getStrategyParameters()
                .<StringListParameter, String> getParameterBy("orderIDs").getValue().retainAll(Arrays.asList("O2"));
        // The same setup runs again with only O2 in its order ids.
        TestPlatform.start("SwapOrderSequence", 0, 0);
        assertEquals(10, TestPlatform.awaitEnd().getIterations());
        assertPlan(0, 4, -1);
    }

    @Test
    public void swapReplansFromTheLowestIndexRestoresAFailureAndRollsBack()
    {
        buildModel(9, 0, 4, 0);
        // Initializes the strategy from the SwapOrderSequence setup and takes a transaction before
        // any configuration is computed.
        SwapOrderSequence swap = swap(new SwapOrderSequence());

        // Swapping O1 and O3 gives O3, O2, O1. O3 runs 0 to 4, O2 4 to 6 and O1 6 to 9, so all
        // three fit.
        ConfigurationResult allFit = swap.computeConfiguration(TestPlatform.orders("O1", "O3"));
        assertEquals(TestPlatform.orders("O3", "O2", "O1"), allFit.getUpdated());
        assertPlan(6, 4, 0);
        // Rolling back the result returns to the plan before the swap.
        swap.rollback(allFit);
        assertPlan(0, 4, -1);
        // a committed sequence shorter than the initial one restores all of the initial one
        swap.rollback(new SwapOrderConfigurationResult(TestPlatform.orders("O1", "O2", "O3"),
                TestPlatform.orders("O1", "O2"), null, null));
        assertPlan(0, 4, -1);

        // O2 before O1 leaves O3 out: the previous sequence is restored
        ConfigurationResult failed = swap.computeConfiguration(TestPlatform.orders("O2", "O1"));
        assertEquals(TestPlatform.orders("O1", "O2", "O3"), failed.getUpdated());
        assertPlan(0, 4, -1);

        // O2 and O3 sit at positions 1 and 2, whatever order they are passed in. Only positions
        // from the lower one are replanned, so O1 keeps 0 to 3, O3 takes 3 to 7 and O2 takes 7 to
        // 9.
        ConfigurationResult lowest = swap.computeConfiguration(TestPlatform.orders("O3", "O2"));
        assertEquals(TestPlatform.orders("O1", "O3", "O2"), lowest.getUpdated());
        assertPlan(0, 7, 3);

        // the last order has no later position to move to
        assertEquals(lowest.getUpdated(), swap.computeConfiguration(TestPlatform.orders("O2")).getUpdated());
        assertPlan(0, 7, 3);
    }

    @Test
    public void swapOrderSequenceJITASAPPlansBackwardElseForward() throws Exception
    {
        // Dates 3, 8 and 0 on a 12 hour line. The initial plan starts O1 at 3 and O2 at 8 and
        // leaves O3 unplanned.
        buildModel(12, 3, 8, 0);
        assertPlan(3, 8, -1);
        TestPlatform.start("SwapOrderSequenceJITASAP", 0, 0);
        assertEquals(10, TestPlatform.awaitEnd().getIterations());
        assertNull(handler.getOptimizationState().getErrorMsg());

        SwapOrderSequenceJITASAP swap = swap(new SwapOrderSequenceJITASAP());
        // Swapping O1 and O2 gives O2, O1, O3. O2 runs 6 to 8 and O1 runs 0 to 3, each ending at
        // its date. O3's 4 hours then run from 8 to 12.
        ConfigurationResult result = swap.computeConfiguration(TestPlatform.orders("O1", "O2"));
        // O2 and O1 end at their dates, O3 can't and goes as soon as possible
        assertPlan(0, 6, 8);
        swap.rollback(result);
        assertPlan(3, 8, -1);
        // The same shortened committed sequence as in the other swap test also restores the whole
        // initial plan here.
        swap.rollback(new SwapOrderConfigurationResult(TestPlatform.orders("O1", "O2", "O3"),
                TestPlatform.orders("O1", "O2"), null, null));
        assertPlan(3, 8, -1);
    }

    @Test
    public void costAssessmentsKeepTheCheaperOrDearerPlan()
    {
        buildModel(9, 0, 4, 0);
        // The assessments are initialized while O2 is unplanned, with only O1 planned.
        unplan("O2");
        OptimizationAssessment cost = initialized(new CostAssessment());
        OptimizationAssessment maxCost = initialized(new MaxCostAssessment());
        // Gives the Energy cost type a weight of 0.5.
        OptimizationAssessment weighted = initialized(weighted(new WeightedCostAssessment(), 0.5));

        // Planning O2 raises the cost, so the cost and weighted assessments refuse it while the
        // max cost assessment accepts it. Unplanning O2 again reverses each answer.
        plan("O2");
        assertFalse(cost.assessConfiguration(null));
        assertTrue(maxCost.assessConfiguration(null));
        assertFalse(weighted.assessConfiguration(null));
        unplan("O2");
        assertTrue(cost.assessConfiguration(null));
        assertFalse(maxCost.assessConfiguration(null));
        assertTrue(weighted.assessConfiguration(null));
        // Without an Energy weight for its listed type, the weighted assessment fails to
        // initialize.
        assertFalse(weighted(new WeightedCostAssessment(), null).initialize());
    }

    @Test
    public void yieldAssessmentsLeaveOutOrAverageTheYield()
    {
        buildModel(9, 0, 4, 0);
        OptimizationAssessment withoutYield = initialized(new CostWithoutYieldAssessment());
        OptimizationAssessment maximumYield = initialized(new MaximumYieldAssessment());
        OptimizationAssessment cost = initialized(new CostAssessment());

        // O2 moves to M2, which has a yield of 99 against 90 on M1 and the same Energy.
        moveTo("O2", "M2");
        assertTrue(withoutYield.assessConfiguration(null));
        assertTrue(maximumYield.assessConfiguration(null));
        assertFalse(cost.assessConfiguration(null));
        moveTo("O2", "M1");
        // Back on the lower-yield line, the maximum yield assessment refuses.
        assertFalse(maximumYield.assessConfiguration(null));
    }

    @Test
    public void simulatedAnnealingAcceptsByTheMetropolisRuleWhileCooling()
    {
        buildModel(9, 0, 4, 0);
        // The first two keep their temperature, with a reduction factor of 1. The third starts at
        // 1e9 with a reduction factor of 0.
        SACostAssessment cold = annealing(new SACostAssessment(), 1e-3, 1.0);
        SACostAssessment hot = annealing(new SACostAssessment(), 1e9, 1.0);
        SACostAssessment cooling = annealing(new SACostAssessment(), 1e9, 0.0);

        // A cost drop is accepted even at 1e-3. A rise is accepted with a chance that shrinks as
        // the rise grows relative to the temperature, near zero at 1e-3 and near one at 1e9.
        unplan("O2");
        assertTrue(cold.assessConfiguration(null));
        plan("O2");
        assertFalse(cold.assessConfiguration(null));
        assertTrue(hot.assessConfiguration(null));
        // the first assessment cools the temperature to zero
        assertFalse(cooling.assessConfiguration(null));

        SAWeightedCostAssessment unweighted = new SAWeightedCostAssessment();
        // Without an Energy weight, the weighted annealing assessment also fails to initialize.
        unweighted.setParameters(annealingParameters(weightedParameters(null), 1.0, 1.0));
        assertFalse(unweighted.initialize());
    }

    private SACostAssessment annealing(SACostAssessment assessment, double temperature, double reduction)
    {
        // Each call sets a new optimization state on the handler before the assessment is
        // initialized.
        handler.setOptimizationState(new OptimizationState("SwapOrderSequenceJITASAP", 0, 10));
        assessment.setParameters(annealingParameters(new ParameterBag(), temperature, reduction));
        assertTrue(assessment.initialize());
        return assessment;
    }

    private static ParameterBag annealingParameters(ParameterBag parameters, double temperature, double reduction)
    {
        // Every annealing test gets 10 total iterations and the same random seed of 5. Only the
        // temperature and the reduction factor vary.
        parameters.addParameter(new FloatParameter(SACostAssessment.PARAMETER_INITIAL_TEMPEARATURE, temperature));
        parameters.addParameter(new IntegerParameter(SACostAssessment.PARAMETER_TOTAL_ITERATIONS, 10));
        parameters.addParameter(new FloatParameter(SACostAssessment.PARAMETER_ITERATIONS_PER_TEMPERATURE, 0.1));
        parameters.addParameter(new FloatParameter(SACostAssessment.PARAMETER_TEMPERATURE_REDUCTION_FACTOR,
                reduction));
        parameters.addParameter(new IntegerParameter(SACostAssessment.PARAMETER_RANDOM_SEED, 5));
        return parameters;
    }

    private static OptimizationAssessment weighted(OptimizationAssessment assessment, Double energyWeight)
    {
        assessment.setParameters(weightedParameters(energyWeight));
        return assessment;
    }

    private static ParameterBag weightedParameters(Double energyWeight)
    {
        // Energy is the single cost type listed. Its weight is added only when given, so null
        // tests the case of a missing weight.
        ParameterBag parameters = new ParameterBag(new StringListParameter(WeightedCostAssessment.PARAMETER_TYPES,
                Arrays.asList("Energy")));
        if (energyWeight != null)
        {
            parameters.addParameter(new FloatParameter("Energy", energyWeight));
        }
        return parameters;
    }

    private static OptimizationAssessment initialized(OptimizationAssessment assessment)
    {
        // Fails the test at once if initialize returns false.
        assertTrue(assessment.initialize());
        return assessment;
    }

    private <T extends SwapOrderSequence> T swap(T swap)
    {
        // Serves both strategies. It always uses the SwapOrderSequence state and configuration
        // parameters, even for SwapOrderSequenceJITASAP, and takes the transaction only after
        // initialize succeeds.
        handler.setOptimizationState(new OptimizationState("SwapOrderSequence", 0, 0));
        swap.setParameters(handler.getSetupBy("SwapOrderSequence").getConfigurationParameters());
        assertTrue(swap.initialize());
        BrimerelAgent.getTransaction(this);
        return swap;
    }

    /** Asserts the start hour of each order's task, -1 for unplanned. */
    private static void assertPlan(long... startHours)
    {
        for (int i = 0; i < startHours.length; i++)
        {
            Task task = TestPlatform.task("O" + (i + 1));
            if (startHours[i] < 0)
            {
                assertEquals(PlanningState.CREATED, task.getState());
            }
            else
            {
                assertEquals(PlanningState.PLANNED, task.getState());
                // The order id is the failure message, and the expected start is counted in hours
                // from DAY.
                assertEquals("O" + (i + 1), DAY + startHours[i] * HOUR, task.getStart());
            }
        }
    }

    private static void moveTo(String orderId, String resourceId)
    {
        SetTaskOnResourceCommand move = new SetTaskOnResourceCommand();
        move.setTask(TestPlatform.task(orderId));
        move.setNewResource(RSPContainerHelper.getResourceMap(true).<Resource> getEntryBy(resourceId));
        move.doCommand();
        // After the resource change the workflow is planned again, so the assessments see a
        // planned task on the new line.
        plan(orderId);
    }

    private static void unplan(String orderId)
    {
        UnplanWorkflowCommand command = new UnplanWorkflowCommand();
        command.setWorkflow(RSPContainerHelper.getWorkflowMap(true).<Workflow> getEntryBy(orderId));
        // Leaves the order's task CREATED, which is the state assertPlan checks for a start of -1.
        command.doCommand();
    }

    private static void plan(String orderId)
    {
        PlanWorkflowCommand command = new PlanWorkflowCommand();
        command.setWorkflow(RSPContainerHelper.getWorkflowMap(true).<Workflow> getEntryBy(orderId));
        command.doCommand();
    }
}
