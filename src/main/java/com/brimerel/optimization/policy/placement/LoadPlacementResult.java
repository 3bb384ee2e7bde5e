/*
 * Holds one load placement: the bucket's start and end, the load and quantity, the resource and
 * the policy that produced it, plus a status and a message. LoadPlacement.place fills it through
 * the setters, and updateStateVariables reads start, end and load back to change the resource's
 * Load state. Status can be set only through the constructor, and there is no setter for message,
 * so it is only copied by getCopy.
 */
package com.brimerel.optimization.policy.placement;

import com.rsp.core.base.model.Resource;
import com.rsp.core.helper.ISO8601FormatFactory;
import com.rsp.core.helper.RSPDateFormat;
import com.rsp.core.helper.RSPDurationFormat;
import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;

public class LoadPlacementResult implements PlacementResult
{
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** @see #getStatus() */
    protected int status;

    protected String message;

    /**
     * The bucket start in epoch milliseconds, as LoadPlacement.place sets it from the granularity
     * interval.
     */
    protected long start;

    /**
     * The bucket end, which is the start of the next bucket.
     */
    protected long end;

    /**
     * The value LoadPlacement.evaluateLoad computes, quantity times speed, rounded; toString
     * formats it as a duration.
     */
    protected long load;

    protected double quantity;

    protected PlacementPolicy policy;

    protected Resource resource;

    public LoadPlacementResult(int status)
    {
        this.status = status;
    }

    public void setLoad(long load)
    {
        this.load = load;
    }

    public long getLoad()
    {
        return this.load;
    }

    @Override
    public int getStatus()
    {
        return status;
    }

    public String getMessage()
    {
        return message;
    }

    public double getQuantity()
    {
        return quantity;
    }

    
    public void setQuantity(double quantity)
    {
        this.quantity = quantity;
    }

    public long getEnd()
    {
        return end;
    }

    public void setEnd(long end)
    {
        this.end = end;
    }

    public long getStart()
    {
        return start;
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    public PlacementPolicy getPolicy()
    {
        return policy;
    }

    public void setPolicy(PlacementPolicy policy)
    {
        this.policy = policy;
    }

    public Resource getResource()
    {
        return resource;
    }

    public void setResource(Resource resource)
    {
        this.resource = resource;
    }

    @Override
    public String toString()
    {
        RSPDateFormat df;
        RSPDurationFormat duf;

        df =
                ISO8601FormatFactory.getInstance().getDateFormat();
        duf =
                ISO8601FormatFactory.getInstance().getDurationFormat();

        // A null resource prints as "null" instead of failing.
        return "LoadPlacementResult:"
                + (resource == null ? null : resource.getId())
                + " ["
                + df.format(start)
                + " , "
                + df.format(end)
                + "], Load: "
                + duf.format(load);

    }

    /**
     * A shallow copy: the resource and policy references are shared, and the other fields are
     * copied by value.
     */
    public LoadPlacementResult getCopy()
    {
        LoadPlacementResult result =
                new LoadPlacementResult(status);

        result.end = end;
        result.load = load;
        result.message = message;
        result.policy = policy;
        result.quantity = quantity;
        result.resource = resource;
        result.start = start;

        return result;
    }
}
