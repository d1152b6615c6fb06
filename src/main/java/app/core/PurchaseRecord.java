package app.core;

import com.android.billingclient.api.Purchase;
import com.google.gson.annotations.Expose;

/** A verified purchase of one product, as kept in the "purchases" preferences. */
public final class PurchaseRecord {
    @Expose
    private final String productId;
    @Expose
    private final String purchaseToken;
    @Expose
    private final String orderId;
    @Expose
    private final long lastSeen;

    public PurchaseRecord(String productId, Purchase purchase) {
        this.productId = productId;
        this.purchaseToken = purchase.getPurchaseToken();
        this.orderId = purchase.getOrderId();
        // The time this record was made, in ms since the epoch.
        this.lastSeen = System.currentTimeMillis();
    }

    public String productId() {
        return productId;
    }

    /** When Play last reported this purchase. */
    public long lastSeen() {
        return lastSeen;
    }

    /** Tells two purchases of the same product apart. */
    public static String keyOf(PurchaseRecord record) {
        // The token, not the product id, so two purchases of one product get different keys.
        return record.purchaseToken;
    }

    @Override
    public String toString() {
        // The purchase token is left out of the text form.
        return productId + " " + orderId;
    }
}
