/*
 * Places a task on a resource as a load spread over a whole calendar bucket (a day, a month or a
 * year), not at an exact time. place reads the task quantity and multiplies it by the resource
 * speed to get the load. It then picks the bucket that contains the window's lower bound when
 * going forward, or its upper bound when going backward. updateStateVariables raises the
 * resource's Load state by that load from the bucket start and lowers it again at the bucket end.
 * The quantity and duration fields hold the last evaluated values, so all calls on one instance
 * share them.
 */
package com.brimerel.optimization.policy.placement;

import com.rsp.core.base.exception.DataModelException;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.model.constants.TimeDirection;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.model.parameter.TimeParameter;
import com.rsp.core.base.model.stateVariable.LongState;
import com.rsp.core.helper.ISO8601Duration;
import com.rsp.core.i18n.RSPMessages;
import com.rsp.core.planning.policy.CalendarPolicy;
import com.rsp.core.planning.policy.PlacementResult;
import com.rsp.core.planning.policy.placement.AbstractPlacement;

import java.util.Calendar;

public class LoadPlacement extends AbstractPlacement implements LoadBalancingPlacement
{
    /** serialVersionUID */
    private static final long serialVersionUID = 3L;

    public static final String TASK_TYPE_USE = "Use";

    /**
     * The objective key that getQuantity reads and setQuantity writes.
     */
    public static final String TASK_QUANTITY_KEY = "quantity";

    /**
     * A resource duration parameter. Its value must equal exactly one year, one month or one day.
     */
    public static final String RESOURCE_GRANULARITY_KEY = "granularity";

    /**
     * A resource time parameter. evaluateLoad multiplies quantity by it and loadToQuantity divides
     * a load by it.
     */
    public static final String RESOURCE_SPEED_KEY = "speed";

    public static final String RESOURCE_LOAD_STATE = "Load";

    /**
     * Only validate uses this, to check that it is present.
     */
    public static final String RESOURCE_LOAD_BOUND = "Load-Bound";

    /**
     * The last quantity read by evaluateLoad or place; every call overwrites it.
     */
    protected double quantity;

    /**
     * Holds the last load computed by evaluateLoad.
     */
    protected long duration;

    public LoadPlacement()
    {

    }

    /**
     * Sets the quantity objective of the task to the given value.
     * @param quantity the value to be set.
     */
    @Override
    public void setQuantity(
            Task task,
            double quantity)
    {
        // The objective is passed to validateObjective with FloatParameter as the expected type
        // before it is cast and written.
        Parameter objective = task.getObjectiveBy(TASK_QUANTITY_KEY);
        validateObjective(task.getObjectives(), objective, FloatParameter.class, TASK_QUANTITY_KEY);

        ((FloatParameter)
                objective).setValue(quantity);
    }

    /**
     * @return The quantity objective of the task or 0
     */
    @Override
    public double getQuantity(Task task)
    {
        // A float or an integer objective is accepted. Any other type, or no objective at all,
        // gives 0, and that makes the load 0.
        Parameter objective = task.getObjectiveBy(TASK_QUANTITY_KEY);
        if (objective instanceof FloatParameter)
        {
            return ((FloatParameter)
                    objective).getValue();
        }
        else if (objective instanceof IntegerParameter)
        {
            return ((IntegerParameter)
                    objective).getValue().doubleValue();
        }
        return 0;
    }

    /**
     * Evaluates the load as the resource speed multiplied by the task quantity.
     */
    @Override
    public long evaluateLoad(
            Resource resource,
            Task task,
            TimeInterval window)
    {
        TimeParameter speedParam;
        long speed, q;

        // The speed parameter must be present; validate checks this before placement.
        speedParam = (TimeParameter)
                resource.getParameterBy(RESOURCE_SPEED_KEY);

        speed = speedParam.getValue().longValue();
        quantity = getQuantity(task);

        // Example: quantity 2.5 at speed 3600000 gives a load of 9000000. Rounding goes to the
        // nearest whole unit, so quantity 0.4 at speed 1 gives 0.
        q = Math.round(quantity * speed);
        duration = q;
        return q;
    }

