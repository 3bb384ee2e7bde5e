/*
 * Helpers that build a model in the shared container and drive optimization runs for the tests.
 * Tests call loadHandler first, to reset the container and load the setups. They then add
 * resources, orders and workflows, start a run with start or initAndStart, and wait with awaitEnd.
 * The helpers find each other's objects only through the container maps by id: order X gets the
 * script "S-X", and its workflow is looked up under X. DAY and HOUR share one time unit, so the
 * tests write times as DAY + n * HOUR.
 */
package com.brimerel.optimization.handler;

import static org.junit.Assert.assertTrue;

import com.brimerel.aps.handler.CostCalculationHandler;
import com.brimerel.optimization.base.Configuration;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.policy.placement.LoadPlacement;
import com.brimerel.optimization.service.InitAndStartOptimizationService;
import com.brimerel.optimization.service.StartOptimizationService;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.model.parameter.TimeParameter;
import com.rsp.core.base.model.stateVariable.LongState;
import com.rsp.core.helper.ISO8601Duration.TimeDuration;
import com.rsp.core.planning.command.CreateWorkflowCommand;
import com.rsp.core.planning.command.PlanWorkflowCommand;
import com.rsp.core.planning.command.SelectFirstResourceForWorkflowCommand;
import com.rsp.core.planning.policy.PriorityPolicy;
import com.rsp.core.planning.policy.placement.SequentialPlacement;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Does the platform's part for the tests: a fresh container with the handler
 * loaded behind the licence check, small models and the services' calls.
 */
public class TestPlatform
{
    /** Midnight of the day the models are planned on. */
    public static final long DAY = Instant.parse("2026-01-05T00:00:00Z").toEpochMilli();

    /**
     * In the same unit as DAY, which is what the sums DAY + n * HOUR in the tests rely on.
     */
    public static final long HOUR = TimeDuration.HOUR.duration();

    /**
     * Empties the container, registers the handler and the cost calculation
     * and loads the shipped setups of config/.
     */
    public static DefaultOptimizationHandler loadHandler()
    {
        // A fixed default zone keeps the runs independent of the host's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Drops the components and model maps left by earlier tests.
        RSPContainerHelper.reset();
        // Clears any folder a SetupTest left behind, so the shipped config/ is read.
        System.clearProperty(RSPContainerHelper.CONFIG_PATH_PROPERTY);
        DefaultOptimizationHandler handler = new DefaultOptimizationHandler();
        // Registered under the simple name of the interface, which is also the key handler() uses
        // to find it.
        RSPContainerHelper.registerComponent(OptimizationHandler.class.getSimpleName(), handler);
        RSPContainerHelper.registerComponent(CostCalculationHandler.class.getSimpleName(),
                new CostCalculationHandler());
        // Loading comes after both registrations so that the container is complete when the setups
        // are read.
        handler.loadOptimizationSetups();
        return handler;
    }

    /** A resource of the type with a speed of one hour per unit, daily loads and the bound in hours. */
    public static Resource loadResource(String id, String type, long boundHours)
    {
        Resource resource = new Resource(id, type);
        // One hour per unit, so, for example, a use of 5 units stands for 5 hours against the
        // bound.
        resource.getParameters().addParameter(new TimeParameter(LoadPlacement.RESOURCE_SPEED_KEY, HOUR));
        resource.getParameters().addParameter(new DurationParameter(LoadPlacement.RESOURCE_GRANULARITY_KEY,
                TimeDuration.DAY.duration()));
        resource.addStateVariable(new LongState(LoadPlacement.RESOURCE_LOAD_STATE, 0));
        // The bound is held in time units: 8 hours gives 8 * HOUR.
        resource.addStateVariable(new LongState(LoadPlacement.RESOURCE_LOAD_BOUND, boundHours * HOUR));
        resource.setPolicy("PlacementPolicy", new LoadPlacement());
        RSPContainerHelper.getResourceMap(true).add(resource);
        return resource;
    }

    /** A resource whose tasks follow each other within [DAY, DAY + hours), with its costs. */
    public static Resource lineResource(String id, long hours, FloatParameter... costs)
    {
        Resource resource = new Resource(id, "Line");
        // Each FloatParameter becomes a cost type, named by its id, for every planned task on this
        // resource.
        for (FloatParameter cost : costs)
        {
            resource.getParameters().addParameter(cost);
        }
        // For example, 24 hours gives the window DAY to DAY + 24 * HOUR.
        resource.setPolicy("PlacementPolicy", new SequentialPlacement(DAY, DAY + hours * HOUR));
        RSPContainerHelper.getResourceMap(true).add(resource);
        return resource;
    }

    /** A Use task of the quantity. */
    public static Task useTask(String id, double quantity, String... resources)
    {
        // The quantity is stored under the key that LoadPlacement reads for its use tasks.
        return new Task(id, LoadPlacement.TASK_TYPE_USE, new ParameterBag(new FloatParameter(
                LoadPlacement.TASK_QUANTITY_KEY, quantity)), resources);
    }

