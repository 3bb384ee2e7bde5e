/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.query;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A comparator the platform's queries sort with.
 */
public abstract class RSPComparator<T> implements Comparator<T>, Serializable {

    private static final long serialVersionUID = 1L;
}
