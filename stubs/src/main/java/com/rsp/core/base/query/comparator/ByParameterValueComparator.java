/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.query.comparator;

import com.rsp.core.base.model.AbstractCoreObject;
import com.rsp.core.base.query.RSPComparator;

/**
 * Sorts model elements by the value of one of their parameters, lowest first.
 */
public class ByParameterValueComparator extends RSPComparator<AbstractCoreObject> {

    private static final long serialVersionUID = 1L;

    private final String parameterId;

    public ByParameterValueComparator(String parameterId) {
        this.parameterId = parameterId;
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public int compare(AbstractCoreObject o1, AbstractCoreObject o2) {
        Comparable value1 = (Comparable) o1.getParameterBy(parameterId).getValue();
        return value1.compareTo(o2.getParameterBy(parameterId).getValue());
    }
}
