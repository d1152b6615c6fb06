/*
 * Receives billing query results for BillingManager. Purchase results go to its handlePurchases.
 * Product details are stored by product id in one of its two maps, and then a
 * PurchasesUpdatedEvent tagged with the kind is posted on the default EventBus. The same class
 * serves both listener interfaces, and kind chooses the target map.
 */
package app.core;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Answers of Play's queries for BillingManager: kinds 0 and 1 are the in-app and subscription
 * purchases, 2 and 3 the in-app and subscription product details.
 */
public final class BillingCallback implements PurchasesResponseListener, ProductDetailsResponseListener {
    private final BillingManager manager;
    private final int kind;

    public BillingCallback(BillingManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        Logger.debug("Purchases query {}: responseCode={}", kind, result.getResponseCode());
        // Code 0 is BillingResponseCode.OK; any other result is only logged.
        if (result.getResponseCode() == 0) {
            manager.handlePurchases(purchases);
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details) {
        Logger.debug("Product details query {}: responseCode={}", kind, result.getResponseCode());
        if (result.getResponseCode() != 0) {
            return;
        }
        // Kind 2 fills productCache; any other kind, such as 3, fills currentState.
        HashMap<String, ProductDetails> products = (HashMap<String, ProductDetails>) (kind == 2 ? manager.productCache : manager.currentState);
        // The puts hold the map's own lock, so code that locks the same map sees all of one
        // answer's entries at once.
        synchronized (products) {
            for (ProductDetails product : details.getProductDetailsList()) {
                products.put(product.getProductId(), product);
            }
        }
        EventBus.getDefault().post(new PurchasesUpdatedEvent(kind));
    }
}
