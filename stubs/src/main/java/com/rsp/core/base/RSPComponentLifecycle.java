/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base;

import java.io.Serializable;

/**
 * The lifecycle the platform calls on its components.
 */
public interface RSPComponentLifecycle extends Serializable {

    boolean initializeRSP();

    boolean runRSP();

    boolean stopRSP();

    boolean shutdownRSP();
}