    @Override
    public double loadToQuantity(
            Resource resource,
            Task task,
            long load)
    {
        TimeParameter speedParam;
        long speed;

        // q = duration / speed
        speedParam = (TimeParameter)
                resource.getParameterBy(RESOURCE_SPEED_KEY);

        speed = speedParam.getValue();

        // This is the inverse of evaluateLoad: load 9000000 at speed 3600000 gives 2.5. Because
        // the division is done in double, a speed of 0 gives Infinity or NaN instead of an
        // exception.
        return (double) load / (double) speed;
    }

    @Override
    public TimeInterval evaluateGranularity(
            Resource resource,
            Task task,
            TimeInterval initialWindow,
            String direction)
    {
        DurationParameter gParam;
        TimeInterval result;
        long g, reference;

        gParam = (DurationParameter)
                resource.getParameterBy(RESOURCE_GRANULARITY_KEY);

        // A missing granularity is reported with the same message key that validate uses.
        if (gParam == null)
        {
            DataModelException exception =
                    new DataModelException(
                            "Element $element with id $id not found on $parent with id $parentId .",
                            "datamodel.secondaryElementNotFound");

            exception.addProperty("element", Parameter.class.getSimpleName());
            exception.addProperty("id", RESOURCE_GRANULARITY_KEY);
            exception.addProperty("parent", Resource.class.getSimpleName());
            exception.addProperty("parentId", resource.getId());
            throw exception;
        }

        g = gParam.getValue();

        // Backward placement anchors on the window's end and forward placement on its start; any
        // other direction throws.
        if (TimeDirection.isBackward(direction))
        {
            reference = initialWindow.getUpper();
        }
        else if (TimeDirection.isForward(direction))
        {
            reference = initialWindow.getLower();
        }
        else
        {
            throw RSPMessages.newRspMsgEx("Direction '"
                    + direction
                    + "' is not supported for "
                    + LoadPlacement.class.getSimpleName()
                    + "!");
        }

        // Calendar.getInstance uses the default time zone, so the bucket bounds depend on it.
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(reference);

        long from = 0;
        long to = 0;

        // Truncating the reference to midnight first puts the start of every bucket on a day
        // boundary.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        // The granularity is matched by exact equality with the year, month and day durations; any
        // other value throws.
        if (g == ISO8601Duration.TimeDuration.YEAR.duration())
        {
            // For a reference anywhere in a year, from is midnight on the first day of that year
            // and to is the same moment one year later.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, 0);
            from = cal.getTimeInMillis();
            cal.add(Calendar.YEAR, 1);
            to = cal.getTimeInMillis();
        }
        else if (g == ISO8601Duration.TimeDuration.MONTH.duration())
        {
            // The bucket runs from midnight on the first of the reference month to the first of
            // the next month; Calendar.add rolls the year over after December.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            from = cal.getTimeInMillis();
            cal.add(Calendar.MONTH, 1);
            to = cal.getTimeInMillis();
        }
        else if (g == ISO8601Duration.TimeDuration.DAY.duration())
        {
            // The bucket runs from midnight on the reference day to midnight on the next day.
            from = cal.getTimeInMillis();
            cal.add(Calendar.DAY_OF_YEAR, 1);
            to = cal.getTimeInMillis();
        }
        else
        {
            throw RSPMessages.newRspMsgEx("Granularity "
                    + gParam.getValueAsString()
                    + " is not supported!");
        }

        // to is the start of the next bucket.
        result = new TimeInterval(from, to);

        return result;
    }

    /**
     * Places the task using the direction objective of the task.
     */
    public PlacementResult place(
            Task task,
            Resource resource,
            TimeInterval initialWindow,
            CalendarPolicy calPolicy,
            WorkCalendar calendar)
    {
        String direction;

        // Reads the direction from the task's "direction" objective, then delegates to the
        // overload that takes a direction.
        direction = getStringObjective(task, "direction");
        return place(task, resource, initialWindow, direction, calPolicy, calendar);
    }

    /**
     * Places the task on the granularity interval of the resource with the
     * evaluated load.
     */
    @Override
    public PlacementResult place(
            Task task,
            Resource resource,
            TimeInterval initialWindow,
            String direction,
            CalendarPolicy calPolicy,
            WorkCalendar calendar)
    {
        LoadPlacementResult result;
        long load;
        TimeInterval tiResult;

        // evaluateLoad reads the quantity again, so the field ends up holding the same value.
        quantity = getQuantity(task);
        load = evaluateLoad(resource, task, initialWindow);
        // The result covers the whole bucket around the anchor, however short the initial window
        // is.
        tiResult = evaluateGranularity(resource, task, initialWindow, direction);

        // Every result built here has status 0, and its message stays null.
        result = new LoadPlacementResult(0);
        result.setStart(tiResult.getLower());
        result.setEnd(tiResult.getUpper());
        result.setLoad(load);
        result.setQuantity(quantity);
        result.setResource(resource);
        result.setPolicy(this);
        return result;
    }

