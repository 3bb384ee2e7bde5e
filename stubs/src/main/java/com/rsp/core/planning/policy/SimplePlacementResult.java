/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.policy;

import com.rsp.core.base.model.Resource;

/**
 * A placement result of the platform's own policies and commands.
 */
public class SimplePlacementResult implements PlacementResult {

    private static final long serialVersionUID = 1L;

    private final int status;
    private final long start;
    private final long end;
    private final Resource resource;
    private final PlacementPolicy policy;

    public SimplePlacementResult(int status, long start, long end, Resource resource, PlacementPolicy policy) {
        this.status = status;
        this.start = start;
        this.end = end;
        this.resource = resource;
        this.policy = policy;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public Resource getResource() {
        return resource;
    }

    @Override
    public PlacementPolicy getPolicy() {
        return policy;
    }
}
