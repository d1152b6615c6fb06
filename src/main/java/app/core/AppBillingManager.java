/*
 * A lazily created singleton over the BillingManager base. Starting it loads purchases and product
 * details. A purchase can be launched only after a product's details have arrived, and the result
 * of the purchase comes back through the PurchasesUpdatedListener callbacks, not from
 * launchPurchase.
 */
package app.core;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Collections;

/**
 * The app's Play Billing: its products, and the one client that buys them and reports purchases.
 */
public final class AppBillingManager extends BillingManager implements PurchasesUpdatedListener {
    public static final String[] proProductIds = new String[]{"pro"};
    /**
     * "pro" appears in both lists, so it counts as a pro product and as an in-app product.
     */
    public static final String[] inAppProductIds = new String[]{"pro", "ultimate", "ultimate_pro", "noads"};

    private static AppBillingManager instance;

    /**
     * The method is synchronized, so two threads calling it first still share one instance.
     */
    public static synchronized AppBillingManager getInstance() {
        if (instance == null) {
            instance = new AppBillingManager();
        }
        return instance;
    }

    @Override
    public Object getStateValue() {
        return currentState;
    }

    @Override
    public void onStart() {
        loadPurchasesAndDetails();
    }

    @Override
    public void onStop() {
    }

    /** Opens Play's purchase screen for the product; false while its details are not known. */
    public boolean launchPurchase(Activity activity, String productId) {
        ProductDetails product = getProduct(productId);
        if (product == null) {
            return false;
        }
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product);
        // An offer token is added only when getOfferToken finds one for the product. Subscription
        // offers need one, and one-time products have none.
        String offerToken = getOfferToken(product);
        if (offerToken != null) {
            params.setOfferToken(offerToken);
        }
        BillingFlowParams flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build();
        // True means only that Play accepted the launch with OK. Whether the user actually bought
        // the product is reported later through the purchases-updated callback.
        return ((BillingClient) client).launchBillingFlow(activity, flow).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
}
