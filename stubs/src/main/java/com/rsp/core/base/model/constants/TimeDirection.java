/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.constants;

/**
 * The planning directions.
 */
public final class TimeDirection {

    public static final String FORWARD = "forward";
    public static final String BACKWARD = "backward";

    private TimeDirection() {
    }

    public static boolean isForward(String direction) {
        return FORWARD.equalsIgnoreCase(direction);
    }

    public static boolean isBackward(String direction) {
        return BACKWARD.equalsIgnoreCase(direction);
    }
}
