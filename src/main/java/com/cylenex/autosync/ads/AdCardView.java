package com.cylenex.autosync.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.cylenex.drivesync.R;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.card.MaterialCardView;

import app.core.AdCardBinding;
import app.core.InterstitialAds;
import app.core.MultiTaskHandler;

/**
 * The card that shows a native ad in its template once one was loaded, with a placeholder until
 * then. Only users whom ads are for (the interstitial's gate) see it and ask for an ad.
 */
public final class AdCardView extends MaterialCardView {
    public static final int ZERO = 0;

    public TemplateView templateView;
    public NativeAd nativeAd;
    public long loadedAt;

    public AdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this card, so the template and placeholder are found right after.
        LayoutInflater.from(context).inflate(R.layout.ad_card, this, true);
        templateView = findViewById(R.id.adTemplate);
        // Without ads, the card is hidden and no ad is ever requested.
        if (!InterstitialAds.canShowAds()) {
            setVisibility(GONE);
            return;
        }
        // MultiTaskHandler's native-ad callback does not look at its kind; 6 is used by no other caller.
        AdCardBinding binding = new AdCardBinding(findViewById(R.id.adPlaceholder));
        // The unit id comes from resources; the loaded ad goes to the handler with this card and
        // the placeholder binding.
        new AdLoader.Builder(context, context.getString(R.string.admob_native_unit_id))
                .forNativeAd(new MultiTaskHandler(6, this, binding))
                .build()
                .loadAd(InterstitialAds.adRequest());
    }
}
