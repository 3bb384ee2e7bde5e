/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.transaction;

import com.rsp.core.base.command.AbstractCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction: queued commands that run on commit.
 */
public class RSPTransaction {

    private final List<AbstractCommand> commands = new ArrayList<AbstractCommand>();

    public void addCommand(AbstractCommand command) {
        commands.add(command);
    }

    /** Runs the queued commands and ends the thread's transaction. */
    public void commit() {
        try {
            for (AbstractCommand command : commands) {
                command.doCommand();
            }
        } finally {
            commands.clear();
            if (TransactionThreadLocal.getTransaction() == this) {
                TransactionThreadLocal.setTransaction(null);
            }
        }
    }
}
