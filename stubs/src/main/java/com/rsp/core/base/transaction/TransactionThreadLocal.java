/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.transaction;

/**
 * The transaction of the current thread.
 */
public final class TransactionThreadLocal {

    private static final ThreadLocal<RSPTransaction> transaction = new ThreadLocal<RSPTransaction>();

    private TransactionThreadLocal() {
    }

    public static RSPTransaction getTransaction() {
        return transaction.get();
    }

    public static void setTransaction(RSPTransaction current) {
        transaction.set(current);
    }
}
