/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.i18n;

import com.rsp.core.base.exception.RSPException;

/**
 * Builds the platform's message exceptions.
 */
public final class RSPMessages {

    private RSPMessages() {
    }

    /** An exception whose message is the given text. */
    public static RSPException newRspMsgEx(String text) {
        return new RSPException(text, "rsp.message");
    }
}
