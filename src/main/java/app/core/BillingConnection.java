package app.core;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzjd;

/** The billing service connection: its state and the failures it logs. */
public abstract class BillingConnection {
    public abstract void setState(int state);

    /**
     * Records the failed operation, its reason and Play's result.
     */
    public abstract void logFailure(int operation, zzjd reason, BillingResult result);
}
