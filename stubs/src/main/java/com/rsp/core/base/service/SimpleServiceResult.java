/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.service;

/**
 * A service result with an optional number.
 */
public class SimpleServiceResult implements ServiceResult {

    private static final long serialVersionUID = 1L;

    private final int value;

    public SimpleServiceResult() {
        this(0);
    }

    public SimpleServiceResult(int value) {
        this.value = value;
    }
}
