/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

/**
 * A model element that holds policies by their id.
 */
public interface IPolicyContainer {

    Object getPolicyBy(String id);
}
