/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.policy;

import com.rsp.core.base.model.Resource;

import java.io.Serializable;

/**
 * Where a placement policy placed a task; status 0 placed, 2 failed.
 */
public interface PlacementResult extends Serializable {

    int getStatus();

    long getStart();

    long getEnd();

    Resource getResource();

    PlacementPolicy getPolicy();
}