    /** A task of the duration in hours. */
    public static Task timedTask(String id, long hours, String... resources)
    {
        // The duration is held in time units under the key "duration": 2 hours gives 2 * HOUR.
        return new Task(id, "Work", new ParameterBag(new DurationParameter("duration", hours * HOUR)), resources);
    }

    /** An order with the given script, date and priority, planned forward. */
    public static Order order(String id, String type, long date, int priority, Task... tasks)
    {
        // The "S-" + id name is how workflow() finds this script again.
        Script script = new Script("S-" + id, new ParameterBag(new StringParameter("direction", "forward")), tasks);
        RSPContainerHelper.getScriptMap(true).add(script);
        Order order = new Order(id, type, date);
        order.getParameters().addParameter(new StringParameter("script", script.getId()));
        // The priority is stored under "priority", the parameter that WorkflowOrderTest gives to
        // ByParameterValueComparatorOrder.
        order.getParameters().addParameter(new IntegerParameter("priority", priority));
        order.setPolicy("PriorityPolicy", new PriorityPolicy());
        RSPContainerHelper.getOrderMap(true).add(order);
        return order;
    }

    /** Creates the workflow of the order on its first resources; planned when plan is set. */
    public static Workflow workflow(Order order, boolean plan)
    {
        CreateWorkflowCommand create = new CreateWorkflowCommand();
        create.setOrder(order);
        create.setScript(RSPContainerHelper.getScriptMap(true).<Script> getEntryBy("S-" + order.getId()));
        // The new workflow takes the order's id, which is how the next line finds it.
        create.doCommand();
        Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(order.getId());
        // Picks, per task, the first of its listed resources.
        SelectFirstResourceForWorkflowCommand select = new SelectFirstResourceForWorkflowCommand();
        select.setWorkflow(workflow);
        select.doCommand();
        if (plan)
        {
            PlanWorkflowCommand planCommand = new PlanWorkflowCommand();
            planCommand.setWorkflow(workflow);
            // If planning fails, this does not throw; the workflow just stays unplanned.
            planCommand.setExceptionOnPlanningFailure(false);
            planCommand.doCommand();
        }
        return workflow;
    }

    /**
     * The orders with the given ids, in the order of the ids.
     */
    public static List<ICoreObject> orders(String... ids)
    {
        List<ICoreObject> orders = new ArrayList<ICoreObject>();
        for (String id : ids)
        {
            orders.add(RSPContainerHelper.getOrderMap(true).<Order> getEntryBy(id));
        }
        return orders;
    }

    /**
     * The first element of the order's workflow; every model here has one task per script.
     */
    public static Task task(String orderId)
    {
        Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(orderId);
        return (Task) workflow.getElements().get(0);
    }

    /** Starts the setup with its own parameters through StartOptimizationService. */
    public static void start(String setupKey, long timeout, int maxIterations) throws Exception
    {
        OptimizationHandler handler = handler();
        Configuration setup = handler.getSetupBy(setupKey);
        StartOptimizationService service = new StartOptimizationService();
        StartOptimizationService.Argument argument = service.getArgumentInstance();
        argument.optimizationSetupKey = setupKey;
        // The setup's own parameter bags are passed, so changes the tests made to them, such as in
        // planWorkflows, take effect.
        argument.strategyParameters = setup.getStrategyParameters();
        argument.assessmentParameters = setup.getAssessmentParameters();
        argument.configurationParameters = setup.getConfigurationParameters();
        // The tests pass 0 for both limits when the run should end only by finishing its work.
        argument.timeout = timeout;
        argument.maxIterations = maxIterations;
        service.doService(argument);
    }

    /** Inits the orders of the type and starts the setup through InitAndStartOptimizationService. */
    public static void initAndStart(String setupKey, String orderType) throws Exception
    {
        InitAndStartOptimizationService service = new InitAndStartOptimizationService();
        InitAndStartOptimizationService.Argument argument = service.getArgumentInstance();
        argument.optimizationKey = setupKey;
        argument.orderType = orderType;
        service.doService(argument);
    }

    /** Waits until the scheduled run has ended and returns its state. */
    public static OptimizationState awaitEnd() throws InterruptedException
    {
        OptimizationHandler handler = handler();
        // Polls every 10 ms for at most 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (handler.isOptimizationTaskScheduled() && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(10);
        }
        // Fails the test instead of returning the state of a run that is still going.
        assertTrue("the run ends by itself", !handler.isOptimizationTaskScheduled());
        return handler.getOptimizationState();
    }

    /**
     * Looked up anew on each call, so it always returns the handler registered by the latest
     * loadHandler.
     */
    private static OptimizationHandler handler()
    {
        return (OptimizationHandler) RSPContainerHelper.getComponent(OptimizationHandler.class.getSimpleName(),
                true);
    }
}
