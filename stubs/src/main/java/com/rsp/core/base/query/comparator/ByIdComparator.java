/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.query.comparator;

import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.query.RSPComparator;

/**
 * Sorts model elements by their id.
 */
public class ByIdComparator extends RSPComparator<ICoreObject> {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(ICoreObject o1, ICoreObject o2) {
        return o1.getId().compareTo(o2.getId());
    }
}
