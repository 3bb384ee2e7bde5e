/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.helper;

/**
 * Comparisons of doubles within a precision.
 */
public final class RSPMath {

    /** The precision of the comparisons. */
    public static final double PRECISION = 1e-9;

    private RSPMath() {
    }

    public static boolean isSmallerEqualPrecision(double a, double b) {
        return a <= b + PRECISION;
    }
}
