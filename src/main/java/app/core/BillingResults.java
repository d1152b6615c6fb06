/*
 * Holds one prebuilt SERVICE_TIMEOUT result, with its debug message, that callers can pass on when
 * the billing service gives no answer.
 */
package app.core;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/** Billing results given when the service doesn't answer. */
public final class BillingResults {
    public static final BillingResult serviceTimeout = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_TIMEOUT)
            .setDebugMessage("Timeout communicating with service.")
            .build();

    private BillingResults() {
    }
}