    /**
     * Adds the load of the result to the load state of the resource for the
     * placed interval.
     */
    public void updateStateVariables(
            Task task,
            Resource resource,
            PlacementResult placementResult)
    {
        LoadPlacementResult
                result;
        long load;
        LongState loadState;

        // The cast requires that the result was built by this policy's place.
        result = (LoadPlacementResult)
                placementResult;
        loadState = getLongState(resource, RESOURCE_LOAD_STATE);

        load = result.getLoad();
        // Adds +load at the bucket start and -load at its end, so Load rises only inside the
        // bucket. Example: a load of 9000000 on a day bucket raises Load by 9000000 from that
        // midnight to the next.
        createAndAddLongChangePair(task, loadState, result.getStart(), load, result.getEnd(), -load);

    }

    /**
     * Checks that the resource has the granularity, speed, load and load bound
     * elements.
     */
    @Override
    public void validate(IPolicyContainer policyContainer)
    {
        // Base validation runs first. The container is then cast to Resource, so this policy must
        // sit on a resource.
        super.validate(policyContainer);

        RSPException exception;
        Resource resource;
        DurationParameter granularityParam;
        TimeParameter speedParam;
        LongState loadState, loadBoundState;

        resource = (Resource)
                policyContainer;

        // The casts happen before the null checks, so a parameter of the wrong type fails with
        // ClassCastException before any message is built.
        granularityParam =
                (DurationParameter) resource.getParameterBy(RESOURCE_GRANULARITY_KEY);

        speedParam = (TimeParameter) resource.getParameterBy(RESOURCE_SPEED_KEY);
        loadState = (LongState) resource.getParameterBy(RESOURCE_LOAD_STATE);
        loadBoundState = (LongState) resource.getParameterBy(RESOURCE_LOAD_BOUND);

        // The checks stop at the first missing element, in the order granularity, speed, Load,
        // Load-Bound, so each call reports only one missing element.
        if (granularityParam == null)
        {
            exception =
                    new RSPException(
                            "Element $element with id $id not found on $parent with id $parentId",
                            "datamodel.secondaryElementNotFound");

            exception.addProperty(
                    "element",
                    DurationParameter.class.getSimpleName());

            exception.addProperty("id", RESOURCE_GRANULARITY_KEY);
            exception.addProperty("parent", Resource.class.getSimpleName());
            exception.addProperty("parentId", resource.getId());
            throw exception;
        }
        else if (speedParam == null)
        {
            exception =
                    new RSPException(
                            "Element $element with id $id not found on $parent with id $parentId",
                            "datamodel.secondaryElementNotFound");

            exception.addProperty(
                    "element",
                    DurationParameter.class.getSimpleName());

            exception.addProperty("id", RESOURCE_SPEED_KEY);
            exception.addProperty("parent", Resource.class.getSimpleName());
            exception.addProperty("parentId", resource.getId());
            throw exception;
        }
        else if (loadState == null)
        {
            exception =
                    new RSPException(
                            "Element $element with id $id not found on $parent with id $parentId",
                            "datamodel.secondaryElementNotFound");

            exception.addProperty(
                    "element",
                    LongState.class.getSimpleName());

            exception.addProperty("id", RESOURCE_LOAD_STATE);
            exception.addProperty("parent", Resource.class.getSimpleName());
            exception.addProperty("parentId", resource.getId());
            throw exception;
        }
        else if (loadBoundState == null)
        {
            exception =
                    new RSPException(
                            "Element $element with id $id not found on $parent with id $parentId",
                            "datamodel.secondaryElementNotFound");

            exception.addProperty(
                    "element",
                    LongState.class.getSimpleName());

            exception.addProperty("id", RESOURCE_LOAD_BOUND);
            exception.addProperty("parent", Resource.class.getSimpleName());
            exception.addProperty("parentId", resource.getId());
            throw exception;
        }
    }
}
