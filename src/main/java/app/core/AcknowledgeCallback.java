/*
 * A listener for Play Billing's answer to an acknowledgement. It only logs whether the given
 * purchase was acknowledged and changes no state.
 */
package app.core;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/** Logs Play's answer to a purchase acknowledgement; a failure is retried with the next query. */
public final class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
    private final Purchase purchase;

    public AcknowledgeCallback(Purchase purchase, int unused) {
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // 0 is BillingResponseCode.OK. Any other code is logged as a failure with its value.
        if (result.getResponseCode() == 0) {
            Logger.debug("Purchase {} acknowledged", purchase);
        } else {
            Logger.warn("Failed to acknowledge purchase {}, response code = {}", purchase, result.getResponseCode());
        }
    }
}
