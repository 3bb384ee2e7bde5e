/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.stateVariable;

import com.rsp.core.base.model.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A state variable of long values: its initial value plus the changes booked
 * by the tasks that own them.
 */
public class LongState extends Parameter<Long> {

    private static final long serialVersionUID = 1L;

    private final List<Change> changes = new ArrayList<Change>();

    public LongState(String id, long initialValue) {
        super(id, initialValue);
    }

    /** The initial value plus the changes booked at or before the time. */
    public synchronized StateValue getValueAt(long time) {
        long result = value;
        for (Change change : changes) {
            if (change.time <= time) {
                result += change.amount;
            }
        }
        return new StateValue(result);
    }

    public synchronized void addChange(Object owner, long time, long amount) {
        changes.add(new Change(owner, time, amount));
    }

    public synchronized void removeChangesOf(Object owner) {
        changes.removeIf(change -> change.owner == owner);
    }

    private static class Change {
        final Object owner;
        final long time;
        final long amount;

        Change(Object owner, long time, long amount) {
            this.owner = owner;
            this.time = time;
            this.amount = amount;
        }
    }
}
