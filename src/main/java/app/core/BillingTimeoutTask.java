package app.core;

import com.android.billingclient.api.BillingResult;

/** A billing call that timed out: the connection, the operation's id and the result's receiver. */
public abstract class BillingTimeoutTask {
    public BillingConnection client;
    public int operation;

    /**
     * Receives the result handed back for the timed-out operation.
     */
    public abstract void deliver(BillingResult result);
}
