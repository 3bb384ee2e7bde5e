/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.command;

import java.io.Serializable;

/**
 * A command on the model.
 */
public abstract class AbstractCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void doCommand();

    public void undo() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " can not be undone");
    }
}
