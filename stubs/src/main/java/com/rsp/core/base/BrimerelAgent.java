/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base;

import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.base.transaction.TransactionThreadLocal;
import com.rsp.core.helper.Locator;

/**
 * Access to the current transaction and to the tasks of the model.
 */
public final class BrimerelAgent {

    private BrimerelAgent() {
    }

    /** The current thread's transaction, made when there is none. */
    public static RSPTransaction getTransaction(Object owner) {
        RSPTransaction transaction = TransactionThreadLocal.getTransaction();
        if (transaction == null) {
            transaction = new RSPTransaction();
            TransactionThreadLocal.setTransaction(transaction);
        }
        return transaction;
    }

    /** The task the locator points at, or null. */
    public static WorkflowElement getChildElement(Locator locator) {
        Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(locator.getWorkflowId());
        if (workflow == null) {
            return null;
        }
        for (WorkflowElement task : workflow.getElementsFlatList()) {
            if (task.getId().equals(locator.getTaskId())) {
                return task;
            }
        }
        return null;
    }
}
