/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.planning.policy;

/**
 * A calendar policy; the component passes none.
 */
public interface CalendarPolicy {
}
