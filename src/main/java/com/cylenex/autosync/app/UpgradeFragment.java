/*
 * Shows the upgrade status and a buy button for each product on offer, using BillingManager's
 * flags and AppBillingManager's product details. It listens on EventBus only while started:
 * purchase and entitlement changes redraw the page, and an unavailable billing service shows
 * billingMessage. onStart requests fresh purchases and details, then draws at once from what is
 * already known.
 */
package com.cylenex.autosync.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.ProductDetails;
import com.cylenex.drivesync.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.AppBillingManager;
import app.core.BillingManager;
import app.core.BillingUnavailableEvent;
import app.core.EntitlementsChangedEvent;
import app.core.PurchasesUpdatedEvent;

/**
 * The premium upgrade offer, as a page of the main screen and in UpgradeActivity: the current
 * status and a buy button for each product not owned, priced by Play.
 */
public final class UpgradeFragment extends Fragment {
    private TextView status;
    private Button buyPro;
    private Button buyUltimate;
    private Button buyNoAds;
    private TextView billingMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upgrade_fragment, container, false);
        status = view.findViewById(R.id.upgradeStatus);
        buyPro = view.findViewById(R.id.buyPro);
        buyUltimate = view.findViewById(R.id.buyUltimate);
        buyNoAds = view.findViewById(R.id.buyNoAds);
        billingMessage = view.findViewById(R.id.billingMessage);
        // These product ids must match the ids refresh looks up with getProduct.
        buyPro.setOnClickListener(v -> buy("pro"));
        // a pro owner upgrades to ultimate through its own product
        buyUltimate.setOnClickListener(v -> buy(BillingManager.isPro() ? "ultimate_pro" : "ultimate"));
        buyNoAds.setOnClickListener(v -> buy("noads"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before the load starts means events from that load are received. The onStop
        // unregister keeps the pair balanced.
        EventBus.getDefault().register(this);
        AppBillingManager.getInstance().loadPurchasesAndDetails();
        // Draws from cached state; the buttons are updated again when the load's events arrive.
        refresh();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchasesUpdated(PurchasesUpdatedEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEntitlementsChanged(EntitlementsChangedEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingUnavailable(BillingUnavailableEvent event) {
        // Only shows the message; a later refresh hides it again when every offered product has a
        // price.
        billingMessage.setVisibility(View.VISIBLE);
    }

    private void buy(String productId) {
        // A launch that could not start shows the message.
        if (!AppBillingManager.getInstance().launchPurchase(requireActivity(), productId)) {
            billingMessage.setVisibility(View.VISIBLE);
        }
    }

    private void refresh() {
        boolean pro = BillingManager.isPro();
        boolean ultimate = BillingManager.isUltimate();
        // Ultimate takes precedence over pro in the status line.
        status.setText(ultimate ? R.string.upgrade_status_ultimate : pro ? R.string.upgrade_status_pro : R.string.upgrade_status_free);
        // Pro is offered only to free users and no-ads only to free users without it. For example,
        // a pro owner without no-ads sees just the ultimate button, priced as ultimate_pro.
        boolean missing = showOffer(buyPro, "pro", R.string.label_buy_pro, !pro && !ultimate);
        // The |= operator always evaluates its right side, so every button is updated even after a
        // missing price is found.
        missing |= showOffer(buyUltimate, pro ? "ultimate_pro" : "ultimate", R.string.label_buy_ultimate, !ultimate);
        missing |= showOffer(buyNoAds, "noads", R.string.label_buy_noads, !pro && !ultimate && !BillingManager.hasNoAds());
        billingMessage.setVisibility(missing ? View.VISIBLE : View.GONE);
    }

    /** Shows the button while the product is on offer; true when Play gave no price for it. */
    private boolean showOffer(Button button, String productId, int label, boolean offered) {
        button.setVisibility(offered ? View.VISIBLE : View.GONE);
        ProductDetails product = AppBillingManager.getInstance().getProduct(productId);
        ProductDetails.OneTimePurchaseOfferDetails offer = product != null ? product.getOneTimePurchaseOfferDetails() : null;
        // Until Play supplies a price, a button stays disabled.
        button.setEnabled(offer != null);
        // The label's format argument gets the price, or an empty string, and trim drops the
        // blanks left at either end.
        button.setText(getString(label, offer != null ? offer.getFormattedPrice() : "").trim());
        // A hidden product never counts as missing a price.
        return offered && offer == null;
    }
}
