/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.query;

import java.io.Serializable;
import java.util.List;

/**
 * A query the platform runs for its clients.
 */
public abstract class AbstractRSPQuery<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract List<T> doQuery();
}
