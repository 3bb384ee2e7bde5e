/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.constants;

/**
 * Planning states, in their order.
 */
public enum PlanningState {
    CREATED, PLANNED
}
